/*
 * Adds one extra seek callback to the platform seek bar listener.
 */
package listeners;

import android.widget.SeekBar;

/**
 * The seek bar's callbacks plus the D-pad seek target in ms.
 */
public interface SeekChangeListener extends SeekBar.OnSeekBarChangeListener {
    void onSeekTo(int msec);
}
