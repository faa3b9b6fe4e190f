/*
 * Wraps a VoiceSearchResultFragment in the type that VoiceResultPresenter takes as its listener.
 */
package app.voice;

import app.home.VoiceSearchResultFragment;

/**
 * Holds the voice results screen for the clicks of its compact list.
 */
public final class VoiceCallbackHolder {
    public final VoiceSearchResultFragment fragment;

    public VoiceCallbackHolder(VoiceSearchResultFragment fragment) {
        this.fragment = fragment;
    }
}
