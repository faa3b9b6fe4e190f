/*
 * Gives the app's screens empty hooks that the lifecycle calls after the framework's own step:
 * onPause calls unregisterReceivers, onStop calls stopLoading and onDestroy calls
 * releaseResources. Subclasses override only the hooks for what they hold.
 */
package app.base;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * The one base of the app's screens. rootView is kept across view re-creation. Receivers are
 * unregistered when the screen pauses, loading stops when it stops, and its resources are
 * released when it is destroyed.
 */
public class BaseFragment extends Fragment {
    public ViewGroup rootView;

    public void releaseResources() {
    }

    public void unregisterReceivers() {
    }

    public void stopLoading() {
    }

    /**
     * The lifecycle here never calls refresh, so it runs only when a subclass or caller invokes
     * it.
     */
    public void refresh() {
    }

    /**
     * Starts the activity; an ActivityNotFoundException reaches the caller.
     */
    public void startIntent(Intent intent) {
        startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceivers();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopLoading();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseResources();
    }
}
