package app.home;

import android.view.MotionEvent;
import android.view.View;

import com.linklib.utils.Utils;

public final class ControlsTouchListener implements View.OnTouchListener {

  public final MovieDetailFragment playback;

  public ControlsTouchListener(final MovieDetailFragment playback) {
    this.playback = playback;
  }

  @Override
  public final boolean onTouch(final View v, final MotionEvent event) {
    // Each touch toggles the controls. Returning false lets the view keep handling the event.
    // Only a touch's down event toggles, so one tap (down, moves, up) toggles once.
    if (event.getAction() != MotionEvent.ACTION_DOWN) {
      return false;
    }
    if (playback.controlsView.getVisibility() == View.VISIBLE) {
      playback.hideControls();
    } else {
      playback.showControls();
      Utils.sendMsgArg1(playback.handler, MovieDetailFragment.MSG_HIDE_DELAY, 5);
    }
    return false;
  }
}
