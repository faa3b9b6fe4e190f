/*
 * Immutable value set once through the constructor, with final fields and no setters; urlIndex is
 * kept exactly as passed.
 */
package com.prinolix.db.datas;

/**
 * One entry of a movie's play list: its title, its index in the list and its URL.
 */
public class VODPlayUrl {
    private final String title;
    private final int urlIndex;
    private final String url;

    public VODPlayUrl(String title, int urlIndex, String url) {
        this.title = title;
        this.urlIndex = urlIndex;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public int getUrlIndex() {
        return urlIndex;
    }

    public String getUrl() {
        return url;
    }
}
