/*
 * The application keeps itself in a static field in onCreate, and ctx, res and the data source
 * factory rely on it. The player's data sources add uid and token headers that are read again for
 * each request. Compact mode is read from AppAdapter.
 */
package com.utils;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.ResolvingDataSource;
import com.google.android.exoplayer2.util.Util;

import java.util.HashMap;
import java.util.Map;

public class AppMain extends Application {
    /**
     * Set in onCreate; before that ctx() returns null and res() throws.
     */
    private static AppMain app;

    public static Context ctx() {
        return app;
    }

    /**
     * The stored compact-mode setting (plain RecyclerView grids); off by default.
     */
    public static boolean isCompactMode() {
        return com.linklib.utils.AppAdapter.getInstance().getB("CompactMode");
    }

    public static Resources res() {
        return app.getResources();
    }

    /**
     * The signed-in account that the player's requests carry, as the headers uid and token.
     */
    public static volatile String uid, token;

    /**
     * The player's data sources: HTTP (and local files), measured by the bandwidth meter, each
     * request carrying the uid and token headers current at that moment.
     */
    public static DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // The user agent is built from the application, so onCreate must have run before this
        // factory is built.
        DefaultHttpDataSource.Factory http = new DefaultHttpDataSource.Factory()
                .setUserAgent(Util.getUserAgent(app, "renbevia"))
                .setTransferListener(bandwidthMeter);
        // The resolver runs for every DataSpec and reads the volatile fields at that moment, so a
        // new login applies to the next request without rebuilding the factory; a null uid or
        // token is sent as "".
        return new ResolvingDataSource.Factory(new DefaultDataSource.Factory(app, http), dataSpec -> {
            Map<String, String> headers = new HashMap<>();
            headers.put("uid", uid == null ? "" : uid);
            headers.put("token", token == null ? "" : token);
            return dataSpec.withAdditionalHeaders(headers);
        });
    }

    /**
     * No decoder extensions are bundled.
     */
    public static boolean useExtensionRenderers() {
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
    }
}
