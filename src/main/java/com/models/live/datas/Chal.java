/*
 * Serializable model of a live channel. Identity is the name alone, so two channels with the same
 * name but different numbers or URLs count as one in sets, maps and list lookups. The favourite
 * flag is mutable state that is carried along with the channel, including through serialization.
 */
package com.models.live.datas;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A live channel of the channel data: number, name, stream URL (absolute or relative to the data
 * host), logo and the programme-guide key. Channels are equal by name.
 */
public class Chal implements Serializable {
    private String id;
    private String name;
    private String showName;
    private String url;
    private String logoUrl;
    private String channelId;
    private boolean fav;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShowName() {
        // A null or empty display name falls back to name.
        return TextUtils.isEmpty(showName) ? name : showName;
    }

    public String getUrl() {
        return url;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    /**
     * The programme-guide key; empty when the channel has no guide.
     */
    public String getChannelId() {
        // Never null, so callers can test with isEmpty or concatenate without a check.
        return channelId == null ? "" : channelId;
    }

    public String getForeshow() {
        // Returns the same value as getChannelId under another name.
        return getChannelId();
    }

    public boolean isFav() {
        return fav;
    }

    public void setFav(boolean fav) {
        this.fav = fav;
    }

    @Override
    public boolean equals(Object o) {
        // TextUtils.equals treats two null names as equal.
        return o instanceof Chal && TextUtils.equals(name, ((Chal) o).name);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: the same name gives the same hash, and a null name hashes to 0.
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public String toString() {
        // Meant for logs, e.g. "5 News"; a null id or name prints as "null".
        return id + " " + name;
    }
}
