/*
 * Wraps one IjkMediaPlayer per stream inside a SurfaceView. setVideoPath releases the previous
 * player, builds a new one with the headers and decoder set beforehand, and prepares it
 * asynchronously. start may come before or after preparation; the startWhenPrepared and prepared
 * flags let whichever happens last begin playback. The surface callbacks attach or detach the
 * display on the current player, because the surface can appear after the player was made. Player
 * events are forwarded to the listeners set on the view.
 */
package com.widget.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The live screen's video view: plays a stream URL with the request headers and the chosen
 * decoder (0 hardware, 1 software), and passes the player's events to the screen's listeners.
 */
public class LiveIjkVideoView extends SurfaceView implements SurfaceHolder.Callback {
	public IMediaPlayer mMediaPlayer;
	private Map<String, String> headers;
	private int decIndex;
	private boolean startWhenPrepared;
	private boolean prepared;
	private SurfaceHolder surfaceHolder;
	private IMediaPlayer.OnPreparedListener onPreparedListener;
	private IMediaPlayer.OnErrorListener onErrorListener;
	private IMediaPlayer.OnInfoListener onInfoListener;
	private IMediaPlayer.OnCompletionListener onCompletionListener;

	public LiveIjkVideoView(Context context) {
		this(context, null);
	}

	public LiveIjkVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
		onPreparedListener = l;
	}

	public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
		onErrorListener = l;
	}

	public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
		onInfoListener = l;
	}

	public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
		onCompletionListener = l;
	}

	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	public void setDecIndex(int decIndex) {
		this.decIndex = decIndex;
	}

	public void setVideoPath(String path) {
		stopPlayback();
		IjkMediaPlayer mp = new IjkMediaPlayer();
		// decIndex 0 sets mediacodec to 1, and any other value sets it to 0, so 1 and 2 both give
		// the same decoder.
		mp.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", decIndex == 0 ? 1 : 0);
		mp.setOnPreparedListener(p -> {
			// Ignores a player that stopPlayback or a later setVideoPath has already replaced, so
			// a late preparation never starts an old stream.
			if (p != mMediaPlayer) {
				return;
			}
			prepared = true;
			if (startWhenPrepared) {
				p.start();
			}
			if (onPreparedListener != null) {
				onPreparedListener.onPrepared(p);
			}
		});
		mp.setOnErrorListener((p, what, extra) -> onErrorListener != null && onErrorListener.onError(p, what, extra));
		mp.setOnInfoListener((p, what, extra) -> onInfoListener != null && onInfoListener.onInfo(p, what, extra));
		mp.setOnCompletionListener(p -> {
			if (onCompletionListener != null) {
				onCompletionListener.onCompletion(p);
			}
		});
		try {
			mp.setDataSource(path, headers);
			// surfaceHolder is null until surfaceCreated runs; that callback attaches the display
			// to this player later.
			mp.setDisplay(surfaceHolder);
			mMediaPlayer = mp;
			mp.prepareAsync();
		} catch (Exception e) {
			// The player is still stored, so the next stopPlayback stops and releases it.
			mMediaPlayer = mp;
			if (onErrorListener != null) {
				onErrorListener.onError(mp, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
		}
	}

	public void start() {
		startWhenPrepared = true;
		if (mMediaPlayer != null && prepared) {
			mMediaPlayer.start();
		}
	}

	public void stopPlayback() {
		startWhenPrepared = false;
		prepared = false;
		IMediaPlayer mp = mMediaPlayer;
		// Cleared before stop and release, so the preparation check treats the old player as
		// stale.
		mMediaPlayer = null;
		if (mp != null) {
			mp.stop();
			mp.release();
		}
	}

	public boolean isPlaying() {
		return mMediaPlayer != null && mMediaPlayer.isPlaying();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceHolder = null;
		if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay(null);
		}
	}
}
