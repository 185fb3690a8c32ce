package callback;

import android.view.View;

import app.resources.TouchHelper;

/** A touch on a bound row's handle, reported to the binding with the id of its source. */
public final class HandleCallback implements TouchHelper.OnTouchCallback {
    private final Listener listener;
    private final int sourceId;

    public HandleCallback(Listener listener, int sourceId) {
        this.listener = listener;
        this.sourceId = sourceId;
    }

    @Override
    public void onTouch(View view) {
        // A touch is reported through the listener's onClick, with the source's id.
        listener.onClick(sourceId, view);
    }

    public interface Listener {
        void onClick(int sourceId, View view);
    }
}
