package app.list;

import android.view.View;

public interface ItemClickListener {
    /**
     * ListSection calls this from handleClick with the item at the clicked position.
     */
    void onClick(View view, Object item);
}
