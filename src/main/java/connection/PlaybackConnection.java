/*
 * Binds a Service as soon as it is constructed and passes the service's player to a callback once
 * the binder arrives. BIND_AUTO_CREATE starts the service if it is not running. onServiceConnected
 * casts the binder to PlaybackService.PlaybackBinder, so serviceClass must be a service that
 * returns that binder. The player is kept in a field so that a callback set later through
 * setCallback still receives it at once. disconnect unbinds, so it may run only once per binding,
 * because Android throws when a connection that is not bound is unbound.
 */
package connection;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.gartetec.speedadjuster.PlaybackService;

import java.util.function.Consumer;

import app.resources.PlayerActionListener;

/**
 * Binds the playback service for a screen and hands it the service's player once bound; the
 * notification opens {@code activityIntent}, or keeps what it opens when a screen gives none (the
 * backup screens). When the binding dies, {@code onBindingDied} ends playback.
 */
public class PlaybackConnection implements ServiceConnection {
    /**
     * Called with the bound player, and called again each time the service reconnects.
     */
    public interface Callback {
        void onConnected(PlayerActionListener player);
    }

    private final Context context;
    private final PendingIntent activityIntent;
    private final Consumer<Context> onBindingDied;
    private Callback callback;
    private PlayerActionListener player;

    public PlaybackConnection(Class<? extends Service> serviceClass, Context context, Callback callback,
                              PendingIntent activityIntent, Consumer<Context> onBindingDied) {
        this.context = context;
        this.callback = callback;
        this.activityIntent = activityIntent;
        this.onBindingDied = onBindingDied;
        context.bindService(new Intent(context, serviceClass), this, Context.BIND_AUTO_CREATE);
    }

    /**
     * Replaces the callback and calls it at once when a player is already held, so a screen
     * attached after the bind completes still gets the player.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
        if (player != null) {
            callback.onConnected(player);
        }
    }

    /**
     * Drops the callback and the player before unbinding, so nothing keeps handing out the service
     * once the screen lets go.
     */
    public void disconnect() {
        callback = null;
        player = null;
        context.unbindService(this);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        PlaybackService.PlaybackBinder binder = (PlaybackService.PlaybackBinder) service;
        // A null activityIntent leaves the binder's content intent as it was.
        if (activityIntent != null) {
            binder.setContentIntent(activityIntent);
        }
        player = binder.getService();
        if (callback != null) {
            callback.onConnected(player);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The service's process is gone, but Android keeps the binding and calls
        // onServiceConnected again when the service returns, so only the player is cleared here.
        player = null;
    }

    @Override
    public void onBindingDied(ComponentName name) {
        // A dead binding never reconnects, so the handler given at construction runs with the
        // context.
        player = null;
        onBindingDied.accept(context);
    }
}
