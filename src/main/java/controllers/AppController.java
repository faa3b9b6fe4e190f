/*
 * Tracks one shared fragment list and a cached count, size, which getTopFragment reads instead of
 * the list's own size. attach and push set both. trim drops entries but updates size only when it
 * is given the current list. release pops the activity's whole back stack without touching the
 * lists.
 */
package controllers;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens that the activity in front has stacked in its fragment container, top last. mode 1
 * releases them when that activity is left for another one.
 */
public final class AppController {
    public static AppController instance;
    public List<Fragment> fragments = new ArrayList<>();
    public int size;
    public int mode;

    public static synchronized AppController getInstance() {
        if (instance == null) {
            instance = new AppController();
        }
        return instance;
    }

    /**
     * Makes an activity's screen list the current one.
     */
    public void attach(List<Fragment> screens) {
        // Keeps the list itself, not a copy, so later push and trim calls on it reach the current
        // list.
        fragments = screens;
        size = screens.size();
    }

    public void push(List<Fragment> screens, Fragment fragment) {
        screens.add(fragment);
        attach(screens);
    }

    /**
     * Drops the screens above the back stack's depth after a pop.
     */
    public void trim(List<Fragment> screens, int depth) {
        while (screens.size() > depth) {
            screens.remove(screens.size() - 1);
        }
        if (screens == fragments) {
            size = screens.size();
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends Fragment> T getTopFragment() {
        // Example: after attaching three fragments, size is 3 and index 2 is returned; after trim
        // to depth 1, index 0 is returned.
        return size == 0 ? null : (T) fragments.get(size - 1);
    }

    /**
     * Pops the activity's screens.
     */
    public void release(Activity activity) {
        if (activity instanceof FragmentActivity) {
            FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
            // Popping after the state is saved throws IllegalStateException, so the pop is skipped
            // then.
            if (!fm.isStateSaved() && fm.getBackStackEntryCount() > 0) {
                fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    }
}
