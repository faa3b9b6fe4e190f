/*
 * Stand-in for ijkplayer's IjkMediaPlayer (not served): prepareAsync opens the URL over HTTP and
 * reports prepared and rendering start, or an error when the URL doesn't answer; playback keeps
 * only the clock, there is no decoder.
 */
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_PLAYER = 4;
    /**
     * Every source reports one hour, unlike the real player, which gives the media's length.
     */
    private static final long DURATION = 60 * 60 * 1000L;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String path;
    private Map<String, String> headers;
    private long position;
    private long startedAt = -1;
    private boolean released;
    private OnPreparedListener onPrepared;
    private OnErrorListener onError;
    private OnInfoListener onInfo;
    private OnCompletionListener onCompletion;

    /**
     * Ignores every option; ijkplayer passes them to its native player.
     */
    public void setOption(int category, String name, long value) {
    }

    @Override
    public void setDataSource(String path, Map<String, String> headers) {
        this.path = path;
        this.headers = headers;
    }

    @Override
    public String getDataSource() {
        return path;
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
    }

    @Override
    public void prepareAsync() {
        // Only requests the URL over HTTP and takes a 2xx status as success; the real player opens
        // and decodes the stream.
        new Thread(() -> {
            int code;
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(path).openConnection();
                c.setConnectTimeout(5000);
                c.setReadTimeout(5000);
                if (headers != null) {
                    for (Map.Entry<String, String> h : headers.entrySet()) {
                        c.setRequestProperty(h.getKey(), h.getValue());
                    }
                }
                code = c.getResponseCode();
                c.disconnect();
            } catch (Exception e) {
                code = -1;
            }
            int result = code;
            handler.post(() -> {
                if (released) {
                    return;
                }
                if (result >= 200 && result < 300) {
                    if (onPrepared != null) {
                        onPrepared.onPrepared(this);
                    }
                    if (onInfo != null) {
                        onInfo.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                    }
                } else if (onError != null) {
                    onError.onError(this, MEDIA_ERROR_UNKNOWN, result);
                }
            });
        }, "ijk-prepare").start();
    }

    @Override
    public void start() {
        if (startedAt < 0) {
            startedAt = System.currentTimeMillis();
        }
    }

    @Override
    public void pause() {
        position = getCurrentPosition();
        startedAt = -1;
    }

    @Override
    public void stop() {
        pause();
    }

    @Override
    public void release() {
        released = true;
        startedAt = -1;
    }

    @Override
    public boolean isPlaying() {
        return startedAt >= 0;
    }

    @Override
    public long getDuration() {
        return DURATION;
    }

    @Override
    public long getCurrentPosition() {
        long now = startedAt < 0 ? position : position + System.currentTimeMillis() - startedAt;
        return Math.min(now, DURATION);
    }

    @Override
    public void seekTo(long msec) {
        position = Math.max(0, Math.min(msec, DURATION));
        if (startedAt >= 0) {
            startedAt = System.currentTimeMillis();
        }
    }

    @Override
    public void setVolume(float left, float right) {
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener l) {
        onPrepared = l;
    }

    @Override
    public void setOnErrorListener(OnErrorListener l) {
        onError = l;
    }

    @Override
    public void setOnInfoListener(OnInfoListener l) {
        onInfo = l;
    }

    /**
     * Kept but never called here; the real player calls it when playback ends.
     */
    @Override
    public void setOnCompletionListener(OnCompletionListener l) {
        onCompletion = l;
    }
}
