/*
 * Declares public handles for the views of an edit form layout (a toolbar, a text input, a list, a
 * save button and several text views) and a slot for a SaveSettingsViewModel. A concrete subclass
 * fills the view fields once in its constructor, implements setViewModel, and pushes view-model
 * values into the views.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.gartetec.speedadjuster.save.SaveSettingsViewModel;

public abstract class EditFormBinding extends ViewDataBinding {
    public final TextView emptyView;
    public final TextView footerView;
    public final TextInputEditText nameInput;
    public final RecyclerView recyclerView;
    public final FloatingActionButton saveButton;
    public final TextView subtitleView;
    public final TextView titleView;
    public final MaterialToolbar toolbar;
    /**
     * Holds the model given to setViewModel. It may be null until set, and the subclass reads it
     * on each bind pass and on each text edit.
     */
    protected SaveSettingsViewModel viewModel;

    /**
     * The parameters arrive in a different order from the field declarations and each is stored by
     * its name, so callers must pass every view in its named position.
     */
    protected EditFormBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView emptyView, RecyclerView recyclerView, TextView titleView, FloatingActionButton saveButton, TextInputEditText nameInput, TextView subtitleView, TextView footerView, MaterialToolbar toolbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.emptyView = emptyView;
        this.recyclerView = recyclerView;
        this.titleView = titleView;
        this.saveButton = saveButton;
        this.nameInput = nameInput;
        this.subtitleView = subtitleView;
        this.footerView = footerView;
        this.toolbar = toolbar;
    }

    public abstract void setViewModel(SaveSettingsViewModel viewModel);
}
