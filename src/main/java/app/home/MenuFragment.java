/*
 * Shows a fixed menu of image buttons and two layouts, and one MenuClickListener routes every
 * click by view id. Search and history go through Navigator and favorites through a named action.
 * Settings and the search layout replace the current fragment. Each kind button opens a
 * MoviesFragment for the kind at a fixed index of the list fetched from KindHelper on every
 * onCreateView. A MenuTimeReceiver registered in onResume keeps the HH:mm clock current.
 * releaseResources clears its fragment link, so unregisterReceivers has to run before it.
 */
package app.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseFragment;
import app.navigation.Navigator;

import com.googletranslationer.R;
import com.renbevia.BaseActivity;
import com.prinolix.db.datas.VodKind;
import com.prinolix.helpers.KindHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

public class MenuFragment extends BaseFragment {
    /**
     * Created in onCreate and cleared in releaseResources. onResume and unregisterReceivers
     * require it to be non-null.
     */
    public MenuTimeReceiver timeReceiver;

    public TextView timeView;
    public ImageView historyButton;
    public ImageView kindButton3;
    public ImageView favoritesButton;
    public ImageView kindButton8;
    public ImageView kindButton4;
    public ImageView searchButton;
    public LinearLayout settingsLayout;
    public ImageView kindButton7;
    public ImageView kindButton9;
    public LinearLayout searchLayout;
    public ImageView kindButton0;
    public ImageView kindButton1;

    public MenuClickListener clickListener;
    /**
     * Kind list from KindHelper, refreshed on each onCreateView. The kind buttons index into it by
     * position.
     */
    public List<VodKind> kinds;
    /**
     * Kind picked by the last kind-button click. It is null when the index was beyond the list.
     */
    public VodKind selectedKind;

