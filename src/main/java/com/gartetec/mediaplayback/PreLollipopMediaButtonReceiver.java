package com.gartetec.mediaplayback;

import android.content.Context;
import android.content.Intent;

/**
 * Received broadcasts are ignored; the superclass onReceive is never called.
 */
public class PreLollipopMediaButtonReceiver extends r0.a_2 {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
