package app.home;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.anim.EdgeBounceHelper;
import app.base.BaseFragment;
import app.common.ScrollRunnable;
import app.data.ListenerCenter;
import app.data.MovieScanRequest;
import app.listener.AdapterActionListener;
import app.scan.MovieScanner;
import app.storage.Storage;
import app.ui.leanback.CompactMovieAdapter;
import app.ui.leanback.MoviePresenter;

import com.github.promeg.pinyinhelper.Pinyin;
import com.ldoublem.loadingviewlib.view.LVCircularRing;
import com.linklib.listeners.OnAdapterItemListener;
import com.models.vod.base.BaseActivity;
import com.utils.AppMain;
import com.prinolix.cfgs.VodVoiceCfg;
import com.prinolix.db.datas.VodMovie;
import com.prinolix.utils.VodUtils;
import com.zqc.opencc.android.lib.ChineseConverter;
import com.zqc.opencc.android.lib.ConversionType;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Shows voice search results in a five-column grid and loads them page by page through
 * searchConfig. In compact mode a RecyclerView replaces the leanback grid.
 */
public final class VoiceSearchResultFragment extends BaseFragment {

  public static final int DEFAULT_INDEX = 0;

  public boolean pendingReload;
  public View focusedView;

  public MovieScanRequest searchConfig;
  public VodVoiceCfg voiceCfg;
  public f7.d_2 searchDisposable;

  public VerticalGridView gridView;
  public MoviePresenter movieData;
  public androidx.leanback.widget.a_2 leanbackAdapter;
  public MoviePresenter.MovieRowCallbacks bridgeAdapter;
  public PageIndicatorListener itemSelectedListener;

  public RecyclerView recyclerView;
  public CompactMovieAdapter compactAdapter;

  public EdgeBounceHelper keyHelper;

  public TextView titleView;
  public TextView countView;
  public LVCircularRing loadingView;

  /**
   * Number of five-item rows covered by the loaded results. It is recomputed after each page, and
   * the D-pad down handler compares the focused row with it.
   */
  public AtomicInteger pageCount = new AtomicInteger(0);
  public AtomicReference<String> keyword;

  public VoiceSearchResultFragment(String keyword, boolean pendingReload) {
    this.keyword = new AtomicReference<>(keyword);
    this.pendingReload = pendingReload;
  }

  /**
   * Keeps the top-right counter as "1-based selected position/total count". For example, selecting
   * the 7th item of 120 shows "7/120".
   */
  public static final class PageIndicatorListener extends androidx.leanback.widget.z_2 {

    public VoiceSearchResultFragment owner;

    public PageIndicatorListener(VoiceSearchResultFragment owner) {
      this.owner = owner;
    }

    @Override
    public final void a(RecyclerView parent, RecyclerView.b0_2 view, int pos, int id) {
      if (owner == null) {
        return;
      }
      owner.countView.setText((pos + 1) + "/" + owner.searchConfig.totalCount);
    }
  }

  public static final class MovieItemListener implements OnAdapterItemListener {

    public VoiceSearchResultFragment owner;

    public MovieItemListener(VoiceSearchResultFragment owner) {
      this.owner = owner;
    }

    @Override
    public final void onItemSelected(View view, int position) {
    }

    @Override
    public final void onItemClick(View view, int position) {
      if (owner == null) {
        return;
      }

      // The grid is stored as the view to restore when the fragment's view is built again after
      // the detail page.
      final VodMovie movie = (VodMovie) owner.leanbackAdapter.a(position);
      ((BaseActivity) owner.d()).changeFragmentAnim(new MovieDetailFragment(movie));
      owner.focusedView = owner.gridView;
    }

