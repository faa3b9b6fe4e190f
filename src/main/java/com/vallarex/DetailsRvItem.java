/*
 * Immutable pair of a row's text and status code, both fixed at construction with no setters.
 */
package com.vallarex;

/**
 * One row of a details list: its text and its status (non-zero draws as active).
 */
public class DetailsRvItem {
    private final String key;
    private final int status;

    public DetailsRvItem(String key, int status) {
        this.key = key;
        this.status = status;
    }

    public String getKey() {
        return key;
    }

    public int getStatus() {
        return status;
    }
}
