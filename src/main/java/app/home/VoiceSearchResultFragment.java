/*
 * Runs a movie search for a voice keyword and shows the paged results, either in a five-column
 * leanback VerticalGridView or, in compact mode, in a RecyclerView swapped into the grid's place.
 * onCreate builds the request, the voice config and the presenter-adapter chain. onCreateView
 * inflates the layout once and starts a reset search only when nothing is loaded. searchMovies
 * cancels any running search and, on reset, turns the keyword into an uppercase pinyin search
 * name. It scans on the io scheduler and hands each page to MovieListConsumer on the main thread,
 * which replaces or appends the list; pressing down near the last loaded row requests the next
 * page.
 */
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

import app.focus.FocusHelper;
import app.base.BaseFragment;
import task.ScrollRunnable;
import event.EventBus;
import requests.MovieScanRequest;
import app.voice.VoiceCallbackHolder;
import com.prinolix.utils.VodTagHelper;
import store.Storage;
import app.ui.leanback.VoiceResultPresenter;
import app.ui.leanback.MoviePresenter;

import com.github.promeg.pinyinhelper.Pinyin;
import com.ldoublem.loadingviewlib.view.LVCircularRing;
import com.linklib.listeners.OnAdapterItemListener;
import com.renbevia.BaseActivity;
import com.utils.AppMain;
import com.prinolix.cfgs.VodVoiceCfg;
import com.prinolix.db.datas.VodMovie;
import com.prinolix.utils.VodUtils;
import com.zqc.opencc.android.lib.ChineseConverter;
import com.zqc.opencc.android.lib.ConversionType;

