/*
 * Runs the movie search screen. An on-screen keypad and two keyword tabs edit the query text. Each
 * text change cancels the running search and starts a new one through fetchSearchPage, and the
 * results fill a movie grid that loads further pages as focus nears its bottom. onCreate builds
 * the adapters, listeners and MovieScanRequest. onCreateView inflates the layout once, in compact
 * mode swapping both leanback grids for plain RecyclerViews, and starts a one-time initial load.
 * loadDisposable and searchDisposable hold the two subscriptions. releaseResources disposes them
 * and detaches the text, keypad and keyword listeners by nulling their fragment reference.
 */
package app.home;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ldoublem.loadingviewlib.view.LVCircularRing;
import com.linklib.listeners.OnAdapterItemListener;
import com.renbevia.BaseActivity;
import com.utils.AppMain;
import com.prinolix.db.datas.VodMovie;
import com.prinolix.utils.VodTagHelper;

import app.base.BaseFragment;
import event.EventBus;
import requests.MovieScanRequest;
import task.ScrollRunnable;
import app.ui.leanback.KeywordListAdapter;
import app.ui.leanback.MovieListAdapter;
import app.ui.leanback.KeywordPresenter;
import app.ui.leanback.MovieGridPresenter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.observers.LambdaObserver;
import io.reactivex.schedulers.Schedulers;
import androidx.leanback.system.Settings;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FocusHighlightHelper;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ItemBridgeAdapterShadowOverlayWrapper;
import androidx.leanback.widget.ShadowOverlayHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 影视搜索
 */
public class SearchFragment extends BaseFragment {

    public static final int INITIAL_INDEX = 0;

    // 精简模式下的影片网格
    public RecyclerView compactNarrowGrid;
    // 精简模式下的关键词网格
    public RecyclerView compactWideGrid;

    /**
     * Read as a row count by MovieItemListener: when it minus the focused row is at most 1, the
     * next page is requested.
     */
    public AtomicInteger pageCounter = new AtomicInteger(0);

    /**
     * The query field. Every change to it reaches textWatcher, whether from typing, keypad
     * buttons, keyword clicks or selectTab.
     */
    public EditText searchInput;
    public RelativeLayout clearButton;
    public RelativeLayout deleteButton;
    public RelativeLayout spaceButton;

    /**
     * Shows the keyword rows of the selected tab in 6 columns. In compact mode it is replaced in
     * the layout by compactWideGrid.
     */
    public VerticalGridView wideGrid;
    /**
     * Shows movie results in 4 columns. In compact mode it is replaced in the layout by
     * compactNarrowGrid.
     */
    public VerticalGridView narrowGrid;

    public KeywordPresenter keywordAdapter;
    public ItemBridgeAdapter rowsAdapter;
    public MovieGridPresenter tagPresenter;
    public MovieGridPresenter.GridAdapter gridAdapter;

    /**
     * Backs gridAdapter. MovieItemListener casts its items to VodMovie by adapter position.
     */
    public ArrayObjectAdapter movieRows;
    /**
     * Rows for the first keyword tab. selectTab binds them to rowsAdapter, or copies them into
     * compactKeywordAdapter, where each item must be a String.
     */
    public ArrayObjectAdapter firstTabRows;
    public ArrayObjectAdapter secondTabRows;
    public VodTagHelper tagHelper;

    public ArrayMap<String, String> queryParams = new ArrayMap<>();

    // 搜索参数
    public MovieScanRequest searchParams;
    // 转圈圈
    public LVCircularRing loadingView;

    /**
     * Flips between the two keyword tabs. KeyPadClickListener recognises it by identity rather
     * than by id.
     */
    public LinearLayout toggleButton;
    public TextView firstTab;
    // 响应事件
    public KeyPadClickListener clickListener;

    public TextView secondTab;

    /**
     * Created in onCreate and attached in onCreateView. releaseResources cuts it off from the
     * fragment.
     */
    public SearchTextWatcher textWatcher;
    // set while a load must not be interrupted by text changes
    public boolean loading;

