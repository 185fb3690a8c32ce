/*
 * Extends the androidx media button receiver but gives onReceive an empty body, so incoming
 * intents are ignored.
 */
package com.gartetec.mediaplayback;

import android.content.Context;
import android.content.Intent;

public class PreLollipopMediaButtonReceiver extends androidx.media.session.MediaButtonReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
