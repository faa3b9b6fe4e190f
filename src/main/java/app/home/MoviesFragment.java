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
import com.models.vod.base.BaseActivity;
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
import app.core.Bus;
import app.core.MovieScanRequest;
import app.nav.ObjectCopier;
import app.util.ScrollRunnable;
import app.base.BaseFragment;

import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class MoviesFragment extends BaseFragment {
    /**
     * Used both for the grid's column count and for the row and edge arithmetic in
     * MovieItemListener. All of these must change together.
     */
    private static final int COLUMN_COUNT = 5;

    public TextKindPresenter kindSource;
    public VodKindPresenter tagSource;
    public VodKindPresenter2 statusSource;
    public MoviePresenter2 kindRowSource;
    public VodKindTextPresenter movieSource;

    public androidx.leanback.widget.a_2 kindAdapter;
    public androidx.leanback.widget.r_2 movieRowWrapper;
    public androidx.leanback.widget.a_2 movieItemAdapter;
    public androidx.leanback.widget.r_2 kindItemsWrapper;
    public androidx.leanback.widget.a_2 kindItemsAdapter;
    public androidx.leanback.widget.r_2 kindWrapper;
    public androidx.leanback.widget.a_2 movieRowAdapter;
    public MovieStatusListener movieStatusListener;
    public KindSelectListener kindSelectListener;
    public PageScrollListener pageScrollListener;
    public KeyNavigationListener keyListener;
    public ClickListener clickListener;
    public FocusHighlightListener focusListener;
    public MoviePresenter2.MovieAttachListener kindSelector;
    public FocusHelper focusHelper;
    public KindPresenter kindPresenter;

    public VodKind currentKind, selectedRowKind;
    public f7.d_2 kindsTask, kindTask, moviesTask;
    public f7.d_2 pageTask;
    public f7.d_2 pageSubscription;
    public MovieScanRequest pager;
    /**
     * 为true时，选中回调不再更新界面
     */
    public boolean paused;
    public AtomicInteger loadCounter = new AtomicInteger(0);
    /**
     * -1 means nothing is selected yet. Because of this, the first selection at any position,
     * including 0, always loads.
     */
    public AtomicInteger selectedKindIndex = new AtomicInteger(-1);
    public AtomicInteger selectedRowIndex = new AtomicInteger(-1);
    /**
     * Maps each row of movieRowsGrid to its highlighted item position. A row with no entry reads
     * as 0.
     */
    public SparseIntArray movieIndexPerRow = new SparseIntArray();
    public SparseArray<VodKind> movieViewsPerRow = new SparseArray<>();
    public AtomicInteger totalMovieCount = new AtomicInteger(0);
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
    public VerticalGridView movieRowsGrid;
    public VerticalGridView movieGrid;
    public RecyclerView compactMovieList;
    public TextView titleView;
    public TextView subtitleView;
    public LinearLayout pageBar;
    public TextView pageIndicatorView;
    public RelativeLayout emptyPanel;
    public RelativeLayout contentPanel;

    public MoviesFragment(VodKind vodKind, VodKind selectedKind) {
        this.currentKind = vodKind;
        this.selectedRowKind = selectedKind;
    }

    @Override
    public final void z(Bundle savedInstanceState) {
        super.z(savedInstanceState);

        Context context = g();
        focusHelper = new FocusHelper(12);
        kindSource = new TextKindPresenter(context);
        kindAdapter = new androidx.leanback.widget.a_2(kindSource);
        movieRowWrapper = new androidx.leanback.widget.r_2(kindAdapter);

        tagSource = new VodKindPresenter(context);
        statusSource = new VodKindPresenter2(context);
        kindItemsAdapter = new androidx.leanback.widget.a_2(new KindItemPresenter(1));
        kindItemsWrapper = new androidx.leanback.widget.r_2(kindItemsAdapter);

        GridRowPresenter rowsSource = new GridRowPresenter(context);
        movieRowAdapter = new androidx.leanback.widget.a_2(rowsSource);
        kindWrapper = new androidx.leanback.widget.r_2(movieRowAdapter);

        movieSource = new VodKindTextPresenter(context);
        kindRowSource = new MoviePresenter2(context);
        movieItemAdapter = new androidx.leanback.widget.a_2(kindRowSource);
        kindSelector = new MoviePresenter2.MovieAttachListener(kindRowSource);
        kindSelector.z(movieItemAdapter);
        kindRowSource.addListener(new MovieItemListener(this));

        pageScrollListener = new PageScrollListener(this);

        MovieClickListener movieListener = new MovieClickListener(this);
        movieSource.addListener(movieListener);
        kindSelectListener = new KindSelectListener(this);
        movieStatusListener = new MovieStatusListener(this);
        kindSource.addListener(kindSelectListener);
        // Both tag presenters share one listener, so they both drive selectedRowIndex and
        // selectedRowKind.
        tagSource.addListener(movieStatusListener);
        statusSource.addListener(movieStatusListener);

        keyListener = new KeyNavigationListener(this);
        clickListener = new ClickListener(this);
        focusListener = new FocusHighlightListener(this);

        pager = new MovieScanRequest();
        setupPager();
    }


    @Override
    public final View A(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is inflated and wired only once and then reused. The code after this block runs
        // every time: it sets the title, reloads the kinds and restores focus.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(R.layout.layout_frg_main_page, container, false);
            horizontalScroll = rootView.findViewById(R.id.maincategory_horizontalscroll);
            settingsButton = (LinearLayout) rootView.findViewById(R.id.category_settings_btn);
            searchButton = (LinearLayout) rootView.findViewById(R.id.category_search_btn);
            favoritesButton = (LinearLayout) rootView.findViewById(R.id.category_fav_btn);
            historyButton = (LinearLayout) rootView.findViewById(R.id.category_history_btn);

            primaryKindGrid = (VerticalGridView) rootView.findViewById(R.id.category_text_vgv);
            secondaryKindGrid = (VerticalGridView) rootView.findViewById(R.id.category_tag_vgv);
            titleView = rootView.findViewById(R.id.category_title_txt);

            pageBar = (LinearLayout) rootView.findViewById(R.id.bottom_sketch_snapshot_top_img);
            movieRowsGrid = (VerticalGridView) rootView.findViewById(R.id.sketch_vgv);
            leftLoading = rootView.findViewById(R.id.category_left_loading);
            rightLoading = rootView.findViewById(R.id.category_right_loading);
            emptyPanel = rootView.findViewById(R.id.empty_view_panel);
            subtitleView = rootView.findViewById(R.id.empty_text_txt);
            pageIndicatorView = rootView.findViewById(R.id.bottom_sketch_total_txt);
            contentPanel = rootView.findViewById(R.id.content_view_panel);

            Resources resources = p();
            leftLoading.setViewColor(resources.getColor(R.color.white_overlay));
            rightLoading.setViewColor(resources.getColor(R.color.white_overlay));
            movieRowsGrid.setVerticalSpacing((int) resources.getDimension(R.dimen.palyback_customize_indicator_offset));
            primaryKindGrid.setVerticalSpacing((int) resources.getDimension(R.dimen.palyback_group_list_grid_size));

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

            horizontalScroll.post(new FocusRunnable(this, 0));

            movieGrid = rootView.findViewById(R.id.category_gallery);
            // The replacement RecyclerView takes the grid's layout params and child index, so it
            // keeps the same place in the parent layout.
            if (AppMain.isCompactMode()) {
                // 紧凑模式下用普通RecyclerView替换原来的网格
                compactMovieList = new RecyclerView(g());
                compactMovieList.setLayoutParams(movieGrid.getLayoutParams());
                compactMovieList.setLayoutManager(new GridLayoutManager(g(), COLUMN_COUNT));
                ViewGroup parent = (ViewGroup) movieGrid.getParent();
                int index = parent.indexOfChild(movieGrid);
                parent.removeView(movieGrid);
                parent.addView(compactMovieList, index);
                kindPresenter = new KindPresenter(g(), new KindFilterHandler(this, 8));
                compactMovieList.setAdapter(kindPresenter);
                SpacingDecoration decoration = new SpacingDecoration(this);
                compactMovieList.addItemDecoration(decoration);
                compactMovieList.addOnScrollListener(new GridScrollListener(this));
            } else {
                movieGrid.setNumColumns(COLUMN_COUNT);
                movieGrid.setVerticalSpacing((int) p().getDimension(R.dimen.movie_grid_bottom_margin));
                MoviePresenter2 presenter = kindRowSource;
                VerticalGridView gridView = movieGrid;
                androidx.leanback.widget.r_2 bridgeAdapter = kindSelector;
                // 只初始化一次网格的阴影和焦点效果
                if (!presenter.gridInitialized) {
                    presenter.gridInitialized = true;
                    Context context = gridView.getContext();
                    // The helper is built only when the presenter has none. shadowOverlayWrapper
                    // is set only when helper.e is true. Otherwise bridgeAdapter.e receives
                    // whatever the presenter already held.
                    if (presenter.shadowOverlayHelper == null) {
                        androidx.leanback.widget.o0_2.a_2 builder = new androidx.leanback.widget.o0_2.a_2();
                        builder.a = presenter.useFocusDimmer;
                        builder.c = presenter.shadowEnabled;
                        builder.b = presenter.roundedCornersEnabled;
                        builder.d = !l0.a_2.a(context).a;
                        builder.e = false;
                        builder.f = androidx.leanback.widget.o0_2.b_2.b;
                        androidx.leanback.widget.o0_2 helper = builder.a(context);
                        presenter.shadowOverlayHelper = helper;
                        if (helper.e) {
                            presenter.shadowOverlayWrapper = new androidx.leanback.widget.s_2(helper);
                        }
                    }
                    bridgeAdapter.e = presenter.shadowOverlayWrapper;
                    presenter.shadowOverlayHelper.b(gridView);
                    // Focus drawing order is enabled for every value of shadowOverlayHelper.a
                    // except 3.
                    gridView.setFocusDrawingOrderEnabled(presenter.shadowOverlayHelper.a != 3);
                    androidx.leanback.widget.i_2.b(bridgeAdapter, presenter.focusZoomFactor, presenter.useFocusDimmer);
                }
                // In compact mode this listener is never attached, so the page indicator is
                // updated only by the leanback grid.
                movieGrid.addOnChildViewHolderSelectedListener(pageScrollListener);
            }

            if (AppMain.isCompactMode()) {
                settingsButton.setFocusableInTouchMode(false);
                searchButton.setFocusableInTouchMode(false);
                favoritesButton.setFocusableInTouchMode(false);
                historyButton.setFocusableInTouchMode(false);

                final LinearLayout voiceBtn = (LinearLayout) rootView.findViewById(R.id.voice_search_btn);
                voiceBtn.setVisibility(View.VISIBLE);
                voiceBtn.setOnClickListener(new VoiceClickListener(this, this));
            }
        }

        titleView.setText(currentKind.getUiName());

        // The previous kindsTask is released before a new one is stored, so repeated view creation
        // leaves only one kinds load running.
        f7.d_2 task = kindsTask;
        if (task != null) {
            d7.a_2.d(task);
            kindsTask = null;
        }

        z6.b_2 loader = new g7.b_2<>(new KindFilterHandler(this, 6)).h(150L, TimeUnit.MILLISECONDS).p(m7.a_2.c).l(y6.b_2.a());
        task = new f7.d_2<>(new KindFilterHandler(this, 7), e7.a_2.e, e7.a_2.c);
        loader.c(task);
        kindsTask = task;

        Objects.toString(lastClickedView);
        // Focus goes back to the last clicked view. The focus change is posted, so it runs after
        // this method returns.
        if (lastClickedView != null) {
            lastClickedView.post(new FocusRunnable(this, 1));
        }

        return rootView;
    }


    @Override
    public final void H() {
        E = true;
        // Selection callbacks update the UI again from here. onStop sets paused back to true.
        paused = false;
    }

    @Override
    public final void G() {
        E = true;
    }

    @Override
    public final void onStop() {
        paused = true;
    }

    @Override
    public final void J() {
        super.J();
    }

    /**
     * Every task field is released and cleared. rootView itself is kept for the next view
     * creation.
     */
    @Override
    public final void onDestroyView() {
        Bus.get().unregister(this);
        f7.d_2 task = kindsTask;
        if (task != null) {
            d7.a_2.d(task);
            kindsTask = null;
        }
        task = kindTask;
        if (task != null) {
            d7.a_2.d(task);
            kindTask = null;
        }
        task = moviesTask;
        if (task != null) {
            d7.a_2.d(task);
            moviesTask = null;
        }

        cancelMoviesTask();
        cancelPageTask();
    }

    /**
     * Hides at most one spinner, checking the left one first. This matches refreshMovies, which
     * leaves only one of them visible.
     */
    public final void hideLoading() {
        if (leftLoading.getVisibility() == View.VISIBLE) {
            leftLoading.i();
            leftLoading.setVisibility(View.GONE);
        } else if (rightLoading.getVisibility() == View.VISIBLE) {
            rightLoading.i();
            rightLoading.setVisibility(View.GONE);
        }
    }

    public static final class KindSelectListener implements OnAdapterItemListener {
        public MoviesFragment owner;

        public KindSelectListener(MoviesFragment owner) {
            this.owner = owner;
        }

        @Override
        public final void onItemClick(View view, int position) {
            // Clicks on the kind list act only in compact mode. Outside it, the selection callback
            // alone drives loading.
            if (!AppMain.isCompactMode()) {
                return;
            }

            int index = owner.selectedKindIndex.get();
            VodKind kind = (VodKind) owner.kindAdapter.a(index);
            // The previous kind gets status 2 and the clicked one gets status 0. Both positions
            // are then re-bound so each redraws.
            kind.setStatus(2);
            VodKind kind2 = (VodKind) owner.kindAdapter.a(position);
            kind2.setStatus(0);

            androidx.leanback.widget.r_2 vodKindAdapter = (androidx.leanback.widget.r_2) owner.primaryKindGrid.getAdapter();
            vodKindAdapter.f(index);
            vodKindAdapter.f(position);

            onItemSelected(view, position);

            owner.pageBar.setVisibility(View.VISIBLE);
            owner.horizontalScroll.fullScroll(View.FOCUS_RIGHT);
            owner.secondaryKindGrid.post(new FocusClearRunnable(this, 0));
        }

        @Override
        public final void onItemSelected(View view, int position) {
            if (owner == null || owner.paused) {
                return;
            }

            final int old = owner.selectedKindIndex.get();
            // A null view forces a reload even when the position has not changed. Only a call that
            // comes with a real view clears selectedRowKind.
            if (view == null || old != position) {
                owner.selectedKindIndex.set(position);
                owner.currentKind = (VodKind) owner.kindAdapter.a(position);
                owner.titleView.setText(owner.currentKind.getUiName());
                if (view != null) {
                    owner.selectedRowKind = null;
                }

                // The earlier moviesTask is released before the row grid is emptied, so a stale
                // result is not applied to the new kind. kindTask is handled the same way below.
                f7.d_2 task = owner.moviesTask;
                if (task != null) {
                    d7.a_2.d(task);
                    owner.moviesTask = null;
                }

                owner.movieRowsGrid.setAdapter(null);
                z6.b_2 loader = new g7.b_2<>(new KindFilterHandler(owner, 4))
                        .p(m7.a_2.c).l(y6.b_2.a());
                task = new f7.d_2<>(new KindFilterHandler(owner, 5), e7.a_2.e, e7.a_2.c);
                loader.c(task);
                owner.moviesTask = task;

                task = owner.kindTask;
                if (task != null) {
                    d7.a_2.d(task);
                    owner.kindTask = null;
                }

                loader = new g7.b_2<>(new KindFilterHandler(owner, 0)).p(m7.a_2.c).l(y6.b_2.a());
                task = new f7.d_2<>(new KindFilterHandler(owner, 1), e7.a_2.e, e7.a_2.c);
                loader.c(task);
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

            switch (keycode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    // UP from the first kind resets that item's status and moves focus back to
                    // primaryKindGrid.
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

            VodMovie movie = (VodMovie) owner.movieItemAdapter.a(position);
            int index = owner.selectedKindIndex.get();
            // selectedKindIndex starts at -1, so the kind name is appended only once a kind has
            // been selected and the index still falls within kindAdapter.
            if (index >= 0 && index < owner.kindAdapter.c()) {
                VodKind kind = (VodKind) owner.kindAdapter.a(index);
                movie.addReMark(kind.getName());
            }

            ((BaseActivity) owner.d()).changeFragmentAnim(new MovieDetailFragment(movie));
            // Recorded so that focus is posted back to the movie grid when this fragment's view is
            // created again.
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
            int line = position / COLUMN_COUNT;
            if (owner == null) {
                return;
            }

            switch (keycode) {
                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    // Only the rightmost column hands the edge to focusHelper. With 5 columns that
                    // is positions 4, 9 and 14, where (position + 1) % 5 == 0.
                    if ((position + 1) % COLUMN_COUNT == 0) {
                        owner.focusHelper.onHorizontalEdge(view);
                    }
                }
                break;
                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    // Leftmost column only: positions 0, 5, 10. It un-highlights the tag view
                    // remembered in focusedMovieView and posts a focus move back to it. When
                    // nothing was remembered, only the key-ignore flag is set.
                    if (position % COLUMN_COUNT == 0) {
                        Objects.toString(owner.focusedMovieView);
                        owner.horizontalScroll.setIgoreKeyEvent(true);
                        if (owner.focusedMovieView != null) {
                            VodKind focused = (VodKind) owner.focusedMovieView.getTag(2131362961);
                            if (focused != null) {
                                focused.setStatus(2);
                            }
                            view.post(new PostRunnable(this, 1));
                        }
                    }
                }
                break;
                case KeyEvent.KEYCODE_DPAD_UP: {
                    if (position < COLUMN_COUNT) {
                        if (owner.selectedRowIndex.get() == 0) {
                            int last = owner.movieRowsGrid.getLayoutManager().A();
                            if (last > 0) {
                                RecyclerView.b0_2 holder = owner.movieRowsGrid.findViewHolderForAdapterPosition(last - 1);
                                if (holder != null) {
                                    GridRowPresenter.GridRowViewHolder vh = (GridRowPresenter.GridRowViewHolder) ((androidx.leanback.widget.r_2.c_2) holder).b;
                                    vh.grid.post(new ScrollRunnable(vh, 23));
                                }
                            }
                        } else {
                            owner.settingsButton.post(new PostRunnable(this, 0));
                        }
                    }

                    if (line <= 1) {
                        owner.contentPanel.setVisibility(View.VISIBLE);
                        owner.emptyPanel.setVisibility(View.GONE);
                        if (owner.selectedRowIndex.get() == 0) {
                            owner.movieRowsGrid.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
                case KeyEvent.KEYCODE_DPAD_DOWN: {
                    if (position > COLUMN_COUNT) {
                        f7.d_2 task = owner.pageTask;
                        // A page is requested only when there is no pageTask or pageTask.g()
                        // returns true. Otherwise the key press is dropped, so repeated presses
                        // cannot start a second page request while that check fails.
                        boolean ready = task == null || task.g();
                        if (!ready) {
                            return;
                        }

                        MovieScanRequest pager = owner.pager;
                        int mark = pager.currentPage;
                        int pageCount = pager.lastPage;
                        Objects.toString(owner.totalMovieCount);
                        int total = owner.totalMovieCount.get() - line;
                        if (total <= 1) {
                            mark++;
                            pager = owner.pager;
                            // Stops at lastPage. With currentPage 2 and lastPage 3, page 3 is
                            // loaded. On the next attempt mark becomes 4, so focusHelper gets the
                            // bottom edge and currentPage stays at 3.
                            if (mark <= pager.lastPage) {
                                pager.currentPage = mark;
                                // Passing false keeps the current grid adapter, page indicator and
                                // subtitle, and only runs the movie loader for the new page.
                                refreshMovies(owner, false);
                            } else {
                                owner.focusHelper.onBottomEdge(view);
                            }
                        }
                    } else {
                        owner.contentPanel.setVisibility(View.INVISIBLE);
                        owner.movieRowsGrid.setVisibility(View.GONE);
                        owner.emptyPanel.setVisibility(View.VISIBLE);
                    }
                }
                break;
            }
        }
    }

    public static final class MovieStatusListener implements OnAdapterItemListener {
        public MoviesFragment owner;

        public MovieStatusListener(MoviesFragment owner) {
            this.owner = owner;
        }

        @Override
        public final void onItemClick(View view, int position) {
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

            // Same rule as kind selection: a null view forces a refresh of the same row.
            if (view == null || owner.selectedRowIndex.get() != position) {
                owner.selectedRowIndex.set(position);
                owner.selectedRowKind = (VodKind) owner.kindItemsAdapter.a(position);
                owner.contentPanel.setVisibility(View.VISIBLE);
                owner.emptyPanel.setVisibility(View.GONE);
                // movieRowsGrid is shown only for the first row, index 0. Every other row hides
                // it.
                owner.movieRowsGrid.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                refreshMovies(owner, true);
            }
        }

        @Override
        public final void onItemKeyCode(View view, int keycode, KeyEvent event, int position) {
            if (owner == null) {
                return;
            }

            // Remembered so that LEFT from the movie grid's first column can return focus to this
            // view.
            owner.focusedMovieView = view;

            switch (keycode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (position == 0) {
                        ViewHolderHelper.changeKindStatusForViewTag(view, 0);
                        owner.focusedView = owner.secondaryKindGrid;
                        owner.focusedView.post(new StatusFocusRunnable(this, 1));
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    ViewHolderHelper.changeKindStatusForViewTag(view, 2);
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    owner.horizontalScroll.setIgoreKeyEvent(false);
                    ViewHolderHelper.changeKindStatusForViewTag(view, 0);
                    owner.pageBar.setVisibility(View.GONE);
                    owner.primaryKindGrid.scrollToPosition(owner.selectedKindIndex.get());
                    owner.primaryKindGrid.post(new StatusFocusRunnable(this, 0));
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    owner.horizontalScroll.setIgoreKeyEvent(true);
                    owner.focusedView = owner.secondaryKindGrid;
                    // Moves right only when movieItemAdapter.c() is positive. Otherwise focus
                    // stays on the tag list and no status changes.
                    if (owner.movieItemAdapter.c() > 0) {
                        ViewHolderHelper.changeKindStatusForViewTag(view, 0);
                        owner.focusedView.post(new StatusFocusRunnable(this, 2));
                    }
                    break;
            }
        }
    }

    public static final class MovieClickListener implements OnAdapterItemListener {
        public MoviesFragment owner;

        public MovieClickListener(MoviesFragment owner) {
            this.owner = owner;
        }

        @Override
        public final void onItemClick(View view, int position) {
            if (owner == null) {
                return;
            }

            RecyclerView gridView = (RecyclerView) view.getParent();
            int activeRow;
            if (AppMain.isCompactMode()) {
                // In compact mode the row is found from the grid's parent view, not from the
                // selected position of movieRowsGrid.
                activeRow = owner.movieRowsGrid.getChildAdapterPosition((View) gridView.getParent());
            } else {
                activeRow = owner.movieRowsGrid.getSelectedPosition();
            }

            // A negative row means no row could be resolved for the click. The click is then
            // ignored before the per-row state is touched.
            if (activeRow < 0) {
                return;
            }

            androidx.leanback.widget.a_2 arrayAdapter = (androidx.leanback.widget.a_2) owner.movieRowAdapter.a(activeRow);

            // SparseIntArray returns 0 for a row that has no entry yet. The first click in a row
            // therefore un-highlights item 0 of that row.
            int lastIndex = owner.movieIndexPerRow.get(activeRow);
            VodKind lastKind = (VodKind) arrayAdapter.a(lastIndex);
            lastKind.setStatus(2);
            lastKind.toString();
            VodKind kind = (VodKind) view.getTag(2131362961);
            kind.setStatus(0);
            kind.toString();

            RecyclerView.g_2 adapter = gridView.getAdapter();
            if (adapter != null) {
                // Only the old and the new positions are re-bound, so just those two items redraw
                // with their new status.
                adapter.f(lastIndex);
                adapter.f(position);
            }

            owner.movieViewsPerRow.setValueAt(activeRow, kind);
            // The clicked position becomes the row's remembered item. The next click in this row
            // un-highlights it.
            owner.movieIndexPerRow.put(activeRow, position);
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

            switch (keycode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Handles UP only while the first row of movieRowsGrid is selected.
                    if (owner.movieRowsGrid.getSelectedPosition() == 0) {
                        view.post(new ClickFocusRunnable(this, 1));
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (position == 0) {
                        owner.secondaryKindGrid.post(new ClickFocusRunnable(this, 0));
                    }
            }
        }
    }

    public static final class PageScrollListener extends androidx.leanback.widget.z_2 {
        public MoviesFragment owner;

        public PageScrollListener(MoviesFragment owner) {
            this.owner = owner;
        }

        @Override
        public final void a(RecyclerView recyclerView, RecyclerView.b0_2 holder, int position, int subposition) {
            if (owner == null) {
                return;
            }

            // The selected position is zero-based but the indicator is one-based. Position 0 with
            // totalPages 4 shows "1/4".
            int current = position + 1;
            int total = owner.pager.totalPages;
            owner.pageIndicatorView.setText(current + "/" + total);
        }
    }

    /**
     * reset() runs first so that earlier paging state is cleared before the fields are set. Paging
     * always starts again at offset 0.
     */
    public final void setupPager() {
        pager.reset();
        MovieScanRequest pager = this.pager;
        pager.pageId = "1-1-" + 33;
        pager.pageName = "MoviesPage";
        pager.enabled = true;
        pager.sortType = 3;
        // The page size comes from a resource, so it can differ between device configurations.
        pager.pageLimit = p().getInteger(R.integer.channel_movie_grid_items);
        this.pager.offset = 0;
    }

    /**
     * This releases pageTask, not moviesTask. A null field is skipped, so calling it twice is
     * harmless.
     */
    public final void cancelMoviesTask() {
        f7.d_2 task = pageTask;
        if (task != null) {
            d7.a_2.d(task);
            pageTask = null;
        }
    }

    /**
     * This releases pageSubscription. A null field is skipped, so calling it twice is harmless.
     */
    public final void cancelPageTask() {
        f7.d_2 task = pageSubscription;
        if (task != null) {
            d7.a_2.d(task);
            pageSubscription = null;
        }
    }

    public static void refreshMovies(MoviesFragment owner, boolean scrollTop) {
        // Both earlier loads are released first, so only the newest pageTask and pageSubscription
        // can update the grid.
        owner.cancelMoviesTask();
        owner.cancelPageTask();

        // At most one spinner is shown. The left one is used when the scroll view can still scroll
        // back, and the right one when it can only scroll forward. When neither is possible, no
        // spinner appears.
        if (owner.horizontalScroll.canScrollHorizontally(-1)) {
            if (owner.leftLoading.getVisibility() != View.VISIBLE) {
                owner.leftLoading.setVisibility(View.VISIBLE);
                owner.leftLoading.h();
            }
            if (owner.rightLoading.getVisibility() == View.VISIBLE) {
                owner.rightLoading.setVisibility(View.GONE);
            }
        } else if (owner.horizontalScroll.canScrollHorizontally(1)) {
            if (owner.rightLoading.getVisibility() != View.VISIBLE) {
                owner.rightLoading.setVisibility(View.VISIBLE);
                owner.rightLoading.h();
            }
            if (owner.leftLoading.getVisibility() == View.VISIBLE) {
                owner.leftLoading.setVisibility(View.GONE);
            }
        }

        // A fresh load clears the grid adapter, the subtitle and the page indicator before they
        // are reloaded. A paging load skips this block.
        if (scrollTop) {
            owner.movieGrid.setAdapter(null);
            owner.cancelPageTask();
            owner.subtitleView.setText("");
            owner.pageIndicatorView.setText("");
            z6.b_2 loader = new g7.b_2<>(new KindFilterHandler(owner, 9)).p(m7.a_2.c).l(y6.b_2.a());
            f7.d_2 task = new f7.d_2<>(new KindFilterHandler(owner, 10), e7.a_2.e, e7.a_2.c);
            loader.c(task);
            owner.pageSubscription = task;
        }

        z6.b_2 loader = new g7.b_2<>(new MovieLoaderTask(owner, scrollTop)).i(new KindFilterHandler(owner, 2)).h(100L, TimeUnit.MILLISECONDS).l(y6.b_2.a());
        f7.d_2 task = new f7.d_2<>(new MovieLoaderTask(owner, scrollTop), new KindFilterHandler(owner, 3), e7.a_2.c);
        loader.c(task);
        owner.pageTask = task;
    }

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
            // Stored before navigating away so that view creation can post focus back to this
            // button.
            owner.lastClickedView = view;

            if (R.id.category_settings_btn == resId) {
                ObjectCopier.openSettings(view.getContext());
            } else if (R.id.category_search_btn == resId) {
                ObjectCopier.openSearch(view.getContext());
            } else if (R.id.category_fav_btn == resId) {
                ObjectCopier.openAction(view.getContext(), "action.op.fav");
            } else if (R.id.category_history_btn == resId) {
                ObjectCopier.openAction(view.getContext(), "action.op.history");
            }
        }
    }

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

            // Only ACTION_DOWN events are handled. The event is consumed only at the ends of the
            // button row, which are history on RIGHT and settings on LEFT. Other keys fall through
            // to normal focus search.
            boolean consumed = false;
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        // DOWN defaults to the tag grid when no target was recorded earlier.
                        if (owner.focusedView == null) {
                            owner.focusedView = owner.secondaryKindGrid;
                        }

                        if (owner.focusedView == owner.secondaryKindGrid) {
                            owner.selectedRowKind.setStatus(2);
                        }

                        owner.focusedView.post(new ScrollRunnable(this, 22));
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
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

    public static final class FocusHighlightListener implements View.OnFocusChangeListener {
        public MoviesFragment owner;

        public FocusHighlightListener(MoviesFragment owner) {
            this.owner = owner;
        }

        @Override
        public final void onFocusChange(View view, boolean getFocus) {
            if (owner != null) {
                ViewGroup layout = (ViewGroup) view;
                // Each button must be a ViewGroup with at least two children. Child 1 is shown
                // only while the button has focus.
                View line = layout.getChildAt(1);
                line.setVisibility(getFocus ? View.VISIBLE : View.GONE);
            }
        }
    }
}
