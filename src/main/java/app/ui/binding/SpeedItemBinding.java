/*
 * Holds the icon button and three text views of a preset row, plus the PresetItem and
 * ItemClickListener slots. SpeedRowBinding sets both slots through its own setters and reads them
 * on each bind pass and at click time.
 */
package app.ui.binding;

import M3.PresetItem;

import common.ItemClickListener;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class SpeedItemBinding extends ViewDataBinding {
    public final ImageButton iconButton;
    public final TextView subtitleView;
    public final TextView titleView;
    public final TextView valueView;
    protected PresetItem speedModel;
    protected ItemClickListener speedListener;

    protected SpeedItemBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageButton iconButton, TextView titleView, TextView subtitleView, TextView valueView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.iconButton = iconButton;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.valueView = valueView;
    }
}
