/*
 * Declares the button and title view of a selectable song row, and the SelectionEvent slot that
 * the concrete binding fills through setItem.
 */
package app.ui.binding;

import app.media.SelectableSongHolder;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class ToggleItemBinding extends ViewDataBinding {
    public final Button iconButton;
    public final TextView titleView;
    /**
     * Set through setItem and read on each bind pass; it may be null.
     */
    protected SelectableSongHolder.SelectionEvent item;

    protected ToggleItemBinding(Object _bindingComponent, View _root, int _localFieldCount, Button iconButton, TextView titleView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.iconButton = iconButton;
        this.titleView = titleView;
    }

    public abstract void setItem(SelectableSongHolder.SelectionEvent item);
}
