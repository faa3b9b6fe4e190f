/*
 * Holds one guide entry's title with its start and end times, and formats the times as 24-hour
 * HH:mm in the device's default time zone.
 */
package com.models.live.datas;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One programme of a channel's guide; the times are epoch seconds.
 */
public class EpgObj {
    private String title;
    private long playTimestamp;
    private long endTimestamp;

    public String getTitle() {
        return title;
    }

    public long getPlayTimestamp() {
        return playTimestamp;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    public String getShowPlayTime() {
        return showTime(playTimestamp);
    }

    public String getShowEndTime() {
        return showTime(endTimestamp);
    }

    private static String showTime(long seconds) {
        // Seconds are multiplied by 1000 for Date's milliseconds. A fresh formatter on each call
        // avoids sharing a SimpleDateFormat, which is not thread-safe.
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(seconds * 1000));
    }
}
