/*
 * Holds the views of a toolbar-and-list layout as public final fields that subclasses fill once in
 * their constructor, so callers reach the views directly.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.gartetec.speedadjuster.widget.EmptyRecyclerView;

public abstract class ToolbarListBinding extends ViewDataBinding {
    public final LinearLayout container;
    public final TextView emptyView;
    public final EmptyRecyclerView recyclerView;
    public final MaterialToolbar toolbar;
    public final TextView titleView;
    public final TextView subtitleView;

    /**
     * The parameter order differs from the field order and each value is stored by its name, so
     * subclasses must pass each view in its named position.
     */
    protected ToolbarListBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView emptyView, EmptyRecyclerView recyclerView, LinearLayout container, MaterialToolbar toolbar, TextView titleView, TextView subtitleView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.emptyView = emptyView;
        this.recyclerView = recyclerView;
        this.container = container;
        this.toolbar = toolbar;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
    }
}