    @Override
    public final void onItemKeyCode(View view, int keyCode, KeyEvent event, int position) {
      if (owner == null) {
        return;
      }

      switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_RIGHT: {
          // With five columns, (position + 1) % 5 == 0 marks the right edge. For example, position
          // 9 ends the second row, so pressing right bounces there.
          if ((position + 1) % 5 == 0) {
            owner.keyHelper.bounceHorizontal(view);
          }
          break;
        }

        case KeyEvent.KEYCODE_DPAD_LEFT: {
          // Pressing left bounces only on item 0.
          if (position == 0) {
            owner.keyHelper.bounceHorizontal(view);
          }
          break;
        }

        case KeyEvent.KEYCODE_DPAD_DOWN: {
          // A search is still running, so no further page is requested
          if (owner.searchDisposable != null && !owner.searchDisposable.g()) {
            break;
          }

          // The focused row is compared with the number of loaded rows. For example, pageCount 4
          // and position 17 give row 3 and remPage 1, so the next page is requested. Past maxPage
          // the grid bounces instead.
          int row = (position / 5);
          int currPage = owner.searchConfig.page;
          int maxPage = owner.searchConfig.maxPage;
          final int remPage = (owner.pageCount.get() - row);

          Objects.toString(owner.pageCount);

          if (remPage <= 1) {
            int nextPage = (currPage + 1);
            if (nextPage <= owner.searchConfig.maxPage) {
              // The page is advanced before the call because searchMovies(false) sends
              // searchConfig unchanged.
              owner.searchConfig.page = nextPage;
              owner.searchMovies(false);
            } else {
              owner.keyHelper.bounceVertical(view);
            }
          }
          break;
        }

        default:
          break;
      }
    }

