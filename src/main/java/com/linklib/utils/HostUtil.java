/*
 * Holds the data and VOD host lists in a lazily built singleton, read once on first use. It keeps
 * a rotating index into the data hosts so that a caller can fail over to the next one.
 */
package com.linklib.utils;

import com.renbevia.R;
import com.utils.AppMain;

/**
 * The servers' hosts, from the string arrays data_hosts and vod_hosts. The system property
 * "app.host" (set by the start command and the tests) points both at one host instead.
 */
public class HostUtil {
    private static HostUtil instance;
    private final String[] dataHosts;
    private final String[] vodHosts;
    /**
     * Starts at 0; only switchNextDataHost moves it.
     */
    private int dataIndex;

    private HostUtil() {
        String host = System.getProperty("app.host");
        if (host != null && !host.isEmpty()) {
            dataHosts = new String[] { host };
            // The same array is used, so the VOD host is the override host too.
            vodHosts = dataHosts;
        } else {
            dataHosts = AppMain.res().getStringArray(R.array.data_hosts);
            vodHosts = AppMain.res().getStringArray(R.array.vod_hosts);
        }
    }

    public static synchronized HostUtil Ins() {
        if (instance == null) {
            instance = new HostUtil();
        }
        return instance;
    }

    public synchronized String getCurDataHost() {
        return dataHosts[dataIndex];
    }

    public synchronized String switchNextDataHost() {
        // Wraps around: with three hosts the index goes 0, 1, 2, 0, and each call returns the host
        // it lands on.
        dataIndex = (dataIndex + 1) % dataHosts.length;
        return dataHosts[dataIndex];
    }

    public String getCurVodHost() {
        // Always the first VOD host; this list never rotates.
        return vodHosts[0];
    }
}
