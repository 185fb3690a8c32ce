package callback;

import android.view.View;

/** A long click on a bound view, reported to the binding with the id of its source. */
public final class LongClickCallback implements View.OnLongClickListener {
    private final Listener listener;
    private final int sourceId;

    public LongClickCallback(Listener listener, int sourceId) {
        this.listener = listener;
        this.sourceId = sourceId;
    }

    @Override
    public boolean onLongClick(View view) {
        // The listener's answer is returned: true consumes the long click.
        return listener.onLongClick(sourceId, view);
    }

    public interface Listener {
        boolean onLongClick(int sourceId, View view);
    }
}
