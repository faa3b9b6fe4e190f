package com.utils;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

public class AppMain extends Application {
    private static AppMain app;

    public static Context ctx() {
        return app;
    }

    public static Resources res() {
        return app.getResources();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
    }
}
