/*
 * Binds one SelectionEvent to a row. Its observable selectedState sets the button's visibility,
 * and its plain title field sets the text view. Bit 1 marks a selectedState change, bit 2 a new
 * item and bit 4 a full rebind. executeBindings takes and clears these bits under the lock and
 * applies only what they cover.
 */
package app.ui.binding;

import app.media.SelectableSongHolder;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import adapters.TextBindingAdapter;

public class ToggleRowBinding extends ToggleItemBinding {
    private final FrameLayout container;
    private long pendingFlags;
    private static final SparseIntArray sparseIds = null;

    public ToggleRowBinding(DataBindingComponent bindingComponent, View root) {
        // 3 slots, all found by tag: 0 container, 1 iconButton, 2 titleView.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sparseIds));
    }

    private ToggleRowBinding(DataBindingComponent component, View root, Object[] bindings) {
        // One local field, which holds the current item's selectedState.
        super(component, root, 1, (Button) bindings[1], (TextView) bindings[2]);
        this.pendingFlags = -1L;
        this.iconButton.setTag(null);
        this.container = (FrameLayout) bindings[0];
        this.container.setTag(null);
        this.titleView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Only field id 0 marks bit 1; any other id returns false.
     */
    private boolean onChangeEnabledField(ObservableField<Boolean> observableField, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.pendingFlags |= 1;
        }
        return true;
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.pendingFlags == 0) {
                return false;
            }
            return true;
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (localFieldId != 0) {
            return false;
        }
        return onChangeEnabledField((ObservableField) object, fieldId);
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean setVariable(int variableId, Object variable) {
        // Only variable id 2, the item, is accepted; any other id returns false.
        if (2 != variableId) {
            return false;
        }
        setItem((SelectableSongHolder.SelectionEvent) variable);
        return true;
    }

    @Override // app.ui.binding.ToggleItemBinding
    public void setItem(SelectableSongHolder.SelectionEvent item) {
        this.item = item;
        synchronized (this) {
            this.pendingFlags |= 2;
        }
        // Tells observers of the binding that variable 2 changed, then schedules a pass.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Replaces any pending bits with the full-rebind bit.
            this.pendingFlags = 4L;
        }
        requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    protected void executeBindings() {
        long dirtyFlags;
        int iconButtonVisibility;
        ObservableField<Boolean> observableField;
        synchronized (this) {
            dirtyFlags = this.pendingFlags;
            this.pendingFlags = 0L;
        }
        String titleViewText = null;
        SelectableSongHolder.SelectionEvent item = this.item;
        // Mask 7 covers all three bits, so any pending change re-reads selectedState and reapplies
        // visibility. A null item leaves the field null, which unboxes to false and hides the
        // button.
        if ((7 & dirtyFlags) != 0) {
            if (item != null) {
                observableField = item.selectedState;
            } else {
                observableField = null;
            }
            // Moves slot 0's listener to the current item's selectedState, or removes it when the
            // item is null.
            updateRegistration(0, observableField);
            boolean enabled = ViewDataBinding.safeUnbox(observableField != null ? observableField.get() : null);
            if ((dirtyFlags & 7) != 0) {
                if (enabled) {
                    dirtyFlags |= 16;
                } else {
                    dirtyFlags |= 8;
                }
            }
            if (enabled) {
                // 0 is View.VISIBLE and 8 is View.GONE.
                iconButtonVisibility = 0;
            } else {
                iconButtonVisibility = 8;
            }
            // title is not observed, so it is read only for a new item or a full rebind (mask 6).
            // A selectedState-only change (flags 1) leaves the text as it was.
            if ((dirtyFlags & 6) != 0 && item != null) {
                titleViewText = item.title;
            }
        } else {
            iconButtonVisibility = 0;
        }
        if ((7 & dirtyFlags) != 0) {
            this.iconButton.setVisibility(iconButtonVisibility);
        }
        if ((dirtyFlags & 6) != 0) {
            TextBindingAdapter.setText(this.titleView, titleViewText);
        }
    }
}
