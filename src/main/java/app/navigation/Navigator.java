/*
 * Static helpers turn a navigation request into a new fragment and hand it to the BaseActivity
 * found under the given context. openSearch, openSettings and openHistory each build their screen
 * and share the private open, which unwraps the context first. openHistory goes through openAction
 * with ACTION_HISTORY.
 */
package app.navigation;

import android.content.Context;
import android.content.ContextWrapper;

import androidx.fragment.app.Fragment;

import app.home.FavHistoryFragment;
import app.home.SearchFragment;
import app.home.SettingsFragment;

import com.renbevia.BaseActivity;

/**
 * The screens' navigation helper: opens search, settings and the favourites/history screen in the
 * running activity.
 */
public final class Navigator {
    public static final String ACTION_FAV = "action.op.fav";
    public static final String ACTION_HISTORY = "action.op.history";

    private Navigator() {
    }

    public static void openSearch(Context context) {
        open(context, new SearchFragment());
    }

    public static void openSettings(Context context) {
        open(context, new SettingsFragment());
    }

    public static void openHistory(Context context) {
        openAction(context, ACTION_HISTORY);
    }

    /**
     * The favourites/history screen on its tab: 1 history, 2 favourites. Other actions open nothing.
     */
    public static void openAction(Context context, String action) {
        if (ACTION_HISTORY.equals(action)) {
            open(context, new FavHistoryFragment(1));
        } else if (ACTION_FAV.equals(action)) {
            open(context, new FavHistoryFragment(2));
        }
    }

    private static void open(Context context, Fragment fragment) {
        // A context from a view or dialog may wrap the activity, so base contexts are followed
        // until a BaseActivity or a non-wrapper is reached.
        while (context instanceof ContextWrapper && !(context instanceof BaseActivity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // An application or service context ends the loop without a BaseActivity; the fragment is
        // then dropped and nothing opens.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).changeFragmentAnim(fragment);
        }
    }
}
