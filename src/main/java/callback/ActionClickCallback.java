package callback;

import android.view.View;

/** A click on a bound view, reported to the binding with the id of its source. */
public final class ActionClickCallback implements View.OnClickListener {
    private final Listener listener;
    private final int sourceId;

    public ActionClickCallback(Listener listener, int sourceId) {
        this.listener = listener;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View view) {
        // One listener can serve many views, told apart by sourceId.
        listener.onActionClick(sourceId, view);
    }

    public interface Listener {
        void onActionClick(int sourceId, View view);
    }
}
