/*
 * Keeps one listener for subclasses: attaching replaces it and then runs onAttach, and detaching
 * clears it only when the same object is passed.
 */
package com.gartetec.speedadjuster.playback;

import app.resources.ValueCallback;

public abstract class PlaybackBase implements ValueCallback {
    protected Object listener;

    @Override
    public void detachListener(Object listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    @Override
    public final void attachListener(Object listener) {
        this.listener = listener;
        onAttach();
    }

    protected abstract void onAttach();
}