    /**
     * Set to narrowGrid on a movie click, or to the item view on a keyword click. When set,
     * onCreateView posts a ScrollRunnable for it.
     */
    public View focusedView;
    // 第一/第二标签是否被选中
    public boolean firstTabSelected = true;
    // 关键词项事件监听器
    public KeywordItemListener keywordListener;

    public MovieListAdapter compactMovieAdapter;

    public KeywordListAdapter compactKeywordAdapter;

    /**
     * Created once in onCreateView() and kept, so later calls to onCreateView() skip the initial
     * load until releaseResources clears it.
     */
    public LambdaObserver loadDisposable;
    /**
     * Set by fetchSearchPage and cleared by cancelFetch. Both paging paths hold off while it is
     * set and not yet disposed.
     */
    public LambdaObserver searchDisposable;

    // 影片网格项事件监听器
    public static final class MovieItemListener implements OnAdapterItemListener {
        /**
         * 影视搜索
         */
        public SearchFragment fragment;

        public MovieItemListener(SearchFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Returns early once releaseResources has nulled the fragment. Otherwise it opens the
         * detail screen for the movie at this position, which requires the hosting activity to be
         * a BaseActivity.
         */
        @Override
        public final void onItemClick(View itemView, int index) {
            if (fragment == null) {
                return;
            }

            // 记录点击的网格项并跳转到详情页
            fragment.focusedView = fragment.narrowGrid;
            final VodMovie movie = (VodMovie) fragment.movieRows.get(index);
            MovieDetailFragment detailFragment = new MovieDetailFragment(movie);
            ((BaseActivity) fragment.getActivity()).changeFragmentAnim(detailFragment);
        }

        @Override
        public final void onItemLongClick(View itemView, int index) {
        }

        /**
         * Reacts only to DPAD_DOWN, and only while no search subscription is live. This keeps
         * repeated presses from stacking page requests.
         */
        @Override
        public final void onItemKeyCode(View itemView, int keyCode, KeyEvent event, int index) {
            if (fragment == null) {
                return;
            }
            // 方向键向下
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                // 搜索完成后才允许加载下一页数据
                boolean searching = (fragment.searchDisposable != null ? !fragment.searchDisposable.isDisposed() : false);
                if (!searching) {
                    // 所在行（每行 4 列）
                    int row = index / 4;

                    MovieScanRequest params = fragment.searchParams;
                    // Example: with pageCounter 5, index 17 is row 4 and 5 - 4 = 1, so page 2 of
                    // pageCount 3 moves to 3 and is appended. Index 12 is row 3, 5 - 3 = 2, and
                    // nothing loads. At page 3 of 3, 3 + 1 > 3 also blocks the load.
                    int page = params.page;

                    // 以页面末尾值加载下一页数据
                    if (fragment.pageCounter.get() - row <= 1 && page + 1 <= fragment.searchParams.pageCount) {
                        // The page is advanced before fetchSearchPage runs, so the subscriber it
                        // creates is built after the change.
                        fragment.searchParams.page = page + 1;
                        fetchSearchPage(fragment, true);
                    }
                }
            }
        }

        @Override
        public final void onItemSelected(View itemView, int position) {
        }
    }

