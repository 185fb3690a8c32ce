/*
 * Both logging entry points pass on the event name only; the context and params they take are
 * dropped.
 */
package analytics;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.resources.AppBase;

/** Events go to the crash reports' event log (AppBase.logEvent); openStore shows the app in the store. */
public final class Analytics {
    private Analytics() {
    }

    public static void logEvent(Context context, String event, Bundle params) {
        AppBase.logEvent(event);
    }

    public static void logClick(Context context, String event, Bundle params) {
        AppBase.logEvent(event);
    }

    public static void openStore(Activity activity) {
        // With no installed app to handle a market: link, the ActivityNotFoundException is
        // swallowed and nothing opens.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
