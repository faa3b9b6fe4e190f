/*
 * A seek bar that moves the playback position with remote-control keys. onKeyDown sends each left
 * or minus press to handleSeek(false) and each right or plus press to handleSeek(true), but only
 * while a video view is attached and the bar is enabled. handleSeek grows a shared step on each
 * press and moves currentTimestamp by it, keeping it within 0..totalTimestamp. It then maps that
 * time onto the bar's progress and reports the new time to the listener. Callers set
 * totalTimestamp and currentTimestamp before seeking, and call resetSeek when a run of presses
 * ends to shrink the step back.
 */
package com.models.vod.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.linklib.utils.MLog;
import com.models.vod.views.medias.IjkVideoView;

import listeners.SeekChangeListener;

/**
 * 支持遥控器按键快进/快退的进度条.
 */
public class MSeekBar extends AppCompatSeekBar {
    private static final String TAG = "MSeekBar";
    /**
     * Only checked for null in onKeyDown; keys are ignored until it is set.
     */
    public IjkVideoView videoView;
    /**
     * Step added on each key press, in milliseconds; resetSeek also restores the step to this
     * value.
     */
    public int secondSeekEach = 15000;
    /**
     * True from the first handleSeek call until resetSeek.
     */
    public boolean seeking;
    public long totalTimestamp;
    public int currentTimestamp;
    /**
     * Current per-press step in milliseconds.
     */
    public int seekStep;
    public SeekChangeListener seekListener;

    public MSeekBar(Context context) {
        this(context, null);
    }

    public int getSecondSeekEach() {
        return secondSeekEach;
    }

    public final void handleSeek(boolean forward) {
        synchronized (this) {
            seeking = true;
            // 连续按键时步长逐次增加, 最多加到 120 秒
            if (seekStep < 120 * 1000) {
                seekStep += secondSeekEach;
            }

            MLog.d(TAG, "handleSeek first mCurrentTimestamp=" +
                    currentTimestamp + " curSecondSeekEach=" + seekStep);

            // A negative start time is treated as 0 before the step is applied.
            if (currentTimestamp <= 0) {
                currentTimestamp = 0;
            }
            currentTimestamp += (forward ? (seekStep) : (-seekStep));
            MLog.d(TAG, "handleSeek second mCurrentTimestamp=" + currentTimestamp);
            // Clamping stops a long backward run at the start and a forward run at totalTimestamp.
            if (currentTimestamp < 0) {
                currentTimestamp = 0;
            } else if (currentTimestamp > totalTimestamp) {
                currentTimestamp = (int) totalTimestamp;
            }

            // Maps time to bar units; for example, 90000 of 600000 ms on a bar with max 1000 gives
            // progress 150.
            int newProgress = (int) ((currentTimestamp * 1.0 / totalTimestamp) * getMax());
            MLog.d(TAG, "handleSeek progress=" + newProgress + " mCurrentTimestamp="
                    + currentTimestamp + " totalTimestamp=" + totalTimestamp + " max=" + getMax());

            setProgress(newProgress);

            if(null != seekListener) {
                // The listener gets the clamped time in milliseconds, not the progress value.
                seekListener.onSeekTo(currentTimestamp);
            }
        }

    }

    @Override
    public synchronized void setMax(int max) {
        super.setMax(max);
    }

    public MSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void resetSeek() {
        seeking = false;
        seekStep = secondSeekEach;
    }

    /**
     * Keeps the listener for the onSeekTo calls from handleSeek and also registers it with the
     * base bar for its normal change callbacks.
     */
    public void setOnSeekBarChangeListener(SeekChangeListener l) {
        this.seekListener = l;
        super.setOnSeekBarChangeListener(l);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if(null == videoView) {
            return false;
        }
        if (isEnabled()) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_MINUS:
                    handleSeek(false);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_PLUS:
                    handleSeek(true);
                    break;
                default:
                    break;
            }
        }
        // Always returns false and never calls super, so the base bar's own arrow-key stepping
        // does not run and the event stays unhandled.
        return false;
    }
}
