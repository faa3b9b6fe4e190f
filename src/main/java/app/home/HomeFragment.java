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
import androidx.leanback.widget.a0_2;
import androidx.leanback.widget.a_2;
import androidx.leanback.widget.b0_2;
import androidx.leanback.widget.f0_2;
import androidx.leanback.widget.h0_2;
import androidx.leanback.widget.i_2;
import androidx.leanback.widget.j0_2;
import androidx.leanback.widget.k0_2;
import androidx.leanback.widget.m_2;
import androidx.leanback.widget.r_2;
import androidx.leanback.widget.t_2;
import androidx.leanback.widget.u_2;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseFragment;
import app.common.SuccessConsumer;
import app.navigation.ObjectCopier;
import app.ui.leanback.DetailRowPresenter;
import app.ui.leanback.KindGridPresenter;
import app.ui.leanback.KindPresenter2;

import com.googletranslationer.R;
import com.linklib.utils.Utils;
import com.models.vod.base.BaseActivity;
import com.models.vod.datas.HomeListRow;
import com.prinolix.db.datas.VodKind;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Home screen fragment with rows of kinds in a vertical grid, a clock and network icon kept
 * current by TimeWifiReceiver, and an info area that opens settings.
 */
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

    public View lastClickedView;
    public boolean isInfoFocused;
    public f7.d_2 firstSubscription;
    public f7.d_2 secondSubscription;
    public DetailRowPresenter primaryRowPresenter;
    public DetailRowPresenter secondaryRowPresenter;

    public final r_2 rowsAdapter;

    {
        new j0_2().b = true;
        new HashMap<>();
        // Construction fails with IllegalArgumentException unless i_2.a(2) returns a positive
        // value.
        boolean validZoom = i_2.a(2) > 0;
        if (!validZoom) {
            throw new IllegalArgumentException("Unhandled zoom factor");
        }
        // Both row presenters exist before z() runs, because z() attaches listeners to them and
        // rowsAdapter is final.
        primaryRowPresenter = new DetailRowPresenter();
        secondaryRowPresenter = new DetailRowPresenter();
        rowsAdapter = new r_2();
    }

    public HomeFragment() {
    }

    @Override
    public final void z(final Bundle bundle) {
        super.z(bundle);
        final Context context = g();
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
            // Both presenters share one selected listener and one click listener, so
            // KindItemListener handles clicks from either row type.
            primaryRowPresenter.a = null;
            primaryRowPresenter.setOnItemViewSelectedListener(itemSelectedListener);
            primaryRowPresenter.setOnItemViewClickedListener(kindItemListener);
        }
        {
            secondaryRowPresenter.a = null;
            secondaryRowPresenter.setOnItemViewSelectedListener(itemSelectedListener);
            secondaryRowPresenter.setOnItemViewClickedListener(kindItemListener);
        }
    }

    @Override
    public final View A(final LayoutInflater inflater, final ViewGroup viewGroup, final Bundle bundle) {
        // Views are inflated and bound only while rootView is null. A recreated view reuses them,
        // but the loads below run again on every call.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(R.layout.home_fragment2, viewGroup, false);
            titleView = rootView.findViewById(R.id.title);
            networkIcon = rootView.findViewById(R.id.network);
            posterView = rootView.findViewById(R.id.poster);
            timeView = rootView.findViewById(R.id.time);
            versionView = rootView.findViewById(R.id.version);
            // This lookup runs after the R.id.title one, so titleView ends up bound to this id.
            titleView = rootView.findViewById(2131362503);
            infoLayout = rootView.findViewById(R.id.info);
            gridView = rootView.findViewById(R.id.vgv);
            final int verticalSpacing = p().getInteger(R.integer.home_item_vgv_spacing);
            gridView.setVerticalSpacing(verticalSpacing);
            {
                infoLayout.setOnClickListener(infoClickListener);
            }
            {
                gridView.setOnChildViewHolderSelectedListener(childSelectListener);
            }

            {
                String name = com.linklib.utils.Utils.getVerName(g());
                String format = t(R.string.version_format, name);
                versionView.setText(format);
            }
        }

        {
            // The earlier subscription goes to d7.a_2.d and is dropped before a new one is stored,
            // so the field only holds the latest load.
            if (firstSubscription != null) {
                d7.a_2.d(firstSubscription);
                firstSubscription = null;
            }
            {
                primaryRowPresenter.spacing = 45;
                secondaryRowPresenter.spacing = 20;
                final KindLoader kindLoader = new KindLoader(this);
                // The assignment inside c(...) is evaluated before c runs, so firstSubscription is
                // stored before the chain can deliver anything.
                new g7.b_2<>(kindLoader)
                        .p(m7.a_2.c)
                        .l(y6.b_2.a())
                        .c(firstSubscription = new f7.d_2<>(new SuccessConsumer(this, 1), e7.a_2.e, e7.a_2.c));
            }
        }

        // Same replace-then-store rule as firstSubscription, applied to the MacLoader chain.
        final f7.d_2 previousDisposable = secondSubscription;
        if (previousDisposable != null) {
            d7.a_2.d(previousDisposable);
            secondSubscription = null;
        }
        {
            final MacLoader macLoader = new MacLoader(this);
            // The MacLoader result is consumed by a second KindLoader instance, not by the one
            // created above.
            new g7.b_2<>(macLoader)
                    .p(m7.a_2.b)
                    .l(y6.b_2.a())
                    .c(secondSubscription = new f7.d_2<>(new KindLoader(this), e7.a_2.e, e7.a_2.c));
        }

        {
            // Both tasks run from the views' message queues after this call returns. Task 1 is
            // posted only after a row item or the info area was clicked, since only those set
            // lastClickedView.
            posterView.post(new HomeViewTask(this, 0));
            if (lastClickedView != null) {
                lastClickedView.post(new HomeViewTask(this, 1));
            }
        }

        return rootView;
    }

    @Override
    public final void G() {
        E = true;
    }

    @Override
    public final void w(final Bundle bundle) {
        E = true;
    }

    /**
     * The receiver is registered first and the clock is then filled at once, because TIME_TICK
     * only arrives at the next minute boundary. Both failures are swallowed, so the fragment still
     * resumes. This throws NullPointerException if releaseResources already cleared timeReceiver.
     */
    @Override
    public final void J() {
        super.J();
        final TimeWifiReceiver receiver = this.timeReceiver;
        Objects.requireNonNull(receiver);
        try {
            final IntentFilter filter = new IntentFilter("android.intent.action.TIME_TICK");
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            // "android.intent.action.TIME_SET" is the value of Intent.ACTION_TIME_CHANGED, which
            // onReceive matches.
            filter.addAction("android.intent.action.TIME_SET");
            filter.addAction("android.intent.action.TIME_SET");
            filter.addAction("android.intent.action.TIMEZONE_CHANGED");
            filter.addAction("android.net.wifi.RSSI_CHANGED");
            filter.addAction("android.net.wifi.STATE_CHANGE");
            filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
            receiver.fragment.g().registerReceiver(receiver, filter);
        } catch (final Exception ignore) {
        }
        final TimeWifiReceiver updater = this.timeReceiver;
        Objects.requireNonNull(updater);
        try {
            updater.fragment.timeView.setText(updater.timeFormat.format(new Date()));
        } catch (final Exception ignore) {
        }
    }

    @Override
    public final void H() {
        E = true;
    }

    /**
     * Clearing the back references makes TimeWifiReceiver and ChildSelectListener return early if
     * they fire after this. unregisterReceivers must run before this call, or its requireNonNull
     * throws.
     */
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
    }

    /**
     * The receiver is looked up through its own fragment reference, so timeReceiver and its
     * fragment must both still be set. An unregister failure is swallowed.
     */
    @Override
    public final void unregisterReceivers() {
        final TimeWifiReceiver receiver = this.timeReceiver;
        Objects.requireNonNull(receiver);
        try {
            receiver.fragment.g().unregisterReceiver(receiver);
        } catch (Exception ignore) {
        }
    }

    public final int getWifiImageRes() {
        int level = Utils.getWifiSingleLevel(g(), 4);
        final int[] imageArray = new int[]{
                R.drawable.wifi_status_0,
                R.drawable.wifi_status_1,
                R.drawable.wifi_status_2,
                R.drawable.wifi_status_3
        };
        // The four drawables are indexed directly, so a level outside 0..3 throws
        // ArrayIndexOutOfBoundsException.
        return imageArray[level];
    }

    /**
     * Wraps a non-empty item list into a row with the given presenters and appends it to {@code rows}.
     */
    public static void addRow(final HomeFragment fragment, List items, k0_2 rowPresenter, f0_2 itemPresenter,
            List rows) {
        int size = items.size();
        // An empty list adds no row, so rows only ever holds rows with at least one item.
        if (size > 0) {
            m_2 headerItem = null;
            if (!TextUtils.isEmpty(null)) {
                headerItem = new m_2(null);
                headerItem.b = "1/" + size;
            }
            a_2 rowAdapter = new a_2(itemPresenter);
            rowAdapter.e(0, items);
            HomeListRow listRow = new HomeListRow(headerItem, rowAdapter);
            listRow.setPresenter(rowPresenter);
            rows.add(listRow);
        }
    }

    /**
     * Only rows whose presenter is a k0_2 are updated; other row types are left as they are.
     */
    public static void setRowSelected(final HomeFragment fragment, r_2.c_2 viewHolder, boolean selected) {
        final f0_2 rowPresenter = viewHolder.a;
        if (rowPresenter instanceof k0_2) {
            final k0_2 presenter = (k0_2) rowPresenter;
            final k0_2.b_2 holder = presenter.j(viewHolder.b);
            holder.g = selected;
            presenter.n(holder, selected);
        }
    }

    /**
     * Keeps exactly one grid row marked selected. The previous holder is unmarked before the new
     * one is marked.
     */
    public static final class ChildSelectListener extends OnChildViewHolderSelectedListener {
        public r_2.c_2 selectedViewHolder;
        public int selectedPosition;
        public HomeFragment fragment;

        public ChildSelectListener(final HomeFragment homeFragment) {
            fragment = homeFragment;
        }

        @Override
        public final void a(final RecyclerView parent, final RecyclerView.ViewHolder viewHolder, final int childAdapterPosition, final int subPosition) {
            if (fragment != null) {
                // A repeat callback for the same holder and sub-position is ignored, so the row is
                // not unmarked and marked again.
                if (selectedViewHolder != viewHolder || selectedPosition != subPosition) {
                    Objects.toString(viewHolder.itemView);
                    selectedPosition = subPosition;
                    if (selectedViewHolder != null) {
                        HomeFragment.setRowSelected(fragment, selectedViewHolder, false);
                    }
                    // This cast requires every child holder of the grid to be an r_2.c_2.
                    selectedViewHolder = (r_2.c_2) viewHolder;
                    HomeFragment.setRowSelected(fragment, selectedViewHolder, true);
                }
            }
        }
    }

    public static final class ItemSelectedListener implements b0_2 {
        @Override
        public final void a(k0_2.b_2 viewHolder, Object item) {
            h0_2 listRow = (h0_2) item;
        }
    }

    public static final class KindItemListener implements a0_2 {
        public HomeFragment fragment;

        public KindItemListener(final HomeFragment homeFragment) {
            fragment = homeFragment;
        }

        /**
         * Records the clicked view for HomeViewTask, then routes a VodKind item by its name. Other
         * item types open nothing.
         */
        @Override
        public final void a(f0_2.a_2 itemViewHolder, k0_2.b_2 rowViewHolder, Object o) {
            final h0_2 listRow = (h0_2) o;
            {
                fragment.lastClickedView = itemViewHolder.a;
            }

            final u_2.d_2 gridRowHolder = (u_2.d_2) rowViewHolder;
            // The position comes from the row holder, and the item is read from that row's
            // adapter.
            int adapterPosition = gridRowHolder.c();

            Object objValue = ((t_2) listRow).getAdapter().a(adapterPosition);

            if (objValue instanceof VodKind) {
                final VodKind kind = (VodKind) objValue;
                String kindName = kind.getName();

                // Routing compares display names from string resources, so changing those strings
                // changes which kinds open search or history. A kind with a null name throws
                // NullPointerException here.
                if (kindName.equals(fragment.s(R.string.search))) {
                    ObjectCopier.openSearch(fragment.g());
                } else if (kindName.equals(fragment.s(R.string.kind_name_history))) {
                    ObjectCopier.openHistory(fragment.g());
                } else {
                    BaseActivity activity = (BaseActivity) fragment.d();
                    activity.changeFragmentAnim(new MoviesFragment(kind, null));
                }
            }
            Objects.toString(objValue);
        }
    }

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
            // Every clicked view is recorded, but only the info layout opens settings.
            fragment.lastClickedView = view;

            if (fragment.infoLayout == view) {
                BaseActivity activity = (BaseActivity) fragment.d();
                activity.changeFragmentAnim(new SettingsFragment());
            }
        }
    }

    public static final class TimeWifiReceiver extends BroadcastReceiver {

        /**
         * 24-hour clock, for example 14:05. It is only used from onReceive and J(), both on the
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
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                final ConnectivityManager connMgr = (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);
                final NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                Objects.toString(networkInfo);
                // No active network hides the icon with INVISIBLE, which keeps its layout space.
                // Wi-Fi shows the signal-level image, and any other type shows ic_network.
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
                // isShown() is also false while a parent is hidden. Then only the icon itself is
                // made visible before its image is set.
                if (!fragment.networkIcon.isShown()) {
                    fragment.networkIcon.setVisibility(View.VISIBLE);
                }
                fragment.networkIcon.setBackgroundResource(fragment.getWifiImageRes());
            } else if (Intent.ACTION_TIME_TICK.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                try {
                    fragment.timeView.setText(timeFormat.format(new Date()));
                } catch (Exception ignore) {
                }
            }
        }
    }
}
