package ipc;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import android.os.Build;

/**
 * Helper that registers broadcast receivers, passing the not-exported flag where the
 * platform supports it.
 */
public abstract class ReceiverCompat {

    /**
     * Register a receiver, marking it as not exported where the platform supports export flags.
     */
    @SuppressLint({"WrongConstant", "UnspecifiedRegisterReceiverFlag"})
    public static Intent registerReceiverCompat(Context context, BroadcastReceiver receiver,
                                                IntentFilter filter) {
        // Older platforms have no export flag, so the plain overload is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            final boolean exported = false;
            // The receiver is always registered as not exported, so only broadcasts from this app
            // reach it.
            return context.registerReceiver(receiver, filter,
                    exported ? Context.RECEIVER_EXPORTED : Context.RECEIVER_NOT_EXPORTED);
        }
        return context.registerReceiver(receiver, filter);
    }
}
