/*
 * Drives vertical drag-to-reorder for an ItemTouchHelper, with swipe turned off. Each onMove step
 * passes the single swap to the listener and records where the gesture began and where it is now.
 * When the row is released, clearView restores the row's look and reports the whole move once. It
 * then resets both positions for the next gesture. While a row is held it is drawn half
 * transparent on a light gray background.
 */
package app.list;

import android.graphics.Color;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class DragCallback extends ItemTouchHelper.SimpleCallback {
    public interface MoveListener {
        void onItemMoved(int fromPosition, int toPosition);
        void onMoveCompleted(int fromPosition, int toPosition);
    }

    private MoveListener listener;
    private int fromPosition = RecyclerView.NO_POSITION;
    private int toPosition = RecyclerView.NO_POSITION;

    public DragCallback(MoveListener listener) {
        super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        this.listener = listener;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Long-press does not begin a drag, so a drag has to be started directly on the helper.
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int fromPos = source.getAdapterPosition();
        int toPos = target.getAdapterPosition();

        // Only the first step of a gesture sets the start. A drag from 2 through 3 to 4 keeps
        // fromPosition 2 while toPosition ends at 4.
        if (fromPosition == RecyclerView.NO_POSITION) {
            fromPosition = fromPos;
        }

        toPosition = toPos;

        listener.onItemMoved(fromPos, toPos);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        viewHolder.itemView.setAlpha(1.0f);
        viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);

        // A gesture with no onMove step, or one that ends where it began, reports nothing.
        if (fromPosition != RecyclerView.NO_POSITION && toPosition != RecyclerView.NO_POSITION &&
                fromPosition != toPosition) {
            listener.onMoveCompleted(fromPosition, toPosition);
        }

        fromPosition = RecyclerView.NO_POSITION;
        toPosition = RecyclerView.NO_POSITION;

        super.clearView(recyclerView, viewHolder);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int i) {
        if (i != ItemTouchHelper.ACTION_STATE_IDLE) {
            // This look is undone in clearView when the row is released.
            viewHolder.itemView.setAlpha(0.5f);
            viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
        }

        super.onSelectedChanged(viewHolder, i);
    }
}
