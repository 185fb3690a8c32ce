package app.resources;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.gartetec.speedadjuster.PlaybackService;

import java.util.Objects;

import connection.PlaybackConnection;

/**
 * Base class for screens that need to connect to {@link PlaybackService}.<br>
 * {@linkplain #onPlaybackReady(PlayerActionListener)} receives the listener from the
 * connection once it is available.
 */
public abstract class ServiceBindingFragment extends BaseFragment {

    public ServiceBindingFragment() {
        super();
    }

    public ServiceBindingFragment(Bundle state) {
        super(state);
    }

    private PlaybackConnection playbackConnection;

    @Override
    protected void onAttach(Context context) {
        super.onAttach(context);
        Activity activity = getActivity();
        Objects.requireNonNull(activity);
        // Re-bound on every attach so the connection reports to the current fragment instance.
        PlaybackConnection.Callback callback = this::onPlaybackReady;
        // The connection is created once and kept across reattach; onDetach clears it so the next
        // attach builds a new one.
        if (playbackConnection == null) {
            int flags = 0;
            // FLAG_IMMUTABLE exists only from API 23; older versions get no flags.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            // Reopens this activity with its current Intent when the PendingIntent is launched.
            PendingIntent activityIntent = PendingIntent.getActivity(getContext(), 0,
                    activity.getIntent(), flags);
            // The application context is used so the connection does not hold this activity's
            // context.
            playbackConnection =
                    new PlaybackConnection(PlaybackService.class,
                            context.getApplicationContext(),
                            callback,
                            activityIntent,
                            PlaybackService::sendEndPlaybackBroadcast);
        } else {
            playbackConnection.setCallback(callback);
        }
    }

    @Override
    protected void onDetach() {
        super.onDetach();
        if (playbackConnection != null) {
            // Disconnecting on detach stops callbacks reaching a fragment that is no longer
            // attached.
            playbackConnection.disconnect();
        }
        playbackConnection = null;
    }

    /**
     * Called with the listener provided by the connection to {@link PlaybackService}
     *
     * @param serviceListener The listener from the service that can be used to interact
     *                        with the playback service
     */
    public abstract void onPlaybackReady(PlayerActionListener serviceListener);
}
