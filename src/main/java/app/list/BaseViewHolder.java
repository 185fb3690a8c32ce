/*
 * Base RecyclerView holder whose subclasses fill their row from one untyped data object in bind.
 */
package app.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(View v) {
        super(v);
    }

    public abstract void bind(Object data);

}
