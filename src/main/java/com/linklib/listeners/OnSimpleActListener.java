/*
 * Abstract base of event callbacks whose bodies are all empty, so a subclass overrides only the
 * events it cares about and the rest are quietly dropped. Results arrive as a success flag with a
 * text, or as data such as image URLs, an info text with a timestamp, or a file.
 */
package com.linklib.listeners;

import java.io.File;
import java.util.List;

/**
 * The callbacks of the account hub. Each does nothing until a listener overrides it. The hub
 * calls them on the main thread.
 */
public abstract class OnSimpleActListener {
    public void onAct(boolean success, String tips) {
    }

    public void onPay(boolean success, String tips) {
    }

    public void onFailed() {
    }

    public void onToken() {
    }

    public void onSuccess() {
    }

    public void onGetDataOver() {
    }

    public void onImg(List<String> urls) {
    }

    public void onInfo(String info, long timestamp) {
    }

    public void onUpdate(File file, String tips) {
    }

    public void onUserInfoChecked(boolean logined) {
    }

    public void onExStop() {
    }

    public void onExDestroy() {
    }
}
