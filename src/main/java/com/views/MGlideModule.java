/*
 * Keeps the application context from setup so setPaused can pause or resume Glide's loads; before
 * setup, setPaused does nothing.
 */
package com.views;

import android.content.Context;

import com.bumptech.glide.Glide;

import account.AccountClient;

/**
 * Sets Glide up for the app's screens, and pauses or resumes its loads.
 */
public final class MGlideModule {
    private static Context context;

    public static void setup(Context ctx, AccountClient hub) {
        // The application context ties Glide's requests to the app, not to one activity.
        context = ctx.getApplicationContext();
        // Glide.get builds Glide's singleton now instead of at the first load.
        Glide.get(context);
    }

    public static void setPaused(boolean paused) {
        if (context == null) {
            return;
        }
        if (paused) {
            Glide.with(context).pauseRequests();
        } else {
            Glide.with(context).resumeRequests();
        }
    }
}