    @Override
    public final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        timeReceiver = new MenuTimeReceiver(this);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup viewGroup, final Bundle bundle) {
        // Views and the click listener are created only on the first onCreateView. The kind list
        // below is fetched again on every call.
        if (rootView == null) {
            clickListener = new MenuClickListener(this);
            rootView = (ViewGroup) inflater.inflate(R.layout.menu_fragment, viewGroup, false);
            searchButton = rootView.findViewById(R.id.search);
            historyButton = rootView.findViewById(R.id.history);
            kindButton0 = rootView.findViewById(R.id.kind0);
            kindButton1 = rootView.findViewById(R.id.kind1);
            favoritesButton = rootView.findViewById(R.id.fav);
            kindButton3 = rootView.findViewById(R.id.kind3);
            kindButton4 = rootView.findViewById(R.id.kind4);
            kindButton7 = rootView.findViewById(R.id.kind7);
            kindButton8 = rootView.findViewById(R.id.kind8);
            kindButton9 = rootView.findViewById(R.id.kind9);
            timeView = rootView.findViewById(R.id.time);
            settingsLayout = rootView.findViewById(R.id.settings);
            searchLayout = rootView.findViewById(R.id.search_layout);


            { // menu
                searchButton.setOnClickListener(clickListener);
                historyButton.setOnClickListener(clickListener);
                kindButton0.setOnClickListener(clickListener);
                kindButton1.setOnClickListener(clickListener);
                favoritesButton.setOnClickListener(clickListener);
                kindButton3.setOnClickListener(clickListener);
                kindButton4.setOnClickListener(clickListener);
                kindButton7.setOnClickListener(clickListener);
                kindButton8.setOnClickListener(clickListener);
                kindButton9.setOnClickListener(clickListener);
                settingsLayout.setOnClickListener(clickListener);
                searchLayout.setOnClickListener(clickListener);
            }
        }

        {
            kinds=KindHelper.Ins().getPKinds();
        }
        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        final MenuTimeReceiver receiver = this.timeReceiver;
        Objects.requireNonNull(receiver);
        // Registration errors are swallowed. MenuTimeReceiver changes the view only for the clock
        // actions in this filter.
        try {
            final IntentFilter filter = new IntentFilter("android.intent.action.TIME_TICK");
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            filter.addAction("android.intent.action.TIME_SET");
            filter.addAction("android.intent.action.TIME_SET");
            filter.addAction("android.intent.action.TIMEZONE_CHANGED");
            filter.addAction("android.net.wifi.RSSI_CHANGED");
            filter.addAction("android.net.wifi.STATE_CHANGE");
            filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
            receiver.fragment.getContext().registerReceiver(receiver, filter);
        } catch (final Exception ignore) {
        }
        final MenuTimeReceiver updater = this.timeReceiver;
        Objects.requireNonNull(updater);
        // Shows the time at once instead of waiting for the next minute tick.
        try {
            updater.timeFormat.setTimeZone(TimeZone.getDefault());
            updater.fragment.timeView.setText(updater.timeFormat.format(new Date()));
        } catch (final Exception ignore) {
        }
    }

    @Override
    public final void onStart() {
        super.onStart();

    }

    @Override
    public final void releaseResources() {
        {
            if (timeReceiver != null) {
                timeReceiver.fragment = null;
                timeReceiver= null;
            }
        }

    }

    @Override
    public final void unregisterReceivers() {
        final MenuTimeReceiver receiver = this.timeReceiver;
        Objects.requireNonNull(receiver);
        try {
            receiver.fragment.getContext().unregisterReceiver(receiver);
        } catch (Exception ignore) {
        }
    }

    /**
     * The kind at this index, or null when fewer kinds are loaded.
     */
    public final VodKind kindAt(int index) {
        // Example: with 5 kinds loaded, kindAt(4) returns the fifth kind and kindAt(7) returns
        // null. A negative index would throw, but the shown callers pass only 0 to 9.
        return kinds != null && index < kinds.size() ? kinds.get(index) : null;
    }

    /**
     * Updates the menu clock. Only the clock actions of the registered filter change the view.
     */
    public static final class MenuTimeReceiver extends BroadcastReceiver {

        public final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

        public MenuFragment fragment;

        public MenuTimeReceiver(final MenuFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            // A receiver still registered after releaseResources returns here without touching
            // views.
            if (fragment == null) {
                return;
            }
            final String action = intent.getAction();
             if (Intent.ACTION_TIME_TICK.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                try {
                    timeFormat.setTimeZone(TimeZone.getDefault());
                    fragment.timeView.setText(timeFormat.format(new Date()));
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * One handler for all menu views, dispatching on the view id. Ids not listed do nothing.
     */
    public static final class MenuClickListener implements View.OnClickListener {
        public MenuFragment fragment;

        public MenuClickListener(final MenuFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(final View view) {
            if (fragment == null) {
                return;
            }
            switch (view.getId()) {
                case R.id.search: {
                    Navigator.openSearch(fragment.getContext());
                    break;
                }
                case R.id.history: {
                    Navigator.openHistory(fragment.getContext());
                    break;
                }
                // Each kind button reads the index in its id name. No button reads index 2, 5 or
                // 6.
                case R.id.kind0: {
                    fragment.selectedKind = fragment.kindAt(0);
                    openKind(fragment, fragment.selectedKind);
                    break;
                }

                case R.id.kind1: {
                    fragment.selectedKind = fragment.kindAt(1);
                    openKind(fragment, fragment.selectedKind);
                    break;
                }

                case R.id.fav: {
                    // Favorites open through a named action string instead of a fragment swap.
                    Navigator.openAction(fragment.getContext(), "action.op.fav");
                    break;
                }

                case R.id.kind3: {
                    fragment.selectedKind = fragment.kindAt(3);
                    openKind(fragment, fragment.selectedKind);
                    break;

                }

                // Buttons kind4 to kind9 read indices 4 to 9, so they need a list of 5 to 10
                // entries. A shorter list gives null, which shows the toast.
                case R.id.kind4: {
                    fragment.selectedKind = fragment.kindAt(4);
                    openKind(fragment, fragment.selectedKind);
                    break;

                }

                case R.id.kind7: {
                    fragment.selectedKind = fragment.kindAt(7);
                    openKind(fragment, fragment.selectedKind);
                    break;
                }

                case R.id.kind8: {
                    fragment.selectedKind = fragment.kindAt(8);
                    openKind(fragment, fragment.selectedKind);
                    break;
                }

                case R.id.kind9: {
                    fragment.selectedKind = fragment.kindAt(9);
                    openKind(fragment, fragment.selectedKind);
                    break;
                }

                case R.id.settings: {

                    // The cast requires the hosting activity to be a BaseActivity.
                    // changeFragmentAnim then replaces this screen with SettingsFragment.
                    BaseActivity activity = (BaseActivity) fragment.getActivity();
                    activity.changeFragmentAnim(new SettingsFragment());
                    break;
                }


                case R.id.search_layout: {

                    BaseActivity activity = (BaseActivity) fragment.getActivity();
                    activity.changeFragmentAnim(new SearchFragment());
                    break;
                }


            }
        }
    }

    /**
     * A null kind, from a list not yet loaded or shorter than the button's index, shows a short
     * toast and opens nothing. Otherwise a MoviesFragment opens with a null second argument.
     */
    public static void openKind(MenuFragment fragment, VodKind kind) {
        if (kind == null) {
            Toast.makeText(fragment.getContext(), "数据为空，请稍后重试", Toast.LENGTH_SHORT).show();
        } else {
            BaseActivity activity = (BaseActivity) fragment.getActivity();
            activity.changeFragmentAnim(new MoviesFragment(kind, null));
        }

    }
}
