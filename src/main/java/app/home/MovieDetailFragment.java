/*
 * Builds the detail screen from the VodMovie passed in, then fetches its play list and a row of
 * related movies on io threads and delivers both on the main thread. Playing an episode sets
 * playIndex, starts the video, moves the movie to the front of history and enlarges videoBox to
 * full screen. Back shrinks the video to a corner window where it keeps playing. The main-thread
 * handler hides the controls a few seconds after they appear, in two message steps. The three
 * tasks, pending messages and playback are all released in onDestroyView.
 */
package app.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.linklib.listeners.OnAdapterItemListener;
import com.linklib.utils.HostUtil;
import com.linklib.utils.JsonHelper;
import com.linklib.utils.MLog;
import com.linklib.utils.Utils;
import com.models.vod.views.MSeekBar;
import com.models.vod.views.medias.IjkVideoView;
import com.prinolix.db.cls.VodTagDBMgr;
import com.prinolix.db.datas.VODPlayUrl;
import com.prinolix.db.datas.VodMovie;
import com.prinolix.utils.VodTagHelper;

import java.util.ArrayList;
import java.util.List;

import account.AccountClient;
import app.base.BaseFragment;
import app.image.ImageLoader;
import app.ui.leanback.FocusChangeListener;
import app.ui.leanback.MovieRowPresenter;
import app.ui.leanback.UrlPresenter;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import listeners.SeekChangeListener;
import requests.MovieScanRequest;

/**
 * The one movie detail and play screen: the movie's data, its play list, play (full screen, Back
 * leaves full screen), favourite and a row of related movies. A played movie goes into history.
 */
public final class MovieDetailFragment extends BaseFragment implements OnAdapterItemListener {
    /**
     * The two message kinds of handler: MSG_HIDE_DELAY starts the hide timer and MSG_CLOSE_PANELS
     * hides the controls.
     */
    public static final int MSG_HIDE_DELAY = 1;
    public static final int MSG_CLOSE_PANELS = 57;
    public static int sIndex;
    /** The related movies that one row shows. */
    public static final int RELATED_MAX = 6;

