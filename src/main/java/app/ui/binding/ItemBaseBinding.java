/*
 * Abstract base for item row bindings: it keeps the six row views that its subclasses share, plus
 * the item model, event listener and view holder they bind against. The constructor passes the
 * binding component, root view and observable slot count on to ViewDataBinding and stores the
 * views in final fields.
 */
package app.ui.binding;

import app.library.list.SongItemModel;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ItemBaseBinding extends ViewDataBinding {

    public final ImageView iconLeft;

    public final TextView titleText;

    public final ImageView iconRight;

    public final ImageView iconExtra;

    public final TextView valueText;

    public final TextView detailText;

    /**
     * Protected so that a subclass's setters and click callbacks all read the same item, listener
     * and view holder.
     */
    protected SongItemModel mItem;

    protected SongItemModel.ItemEventListener mListener;

    protected RecyclerView.ViewHolder mViewHolder;

    protected ItemBaseBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView iconLeft, TextView titleText, ImageView iconRight, ImageView iconExtra
        , TextView valueText, TextView detailText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.iconLeft = iconLeft;
        this.titleText = titleText;
        this.iconRight = iconRight;
        this.iconExtra = iconExtra;
        this.valueText = valueText;
        this.detailText = detailText;
    }

}
