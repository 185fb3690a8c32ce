/*
 * Declares the two text views and the Sourced item slot of an info row binding, for a concrete
 * subclass that implements setItem and fills the views.
 */
package app.ui.binding;

import app.effects.params.Sourced;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class InfoItemBinding extends ViewDataBinding {
    public final TextView pitchTempoText;
    public final TextView statusText;
    protected Sourced item;

    /**
     * titleView is stored as pitchTempoText and valueView as statusText.
     */
    protected InfoItemBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView titleView, TextView valueView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.pitchTempoText = titleView;
        this.statusText = valueView;
    }

    public abstract void setItem(Sourced item);
}