    public final VodMovie movie;
    /**
     * Play addresses in episode order, filled by loadPlayUrls. An index here equals the episode
     * button's position and is the value play() takes.
     */
    public final List<String> playUrls = new ArrayList<>();
    public UrlPresenter urlPresenter;
    public ArrayObjectAdapter urlAdapter;
    /**
     * pendingRows holds the related movies from the last loadRelated, with this movie dropped and
     * the count capped.
     */
    public List<VodMovie> activeRows, pendingRows;
    public TextView titleView, infoText;
    public ImageView posterView;
    public View scrollView, detailPanel, playButton;
    public TextView favButton;
    public VerticalGridView episodeBar;
    public FrameLayout videoBox;
    public IjkVideoView videoView;
    public View controlsView;
    public MSeekBar seekBar;
    public TextView playTitle;
    /**
     * isFullScreen gates onVideoKey; both flags are set together on entering full screen and
     * cleared together on leaving it.
     */
    public boolean isFullScreen, isAlive;
    /** The names the VOD and skygo hosts use for this screen's views. */
    public View detailView, menuView, popupView, trackPanel, definitionPanel;
    /**
     * Wrap videoBox and controlsView so that callers can show or hide them with setVisible.
     */
    public Panel playerView, controlBar;
    public int playIndex;
    public RecyclerView relatedRow;
    public MovieRowPresenter relatedPresenter;
    public Disposable infoTask, urlTask, relatedTask;
    /**
     * Bound to the main looper, so hideControls runs on the UI thread whichever thread posts the
     * message.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_HIDE_DELAY) {
                // arg1 is read as seconds: it is multiplied by 1000 and passed with
                // MSG_CLOSE_PANELS, so an arg1 of 5 gives 5000.
                Utils.sendMsg(this, MSG_CLOSE_PANELS, msg.arg1 * 1000L);
            } else if (msg.what == MSG_CLOSE_PANELS) {
                hideControls();
            }
        }
    };

    public MovieDetailFragment(VodMovie movie) {
        this.movie = movie;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_movie_detail, container, false);
        detailPanel = rootView.findViewById(R.id.detail_panel);
        scrollView = detailPanel;
        posterView = rootView.findViewById(R.id.detail_poster);
        titleView = rootView.findViewById(R.id.detail_title);
        infoText = rootView.findViewById(R.id.detail_info);
        playButton = rootView.findViewById(R.id.detail_play_btn);
        favButton = rootView.findViewById(R.id.detail_fav_btn);
        episodeBar = rootView.findViewById(R.id.detail_episodes);
        episodeBar.setNumColumns(8);
        urlPresenter = new UrlPresenter(getContext());
        urlPresenter.addListener(this);
        urlAdapter = new ArrayObjectAdapter(urlPresenter);
        episodeBar.setAdapter(new ItemBridgeAdapter(urlAdapter));
        videoBox = rootView.findViewById(R.id.detail_video_box);
        videoView = rootView.findViewById(R.id.detail_video);
        controlsView = rootView.findViewById(R.id.detail_controls);
        seekBar = rootView.findViewById(R.id.detail_seek);
        playTitle = rootView.findViewById(R.id.detail_play_title);
        detailView = detailPanel;
        // These names are only aliases of the views found above, and all four of these point at
        // controlsView.
        menuView = popupView = trackPanel = definitionPanel = controlsView;
        playerView = new Panel(videoBox);
        controlBar = new Panel(controlsView);

        titleView.setText(movie.getTitle());
        // A movie without an image leaves the poster view as inflated.
        if (!TextUtils.isEmpty(movie.getImg())) {
            String image = movie.getImg();
            // An address not starting with http (a prefix that also matches https) is taken as a
            // path and prefixed with the data host.
            ImageLoader.load(getContext(), image.startsWith("http") ? image : HostUtil.Ins().getCurDataHost() + image, posterView);
        }
        // Observable.create without a scheduler runs the emitter at once on this thread, so the
        // text is built while the view is created and handed to TextSetter.
        infoTask = Observable.create(emitter -> {
            // Each field goes through text() because the string formatter would print a null as
            // the word null.
            emitter.onNext(new StringBuilder(getString(R.string.detail_info, text(movie.getDirector()), text(movie.getActor()),
                    text(movie.getYear()), text(movie.getArea()), text(movie.getLang()), text(movie.getScore()), text(movie.getDesc()))));
            emitter.onComplete();
        }).subscribe(new TextSetter(this));

        // Plays playIndex, which is 0 until an episode has been played.
        playButton.setOnClickListener(v -> play(playIndex));
        favButton.setOnClickListener(v -> toggleFavourite());
        playButton.setOnFocusChangeListener(new FocusChangeListener(this, 1));
        favButton.setOnFocusChangeListener(new FocusChangeListener(this, 1));
        relatedRow = rootView.findViewById(R.id.detail_related);
        relatedRow.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        relatedPresenter = new MovieRowPresenter(getContext(), new ResultCallback(this));
        relatedRow.setAdapter(relatedPresenter);
        showFavourite();
        videoBox.setOnTouchListener(new ControlsTouchListener(this));
        videoBox.setOnKeyListener(this::onVideoKey);
        videoView.setOnErrorListener((mp, what, extra) -> {
            Toast.makeText(getContext(), R.string.detail_play_error, Toast.LENGTH_SHORT).show();
            return true;
        });
        seekBar.videoView = videoView;
        // Progress runs in thousandths of the duration; showControls converts milliseconds to this
        // scale.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(new SeekChangeListener() {
            @Override
            public void onSeekTo(int msec) {
                // The target arrives in milliseconds and is passed straight to the video view.
                videoView.seekTo(msec);
            }

            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        loadPlayUrls();
        loadRelated();
        playButton.requestFocus();
        return rootView;
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    /**
     * Fetches the movie's play list from the data host and shows one button per episode.
     */
    public void loadPlayUrls() {
        String url = HostUtil.Ins().getCurDataHost() + "/api/movie?vod_id=" + movie.getVodId();
        urlTask = Observable.fromCallable(() -> {
            String reply = AccountClient.httpGet(url, AccountClient.instance().getHeaders(getContext(), false));
            List<String> urls = new ArrayList<>();
            // A null array leaves the list empty, and play() then does nothing.
            JsonArray list = JsonHelper.getAsArray(JsonHelper.getAsObject(JsonHelper.getAsObject(reply), "data"), "vod_play_url");
            for (int i = 0; list != null && i < list.size(); i++) {
                urls.add(list.get(i).getAsString());
            }
            return urls;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(urls -> {
            playUrls.clear();
            playUrls.addAll(urls);
            // Episode buttons appear only for two or more addresses; a single address is played by
            // the play button alone.
            urlAdapter.clear();
            for (int i = 0; urls.size() > 1 && i < urls.size(); i++) {
                // Each button carries index i and shows i + 1, so the button labelled 1 plays
                // playUrls[0].
                urlAdapter.add(new VODPlayUrl(getString(R.string.detail_episode, i + 1), i, urls.get(i)));
            }
        }, e -> Toast.makeText(getContext(), R.string.detail_play_error, Toast.LENGTH_SHORT).show());
    }

    /**
     * Fetches one row of other movies of the same kind into pendingRows and shows them.
     */
    public void loadRelated() {
        MovieScanRequest req = new MovieScanRequest();
        req.reset();
        // One more than RELATED_MAX is asked for because this movie itself may come back in the
        // results and is dropped below, which still leaves six.
        req.pageLimit = RELATED_MAX + 1;
        req.putParam("type_id", movie.getTypeId());
        relatedTask = Observable.fromCallable(() -> VodTagHelper.getInstance().scanMovies(AccountClient.instance(), getContext(), req))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(movies -> {
                    pendingRows = new ArrayList<>();
                    for (VodMovie m : movies) {
                        // Skips this movie by vod id and stops adding at RELATED_MAX; later
                        // results are read but ignored. A failed fetch only logs and leaves the
                        // row as it was.
                        if (m.getVodId() != movie.getVodId() && pendingRows.size() < RELATED_MAX) {
                            pendingRows.add(m);
                        }
                    }
                    // The presenter's list is replaced, not appended to.
                    relatedPresenter.movies.clear();
                    relatedPresenter.movies.addAll(pendingRows);
                    relatedPresenter.notifyDataSetChanged();
                }, e -> MLog.e("MovieDetailFragment", "related: " + e));
    }

    /**
     * Plays the episode full screen and puts the movie first in history.
     */
    public void play(int index) {
        // Also covers the empty list before loadPlayUrls has answered, so pressing play then does
        // nothing.
        if (index < 0 || index >= playUrls.size()) {
            return;
        }
        playIndex = index;
        // Redrawing every episode button moves the highlight from the old index to the new one.
        urlPresenter.selectedIndex = index;
        urlAdapter.notifyArrayItemRangeChanged(0, urlAdapter.size());
        String url = playUrls.get(index);
        // A relative address is prefixed with the VOD host, not the data host used for the poster.
        videoView.setVideoPath(url.startsWith("http") ? url : HostUtil.Ins().getCurVodHost() + url);
        videoView.start();
        // The true flag puts the movie at the front of the history list.
        VodTagDBMgr.Ins().putMovieFirst(new MovieScanRequest().historyQueryKey(getContext()), movie, true);
        // The episode number is added only when there are several episodes; for example, index 2
        // shows the title followed by episode 3.
        playTitle.setText(playUrls.size() > 1 ? movie.getTitle() + " " + getString(R.string.detail_episode, index + 1) : movie.getTitle());
        enterFullScreen();
    }

    @Override
    public void onItemClick(View view, int position) {
        play(position);
    }

    public void enterFullScreen() {
        isFullScreen = isAlive = true;
        videoBox.setVisibility(View.VISIBLE);
        // MATCH_PARENT makes the video fill its parent; exitFullScreen later replaces these params
        // with a fixed size.
        videoBox.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // INVISIBLE rather than GONE keeps the detail panel's space in the layout while it is
        // hidden.
        detailPanel.setVisibility(View.INVISIBLE);
        // Focus moves to videoBox so that its key listener, onVideoKey, receives the remote keys.
        videoBox.requestFocus();
        showControls();
        // The controls hide five seconds later unless hideControls runs first and removes the
        // pending close.
        Utils.sendMsgArg1(handler, MSG_HIDE_DELAY, 5);
    }

    /**
     * Back from full screen: the video keeps playing in a small window beside the details.
     */
    public void exitFullScreen() {
        isFullScreen = isAlive = false;
        hideControls();
        // 320 by 180 dp (16:9) is converted to pixels; at density 2 the window is 640 by 360
        // pixels in the top end corner.
        float density = getResources().getDisplayMetrics().density;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (320 * density), (int) (180 * density));
        lp.gravity = android.view.Gravity.END | android.view.Gravity.TOP;
        videoBox.setLayoutParams(lp);
        detailPanel.setVisibility(View.VISIBLE);
        playButton.requestFocus();
    }

    public void showControls() {
        // Duration and position are read from the video each time the controls show, so the bar
        // starts from the current point.
        seekBar.totalTimestamp = videoView.getDuration();
        seekBar.currentTimestamp = videoView.getCurrentPosition();
        // A duration of zero or less, as before the video is ready, would divide by zero, so the
        // progress is then left as it was.
        if (seekBar.totalTimestamp > 0) {
            // The long multiply avoids overflow: a position of 7,200,000 ms times 1000 would not
            // fit in an int. For 30,000 of 120,000 ms the progress is 250.
            seekBar.setProgress((int) (seekBar.currentTimestamp * 1000L / seekBar.totalTimestamp));
        }
        controlsView.setVisibility(View.VISIBLE);
    }

    public void hideControls() {
        // Dropping a pending close means a manual hide leaves no timer to fire later.
        handler.removeMessages(MSG_CLOSE_PANELS);
        controlsView.setVisibility(View.GONE);
    }

    private boolean onVideoKey(View v, int keyCode, KeyEvent event) {
        // Only key-down in full screen is handled, so one press acts once; other keys return false
        // and are not consumed.
        if (!isFullScreen || event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is consumed here, so in full screen it only returns the video to the small
                // window.
                exitFullScreen();
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (controlsView.getVisibility() == View.VISIBLE) {
                    hideControls();
                } else {
                    showControls();
                    // Each time the controls are shown, the five-second hide timer starts again.
                    Utils.sendMsgArg1(handler, MSG_HIDE_DELAY, 5);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                showControls();
                // true is passed for Right and false for Left. The controls are shown first, so
                // the bar's timestamps are current.
                seekBar.handleSeek(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT);
                Utils.sendMsgArg1(handler, MSG_HIDE_DELAY, 5);
                return true;
            default:
                return false;
        }
    }

    public void toggleFavourite() {
        String key = new MovieScanRequest().favQueryKey(getContext());
        // Flips the stored state: the movie is added when it is not yet a favourite and removed
        // when it is.
        VodTagDBMgr.Ins().putMovieFirst(key, movie, !VodTagDBMgr.Ins().hasMovie(key, movie.getVodId()));
        // The label is read back from the database rather than from the flag just passed.
        showFavourite();
    }

    private void showFavourite() {
        boolean fav = VodTagDBMgr.Ins().hasMovie(new MovieScanRequest().favQueryKey(getContext()), movie.getVodId());
        favButton.setText(fav ? R.string.detail_fav_del : R.string.detail_fav_add);
    }

    public static final class Panel {
        public final View view;

        public Panel(View view) {
            this.view = view;
        }

        public void setVisible(boolean visible) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing all messages keeps a pending close from calling hideControls after the views
        // are gone.
        handler.removeCallbacksAndMessages(null);
        if (infoTask != null) {
            infoTask.dispose();
        }
        if (urlTask != null) {
            urlTask.dispose();
        }
        if (relatedTask != null) {
            relatedTask.dispose();
        }
        // Stops the video, which would otherwise still hold the player after its view is gone.
        videoView.stopPlayback();
    }
}
