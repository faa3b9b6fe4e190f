/*
 * Serializable channel group whose display name falls back to its name, and whose identity for
 * equals and hashCode is the name alone.
 */
package com.models.live.datas;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A kind (group) of live channels. Kinds are equal by name.
 */
public class Kind implements Serializable {
    private String name;
    private String showName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShowName() {
        // An empty showName counts as unset, the same as null.
        return TextUtils.isEmpty(showName) ? name : showName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Kind && TextUtils.equals(name, ((Kind) o).name);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public String toString() {
        // Returns the raw name, which may be null.
        return name;
    }
}
