/*
 * Builds a NotificationChannel from an id, a name the user sees and an importance level.
 */
package compat;

import android.app.NotificationChannel;

public final class ChannelFactory {
    private ChannelFactory() {
    }

    public static NotificationChannel create(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