    // 搜索视频
    public static void fetchSearchPage(SearchFragment fragment, boolean nextPage) {
        // 取消上一次的请求加载并显示加载视图
        fragment.cancelFetch();
        // The ring's startAnim() is called only when the ring is not already showing. Back-to-back fetches
        // therefore do not call it again.
        if (fragment.loadingView.getVisibility() != View.VISIBLE) {
            fragment.loadingView.setVisibility(View.VISIBLE);
            fragment.loadingView.startAnim();
        }

        // 构建搜索请求
        SimplifiedTitleSubscriber subscriber = new SimplifiedTitleSubscriber(fragment, nextPage);
        // Values from SimplifiedTitleSubscriber pass through a MovieScanLoader map. The same
        // nextPage flag goes to both the source and the success consumer.
        Observable emitter = Observable.create(subscriber).map(new MovieScanLoader(fragment));

        SearchErrorHandler errorHandler = new SearchErrorHandler(fragment);
        // With onErrorReturn, any error from the source or the map is replaced by the value
        // SearchErrorHandler returns, followed by completion. Such errors therefore reach
        // SearchResultConsumer, not SearchFailureConsumer.
        Observable resumeFunction = emitter.onErrorReturn(errorHandler);
        // The work runs on the computation scheduler, and results are delivered on the main
        // thread, so the consumers may touch views.
        Observable worker = resumeFunction.subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());

        // 处理在主线程中
        SearchResultConsumer onSuccessConsumer = new SearchResultConsumer(fragment, nextPage);
        SearchFailureConsumer onErrorConsumer = new SearchFailureConsumer(fragment);
        MovieScanLoader onCompleteAction = new MovieScanLoader(fragment);

        // LambdaObserver takes onNext, onError, onComplete and onSubscribe in that order. Here a
        // MovieScanLoader serves as the completion action.
        LambdaObserver result = new LambdaObserver<>(onSuccessConsumer, onErrorConsumer, onCompleteAction, Functions.emptyConsumer());
        // Because of subscribeOn, the request starts asynchronously, so result is stored in
        // searchDisposable while the request can still be cancelled. From then until it is
        // cleared, both paging paths hold off.
        worker.subscribe(result);