    @Override
    public final void onItemLongClick(View view, int position) {
    }
  }

  /**
   * Applies one page of scan results. resetList replaces the list for a new keyword; otherwise the
   * page is appended to what is shown.
   */
  private static final class MovieListConsumer implements c7.c_2 {

    private VoiceSearchResultFragment owner;
    private boolean resetList;

    MovieListConsumer(VoiceSearchResultFragment owner, boolean resetList) {
      this.owner = owner;
      this.resetList = resetList;
    }

    @Override
    public final void accept(Object result) {
      List movieList = (List) result;

      if (AppMain.isCompactMode()) {
        if (resetList) {
          owner.compactAdapter.items.clear();
          owner.compactAdapter.e();
          owner.compactAdapter.addItems(movieList);
        } else {
          owner.compactAdapter.addItems(movieList);
        }

        owner.countView.setText(owner.compactAdapter.b() + "/"
            + owner.searchConfig.totalCount);
      } else {
        if (resetList) {
          owner.leanbackAdapter.f();
          owner.leanbackAdapter.e(0, movieList);
          // The adapter is attached again because searchMovies(true) set the grid adapter to null.
          owner.gridView.setAdapter(owner.bridgeAdapter);
        } else {
          int countInserted = owner.leanbackAdapter.c();
          owner.leanbackAdapter.e(countInserted, movieList);
        }

        // Number of grid rows (5 items each) covered by the loaded items
        final int totalMovieCount = owner.searchConfig.itemCount;
        // For example, 23 items give 23 / 5 = 4 full rows plus one partial row, so 5.
        int pageTotalPerRow = (totalMovieCount / 5);
        owner.pageCount.set(pageTotalPerRow);

        if ((totalMovieCount % 5) != 0) {
          owner.pageCount.addAndGet(1);
        }

        // Scrolls only after a fresh, non-empty list.
        if ((movieList.size() > 0) && resetList) {
          owner.gridView.post(new ScrollRunnable(this, 27));
        }
      }

      // cancelSearch nulls searchDisposable, so the running-search check in the D-pad handler lets
      // the next page be requested.
      hideLoadingView(owner);
      owner.cancelSearch();
    }
  }

  /**
   * Acts only while the ring is visible. This pairs with searchMovies, which shows and starts it
   * only when it is not visible.
   */
  public static void hideLoadingView(VoiceSearchResultFragment owner) {
    if (owner.loadingView.getVisibility() == View.VISIBLE) {
      owner.loadingView.i();
      owner.loadingView.setVisibility(View.GONE);
    }
  }

  /**
   * On a scan error the cleanup matches the success path, and the list is left as it was.
   */
  private static final class ScanExceptionConsumer implements c7.c_2 {

    private VoiceSearchResultFragment owner;

    public ScanExceptionConsumer(VoiceSearchResultFragment owner) {
      this.owner = owner;
    }

    @Override
    public final void accept(Object throwable) {
      hideLoadingView(owner);
      owner.cancelSearch();
    }
  }

  @Override
  public final View A(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The view tree is built once and reused when the view is created again.
    if (rootView == null) {
      rootView = (ViewGroup) inflater.inflate(R.layout.vod_search_result,
          container,
          false);

      gridView = (VerticalGridView) rootView.findViewById(R.id.grid_view);
      loadingView = (LVCircularRing) rootView.findViewById(R.id.progress_dlg);

      titleView = (TextView) rootView.findViewById(R.id.search_text);
      countView = (TextView) rootView.findViewById(R.id.top_right_text);

      final Resources res = p();

      loadingView.setViewColor(res.getColor(R.color.tone8));

      if (AppMain.isCompactMode()) {
        // The leanback grid is swapped for a plain RecyclerView in compact mode
        recyclerView = new RecyclerView(g());
        recyclerView.setLayoutParams(gridView.getLayoutParams());
        recyclerView.setLayoutManager(new GridLayoutManager(g(), 5));

        final ViewGroup p = (ViewGroup) gridView.getParent();
        // The RecyclerView takes the grid's index and layout params, so it fills the same place in
        // the layout.
        final int ind = p.indexOfChild(gridView);
        p.removeView(gridView);
        p.addView(recyclerView, ind);

        compactAdapter = new CompactMovieAdapter(g(),
            new AdapterActionListener(this, 2));
        recyclerView.setAdapter(compactAdapter);
        recyclerView.addOnScrollListener(new LoadMoreScrollListener(this));
      } else {
        gridView.setNumColumns(5);
        gridView.setVerticalSpacing((int) res.getDimension(R.dimen.dp60));

        // One-time shadow and focus highlight setup of the presenter for this grid
        if (!movieData.initialized) {
          movieData.initialized = true;
          Context context = gridView.getContext();
          if (movieData.overlayHelper == null) {
            androidx.leanback.widget.o0_2.a_2 builder = new androidx.leanback.widget.o0_2.a_2();
            builder.a = movieData.dimmerEnabled;
            builder.c = movieData.shadowEnabled;
            builder.b = movieData.roundedCorners;
            builder.d = !l0.a_2.a(context).a;
            builder.e = false;
            builder.f = androidx.leanback.widget.o0_2.b_2.b;
            androidx.leanback.widget.o0_2 helper = builder.a(context);
            movieData.overlayHelper = helper;
            if (helper.e) {
              movieData.overlayWrapper = new androidx.leanback.widget.s_2(helper);
            }
          }
          bridgeAdapter.e = movieData.overlayWrapper;
          movieData.overlayHelper.b(gridView);
          gridView.setFocusDrawingOrderEnabled(movieData.overlayHelper.a != 3);
          androidx.leanback.widget.i_2.b(bridgeAdapter, movieData.zoomFactor,
              movieData.dimmerEnabled);
        }
        gridView.addOnChildViewHolderSelectedListener(itemSelectedListener);
      }
    }

    // A new search starts only when bridgeAdapter.b() is not positive. Otherwise the loaded
    // results are kept.
    if (bridgeAdapter.b() <= 0) {
      searchMovies(true);
    }

    Objects.toString(this.focusedView);

    View focused = this.focusedView;
    // The post runs after layout, once the returned-to view is attached.
    if (focused != null) {
      focused.post(new ScrollRunnable(this, 26));
    }
    return rootView;
  }

  @Override
  public final void J() {

    if (stopped || pendingReload) {
      pendingReload = false;
    }

    super.J();
  }

  /**
   * Any running scan is cancelled together with the view.
   */
  @Override
  public final void onDestroyView() {
    ListenerCenter.getInstance().unregister(this);
    cancelSearch();
  }

  /**
   * The previous scan is cancelled first, so only the latest one delivers to MovieListConsumer.
   * reset rebuilds the query from the keyword and clears the grid.
   */
  public final void searchMovies(final boolean reset) {
    cancelSearch();

    if (loadingView.getVisibility() != View.VISIBLE) {
      loadingView.setVisibility(View.VISIBLE);
      loadingView.h();
    }

    if (reset) {
      titleView.setText(keyword.get());
      gridView.setAdapter(null);
    }

    z6.d_2<MovieScanRequest> source =
        new z6.d_2<MovieScanRequest>() {
          @Override
          public final void subscribe(z6.c_2<MovieScanRequest> emitter) {
            if (reset) {
              // Chinese characters of the simplified keyword are spelled out in pinyin
              String name = ChineseConverter.convert(keyword.get(),
                  ConversionType.T2S,
                  g());
              StringBuilder pinyin = new StringBuilder();
              for (char ch : name.toCharArray()) {
                // Characters in U+4E00 to U+9FA5 become their pinyin followed by a space; all
                // other characters are kept as is.
                if ('\u4e00' <= ch && ch <= '\u9fa5') {
                  pinyin.append(Pinyin.toPinyin(String.valueOf(ch),
                      ""));
                  pinyin.append(" ");
                } else {
                  pinyin.append(ch);
                }
              }

              // len counts the converted name, not the pinyin. A single character goes to the
              // search name; anything longer goes to the director/actor field.
              int len = name.length();

              // Both fields are cleared so a value from the previous keyword cannot remain.
              voiceCfg.setSearchName(null);
              voiceCfg.setSearchNameDirectorActor(null);
              searchConfig.refresh = true;

              if (len == 1) {
                voiceCfg.setSearchName(pinyin.toString().toUpperCase());
              } else {
                voiceCfg.setSearchNameDirectorActor(pinyin.toString().toUpperCase());
              }

              searchConfig.language = VodUtils.getSysLanguage(null);

              searchConfig.queryMode = 2;
            }

            ((g7.b_2.a_2) emitter).f(searchConfig);
          }
        };

    // The emitted request is passed to the scanner with the current storage. The list goes to
    // MovieListConsumer and errors go to ScanExceptionConsumer.
    z6.b_2 loader = new g7.b_2<>(source).i(
        new c7.d_2() {
          @Override
          public final Object apply(Object value) {
            MovieScanRequest request = (MovieScanRequest) value;
            return MovieScanner.getInstance().scanMovies(
                Storage.current(),
                g(),
                request);
          }
        }).l(y6.b_2.a());

    e7.a_2.b_2 onComplete = e7.a_2.c;
    f7.d_2 disposable = new f7.d_2<>(new MovieListConsumer(this,
        reset), new ScanExceptionConsumer(this), onComplete);
    loader.c(disposable);

    // Kept so the D-pad handler and cancelSearch can see the running scan.
    this.searchDisposable = disposable;
  }

  /**
   * Safe to call repeatedly. A null searchDisposable means no scan is running.
   */
  public final void cancelSearch() {
    f7.d_2 disposable = this.searchDisposable;
    if (disposable != null) {
      d7.a_2.d(disposable);
      this.searchDisposable = null;
    }
  }

  /**
   * The request is built once per fragment, with pageSize read from resources. voiceCfg is
   * attached so the fields set in searchMovies go with the request.
   */
  @Override
  public final void z(Bundle savedInstanceState) {
    super.z(savedInstanceState);

    Context context = g();

    this.searchConfig = new MovieScanRequest();
    this.searchConfig.reset();
    this.searchConfig.pageCode = "1-1-33";
    this.searchConfig.pageName = "VoiceResultPageEx";
    this.searchConfig.enabled = true;
    this.searchConfig.pageSize = p().getInteger(R.integer.search_pager_count);
    this.searchConfig.movieType = 2;

    this.voiceCfg = new VodVoiceCfg();
    this.voiceCfg.setVoiceRequestType(3);

    this.searchConfig.voiceCfg = this.voiceCfg;
    this.keyHelper = new EdgeBounceHelper(12);
    this.movieData = new MoviePresenter(context);
    this.leanbackAdapter = new androidx.leanback.widget.a_2(this.movieData);
    this.bridgeAdapter = new MoviePresenter.MovieRowCallbacks(this.movieData);
    // bridgeAdapter wraps leanbackAdapter, so items added there reach the grid.
    this.bridgeAdapter.z(this.leanbackAdapter);

    this.movieData.addListener(new MovieItemListener(this));

    this.itemSelectedListener = new PageIndicatorListener(this);
  }

  @Override
  public final void G() {
    E = true;
  }

  @Override
  public final void H() {
    E = true;
  }

  @Override
  public final void onRefresh() {
  }
}
