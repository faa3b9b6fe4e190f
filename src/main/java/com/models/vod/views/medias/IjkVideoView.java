/*
 * Adds pause, seek and position queries on top of the parent's mMediaPlayer. Each call does
 * nothing, or returns 0, while no player exists.
 */
package com.models.vod.views.medias;

import android.content.Context;
import android.util.AttributeSet;

import com.widget.media.LiveIjkVideoView;

/**
 * The VOD video view: the live video view with seeking for the movie player.
 */
public class IjkVideoView extends LiveIjkVideoView {
    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void pause() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
    }

    public int getDuration() {
        // The player's long value in milliseconds is narrowed to int, the same unit that seekTo
        // takes.
        return mMediaPlayer == null ? 0 : (int) mMediaPlayer.getDuration();
    }

    public int getCurrentPosition() {
        return mMediaPlayer == null ? 0 : (int) mMediaPlayer.getCurrentPosition();
    }

    public void seekTo(int msec) {
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(msec);
        }
    }
}