        // 缓存搜索结果的订阅者
        fragment.searchDisposable = result;
    }

    // 取消加载过程
    public final void cancelFetch() {
        // Disposing stops delivery to the consumers. Clearing the field makes the paging checks
        // treat the fragment as idle. fetchSearchPage calls this first, so at most one search
        // subscription is held at a time.
        LambdaObserver disposable = this.searchDisposable;
        if (disposable != null) {
            disposable.dispose();
            this.searchDisposable = null;
        }
    }

    // 文本变化事件监听器
    public static final class SearchTextWatcher implements TextWatcher {

        public SearchFragment fragment;

        public SearchTextWatcher(SearchFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * Fires for every edit, so fast typing starts a new search per character, and each one
         * cancels the one before. It is skipped while loading is set or after the fragment has
         * been detached.
         */
        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            if (fragment != null) {
                if (!fragment.loading) {
                    // 开始搜索
                    fetchSearchPage(fragment, false);
                }
            }
        }

        @Override
        public final void afterTextChanged(Editable s) {

        }
    }

    public static final class KeywordItemListener implements OnAdapterItemListener {

        public SearchFragment fragment;

        public KeywordItemListener(SearchFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onItemClick(View itemView, int position) {
            if (fragment == null) {
                return;
            }
            // 记录焦点视图
            fragment.focusedView = itemView;
            // The text appended comes from the clicked view's tag, which must be a CharSequence.
            // Appending fires the text watcher and so starts a new search.
            final String keyword = (String) (fragment.firstTabSelected ? fragment.firstTabRows : fragment.secondTabRows).get(position);
            // 编辑框追加关键词
            fragment.searchInput.append((CharSequence) itemView.getTag());
        }

        @Override
        public final void onItemLongClick(View itemView, int index) {
        }

        @Override
        public final void onItemKeyCode(View itemView, int keyCode, KeyEvent event, int index) {

        }

        @Override
        public final void onItemSelected(View itemView, int position) {
        }
    }

    public static final class KeyPadClickListener implements View.OnClickListener {

        public SearchFragment fragment;

        public KeyPadClickListener(SearchFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View itemView) {
            if (fragment == null) {
                return;
            }

            // The three editing buttons are matched by resource id and the toggle by identity. Any
            // other view is ignored.
            final int id = itemView.getId();
            if (R.id.btn_clear == id) {
                // 清空编辑框
                fragment.searchInput.getText().clear();
            } else if (R.id.btn_del_one == id) {
                // 删除一个字符
                Editable editable = fragment.searchInput.getText();
                // Example: "abc" has length 3, so delete(2, 3) leaves "ab". Empty text is left
                // untouched.
                int length = editable.length();
                if (length > 0) {
                    editable.delete(length - 1, length);
                }
            } else if (R.id.btn_space == id) {
                // 追加一个空格
                fragment.searchInput.append(" ");
            } else if (fragment.toggleButton == itemView) {
                // 切换显示的标签
                fragment.firstTabSelected = !fragment.firstTabSelected;
                // selectTab clears the input, so switching tabs also restarts the search with an
                // empty query.
                SearchFragment.selectTab(fragment, fragment.firstTabSelected);
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView survives later calls, so the layout, grids and listeners are set up only once.
        // Later calls fall through to the load and focus steps.
        if (rootView == null) {
            // 如果没有，则预加载布局文件
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_search, container, false);

            // 初始化视图列表
            searchInput = rootView.findViewById(R.id.et_search_text);
            clearButton = rootView.findViewById(R.id.btn_clear);
            spaceButton = rootView.findViewById(R.id.btn_space);
            deleteButton = rootView.findViewById(R.id.btn_del_one);

            wideGrid = rootView.findViewById(R.id.gv_search_movies_wide);
            narrowGrid = rootView.findViewById(R.id.gv_search_movies_narrow);

            loadingView = rootView.findViewById(R.id.lv_search_loading);
            toggleButton = rootView.findViewById(R.id.search_bar_change_btn);

            firstTab = rootView.findViewById(R.id.search_bar_tab_1);
            secondTab = rootView.findViewById(R.id.search_bar_tab_2);

            Resources res = getResources();

            // 加载视图颜色
            loadingView.setViewColor(res.getColor(R.color.colorAccent));

            // 设置点击事件监听器
            clearButton.setOnClickListener(clickListener);
            // clickListener comes from onCreate, so onCreate must have run first. All four keypad
            // views share this one listener.
            deleteButton.setOnClickListener(clickListener);
            spaceButton.setOnClickListener(clickListener);
            toggleButton.setOnClickListener(clickListener);

            // 设置适配器及间距

            // 当前布局为精简模式？
            if (AppMain.isCompactMode()) {
                // 构建精简网格、加载适配器与布局管理器
                final RecyclerView recyclerView = new RecyclerView(getContext());
                // 设置布局参数与网格一致
                recyclerView.setLayoutParams(narrowGrid.getLayoutParams());
                // Uses four columns, matching the leanback movie grid, so rows hold the same
                // number of items in both modes.
                GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
                recyclerView.setLayoutManager(layoutManager);
                // 替换网格为精简网格
                ViewGroup viewGroup = (ViewGroup) narrowGrid.getParent();
                // The replacement takes narrowGrid's index and layout params, keeping its position
                // in the parent. The narrowGrid field still points to the detached grid.
                final int idx = viewGroup.indexOfChild(narrowGrid);
                viewGroup.removeView(narrowGrid);
                viewGroup.addView(recyclerView, idx);
                this.compactNarrowGrid = recyclerView;
                compactMovieAdapter = new MovieListAdapter(getContext(), new CallbackHolder(this));

                // 设置适配器与项目加载分页
                compactNarrowGrid.setAdapter(compactMovieAdapter);
                // In compact mode, paging is driven by scrolling to the bottom instead of by the
                // DPAD_DOWN handling in MovieItemListener.
                compactNarrowGrid.addOnScrollListener(new SearchLoadMoreScrollListener(this));
            } else {
                // 初始化网格展示器并与适配器关联
                MovieGridPresenter presenter = this.tagPresenter;
                VerticalGridView gridView = narrowGrid;
                ItemBridgeAdapter bridgeAdapter = this.gridAdapter;
                // The shadow and focus-highlight setup runs once per presenter. The overlay helper
                // is built only when none exists, and a wrapper is created only when the helper
                // needs one.
                if (!presenter.initialized) {
                    presenter.initialized = true;
                    Context context = gridView.getContext();
                    if (presenter.overlayHelper == null) {
                        ShadowOverlayHelper.Builder builder = new ShadowOverlayHelper.Builder();
                        builder.needsOverlay(presenter.dimmerEnabled);
                        builder.needsShadow(presenter.shadowEnabled);
                        builder.needsRoundedCorner(presenter.roundedCornersEnabled);
                        // Z-order shadows are preferred unless the device settings ask for static
                        // shadows.
                        builder.preferZOrder(!Settings.getInstance(context).preferStaticShadows());
                        builder.keepForegroundDrawable(false);
                        builder.options(ShadowOverlayHelper.Options.DEFAULT);
                        ShadowOverlayHelper helper = builder.build(context);
                        presenter.overlayHelper = helper;
                        if (helper.needsWrapper()) {
                            presenter.overlayWrapper = new ItemBridgeAdapterShadowOverlayWrapper(helper);
                        }
                    }
                    bridgeAdapter.setWrapper(presenter.overlayWrapper);
                    presenter.overlayHelper.prepareParentForShadow(gridView);
                    // Custom focus drawing order is used unless the helper chose dynamic shadows.
                    gridView.setFocusDrawingOrderEnabled(presenter.overlayHelper.getShadowType() != ShadowOverlayHelper.SHADOW_DYNAMIC);
                    FocusHighlightHelper.setupBrowseItemFocusHighlight(bridgeAdapter, presenter.focusZoomFactor, presenter.dimmerEnabled);
                }
                // 设置列数、间距与适配器
                narrowGrid.setNumColumns(4);
                narrowGrid.setVerticalSpacing((int) getResources().getDimension(R.dimen.search_widget_row_spacing));
                narrowGrid.setAdapter(gridAdapter);
            }

            // 当前布局为精简模式？
            if (AppMain.isCompactMode()) {
                // 构建精简网格、加载适配器与布局管理器
                final RecyclerView recyclerView = new RecyclerView(getContext());
                // 设置布局参数与网格一致
                recyclerView.setLayoutParams(wideGrid.getLayoutParams());
                // A 10 px left padding, in raw pixels rather than dp, offsets the compact keyword
                // grid.
                recyclerView.setPadding(10, 0, 0, 0);
                GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 6);
                recyclerView.setLayoutManager(layoutManager);
                // 替换网格为精简网格
                ViewGroup viewGroup = (ViewGroup) wideGrid.getParent();
                final int idx = viewGroup.indexOfChild(wideGrid);
                viewGroup.removeView(wideGrid);
                viewGroup.addView(recyclerView, idx);
                this.compactWideGrid = recyclerView;
                this.compactKeywordAdapter = new KeywordListAdapter(getContext(), new CallbackHolder(this));

                // 设置适配器
                compactWideGrid.setAdapter(compactKeywordAdapter);
                // Spacing for the compact grid comes from the same dimension the leanback keyword
                // grid uses for its row spacing.
                int space = (int) getResources().getDimension(R.dimen.vgv_row_spacing);
                // 设置项目间距
                compactWideGrid.addItemDecoration(new SpacingItemDecoration(space));
            } else {
                // 关联适配器
                wideGrid.setAdapter(rowsAdapter);
            }

            // 设置列数与间距
            wideGrid.setNumColumns(6);
            narrowGrid.setNumColumns(4);
            wideGrid.setVerticalSpacing((int) res.getDimension(R.dimen.vgv_row_spacing));
            narrowGrid.setVerticalSpacing((int) res.getDimension(R.dimen.search_widget_row_spacing));

            // 设置编辑框监听器
            searchInput.addTextChangedListener(textWatcher);

        }

        // 执行请求加载，如果已经被创建则不会再被执行
        if (loadDisposable == null) {
            // Runs once per fragment until releaseResources clears loadDisposable. MovieScanLoader
            // is both the source and the onNext consumer, ThrowableConsumer gets errors, and
            // completion does nothing.
            Observable loader = Observable.create(new MovieScanLoader(this));
            Observable emitter = loader.subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());

            // 处理在主线程中
            MovieScanLoader onCompleteAction = new MovieScanLoader(this);
            ThrowableConsumer onErrorConsumer = new ThrowableConsumer();
            Action action = Functions.EMPTY_ACTION;
            LambdaObserver result = new LambdaObserver<>(onCompleteAction, onErrorConsumer, action, Functions.emptyConsumer());
            emitter.subscribe(result);
            // 缓存加载的订阅者
            loadDisposable = result;
        }

        // 有需要聚焦的视图并且有效？
        View view = focusedView;
        if (view != null) {
            // Posted to the view's message queue, so it runs after onCreateView has returned.
            // Nothing is posted when no view was recorded.
            view.post(new ScrollRunnable(this, 25));
        }

        return rootView;
    }

    @Override
    public final void releaseResources() {
        // 注销事件总线
        EventBus.getInstance().unregister(this);
        // 解订阅请求加载
        LambdaObserver disposable = loadDisposable;
        // Disposing and nulling here makes a later onCreateView start the initial load again.
        if (disposable != null) {
            // 解订阅请求订阅
            disposable.dispose();
            loadDisposable = null;
        }
        // 取消搜索的加载
        cancelFetch();

        // 释放原生监听器
        if (textWatcher != null) {
            // Nulling the back-reference makes the listener's null check return early for any
            // event still delivered. The field is then dropped.
            textWatcher.fragment = null;
            textWatcher = null;
        }
        if (clickListener != null) {
            clickListener.fragment = null;
            clickListener = null;
        }
        if (keywordListener != null) {
            keywordListener.fragment = null;
            keywordListener = null;
        }
        // 释放关键词适配器
        if (keywordAdapter != null) {
            // Clears the listeners and drops each handler's owner before releasing the presenter.
            // This requires the listener list and all three handlers to be non-null at this point.
            keywordAdapter.listeners.clear();
            keywordAdapter.listeners = null;
            keywordAdapter.clickHandler.owner = null;
            keywordAdapter.clickHandler = null;
            keywordAdapter.keyHandler.owner = null;
            keywordAdapter.keyHandler = null;
            keywordAdapter.focusHandler.owner = null;
            keywordAdapter.focusHandler = null;
            keywordAdapter = null;
        }
        // 释放网格展示器
        if (tagPresenter != null) {
            // Same release for the grid presenter, which holds only a click handler and a key
            // handler.
            tagPresenter.listeners.clear();
            tagPresenter.listeners = null;
            tagPresenter.clickHandler.owner = null;
            tagPresenter.clickHandler = null;
            tagPresenter.keyHandler.owner = null;
            tagPresenter.keyHandler = null;
            tagPresenter = null;
        }

    }

    // 隐藏加载状态
    public final void hideLoading() {
        // Mirrors the visibility check in fetchSearchPage, so stopAnim() runs at most once per time the
        // ring is shown.
        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.stopAnim();
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * In compact mode the tab's rows are copied into compactKeywordAdapter, then notifyDataSetChanged() is called.
     * Nothing happens until both the adapter and that tab's rows exist. Otherwise the rows go to
     * rowsAdapter. The input is always cleared at the end, which fires the text watcher and starts
     * a search.
     */
    public static void selectTab(SearchFragment fragment, boolean first) {
        if (first) {
            fragment.firstTab.setBackgroundResource(R.drawable.search_bar_tab_select_bg);
            fragment.secondTab.setBackgroundResource(0);
            //  当前精简模式
            if (AppMain.isCompactMode()) {
                // 加载适配器非空？
                if (fragment.compactKeywordAdapter != null) {
                    // 已被设置过？
                    if (fragment.firstTabRows != null) {
                        // Copies the first tab's rows into a new list. Every row must be a String,
                        // or the cast throws.
                        List<String> stringList = new ArrayList<>();
                        for (int i = 0; i < fragment.firstTabRows.size(); i++) {
                            String content = (String) fragment.firstTabRows.get(i);
                            stringList.add(content);
                        }
                        KeywordListAdapter adapter = fragment.compactKeywordAdapter;
                        // Replaces the adapter's whole item list and redraws it all with
                        // notifyDataSetChanged.
                        adapter.items.clear();
                        adapter.items.addAll(stringList);
                        adapter.notifyDataSetChanged();
                    }
                }
            } else {
                // 绑定常用标签
                fragment.rowsAdapter.setAdapter(fragment.firstTabRows);
            }
        } else {
            fragment.secondTab.setBackgroundResource(R.drawable.search_bar_tab_select_bg);
            fragment.firstTab.setBackgroundResource(0);
            if (AppMain.isCompactMode()) {
                // 加载适配器非空？
                if (fragment.compactKeywordAdapter != null) {
                    // 已被设置过？
                    if (fragment.secondTabRows != null) {
                        // Same copy for the second tab's rows.
                        List<String> stringList = new ArrayList<>();
                        for (int i = 0; i < fragment.secondTabRows.size(); i++) {
                            String content = (String) fragment.secondTabRows.get(i);
                            stringList.add(content);
                        }
                        KeywordListAdapter adapter = fragment.compactKeywordAdapter;
                        adapter.items.clear();
                        adapter.items.addAll(stringList);
                        adapter.notifyDataSetChanged();
                    }
                }
            } else {
                // 绑定分类标签
                fragment.rowsAdapter.setAdapter(fragment.secondTabRows);
            }
        }
        // 清空编辑框
        fragment.searchInput.setText("");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Everything onCreateView needs is built here: presenters, adapters, listeners, the text
        // watcher and the search request. onCreate must therefore precede it.
        super.onCreate(savedInstanceState);
        // 初始化资源
        Context context = getContext();
        // 构建关键词适配器与标签行适配器
        keywordAdapter = new KeywordPresenter(context);
        rowsAdapter = new ItemBridgeAdapter();
        // 构建网格展示器及其适配器
        tagPresenter = new MovieGridPresenter(context);
        gridAdapter = new MovieGridPresenter.GridAdapter(tagPresenter);
        // Movie items are presented by tagPresenter and shown through gridAdapter, so a click
        // position on the grid indexes straight into movieRows.
        movieRows = new ArrayObjectAdapter(tagPresenter);
        gridAdapter.setAdapter(movieRows);

        // 配置适配器的点击事件监听器
        keywordListener = new KeywordItemListener(this);
        keywordAdapter.addListener(keywordListener);
        MovieItemListener movieClickListener = new MovieItemListener(this);
        tagPresenter.addListener(movieClickListener);

        // 按键点击事件
        clickListener = new KeyPadClickListener(this);

        // 配置搜索参数
        searchParams = new MovieScanRequest();
        // reset() runs before the fields below are assigned, so these values replace whatever it
        // sets.
        searchParams.reset();

        searchParams.pageName = "SearchPage";
        searchParams.pageCode = "1-1-33";

        Resources res = getResources();
        // The page size comes from a resource, so it can differ per device configuration.
        searchParams.limit = res.getInteger(R.integer.search_limit_threshold);

        searchParams.pagingEnabled = true;

        searchParams.searchEnabled = true;

        searchParams.mode = 1;

        // 编辑框内容改变的监听器
        textWatcher = new SearchTextWatcher(this);
        // 标签辅助类
        tagHelper = new VodTagHelper();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    /**
     * Ends the loading ring through hideLoading. It is a no-op when the ring is already hidden.
     */
    @Override
    public final void stopLoading() {
        this.hideLoading();
    }
}
