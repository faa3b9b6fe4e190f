/*
 * Builds the home screen of a leanback UI. The layout is inflated once, and each onCreateView
 * starts two RxJava loads whose results arrive on the main thread: a KindLoader on the io
 * scheduler that feeds a SuccessConsumer, and a MacLoader on the computation scheduler that feeds
 * a new KindLoader. Nested listener classes keep a back reference to the fragment in a public
 * field. Clicks on kind items or the info panel swap fragments or open search and history, and
 * grid selection moves the selected mark between rows. TimeWifiReceiver keeps the clock and
 * network icon current while it is registered from onResume. releaseResources clears the back
 * references and disposes the loads, so unregisterReceivers has to run before it.
 */
package app.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.VerticalGridView;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseFragment;
import app.common.SuccessConsumer;
import app.navigation.Navigator;
import app.ui.leanback.DetailRowPresenter;
import app.ui.leanback.KindGridPresenter;
import app.ui.leanback.KindPresenter2;

import com.googletranslationer.R;
import com.linklib.utils.Utils;
import com.renbevia.BaseActivity;
import com.models.vod.datas.HomeListRow;
import com.prinolix.db.datas.VodKind;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

import common.RxCallbacks;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

public class HomeFragment extends BaseFragment {

    public TextView timeView;
    public TextView versionView;
    public TextView titleView;
    public ImageView networkIcon;
    public ImageView posterView;
    public LinearLayout infoLayout;
    public VerticalGridView gridView;

    public KindPresenter2 kindPresenter;
    public KindGridPresenter kindGridPresenter;
    public TimeWifiReceiver timeReceiver;
    public KindItemListener kindItemListener;
    public ItemSelectedListener itemSelectedListener;
    public ChildSelectListener childSelectListener;
    public InfoClickListener infoClickListener;

    /**
     * Last view clicked through KindItemListener or InfoClickListener. It is never cleared in this
     * class, so it outlives view recreation, and onCreateView posts DeferredViewRunnable with
     * argument 1 to it whenever it is set.
     */
    public View lastClickedView;
    public boolean kindsBuilt;
    /**
     * Handle of the KindLoader load. onCreateView replaces it on each call and releaseResources
     * disposes it.
     */
    public Disposable firstSubscription;
    /**
     * Handle of the MacLoader load, kept under the same replace-then-store rule as
     * firstSubscription.
     */
    public Disposable secondSubscription;
    /**
     * Presenters for the two row kinds. onCreate removes their headers and sends their item
     * selection and clicks to the shared listeners, and onCreateView sets their spacing to 45 and
     * 20.
     */
    public DetailRowPresenter primaryRowPresenter;
    public DetailRowPresenter secondaryRowPresenter;

    public final ItemBridgeAdapter rowsAdapter;

    {
        // Both row presenters exist before onCreate() runs, because onCreate() attaches listeners
        // to them and rowsAdapter is final.
        primaryRowPresenter = new DetailRowPresenter();
        secondaryRowPresenter = new DetailRowPresenter();
        rowsAdapter = new ItemBridgeAdapter();
    }

    public HomeFragment() {
    }

