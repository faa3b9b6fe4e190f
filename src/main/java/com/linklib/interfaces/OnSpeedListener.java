/*
 * Single-callback interface; the speed arrives as a String, not a number.
 */
package com.linklib.interfaces;

/**
 * Told the measured download speed while the hub's speed check runs.
 */
public interface OnSpeedListener {
    void onSpeed(String speed);
}
