/*
 * Shows an exit prompt whose confirm and cancel buttons stay hidden behind a short countdown.
 * onCreateView inflates the layout and creates a click listener and a countdown runnable, each
 * only once. onResume posts the runnable on the activity's Handler, and the runnable reposts
 * itself until its counter passes 3 and then reveals the buttons. onPause removes the pending
 * runnable and resets an unfinished count, and onDestroyView detaches both helpers from the
 * fragment.
 */
package app.lock;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import event.EventBus;
import com.linklib.utils.AppAdapter;
import com.linklib.utils.Utils;
import com.models.crvod.R;
import com.renbevia.BaseActivity;
import app.base.BaseFragment;

public final class ExitFragment extends BaseFragment {
    /**
     * Holds its fragment in a public field that onDestroyView clears, so clicks that arrive after
     * that do nothing.
     */
    public static final class ExitClickListener implements View.OnClickListener {
        public ExitFragment owner;

        public ExitClickListener(ExitFragment owner) {
            this.owner = owner;
        }

        @Override
        public final void onClick(View v) {
            if (owner == null)
                return;

            String exitKey = v.getContext().getString(R.string.exit_key);
            BaseActivity activity = ((BaseActivity) owner.getActivity());
            if (activity == null)
                return;
            // Only the confirm button counts as exit, and both the stored flag and the branch
            // below follow it. Confirm saves true and sends message code 47 with no delay; any
            // other id saves false and calls exitApp.
            boolean exit = v.getId() == R.id.app_exit_confirm;
            AppAdapter.getInstance().saveB(exitKey, exit);
            if (exit) {
                Handler handler = ((BaseActivity) owner.getActivity()).getHandler();
                if (handler != null)
                    Utils.sendMsg(handler, 47, 0L);
            } else
                activity.exitApp();
        }
    }

    /**
     * The counter is shared across runs of the same instance. onPause resets it and onResume
     * checks it, so it also records whether the buttons were already revealed.
     */
    public static final class CountdownTask implements Runnable {
        public ExitFragment owner;
        public int elapsedSeconds;

        public CountdownTask(ExitFragment owner) {
            this.owner = owner;
        }

        @Override
        public final void run() {
            if (owner == null)
                return;

            elapsedSeconds++;
            // Trace from a reset count: runs 1, 2 and 3 show 2, 1 and 0 and repost, and run 4
            // reveals the buttons and stops reposting.
            if (elapsedSeconds > 3) {
                owner.countdownText.setVisibility(View.GONE);
                owner.yesButton.setVisibility(View.VISIBLE);
                owner.noButton.setVisibility(View.VISIBLE);
                owner.yesButton.requestFocus();
            } else {
                owner.countdownText.setVisibility(View.VISIBLE);
                owner.yesButton.setVisibility(View.GONE);
                owner.noButton.setVisibility(View.GONE);
                owner.countdownText.setText(String.valueOf(3 - elapsedSeconds));
                Handler handler = ((BaseActivity) owner.getActivity()).getHandler();
                // Each repost waits 3000 ms, the same delay onResume uses before the first run.
                if (handler != null)
                    handler.postDelayed(this, 3000L);
            }
        }
    }

    public View contentView;
    public ExitClickListener clickListener;
    public Button yesButton;
    public Button noButton;
    public TextView countdownText;
    public CountdownTask countdownTask;

    public ExitFragment() {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null)
            contentView = inflater.inflate(R.layout.app_exit, container, false);

        // bind button click listener
        if (yesButton == null)
            yesButton = contentView.findViewById(R.id.app_exit_confirm);
        if (noButton == null)
            noButton = contentView.findViewById(R.id.app_exit_cancel);
        // The listener is attached only when it is first created. The buttons keep it across later
        // onCreateView calls because the cached views are reused.
        if (clickListener == null) {
            clickListener = new ExitClickListener(this);
            yesButton.setOnClickListener(clickListener);
            noButton.setOnClickListener(clickListener);
        }

        // bind countdown text
        if (countdownText == null) {
            countdownText = contentView.findViewById(R.id.app_exit_countdown);
            countdownText.setText(String.valueOf(3));
        }

        // countdown task
        if (countdownTask == null)
            countdownTask = new CountdownTask(this);
        return contentView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // This relies on onCreateView having already created countdownTask. A count above 0 here
        // means the buttons are already shown, so nothing is posted again; a reset count starts a
        // fresh countdown.
        if (countdownTask.elapsedSeconds <= 0) {
            Handler handler = ((BaseActivity) getActivity()).getHandler();
            if (handler != null)
                handler.postDelayed(countdownTask, 3000L);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (countdownTask != null) {
            // A count of 4 or more is kept, so a countdown that finished stays finished after
            // resume.
            if (countdownTask.elapsedSeconds <= 3)
                // an unfinished countdown starts over on resume
                countdownTask.elapsedSeconds = 0;
            Handler handler = ((BaseActivity) getActivity()).getHandler();
            if (handler != null)
                handler.removeCallbacks(countdownTask);
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        EventBus.getInstance().unregister(this);
        // Clearing owner makes any run still queued on the Handler return at once instead of
        // touching released views.
        if (countdownTask != null) {
            countdownTask.owner = null;
            countdownTask = null;
        }
        if (clickListener != null) {
            clickListener.owner = null;
            clickListener = null;
        }
    }
}