    @Override
    public final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        final Context context = getContext();
        timeReceiver = new TimeWifiReceiver(this);
        kindPresenter = new KindPresenter2(context);
        kindGridPresenter = new KindGridPresenter(context);
        {
            kindItemListener = new KindItemListener(this);
        }
        {
            itemSelectedListener = new ItemSelectedListener();
        }
        {
            childSelectListener = new ChildSelectListener(this);
        }
        {
            infoClickListener = new InfoClickListener(this);
        }
        {
            // With a null header presenter, rows drawn by this presenter get no header view.
            primaryRowPresenter.setHeaderPresenter(null);
            primaryRowPresenter.setOnItemViewSelectedListener(itemSelectedListener);
            primaryRowPresenter.setOnItemViewClickedListener(kindItemListener);
        }
        {
            secondaryRowPresenter.setHeaderPresenter(null);
            secondaryRowPresenter.setOnItemViewSelectedListener(itemSelectedListener);
            secondaryRowPresenter.setOnItemViewClickedListener(kindItemListener);
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup viewGroup, final Bundle bundle) {
        // The root view is inflated only once and then kept across onCreateView calls. View
        // lookups, listeners and the version text are therefore set up only on the first call,
        // while the loads below restart on every call.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(R.layout.home_fragment2, viewGroup, false);
            networkIcon = rootView.findViewById(R.id.network);
            posterView = rootView.findViewById(R.id.poster);
            timeView = rootView.findViewById(R.id.time);
            versionView = rootView.findViewById(R.id.version);
            titleView = rootView.findViewById(R.id.home_mac);
            infoLayout = rootView.findViewById(R.id.info);
            gridView = rootView.findViewById(R.id.vgv);
            // The grid's vertical gap comes from an integer resource, so it can differ between
            // resource configurations.
            final int verticalSpacing = getResources().getInteger(R.integer.home_item_vgv_spacing);
            gridView.setVerticalSpacing(verticalSpacing);
            {
                infoLayout.setOnClickListener(infoClickListener);
            }
            {
                gridView.setOnChildViewHolderSelectedListener(childSelectListener);
            }

            {
                // The version name read from the package is put into the version_format string
                // resource.
                String name = com.linklib.utils.Utils.getVerName(getContext());
                String format = getString(R.string.version_format, name);
                versionView.setText(format);
            }
        }

