/*
 * Holds one schedule day as a date string plus a weekId, which WeekAdapter turns into a weekday
 * label; dataOk is true only when the date is non-empty.
 */
package com.vallarex.playback;

import textutils.StringUtils;

import android.text.TextUtils;

import java.io.Serializable;

public class ChalDate implements Serializable {
    private String date;
    private int weekId;
    public boolean dataOk(){
        return !TextUtils.isEmpty(date);
    }

    public int getWeekId() {
        return weekId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setWeekId(int weekId) {
        this.weekId = weekId;
    }

    @Override
    public String toString() {
        return StringUtils.appendValue(StringUtils.newBuilder("ChalDate:[weekId=").append(weekId).append(", date="),date,']',"").toString();
    }
}
