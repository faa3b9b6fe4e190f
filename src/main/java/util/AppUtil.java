/*
 * Two static helpers: RxJava's rethrow of fatal errors, and a broadcast that setPackage limits to
 * receivers in this app's own package.
 */
package util;

import android.content.Context;
import android.content.Intent;

import io.reactivex.exceptions.Exceptions;

public class AppUtil {
    public static void throwIfFatal(Throwable t) {
        Exceptions.throwIfFatal(t);
    }

    /**
     * Broadcasts the action inside this app.
     */
    public static void sendAction(Context context, String action) {
        context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()));
    }
}
