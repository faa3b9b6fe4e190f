/*
 * Runs a leanback movie browser: a list of kinds (kindAdapter in primaryKindGrid), a list of
 * sub-kinds (kindItemsAdapter), optional rows of filter items (filterRowAdapter) and a five-column
 * movie grid. onCreate builds the presenters and adapters and creates one listener object per
 * role, each holding the fragment as owner. onCreateView binds the views once and starts the kinds
 * load. Picking a kind starts moviesTask and kindTask; picking a sub-kind or a filter item goes
 * through refreshMovies, which drives pageTask and pageSubscription. Each task field is disposed
 * before it is replaced, so at most one load of each sort is live, and D-pad handlers move focus
 * between the areas and request further pages near the grid's bottom.
 */
package app.home;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ldoublem.loadingviewlib.view.LVCircularRing;
import com.linklib.listeners.OnAdapterItemListener;
import com.renbevia.BaseActivity;
import com.owen.widget.TvHorizontalScrollView;
import com.utils.AppMain;
import com.prinolix.db.datas.VodKind;
import com.prinolix.db.datas.VodMovie;
import com.prinolix.helpers.ViewHolderHelper;

import app.ui.leanback.GridRowPresenter;
import app.ui.leanback.KindItemPresenter;
import app.ui.leanback.KindPresenter;
import app.ui.leanback.MoviePresenter2;
import app.ui.leanback.TextKindPresenter;
import app.ui.leanback.VodKindPresenter;
import app.ui.leanback.VodKindPresenter2;
import app.ui.leanback.VodKindTextPresenter;
import app.focus.FocusHelper;
import event.EventBus;
import requests.MovieScanRequest;
import app.navigation.Navigator;
import task.ScrollRunnable;
import app.base.BaseFragment;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class MoviesFragment extends BaseFragment {
    /**
     * Shared by the leanback grid, the compact GridLayoutManager and the key handlers' arithmetic,
     * where position / COLUMN_COUNT gives the grid row and position % COLUMN_COUNT the column;
     * these places must agree.
     */
    private static final int COLUMN_COUNT = 5;

    /**
     * Presenters that render and report events for each list: kindSource for kinds, tagSource and
     * statusSource for sub-kinds, filterKindSource for filter items, movieCardSource for movie
     * cards.
     */
    public TextKindPresenter kindSource;
    public VodKindPresenter tagSource;
    public VodKindPresenter2 statusSource;
    public MoviePresenter2 movieCardSource;
    public VodKindTextPresenter filterKindSource;

    /**
     * Each ArrayObjectAdapter holds the data and each ItemBridgeAdapter exposes it to a
     * RecyclerView; every item of filterRowAdapter is itself an ArrayObjectAdapter holding one
     * filter row's VodKind items.
     */
    public androidx.leanback.widget.ArrayObjectAdapter kindAdapter;
    public androidx.leanback.widget.ItemBridgeAdapter filterRowWrapper;
    public androidx.leanback.widget.ArrayObjectAdapter movieItemAdapter;
    public androidx.leanback.widget.ItemBridgeAdapter kindItemsWrapper;
    public androidx.leanback.widget.ArrayObjectAdapter kindItemsAdapter;
    public androidx.leanback.widget.ItemBridgeAdapter kindWrapper;
    public androidx.leanback.widget.ArrayObjectAdapter filterRowAdapter;
    /**
     * Listener objects are created once in onCreate and keep a reference to this fragment as
     * owner; view-level ones are attached in onCreateView.
     */
    public MovieStatusListener movieStatusListener;
    public KindSelectListener kindSelectListener;
    public PageScrollListener pageScrollListener;
    public KeyNavigationListener keyListener;
    public ClickListener clickListener;
    public FocusHighlightListener focusListener;
    /**
     * Bridge adapter over movieItemAdapter; in non-compact mode it also receives the shadow
     * wrapper and the focus zoom set up in onCreateView.
     */
    public MoviePresenter2.MovieAttachListener movieGridAdapter;
    public FocusHelper focusHelper;
    public KindPresenter kindPresenter;

    /**
     * currentKind supplies the title and is replaced on each kind selection; selectedRowKind is
     * set from kindItemsAdapter by MovieStatusListener and cleared only when a different kind is
     * picked through a real view.
     */
    public VodKind currentKind, selectedRowKind;
    /**
     * Live subscriptions of the background loads. Each is disposed and nulled before being
     * replaced, and all five are disposed in onDestroyView; pageTask also acts as the busy flag
     * for paging in MovieItemListener.
     */
    public io.reactivex.internal.observers.LambdaObserver kindsTask, kindTask, moviesTask;
    public io.reactivex.internal.observers.LambdaObserver pageTask;
    public io.reactivex.internal.observers.LambdaObserver pageSubscription;
    /**
     * Paging state read by the key handlers and the page indicator: currentPage, lastPage and
     * totalCount.
     */
    public MovieScanRequest pager;
    /**
     * 为true时，选中回调不再更新界面
     */
    public boolean paused;
    public AtomicInteger filterRowsHeight = new AtomicInteger(0);
    /**
     * Starts at -1 so the first onItemSelected call never matches a real position and always
     * triggers a load.
     */
    public AtomicInteger selectedKindIndex = new AtomicInteger(-1);
    /**
     * Also starts at -1; value 0 means the first sub-kind, the only one for which filterRowsGrid
     * is shown.
     */
    public AtomicInteger selectedRowIndex = new AtomicInteger(-1);
    /**
     * Maps each row of filterRowsGrid to its highlighted item position. A row with no entry reads
     * as 0.
     */
    public SparseIntArray selectedIndexPerRow = new SparseIntArray();
    /**
     * Holds the chosen VodKind per filter row, written by FilterClickListener alongside
     * selectedIndexPerRow.
     */
    public SparseArray<VodKind> selectedKindPerRow = new SparseArray<>();
    /**
     * Row count of the movie grid, compared with the focused card's row to decide when the next
     * page is needed.
     */
    public AtomicInteger movieGridRowCount = new AtomicInteger(0);
    /**
     * lastClickedView is the view to refocus after returning; focusedView is where DOWN or UP
     * sends focus; focusedMovieView is the last sub-kind item that received a key.
     */
    public View lastClickedView, focusedView, focusedMovieView;

    public TvHorizontalScrollView horizontalScroll;
    public LinearLayout settingsButton;
    public LinearLayout searchButton;
    public LinearLayout favoritesButton;
    public LinearLayout historyButton;
    public LVCircularRing leftLoading;
    public LVCircularRing rightLoading;
    public VerticalGridView primaryKindGrid;
    public VerticalGridView secondaryKindGrid;
    public VerticalGridView filterRowsGrid;
    public VerticalGridView movieGrid;
    public RecyclerView compactMovieList;
    public TextView titleView;
    public TextView subtitleView;
    public LinearLayout pageBar;
    public TextView pageIndicatorView;
    public RelativeLayout emptyPanel;
    public RelativeLayout contentPanel;

    /**
     * Both kinds are only stored here; currentKind must be non-null because onCreateView reads its
     * UI name for the title.
     */
    public MoviesFragment(VodKind vodKind, VodKind selectedKind) {
        this.currentKind = vodKind;
        this.selectedRowKind = selectedKind;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context context = getContext();
        // Adapters must exist before onCreateView, which attaches them to grids and registers
        // listeners on the presenters.
        focusHelper = new FocusHelper(12);
        kindSource = new TextKindPresenter(context);
        kindAdapter = new androidx.leanback.widget.ArrayObjectAdapter(kindSource);
        kindWrapper = new androidx.leanback.widget.ItemBridgeAdapter(kindAdapter);

        tagSource = new VodKindPresenter(context);
        statusSource = new VodKindPresenter2(context);
        kindItemsAdapter = new androidx.leanback.widget.ArrayObjectAdapter(new KindItemPresenter(1));
        kindItemsWrapper = new androidx.leanback.widget.ItemBridgeAdapter(kindItemsAdapter);

        GridRowPresenter rowsSource = new GridRowPresenter(context);
        filterRowAdapter = new androidx.leanback.widget.ArrayObjectAdapter(rowsSource);
        filterRowWrapper = new androidx.leanback.widget.ItemBridgeAdapter(filterRowAdapter);

        filterKindSource = new VodKindTextPresenter(context);
        movieCardSource = new MoviePresenter2(context);
        movieItemAdapter = new androidx.leanback.widget.ArrayObjectAdapter(movieCardSource);
        // Attaches movieItemAdapter to the bridge; MovieItemListener then receives card events
        // with positions into movieItemAdapter.
        movieGridAdapter = new MoviePresenter2.MovieAttachListener(movieCardSource);
        movieGridAdapter.setAdapter(movieItemAdapter);
        movieCardSource.addListener(new MovieItemListener(this));

        pageScrollListener = new PageScrollListener(this);

        // One MovieStatusListener instance serves both tagSource and statusSource, so both
        // presenters share the same selectedRowIndex and selectedRowKind.
        FilterClickListener filterListener = new FilterClickListener(this);
        filterKindSource.addListener(filterListener);
        kindSelectListener = new KindSelectListener(this);
        movieStatusListener = new MovieStatusListener(this);
        kindSource.addListener(kindSelectListener);
        tagSource.addListener(movieStatusListener);
        statusSource.addListener(movieStatusListener);

        // These are view listeners; they are only stored here and attached to the buttons in
        // onCreateView.
        keyListener = new KeyNavigationListener(this);
        clickListener = new ClickListener(this);
        focusListener = new FocusHighlightListener(this);

        // pager has to be constructed before setupPager, which resets it and fills its fields.
        pager = new MovieScanRequest();
        setupPager();
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView survives across onCreateView calls, so this binding block runs only once while
        // the title, kinds load and focus restore below run on every call.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(R.layout.layout_frg_main_page, container, false);
            horizontalScroll = rootView.findViewById(R.id.maincategory_horizontalscroll);
            settingsButton = rootView.findViewById(R.id.category_settings_btn);
            searchButton = rootView.findViewById(R.id.category_search_btn);
            favoritesButton = rootView.findViewById(R.id.category_fav_btn);
            historyButton = rootView.findViewById(R.id.category_history_btn);

            primaryKindGrid = rootView.findViewById(R.id.category_text_vgv);
            secondaryKindGrid = rootView.findViewById(R.id.category_tag_vgv);
            titleView = rootView.findViewById(R.id.category_title_txt);

            pageBar = rootView.findViewById(R.id.bottom_sketch_snapshot_top_img);
            filterRowsGrid = rootView.findViewById(R.id.sketch_vgv);
            leftLoading = rootView.findViewById(R.id.category_left_loading);
            rightLoading = rootView.findViewById(R.id.category_right_loading);
            emptyPanel = rootView.findViewById(R.id.empty_view_panel);
            subtitleView = rootView.findViewById(R.id.empty_text_txt);
            pageIndicatorView = rootView.findViewById(R.id.bottom_sketch_total_txt);
            contentPanel = rootView.findViewById(R.id.content_view_panel);

            Resources resources = getResources();
            leftLoading.setViewColor(resources.getColor(R.color.white_overlay));
            rightLoading.setViewColor(resources.getColor(R.color.white_overlay));
            filterRowsGrid.setVerticalSpacing((int) resources.getDimension(R.dimen.palyback_customize_indicator_offset));
            primaryKindGrid.setVerticalSpacing((int) resources.getDimension(R.dimen.palyback_group_list_grid_size));

            // All four buttons share one click, key and focus listener that tell them apart by id
            // or by identity.
            settingsButton.setOnClickListener(clickListener);
            searchButton.setOnClickListener(clickListener);
            favoritesButton.setOnClickListener(clickListener);
            historyButton.setOnClickListener(clickListener);

            settingsButton.setOnKeyListener(keyListener);
            searchButton.setOnKeyListener(keyListener);
            favoritesButton.setOnKeyListener(keyListener);
            historyButton.setOnKeyListener(keyListener);
            settingsButton.setOnFocusChangeListener(focusListener);
            searchButton.setOnFocusChangeListener(focusListener);
            favoritesButton.setOnFocusChangeListener(focusListener);
            historyButton.setOnFocusChangeListener(focusListener);

            // Posted so it runs after the first layout pass of the scroll container.
            horizontalScroll.post(new FocusRunnable(this, 0));

            movieGrid = rootView.findViewById(R.id.category_gallery);
            // In compact mode the leanback grid is swapped for a plain RecyclerView at the same
            // child index with the same layout params, so the surrounding layout is unchanged;
            // pageScrollListener is not attached in this mode.
            if (AppMain.isCompactMode()) {
                // 紧凑模式下用普通RecyclerView替换原来的网格
                compactMovieList = new RecyclerView(getContext());
                compactMovieList.setLayoutParams(movieGrid.getLayoutParams());
                compactMovieList.setLayoutManager(new GridLayoutManager(getContext(), COLUMN_COUNT));
                ViewGroup parent = (ViewGroup) movieGrid.getParent();
                int index = parent.indexOfChild(movieGrid);
                parent.removeView(movieGrid);
                parent.addView(compactMovieList, index);
                // The compact list is filled through KindPresenter, with spacing from
                // SpacingDecoration and scroll events from GridScrollListener.
                kindPresenter = new KindPresenter(getContext(), new KindFilterHandler(this, 8));
                compactMovieList.setAdapter(kindPresenter);
                SpacingDecoration decoration = new SpacingDecoration(this);
                compactMovieList.addItemDecoration(decoration);
                compactMovieList.addOnScrollListener(new GridScrollListener(this));
            } else {
                // Non-compact mode keeps the leanback grid with COLUMN_COUNT columns and the
                // presenter's shadow and focus settings.
                movieGrid.setNumColumns(COLUMN_COUNT);
                movieGrid.setVerticalSpacing((int) getResources().getDimension(R.dimen.movie_grid_bottom_margin));
                MoviePresenter2 presenter = movieCardSource;
                VerticalGridView gridView = movieGrid;
                androidx.leanback.widget.ItemBridgeAdapter bridgeAdapter = movieGridAdapter;
                // 只初始化一次网格的阴影和焦点效果
                if (!presenter.gridInitialized) {
                    presenter.gridInitialized = true;
                    Context context = gridView.getContext();
                    // The helper is built only when the presenter has none. shadowOverlayWrapper
                    // is set only when the helper needs a wrapper. Otherwise the bridge adapter receives
                    // whatever the presenter already held.
                    if (presenter.shadowOverlayHelper == null) {
                        androidx.leanback.widget.ShadowOverlayHelper.Builder builder = new androidx.leanback.widget.ShadowOverlayHelper.Builder();
                        builder.needsOverlay(presenter.useFocusDimmer);
                        builder.needsShadow(presenter.shadowEnabled);
                        builder.needsRoundedCorner(presenter.roundedCornersEnabled);
                        // Z-order shadows are preferred unless the leanback system settings ask
                        // for static shadows.
                        builder.preferZOrder(!androidx.leanback.system.Settings.getInstance(context).preferStaticShadows());
                        builder.keepForegroundDrawable(false);
                        builder.options(androidx.leanback.widget.ShadowOverlayHelper.Options.DEFAULT);
                        androidx.leanback.widget.ShadowOverlayHelper helper = builder.build(context);
                        presenter.shadowOverlayHelper = helper;
                        if (helper.needsWrapper()) {
                            presenter.shadowOverlayWrapper = new androidx.leanback.widget.ItemBridgeAdapterShadowOverlayWrapper(helper);
                        }
                    }
                    bridgeAdapter.setWrapper(presenter.shadowOverlayWrapper);
                    // The helper is guaranteed non-null here, either built just above or already
                    // held by the presenter.
                    presenter.shadowOverlayHelper.prepareParentForShadow(gridView);
                    // Focus drawing order is enabled for every shadow type except dynamic
                    // shadows.
                    gridView.setFocusDrawingOrderEnabled(presenter.shadowOverlayHelper.getShadowType() != androidx.leanback.widget.ShadowOverlayHelper.SHADOW_DYNAMIC);
                    // Card zoom and dimming on focus follow the presenter's focusZoomFactor and
                    // useFocusDimmer.
                    androidx.leanback.widget.FocusHighlightHelper.setupBrowseItemFocusHighlight(bridgeAdapter, presenter.focusZoomFactor, presenter.useFocusDimmer);
                }
                // Registered only on this branch, so the page indicator is updated only in
                // non-compact mode.
                movieGrid.addOnChildViewHolderSelectedListener(pageScrollListener);
            }

            // Compact mode stops the top buttons taking focus on touch and reveals the voice
            // search button.
            if (AppMain.isCompactMode()) {
                settingsButton.setFocusableInTouchMode(false);
                searchButton.setFocusableInTouchMode(false);
                favoritesButton.setFocusableInTouchMode(false);
                historyButton.setFocusableInTouchMode(false);

                final LinearLayout voiceBtn = rootView.findViewById(R.id.voice_search_btn);
                voiceBtn.setVisibility(View.VISIBLE);
                voiceBtn.setOnClickListener(new VoiceClickListener(this, this));
            }
        }

        // Runs on every call so a recreated view shows the current kind even though the binding
        // block is skipped.
        titleView.setText(currentKind.getUiName());

        // Disposing first keeps a second onCreateView from leaving an older kinds load running.
        io.reactivex.internal.observers.LambdaObserver task = kindsTask;
        if (task != null) {
            task.dispose();
            kindsTask = null;
        }

        // The source runs on an io thread, emissions are delayed 150 ms and then delivered on the
        // main thread to the handler built with code 7.
        io.reactivex.Observable loader = io.reactivex.Observable.create(new KindFilterHandler(this, 6)).delay(150L, TimeUnit.MILLISECONDS).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        // With ON_ERROR_MISSING no error consumer is given, so an error reaching this observer
        // goes to RxJavaPlugins.onError.
        task = new io.reactivex.internal.observers.LambdaObserver<>(new KindFilterHandler(this, 7), io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer());
        loader.subscribe(task);
        kindsTask = task;

        // lastClickedView is set by the click handlers before navigating away, so focus is
        // restored to it after the view returns.
        if (lastClickedView != null) {
            lastClickedView.post(new FocusRunnable(this, 1));
        }

        return rootView;
    }


    @Override
    public final void onResume() {
        super.onResume();
        // paused is cleared only here and set only in onStop, so selection callbacks still update
        // the screen between onPause and onStop.
        paused = false;
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onStop() {
        super.onStop();
        paused = true;
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Disposes the kinds, kind and movies loads, then the two paging loads through their
        // helper methods.
        EventBus.getInstance().unregister(this);
        io.reactivex.internal.observers.LambdaObserver task = kindsTask;
        if (task != null) {
            task.dispose();
            kindsTask = null;
        }
        task = kindTask;
        if (task != null) {
            task.dispose();
            kindTask = null;
        }
        task = moviesTask;
        if (task != null) {
            task.dispose();
            moviesTask = null;
        }

        // cancelMoviesTask disposes pageTask and cancelPageTask disposes pageSubscription, the two
        // subscriptions started by refreshMovies.
        cancelMoviesTask();
        cancelPageTask();
    }

    /**
     * Hides at most one ring per call, checking left first; refreshMovies hides the other ring
     * whenever it shows one, so a single call stops whichever it left running.
     */
    public final void hideLoading() {
        if (leftLoading.getVisibility() == View.VISIBLE) {
            leftLoading.stopAnim();
            leftLoading.setVisibility(View.GONE);
        } else if (rightLoading.getVisibility() == View.VISIBLE) {
            rightLoading.stopAnim();
            rightLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Handles events from the kinds list: selection loads that kind's data, keys move focus
     * between the kinds list and the sub-kind list.
     */
    public static final class KindSelectListener implements OnAdapterItemListener {
        public MoviesFragment owner;

        public KindSelectListener(MoviesFragment owner) {
            this.owner = owner;
        }

        @Override
        public final void onItemClick(View view, int position) {
            // Clicks act only in compact mode; otherwise selection alone drives loading.
            if (!AppMain.isCompactMode()) {
                return;
            }

            // Expects selectedKindIndex to already point at an item of kindAdapter; the old item
            // gets status 2 and the clicked one status 0, and both positions are rebound.
            int index = owner.selectedKindIndex.get();
            VodKind previous = (VodKind) owner.kindAdapter.get(index);
            previous.setStatus(2);
            VodKind clicked = (VodKind) owner.kindAdapter.get(position);
            clicked.setStatus(0);

            androidx.leanback.widget.ItemBridgeAdapter vodKindAdapter = (androidx.leanback.widget.ItemBridgeAdapter) owner.primaryKindGrid.getAdapter();
            vodKindAdapter.notifyItemChanged(index);
            vodKindAdapter.notifyItemChanged(position);

            // Passing the real view means selectedRowKind is cleared when the position differs
            // from the current kind.
            onItemSelected(view, position);

            owner.pageBar.setVisibility(View.VISIBLE);
            // Shows the page bar and scrolls the container fully right before handing focus on
            // with a posted runnable.
            owner.horizontalScroll.fullScroll(View.FOCUS_RIGHT);
            owner.secondaryKindGrid.post(new FocusClearRunnable(this, 0));
        }

        @Override
        public final void onItemSelected(View view, int position) {
            // Ignored while stopped so callbacks during teardown or restore do not start loads.
            if (owner == null || owner.paused) {
                return;
            }

            final int old = owner.selectedKindIndex.get();
            // A null view forces a reload even for the same position; for example a call with
            // position 2 and view null reloads kind 2, while a user selecting 2 again does
            // nothing.
            if (view == null || old != position) {
                owner.selectedKindIndex.set(position);
                owner.currentKind = (VodKind) owner.kindAdapter.get(position);
                owner.titleView.setText(owner.currentKind.getUiName());
                // A programmatic call keeps the selectedRowKind passed to the constructor so it
                // can be reselected after the load.
                if (view != null) {
                    owner.selectedRowKind = null;
                }

                io.reactivex.internal.observers.LambdaObserver task = owner.moviesTask;
                if (task != null) {
                    task.dispose();
                    owner.moviesTask = null;
                }

                // Dropping the filter rows adapter clears the previous kind's rows while the new
                // ones load.
                owner.filterRowsGrid.setAdapter(null);
                // Both loads run on an io thread and deliver on the main thread; each task field
                // is disposed before its replacement is stored.
                io.reactivex.Observable loader = io.reactivex.Observable.create(new KindFilterHandler(owner, 4))
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
                task = new io.reactivex.internal.observers.LambdaObserver<>(new KindFilterHandler(owner, 5), io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer());
                loader.subscribe(task);
                owner.moviesTask = task;

                task = owner.kindTask;
                if (task != null) {
                    task.dispose();
                    owner.kindTask = null;
                }

                loader = io.reactivex.Observable.create(new KindFilterHandler(owner, 0)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
                task = new io.reactivex.internal.observers.LambdaObserver<>(new KindFilterHandler(owner, 1), io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer());
                loader.subscribe(task);
                owner.kindTask = task;
            }
        }

        @Override
        public final void onItemLongClick(View view, int position) {

        }

        @Override
        public final void onItemKeyCode(View view, int keycode, KeyEvent event, int position) {
            if (owner == null) {
                return;
            }

            // UP at position 0 leaves the list upward, DOWN marks the item being left with status
            // 2, and RIGHT moves focus into the sub-kind list.
            switch (keycode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (position == 0) {
                        ViewHolderHelper.changeKindStatusForViewTag(view, 0);
                        owner.focusedView = owner.primaryKindGrid;
                        owner.focusedView.post(new FocusClearRunnable(this, 1));
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    ViewHolderHelper.changeKindStatusForViewTag(view, 2);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    ViewHolderHelper.changeKindStatusForViewTag(view, 0);
                    owner.pageBar.setVisibility(View.VISIBLE);
                    owner.horizontalScroll.fullScroll(View.FOCUS_RIGHT);
                    owner.secondaryKindGrid.post(new FocusClearRunnable(this, 2));
                    break;
            }
        }
    }

    /**
     * Handles movie card events: a click opens the detail screen, and keys move focus out of the
     * grid or request the next page.
     */
    public static final class MovieItemListener implements OnAdapterItemListener {
        public MoviesFragment owner;

        public MovieItemListener(MoviesFragment owner) {
            this.owner = owner;
        }

        @Override
        public final void onItemClick(View view, int position) {
            if (owner == null) {
                return;
            }

            // position indexes movieItemAdapter; the bounds check below also covers the initial -1
            // of selectedKindIndex.
            VodMovie movie = (VodMovie) owner.movieItemAdapter.get(position);
            int index = owner.selectedKindIndex.get();
            if (index >= 0 && index < owner.kindAdapter.size()) {
                VodKind kind = (VodKind) owner.kindAdapter.get(index);
                movie.addReMark(kind.getName());
            }

            ((BaseActivity) owner.getActivity()).changeFragmentAnim(new MovieDetailFragment(movie));
            // Recorded so onCreateView refocuses the grid when the user comes back from the detail
            // screen.
            owner.lastClickedView = owner.movieGrid;
        }

        @Override
        public final void onItemLongClick(View view, int position) {

        }

        @Override
        public final void onItemSelected(View view, int position) {

        }

        @Override
        public final void onItemKeyCode(View view, int keycode, KeyEvent event, int position) {
            // Grid row of the focused card; for example position 12 lies in row 2 with five
            // columns.
            int line = position / COLUMN_COUNT;
            if (owner == null) {
                return;
            }

            switch (keycode) {
                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    // Last column only, for example positions 4 and 9, where focusHelper handles
                    // the right edge.
                    if ((position + 1) % COLUMN_COUNT == 0) {
                        owner.focusHelper.onHorizontalEdge(view);
                    }
                }
                break;
                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    // First column only, for example positions 0, 5 and 10; focus goes back only
                    // once a sub-kind item has received a key and set focusedMovieView.
                    if (position % COLUMN_COUNT == 0) {
                        owner.horizontalScroll.setIgoreKeyEvent(true);
                        if (owner.focusedMovieView != null) {
                            VodKind focused = (VodKind) owner.focusedMovieView.getTag(R.id.tag_extra);
                            if (focused != null) {
                                focused.setStatus(2);
                            }
                            view.post(new DeferredFocusRunnable(this, 1));
                        }
                    }
                }
                break;
                case KeyEvent.KEYCODE_DPAD_UP: {
                    // Top row only: with the first sub-kind selected, focus goes to the last
                    // filter row, otherwise to the settings button.
                    if (position < COLUMN_COUNT) {
                        if (owner.selectedRowIndex.get() == 0) {
                            int last = owner.filterRowsGrid.getLayoutManager().getItemCount();
                            if (last > 0) {
                                RecyclerView.ViewHolder holder = owner.filterRowsGrid.findViewHolderForAdapterPosition(last - 1);
                                if (holder != null) {
                                    GridRowPresenter.GridRowViewHolder vh = (GridRowPresenter.GridRowViewHolder) ((androidx.leanback.widget.ItemBridgeAdapter.ViewHolder) holder).getViewHolder();
                                    vh.grid.post(new ScrollRunnable(vh, 23));
                                }
                            }
                        } else {
                            owner.settingsButton.post(new DeferredFocusRunnable(this, 0));
                        }
                    }

                    // Rows 0 and 1 restore the panels that DOWN on the top row hid, and the filter
                    // rows again only for the first sub-kind.
                    if (line <= 1) {
                        owner.contentPanel.setVisibility(View.VISIBLE);
                        owner.emptyPanel.setVisibility(View.GONE);
                        if (owner.selectedRowIndex.get() == 0) {
                            owner.filterRowsGrid.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
                case KeyEvent.KEYCODE_DPAD_DOWN: {
                    // Cards below the top row may trigger paging; DOWN on the top row swaps the
                    // content for emptyPanel instead.
                    if (position >= COLUMN_COUNT) {
                        io.reactivex.internal.observers.LambdaObserver task = owner.pageTask;
                        // A page is requested only when there is no pageTask or pageTask is
                        // disposed. Otherwise the key press is dropped, so repeated presses
                        // cannot start a second page request while that check fails.
                        boolean ready = task == null || task.isDisposed();
                        if (!ready) {
                            return;
                        }

                        MovieScanRequest pager = owner.pager;
                        int nextPage = pager.currentPage;
                        int rowsLeft = owner.movieGridRowCount.get() - line;
                        if (rowsLeft <= 1) {
                            nextPage++;
                            // Stops at lastPage. With currentPage 2 and lastPage 3, page 3 is
                            // loaded. On the next attempt nextPage becomes 4, so focusHelper gets the
                            // bottom edge and currentPage stays at 3.
                            if (nextPage <= pager.lastPage) {
                                pager.currentPage = nextPage;
                                refreshMovies(owner, false);
                            } else {
                                owner.focusHelper.onBottomEdge(view);
                            }
                        }
                    } else {
                        owner.contentPanel.setVisibility(View.INVISIBLE);
                        owner.filterRowsGrid.setVisibility(View.GONE);
                        owner.emptyPanel.setVisibility(View.VISIBLE);
                    }
                }
                break;
            }
        }
    }

    /**
     * Handles sub-kind list events for both tagSource and statusSource: a selection reloads movies
     * for that sub-kind, and keys move focus to neighbouring areas.
     */
    public static final class MovieStatusListener implements OnAdapterItemListener {
        public MoviesFragment owner;

        public MovieStatusListener(MoviesFragment owner) {
            this.owner = owner;
        }

        @Override
        public final void onItemClick(View view, int position) {
            // A click always passes a non-null view, so it reloads only when the position changes.
            onItemSelected(view, position);
        }

        @Override
        public final void onItemLongClick(View view, int position) {

        }

        @Override
        public final void onItemSelected(View view, int position) {
            if (owner == null || owner.paused) {
                return;
            }

            // Records the new sub-kind and brings back the content panel that DOWN on the grid's
            // top row may have hidden.
            if (view == null || owner.selectedRowIndex.get() != position) {
                owner.selectedRowIndex.set(position);
                owner.selectedRowKind = (VodKind) owner.kindItemsAdapter.get(position);
                owner.contentPanel.setVisibility(View.VISIBLE);
                owner.emptyPanel.setVisibility(View.GONE);
                // filterRowsGrid is shown only for the first row, index 0. Every other row hides
                // it.
                owner.filterRowsGrid.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                // true starts a fresh query: the grid is cleared and the first-page load runs
                // again.
                refreshMovies(owner, true);
            }
        }

        @Override
        public final void onItemKeyCode(View view, int keycode, KeyEvent event, int position) {
            if (owner == null) {
                return;
            }

            // Recorded for every key so MovieItemListener can later restore this item's status and
            // focus.
            owner.focusedMovieView = view;

            switch (keycode) {
                // UP leaves from position 0 only, DOWN sets status 2 on the item, LEFT returns to
                // the kinds list and RIGHT enters the movies.
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (position == 0) {
                        ViewHolderHelper.changeKindStatusForViewTag(view, 0);
                        owner.focusedView = owner.secondaryKindGrid;
                        owner.focusedView.post(new PostRunnable(this, 1));
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    ViewHolderHelper.changeKindStatusForViewTag(view, 2);
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Turns off the key-ignore flag that RIGHT and the grid's LEFT edge turn on,
                    // and hides the page bar shown when the list was entered.
                    owner.horizontalScroll.setIgoreKeyEvent(false);
                    ViewHolderHelper.changeKindStatusForViewTag(view, 0);
                    owner.pageBar.setVisibility(View.GONE);
                    // Scrolls the kinds list to the selected kind first so the posted focus
                    // request finds its view.
                    owner.primaryKindGrid.scrollToPosition(owner.selectedKindIndex.get());
                    owner.primaryKindGrid.post(new PostRunnable(this, 0));
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    owner.horizontalScroll.setIgoreKeyEvent(true);
                    owner.focusedView = owner.secondaryKindGrid;
                    // Moves right only when movieItemAdapter.size() is positive. Otherwise focus
                    // stays on the tag list and no status changes.
                    if (owner.movieItemAdapter.size() > 0) {
                        ViewHolderHelper.changeKindStatusForViewTag(view, 0);
                        owner.focusedView.post(new PostRunnable(this, 2));
                    }
                    break;
            }
        }
    }

    /**
     * Handles filter item events: a click moves the highlight within its row and reloads movies,
     * and keys leave the filter rows.
     */
    public static final class FilterClickListener implements OnAdapterItemListener {
        public MoviesFragment owner;

        public FilterClickListener(MoviesFragment owner) {
            this.owner = owner;
        }

        @Override
        public final void onItemClick(View view, int position) {
            if (owner == null) {
                return;
            }

            // Expects the clicked item to be a direct child of its row's inner RecyclerView.
            RecyclerView gridView = (RecyclerView) view.getParent();
            int activeRow;
            if (AppMain.isCompactMode()) {
                // In compact mode the row is found from the grid's parent view, not from the
                // selected position of filterRowsGrid.
                activeRow = owner.filterRowsGrid.getChildAdapterPosition((View) gridView.getParent());
            } else {
                activeRow = owner.filterRowsGrid.getSelectedPosition();
            }

            // A negative row, such as no selection or a row not attached to filterRowsGrid, ends
            // the click without changes.
            if (activeRow < 0) {
                return;
            }

            androidx.leanback.widget.ArrayObjectAdapter arrayAdapter = (androidx.leanback.widget.ArrayObjectAdapter) owner.filterRowAdapter.get(activeRow);

            // A row never clicked reads 0, so its first item is the one whose status is set back
            // to 2.
            int lastIndex = owner.selectedIndexPerRow.get(activeRow);
            VodKind lastKind = (VodKind) arrayAdapter.get(lastIndex);
            lastKind.setStatus(2);
            VodKind kind = (VodKind) view.getTag(R.id.tag_extra);
            kind.setStatus(0);

            RecyclerView.Adapter adapter = gridView.getAdapter();
            if (adapter != null) {
                // Only the old and new items are rebound, so the rest of the row keeps its views.
                adapter.notifyItemChanged(lastIndex);
                adapter.notifyItemChanged(position);
            }

            // SparseArray.setValueAt addresses the entry by its index in the array, not by key, so
            // an entry must already exist at index activeRow.
            owner.selectedKindPerRow.setValueAt(activeRow, kind);
            owner.selectedIndexPerRow.put(activeRow, position);
            refreshMovies(owner, true);
        }

        @Override
        public final void onItemLongClick(View view, int position) {

        }

        @Override
        public final void onItemSelected(View view, int position) {

        }

        @Override
        public final void onItemKeyCode(View view, int keycode, KeyEvent event, int position) {
            if (owner == null) {
                return;
            }

            // UP from the first filter row and LEFT from a row's first item post focus runnables
            // to leave the filter area.
            switch (keycode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Handles UP only while the first row of filterRowsGrid is selected.
                    if (owner.filterRowsGrid.getSelectedPosition() == 0) {
                        view.post(new FilterFocusRunnable(this, 1));
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (position == 0) {
                        owner.secondaryKindGrid.post(new FilterFocusRunnable(this, 0));
                    }
            }
        }
    }

    /**
     * Keeps pageIndicatorView in step with the selected grid position; attached only in
     * non-compact mode.
     */
    public static final class PageScrollListener extends androidx.leanback.widget.OnChildViewHolderSelectedListener {
        public MoviesFragment owner;

        public PageScrollListener(MoviesFragment owner) {
            this.owner = owner;
        }

        @Override
        public final void onChildViewHolderSelected(RecyclerView recyclerView, RecyclerView.ViewHolder holder, int position, int subposition) {
            if (owner == null) {
                return;
            }

            // The selected position is zero-based but the indicator is one-based. Position 0 with
            // totalCount 4 shows "1/4".
            int current = position + 1;
            // totalCount comes from pager, so the indicator reads 0 until a load has set it.
            int total = owner.pager.totalCount;
            owner.pageIndicatorView.setText(current + "/" + total);
        }
    }

    /**
     * reset runs first so the fields set afterwards are not overwritten; pageLimit comes from
     * resources, so the fragment must be attached when this is called.
     */
    public final void setupPager() {
        pager.reset();
        pager.pageId = "1-1-" + 33;
        pager.pageName = "MoviesPage";
        pager.enabled = true;
        pager.sortType = 3;
        pager.pageLimit = getResources().getInteger(R.integer.channel_movie_grid_items);
        this.pager.offset = 0;
    }

    /**
     * Disposing pageTask also clears the busy state that MovieItemListener checks before
     * requesting another page.
     */
    public final void cancelMoviesTask() {
        io.reactivex.internal.observers.LambdaObserver task = pageTask;
        if (task != null) {
            task.dispose();
            pageTask = null;
        }
    }

    /**
     * Disposes the pageSubscription load started by refreshMovies when scrollTop is true.
     */
    public final void cancelPageTask() {
        io.reactivex.internal.observers.LambdaObserver task = pageSubscription;
        if (task != null) {
            task.dispose();
            pageSubscription = null;
        }
    }

    /**
     * Static and called from several listeners: it cancels both paging loads, shows a loading
     * ring, starts a first-page load when scrollTop is true, and always starts the movie list load
     * into pageTask.
     */
    public static void refreshMovies(MoviesFragment owner, boolean scrollTop) {
        owner.cancelMoviesTask();
        owner.cancelPageTask();

        // Shows the left ring when the container can still scroll left, otherwise the right ring
        // when it can scroll right; if neither, the rings are left as they are.
        if (owner.horizontalScroll.canScrollHorizontally(-1)) {
            if (owner.leftLoading.getVisibility() != View.VISIBLE) {
                owner.leftLoading.setVisibility(View.VISIBLE);
                owner.leftLoading.startAnim();
            }
            if (owner.rightLoading.getVisibility() == View.VISIBLE) {
                owner.rightLoading.setVisibility(View.GONE);
            }
        } else if (owner.horizontalScroll.canScrollHorizontally(1)) {
            if (owner.rightLoading.getVisibility() != View.VISIBLE) {
                owner.rightLoading.setVisibility(View.VISIBLE);
                owner.rightLoading.startAnim();
            }
            if (owner.leftLoading.getVisibility() == View.VISIBLE) {
                owner.leftLoading.setVisibility(View.GONE);
            }
        }

        // scrollTop means a new query: the grid, subtitle and page indicator are cleared and the
        // load built with codes 9 and 10 starts.
        if (scrollTop) {
            owner.movieGrid.setAdapter(null);
            owner.cancelPageTask();
            owner.subtitleView.setText("");
            owner.pageIndicatorView.setText("");
            io.reactivex.Observable loader = io.reactivex.Observable.create(new KindFilterHandler(owner, 9)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
            io.reactivex.internal.observers.LambdaObserver task = new io.reactivex.internal.observers.LambdaObserver<>(new KindFilterHandler(owner, 10), io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer());
            loader.subscribe(task);
            owner.pageSubscription = task;
        }

        // Without subscribeOn, delaySubscription subscribes on the computation scheduler after 100
        // ms, so another call within that time disposes the task before MovieListLoader runs;
        // results map through code 2 and errors go to code 3.
        io.reactivex.Observable loader = io.reactivex.Observable.create(new MovieListLoader(owner, scrollTop)).map(new KindFilterHandler(owner, 2)).delaySubscription(100L, TimeUnit.MILLISECONDS).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        io.reactivex.internal.observers.LambdaObserver task = new io.reactivex.internal.observers.LambdaObserver<>(new MovieListLoader(owner, scrollTop), new KindFilterHandler(owner, 3), io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer());
        loader.subscribe(task);
        owner.pageTask = task;
    }

    /**
     * Opens the screen that matches the clicked button's id; other ids only record the view.
     */
    public static class ClickListener implements View.OnClickListener {
        public MoviesFragment owner;

        public ClickListener(MoviesFragment owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View view) {
            if (owner == null) {
                return;
            }

            int resId = view.getId();
            // Recorded before navigating so onCreateView can refocus this button on return.
            owner.lastClickedView = view;

            if (R.id.category_settings_btn == resId) {
                Navigator.openSettings(view.getContext());
            } else if (R.id.category_search_btn == resId) {
                Navigator.openSearch(view.getContext());
            } else if (R.id.category_fav_btn == resId) {
                Navigator.openAction(view.getContext(), "action.op.fav");
            } else if (R.id.category_history_btn == resId) {
                Navigator.openAction(view.getContext(), "action.op.history");
            }
        }
    }

    /**
     * Handles keys on the four top buttons, acting on ACTION_DOWN only; ACTION_UP always falls
     * through unconsumed.
     */
    public static final class KeyNavigationListener implements View.OnKeyListener {
        public MoviesFragment owner;

        public KeyNavigationListener(MoviesFragment owner) {
            this.owner = owner;
        }

        @Override
        public final boolean onKey(View view, int keyCode, KeyEvent event) {
            if (owner == null) {
                return false;
            }

            boolean consumed = false;
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        // Without a recorded target, DOWN goes to the sub-kind list, whose
                        // selected item first gets status 2.
                        if (owner.focusedView == null) {
                            owner.focusedView = owner.secondaryKindGrid;
                        }

                        if (owner.focusedView == owner.secondaryKindGrid && owner.selectedRowKind != null) {
                            owner.selectedRowKind.setStatus(2);
                        }

                        // DOWN is never consumed, so the default focus search still runs after the
                        // posted runnable is queued.
                        owner.focusedView.post(new ScrollRunnable(this, 22));
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        // RIGHT on the history button and LEFT on the settings button are consumed
                        // so focus stays in the row; focusHelper handles the edge.
                        if (owner.historyButton == view) {
                            consumed = true;
                            owner.focusHelper.onHorizontalEdge(view);
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        if (owner.settingsButton == view) {
                            consumed = true;
                            owner.focusHelper.onHorizontalEdge(view);
                        }
                        break;
                }
            }

            return consumed;
        }
    }

    /**
     * Shows the child at index 1 of the focused button and hides it when focus leaves; every
     * button it is attached to must be a ViewGroup with at least two children.
     */
    public static final class FocusHighlightListener implements View.OnFocusChangeListener {
        public MoviesFragment owner;

        public FocusHighlightListener(MoviesFragment owner) {
            this.owner = owner;
        }

        @Override
        public final void onFocusChange(View view, boolean hasFocus) {
            if (owner != null) {
                ViewGroup layout = (ViewGroup) view;
                View line = layout.getChildAt(1);
                line.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        }
    }
}