import androidx.leanback.system.Settings;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FocusHighlightHelper;
import androidx.leanback.widget.ItemBridgeAdapterShadowOverlayWrapper;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.ShadowOverlayHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.observers.LambdaObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class VoiceSearchResultFragment extends BaseFragment {

  public static final int DEFAULT_INDEX = 0;

  public boolean pendingReload;
  /**
   * Set to gridView when an item is clicked, so that a later onCreateView posts a ScrollRunnable
   * on it.
   */
  public View focusedView;

  public MovieScanRequest searchConfig;
  public VodVoiceCfg voiceCfg;
  /**
   * Observer of the running search, or null when there is none; while it is not disposed, pressing
   * down does not request a page.
   */
  public LambdaObserver searchDisposable;

  public VerticalGridView gridView;
  public MoviePresenter moviePresenter;
  public ArrayObjectAdapter leanbackAdapter;
  public MoviePresenter.MovieRowCallbacks bridgeAdapter;
  public PageIndicatorListener itemSelectedListener;

  public RecyclerView recyclerView;
  public VoiceResultPresenter compactAdapter;

  public FocusHelper keyHelper;

  public TextView titleView;
  public TextView countView;
  public LVCircularRing loadingView;

  /**
   * Number of five-item grid rows covered by the loaded results; MovieListConsumer writes it and
   * the DPAD down handler reads it.
   */
  public AtomicInteger rowCount = new AtomicInteger(0);
  /**
   * Read inside the search source on the io thread and replaced by updateMean.
   */
  public AtomicReference<String> keyword;

  public VoiceSearchResultFragment(String keyword, boolean pendingReload) {
    this.keyword = new AtomicReference<>(keyword);
    this.pendingReload = pendingReload;
  }

  /**
   * Writes the selected position, counted from 1, over the total result count, so position 0 of 57
   * shows "1/57".
   */
  public static final class PageIndicatorListener extends OnChildViewHolderSelectedListener {

    public VoiceSearchResultFragment owner;

    public PageIndicatorListener(VoiceSearchResultFragment owner) {
      this.owner = owner;
    }

    @Override
    public final void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
      if (owner == null) {
        return;
      }
      owner.countView.setText((position + 1) + "/" + owner.searchConfig.totalCount);
    }
  }

  /**
   * Handles clicks and D-pad keys on the leanback grid's items.
   */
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

      // Opens the detail fragment for the clicked movie and remembers the grid as the view to
      // restore when the list is shown again.
      final VodMovie movie = (VodMovie) owner.leanbackAdapter.get(position);
      ((BaseActivity) owner.getActivity()).changeFragmentAnim(new MovieDetailFragment(movie));
      owner.focusedView = owner.gridView;
    }

    @Override
    public final void onItemKeyCode(View view, int keyCode, KeyEvent event, int position) {
      if (owner == null) {
        return;
      }

      switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_RIGHT: {
          // Right is passed to keyHelper only on the last column, positions 4, 9, 14 and so on;
          // left is passed only at position 0.
          if ((position + 1) % 5 == 0) {
            owner.keyHelper.onHorizontalEdge(view);
          }
          break;
        }

        case KeyEvent.KEYCODE_DPAD_LEFT: {
          if (position == 0) {
            owner.keyHelper.onHorizontalEdge(view);
          }
          break;
        }

        case KeyEvent.KEYCODE_DPAD_DOWN: {
          // A search is still running, so no further page is requested
          if (owner.searchDisposable != null && !owner.searchDisposable.isDisposed()) {
            break;
          }

          // The focused row is compared with the number of loaded rows. For example, rowCount 4
          // and position 17 give row 3 and rowsLeft 1, so the next page is requested. Past pageCount
          // the grid bounces instead.
          int row = (position / 5);
          int currPage = owner.searchConfig.page;
          final int rowsLeft = (owner.rowCount.get() - row);

          if (rowsLeft <= 1) {
            int nextPage = (currPage + 1);
            if (nextPage <= owner.searchConfig.pageCount) {
              // page is advanced before a non-reset search, which reuses searchConfig as it is, so
              // the next page is fetched and appended.
              owner.searchConfig.page = nextPage;
              owner.searchMovies(false);
            } else {
              owner.keyHelper.onBottomEdge(view);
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
   * Applies one scanned page on the main thread: resetList replaces the shown results and
   * otherwise appends them.
   */
  private static final class MovieListConsumer implements Consumer {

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
          owner.compactAdapter.notifyDataSetChanged();
          owner.compactAdapter.addItems(movieList);
        } else {
          owner.compactAdapter.addItems(movieList);
        }

        // Shows the loaded item count over the total result count.
        owner.countView.setText(owner.compactAdapter.getItemCount() + "/"
            + owner.searchConfig.totalCount);
      } else {
        if (resetList) {
          owner.leanbackAdapter.clear();
          owner.leanbackAdapter.addAll(0, movieList);
          // The adapter is attached again because a reset search set the grid's adapter to null.
          owner.gridView.setAdapter(owner.bridgeAdapter);
        } else {
          int countInserted = owner.leanbackAdapter.size();
          owner.leanbackAdapter.addAll(countInserted, movieList);
        }

        // Number of grid rows (5 items each) covered by the loaded items
        final int itemCount = owner.searchConfig.itemCount;
        // For example, itemCount 23 gives 4 full rows plus 1 for the remainder 3, so rowCount is
        // 5. The value comes from searchConfig.itemCount, not from the adapter's size.
        owner.rowCount.set(itemCount / 5);

        if ((itemCount % 5) != 0) {
          owner.rowCount.addAndGet(1);
        }

        // A ScrollRunnable is posted only after a reset that returned movies.
        if ((movieList.size() > 0) && resetList) {
          owner.gridView.post(new ScrollRunnable(owner, 27));
        }
      }

      // Once the page is applied, the loading view is hidden and the observer is dropped, so
      // further pages can be requested.
      hideLoadingView(owner);
      owner.cancelSearch();
    }
  }

  /**
   * Stops the animation only while the loading view is visible, so calling it again has no effect.
   */
  public static void hideLoadingView(VoiceSearchResultFragment owner) {
    if (owner.loadingView.getVisibility() == View.VISIBLE) {
      owner.loadingView.stopAnim();
      owner.loadingView.setVisibility(View.GONE);
    }
  }

  /**
   * On a failed scan it does the same cleanup as a success and leaves the shown list as it was.
   */
  private static final class ScanExceptionConsumer implements Consumer {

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
  public final View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Views are looked up and set up only while rootView is null; an existing rootView is returned
    // as is after the search and focus checks below.
    if (rootView == null) {
      rootView = (ViewGroup) inflater.inflate(R.layout.vod_search_result,
          container,
          false);

      gridView = rootView.findViewById(R.id.grid_view);
      loadingView = rootView.findViewById(R.id.progress_dlg);

      titleView = rootView.findViewById(R.id.search_text);
      countView = rootView.findViewById(R.id.top_right_text);

      final Resources res = getResources();

      loadingView.setViewColor(res.getColor(R.color.tone8));

      if (AppMain.isCompactMode()) {
        // The leanback grid is swapped for a plain RecyclerView in compact mode
        recyclerView = new RecyclerView(getContext());
        // The RecyclerView takes the grid's layout params and child index, so it sits where the
        // grid was.
        recyclerView.setLayoutParams(gridView.getLayoutParams());
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5));

        final ViewGroup parent = (ViewGroup) gridView.getParent();
        final int index = parent.indexOfChild(gridView);
        parent.removeView(gridView);
        parent.addView(recyclerView, index);

        compactAdapter = new VoiceResultPresenter(getContext(),
            new VoiceCallbackHolder(this));
        recyclerView.setAdapter(compactAdapter);
        recyclerView.addOnScrollListener(new LoadMoreScrollListener(this));
      } else {
        gridView.setNumColumns(5);
        gridView.setVerticalSpacing((int) res.getDimension(R.dimen.dp60));

        // One-time shadow and focus highlight setup of the presenter for this grid
        if (!moviePresenter.initialized) {
          moviePresenter.initialized = true;
          Context context = gridView.getContext();
          // The overlay helper is built only if the presenter has none yet, and a wrapper is
          // created only when the helper needs one.
          if (moviePresenter.overlayHelper == null) {
            ShadowOverlayHelper.Builder builder = new ShadowOverlayHelper.Builder();
            builder.needsOverlay(moviePresenter.dimmerEnabled);
            builder.needsShadow(moviePresenter.shadowEnabled);
            builder.needsRoundedCorner(moviePresenter.roundedCorners);
            builder.preferZOrder(!Settings.getInstance(context).preferStaticShadows());
            builder.keepForegroundDrawable(false);
            builder.options(ShadowOverlayHelper.Options.DEFAULT);
            ShadowOverlayHelper helper = builder.build(context);
            moviePresenter.overlayHelper = helper;
            if (helper.needsWrapper()) {
              moviePresenter.overlayWrapper = new ItemBridgeAdapterShadowOverlayWrapper(helper);
            }
          }
          bridgeAdapter.setWrapper(moviePresenter.overlayWrapper);
          moviePresenter.overlayHelper.prepareParentForShadow(gridView);
          // Focus drawing order is enabled unless the shadows are dynamic.
          gridView.setFocusDrawingOrderEnabled(moviePresenter.overlayHelper.getShadowType() != ShadowOverlayHelper.SHADOW_DYNAMIC);
          FocusHighlightHelper.setupBrowseItemFocusHighlight(bridgeAdapter, moviePresenter.zoomFactor,
              moviePresenter.dimmerEnabled);
        }
        gridView.addOnChildViewHolderSelectedListener(itemSelectedListener);
      }
    }

    // A new search starts only when nothing is loaded yet. Otherwise the loaded
    // results are kept.
    if ((AppMain.isCompactMode() ? compactAdapter.getItemCount() : bridgeAdapter.getItemCount()) <= 0) {
      searchMovies(true);
    }

    // Set after an item click, so coming back from the detail screen posts a ScrollRunnable on the
    // remembered view.
    View focused = this.focusedView;
    if (focused != null) {
      focused.post(new ScrollRunnable(this, 26));
    }
    return rootView;
  }

  @Override
  public final void onStart() {

    if (pendingReload) {
      pendingReload = false;
    }

    super.onStart();
  }

  @Override
  public final void onDestroyView() {
    super.onDestroyView();
    // Leaving the view unregisters from the event bus and disposes any running search, so no
    // result reaches the removed views.
    EventBus.getInstance().unregister(this);
    cancelSearch();
  }

  /**
   * Searches the words of a new voice meaning in place.
   */
  public final void updateMean(com.voiceprj.datas.MeanParser meanParser) {
    // The keyword is stored before the reset search, because the search source reads it when it
    // runs.
    keyword.set(meanParser.getKeyword());
    searchMovies(true);
  }

  public final void searchMovies(final boolean reset) {
    // Any running search is cancelled first, so only one consumer ever changes the adapters.
    cancelSearch();

    if (loadingView.getVisibility() != View.VISIBLE) {
      loadingView.setVisibility(View.VISIBLE);
      loadingView.startAnim();
    }

    // A reset shows the new keyword and clears the grid's adapter until the first page arrives.
    if (reset) {
      titleView.setText(keyword.get());
      gridView.setAdapter(null);
    }

    ObservableOnSubscribe<MovieScanRequest> source =
        new ObservableOnSubscribe<MovieScanRequest>() {
          @Override
          public final void subscribe(ObservableEmitter<MovieScanRequest> emitter) {
            if (reset) {
              // Chinese characters of the simplified keyword are spelled out in pinyin
              String name = ChineseConverter.convert(keyword.get(),
                  ConversionType.T2S,
                  getContext());
              StringBuilder pinyin = new StringBuilder();
              for (char ch : name.toCharArray()) {
                // Only characters in the common CJK ideograph range are replaced, each by its
                // pinyin followed by a space; all other characters are copied unchanged.
                if ('\u4e00' <= ch && ch <= '\u9fa5') {
                  pinyin.append(Pinyin.toPinyin(String.valueOf(ch),
                      ""));
                  pinyin.append(" ");
                } else {
                  pinyin.append(ch);
                }
              }

              // The length is taken from the converted name, not from the pinyin text.
              int len = name.length();

              // Both name fields are cleared first, so exactly one is set below: a one-character
              // keyword is searched as a name, and a longer one as name, director or actor.
              voiceCfg.setSearchName(null);
              voiceCfg.setSearchNameDirectorActor(null);
              // refresh with page 1 restarts paging from the first page.
              searchConfig.refresh = true;
              searchConfig.page = 1;

              if (len == 1) {
                voiceCfg.setSearchName(pinyin.toString().toUpperCase());
              } else {
                voiceCfg.setSearchNameDirectorActor(pinyin.toString().toUpperCase());
              }

              searchConfig.language = VodUtils.getSysLanguage(null);

              searchConfig.queryMode = 2;
            }

            // Without a reset, searchConfig is emitted as it is, with the page already advanced by
            // the key handler.
            emitter.onNext(searchConfig);
          }
        };

    // scanMovies runs on the io scheduler, and its list is delivered on the main thread.
    Observable loader = Observable.create(source).map(
        new Function() {
          @Override
          public final Object apply(Object value) {
            MovieScanRequest request = (MovieScanRequest) value;
            return VodTagHelper.getInstance().scanMovies(
                Storage.instance(),
                getContext(),
                request);
          }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    Action onComplete = Functions.EMPTY_ACTION;
    // The observer gets the list consumer, the error consumer, an empty completion and an empty
    // subscription callback; it is kept so that cancelSearch can dispose it.
    LambdaObserver disposable = new LambdaObserver<>(new MovieListConsumer(this,
        reset), new ScanExceptionConsumer(this), onComplete, Functions.emptyConsumer());
    loader.subscribe(disposable);

    this.searchDisposable = disposable;
  }

  public final void cancelSearch() {
    LambdaObserver disposable = this.searchDisposable;
    // Disposing stops any further delivery, and clearing the field lets a later DPAD down request
    // a page again.
    if (disposable != null) {
      disposable.dispose();
      this.searchDisposable = null;
    }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Context context = getContext();

    this.searchConfig = new MovieScanRequest();
    // The request is reset before it is configured, and its page size comes from resources.
    this.searchConfig.reset();
    this.searchConfig.pageCode = "1-1-33";
    this.searchConfig.pageName = "VoiceResultPageEx";
    this.searchConfig.enabled = true;
    this.searchConfig.pageSize = getResources().getInteger(R.integer.search_pager_count);
    this.searchConfig.movieType = 2;

    this.voiceCfg = new VodVoiceCfg();
    this.voiceCfg.setVoiceRequestType(3);

    // The same voiceCfg object is attached to the request, so the name changes made in
    // searchMovies travel with it.
    this.searchConfig.voiceCfg = this.voiceCfg;
    this.keyHelper = new FocusHelper(12);
    this.moviePresenter = new MoviePresenter(context);
    this.leanbackAdapter = new ArrayObjectAdapter(this.moviePresenter);
    this.bridgeAdapter = new MoviePresenter.MovieRowCallbacks(this.moviePresenter);
    // moviePresenter renders the items of leanbackAdapter, and bridgeAdapter wraps that adapter;
    // bridgeAdapter is set on the grid later.
    this.bridgeAdapter.setAdapter(this.leanbackAdapter);

    this.moviePresenter.addListener(new MovieItemListener(this));

    this.itemSelectedListener = new PageIndicatorListener(this);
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
  public final void refresh() {
  }
}
