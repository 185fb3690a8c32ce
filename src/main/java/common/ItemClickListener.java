package common;

import android.view.View;

/** Clicks on a bound row: the row itself, its secondary (icon) button, and a long press on the row. */
public interface ItemClickListener {
    void onItemClick(View view, Object item);

    void onSecondaryClick(View view, Object item);

    /**
     * Returns whether the long press was consumed, as View.OnLongClickListener does.
     */
    boolean onItemLongClick(View view, Object item);
}