        {
            // The earlier subscription is disposed and dropped before a new one is stored, so the
            // field only holds the latest load.
            if (firstSubscription != null) {
                firstSubscription.dispose();
                firstSubscription = null;
            }
            {
                // Spacing is assigned before the load starts, so it is already set whenever the
                // load's results arrive.
                primaryRowPresenter.spacing = 45;
                secondaryRowPresenter.spacing = 20;
                final KindLoader kindLoader = new KindLoader(this);
                // The results are delivered on the main thread, after firstSubscription is stored.
                firstSubscription = Observable.create(kindLoader)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SuccessConsumer(this, 1), RxCallbacks.onError, Functions.EMPTY_ACTION);
            }
        }

        // The same replace-then-store rule applies to the MacLoader load. Its result is handed to
        // a new KindLoader used as the consumer.
        if (secondSubscription != null) {
            secondSubscription.dispose();
            secondSubscription = null;
        }
        {
            final MacLoader macLoader = new MacLoader(this);
            secondSubscription = Observable.create(macLoader)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new KindLoader(this), RxCallbacks.onError, Functions.EMPTY_ACTION);
        }

        {
            // post() queues the runnable on the main thread, so it runs after this onCreateView
            // has returned the root view. The second post targets the view clicked earlier and
            // happens only when one was recorded.
            posterView.post(new DeferredViewRunnable(this, 0));
            if (lastClickedView != null) {
                lastClickedView.post(new DeferredViewRunnable(this, 1));
            }
        }

        return rootView;
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onViewStateRestored(final Bundle bundle) {
        super.onViewStateRestored(bundle);
    }

    @Override
    public final void onResume() {
        super.onResume();
        final TimeWifiReceiver receiver = this.timeReceiver;
        Objects.requireNonNull(receiver);
        // Registration errors are swallowed, so the screen still shows if the receiver cannot be
        // registered. The filter mixes clock and network actions, and onReceive sorts them out by
        // action.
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
        // Sets the clock at once, because TIME_TICK only arrives at the next minute boundary. The
        // time zone is refreshed in case it changed while the screen was paused.
        final TimeWifiReceiver updater = this.timeReceiver;
        Objects.requireNonNull(updater);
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
        {
            if (childSelectListener != null) {
                childSelectListener.fragment = null;
                childSelectListener= null;
            }
        }
        {
            if (kindItemListener != null) {
                kindItemListener.fragment = null;
                kindItemListener = null;
            }
        }
        {
            if (itemSelectedListener != null) {
                itemSelectedListener = null;
            }
        }
        {
            // Loads still pending deliver nothing to the released fragment.
            if (firstSubscription != null) {
                firstSubscription.dispose();
            }
            if (secondSubscription != null) {
                secondSubscription.dispose();
            }
        }
    }

    @Override
    public final void unregisterReceivers() {
        final TimeWifiReceiver receiver = this.timeReceiver;
        Objects.requireNonNull(receiver);
        try {
            receiver.fragment.getContext().unregisterReceiver(receiver);
        } catch (Exception ignore) {
        }
    }

    /**
     * The signal level indexes the four drawables directly, so it must be between 0 and 3. For
     * example, level 2 picks wifi_status_2.
     */
    public final int getWifiImageRes() {
        int level = Utils.getWifiSignalLevel(getContext(), 4);
        final int[] imageArray = new int[]{
                R.drawable.wifi_status_0,
                R.drawable.wifi_status_1,
                R.drawable.wifi_status_2,
                R.drawable.wifi_status_3
        };
        return imageArray[level];
    }

    /**
     * Wraps a non-empty item list into a row with the given presenters and appends it to {@code rows}.
     */
    public static void addRow(final HomeFragment fragment, List items, RowPresenter rowPresenter, Presenter itemPresenter,
            List rows) {
        int size = items.size();
        if (size > 0) {
            HeaderItem headerItem = null;
            if (!TextUtils.isEmpty(null)) {
                headerItem = new HeaderItem(null);
                headerItem.setDescription("1/" + size);
            }
            // Items are rendered by itemPresenter. The finished row carries rowPresenter itself.
            ArrayObjectAdapter rowAdapter = new ArrayObjectAdapter(itemPresenter);
            rowAdapter.addAll(0, items);
            HomeListRow listRow = new HomeListRow(headerItem, rowAdapter);
            listRow.setPresenter(rowPresenter);
            rows.add(listRow);
        }
    }

    /**
     * Only rows whose presenter is a RowPresenter are updated; other row types are left as they are.
     */
    public static void setRowSelected(final HomeFragment fragment, ItemBridgeAdapter.ViewHolder viewHolder, boolean selected) {
        final Presenter rowPresenter = viewHolder.getPresenter();
        if (rowPresenter instanceof RowPresenter) {
            ((RowPresenter) rowPresenter).setRowViewSelected(viewHolder.getViewHolder(), selected);
        }
    }

    /**
     * Keeps one grid row marked as selected. Moving from row A to row B calls setRowSelected(A,
     * false) and then setRowSelected(B, true). A repeated notification for B with the same sub
     * position changes nothing.
     */
    public static final class ChildSelectListener extends OnChildViewHolderSelectedListener {
        /**
         * Holder currently marked selected. It is null until the first selection.
         */
        public ItemBridgeAdapter.ViewHolder selectedViewHolder;
        /**
         * Sub position of the last selection, compared together with the holder to detect a real
         * change.
         */
        public int selectedPosition;
        public HomeFragment fragment;

        public ChildSelectListener(final HomeFragment homeFragment) {
            fragment = homeFragment;
        }

        @Override
        public final void onChildViewHolderSelected(final RecyclerView parent, final RecyclerView.ViewHolder viewHolder, final int childAdapterPosition, final int subPosition) {
            // After releaseResources the fragment link is null, and selection changes are ignored.
            if (fragment != null) {
                if (selectedViewHolder != viewHolder || selectedPosition != subPosition) {
                    selectedPosition = subPosition;
                    if (selectedViewHolder != null) {
                        HomeFragment.setRowSelected(fragment, selectedViewHolder, false);
                    }
                    // This cast requires every child holder of the grid to be an ItemBridgeAdapter.ViewHolder.
                    selectedViewHolder = (ItemBridgeAdapter.ViewHolder) viewHolder;
                    HomeFragment.setRowSelected(fragment, selectedViewHolder, true);
                }
            }
        }
    }

    /**
     * Receives item selection events from both row presenters and takes no action on them.
     */
    public static final class ItemSelectedListener implements OnItemViewSelectedListener {
        @Override
        public final void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder viewHolder, Row row) {
        }
    }

    /**
     * Shared click handler of both row presenters. releaseResources sets its fragment field to
     * null.
     */
    public static final class KindItemListener implements OnItemViewClickedListener {
        public HomeFragment fragment;

        public KindItemListener(final HomeFragment homeFragment) {
            fragment = homeFragment;
        }

        /**
         * Records the clicked view for DeferredViewRunnable, then routes a VodKind item by its
         * name. Other item types open nothing.
         */
        @Override
        public final void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            {
                fragment.lastClickedView = itemViewHolder.view;
            }

            // The clicked item is read back from the row adapter at the row holder's selected
            // position rather than taken from the item argument. Both casts require rows built as
            // ListRow with a ListRowPresenter holder.
            final ListRowPresenter.ViewHolder gridRowHolder = (ListRowPresenter.ViewHolder) rowViewHolder;
            int adapterPosition = gridRowHolder.getSelectedPosition();

            Object selectedItem = ((ListRow) row).getAdapter().get(adapterPosition);

            if (selectedItem instanceof VodKind) {
                final VodKind kind = (VodKind) selectedItem;
                String kindName = kind.getName();

                // Kinds are matched by display name against string resources, so the search and
                // history entries must carry exactly those localized names. Any other kind opens a
                // MoviesFragment for it.
                if (kindName.equals(fragment.getString(R.string.search))) {
                    Navigator.openSearch(fragment.getContext());
                } else if (kindName.equals(fragment.getString(R.string.kind_name_history))) {
                    Navigator.openHistory(fragment.getContext());
                } else {
                    BaseActivity activity = (BaseActivity) fragment.getActivity();
                    activity.changeFragmentAnim(new MoviesFragment(kind, null));
                }
            }
        }
    }

    /**
     * Click handler of the info panel. It records the view and opens SettingsFragment only when
     * the click came from infoLayout.
     */
    public static final class InfoClickListener implements View.OnClickListener {
        public HomeFragment fragment;
        public InfoClickListener(final HomeFragment homeFragment) {
            fragment = homeFragment;
        }
        @Override
        public final void onClick(View view) {
            if (fragment == null) {
                return;
            }
            fragment.lastClickedView = view;

            if (fragment.infoLayout == view) {
                BaseActivity activity = (BaseActivity) fragment.getActivity();
                activity.changeFragmentAnim(new SettingsFragment());
            }
        }
    }

    /**
     * Keeps the fragment's clock and network icon current from system broadcasts. It returns at
     * once once releaseResources has cleared its fragment link.
     */
    public static final class TimeWifiReceiver extends BroadcastReceiver {

        /**
         * 24-hour clock, for example 14:05. It is only used from onReceive and onResume(), both on the
         * main thread.
         */
        public final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

        public HomeFragment fragment;

        public TimeWifiReceiver(final HomeFragment homeFragment) {
            fragment = homeFragment;
        }

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            if (fragment == null) {
                return;
            }
            final String action = intent.getAction();
            // On a connectivity change, an active network shows the icon: a signal-level image for
            // Wi-Fi and a generic network image for any other type. With no active network the
            // icon becomes INVISIBLE, so it keeps its layout space.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                final ConnectivityManager connMgr = (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);
                final NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                if (networkInfo != null) {
                    fragment.networkIcon.setVisibility(View.VISIBLE);
                    int image = networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                            ? fragment.getWifiImageRes()
                            : R.drawable.ic_network;
                    fragment.networkIcon.setBackgroundResource(image);
                } else {
                    fragment.networkIcon.setVisibility(View.INVISIBLE);
                }
            } else if (WifiManager.RSSI_CHANGED_ACTION.equals(action)) {
                // On a signal strength change, the icon is made visible if it is hidden and
                // redrawn for the new level.
                if (!fragment.networkIcon.isShown()) {
                    fragment.networkIcon.setVisibility(View.VISIBLE);
                }
                fragment.networkIcon.setBackgroundResource(fragment.getWifiImageRes());
            } else if (Intent.ACTION_TIME_TICK.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                try {
                    // The time zone is refreshed before formatting, so a TIMEZONE_CHANGED
                    // broadcast shows the new local time. Errors such as a missing time view are
                    // swallowed.
                    timeFormat.setTimeZone(TimeZone.getDefault());
                    fragment.timeView.setText(timeFormat.format(new Date()));
                } catch (Exception ignore) {
                }
            }
        }
    }
}
