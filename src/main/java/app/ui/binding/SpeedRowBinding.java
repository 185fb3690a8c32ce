/*
 * Binds one preset row. Six observable fields of a PresetItem drive the row's texts, background,
 * elevation and icon visibility, and clicks on the row or its icon go to an ItemClickListener.
 * Each field change sets one bit through onFieldChange; setSpeedModel and setListener add bits 64
 * and 128, and invalidateAll sets bit 256. executeBindings takes and clears the bits under the
 * lock and refreshes only the views whose masks match. Click handlers read the current model and
 * listener at click time, so a listener change needs no view update.
 */
package app.ui.binding;

import M3.PresetItem;

import common.ItemClickListener;

import callback.ActionClickCallback;
import callback.LongClickCallback;

import android.graphics.drawable.ColorDrawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import adapters.BackgroundBindingAdapter;
import adapters.TextBindingAdapter;

public class SpeedRowBinding extends SpeedItemBinding implements LongClickCallback.Listener, ActionClickCallback.Listener {
    /**
     * Icon-button click handler, created with id 3, the id onActionClick sends to
     * onSecondaryClick.
     */
    private final View.OnClickListener clickListener;
    private final LinearLayout container;
    /**
     * Long-press handler for the row, created with id 2; onLongClick does not check the id.
     */
    private final View.OnLongClickListener longClickListener;
    /**
     * Dirty bits: 1 details, 2 selection, 4 backgroundColor, 8 name, 16 paddingValue, 32
     * offsetText, 64 model, 128 listener, 256 full rebind. It is only read or written under this
     * object's lock.
     */
    private long pendingFlags;
    /**
     * Row click handler, created with id 1, which onActionClick sends to onItemClick.
     */
    private final View.OnClickListener rowClickListener;
    /**
     * Null, so no view is located by id and every slot comes from the layout's binding tags.
     */
    private static final SparseIntArray sparseIds = null;

    public SpeedRowBinding(DataBindingComponent bindingComponent, View root) {
        // 5 slots: 0 container, 1 titleView, 2 subtitleView, 3 valueView, 4 iconButton.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sparseIds));
    }

    private SpeedRowBinding(DataBindingComponent component, View root, Object[] bindings) {
        // Six local fields, one for each PresetItem field registered in executeBindings.
        super(component, root, 6, (ImageButton) bindings[4], (TextView) bindings[1], (TextView) bindings[2], (TextView) bindings[3]);
        this.pendingFlags = -1L;
        this.iconButton.setTag(null);
        this.titleView.setTag(null);
        this.container = (LinearLayout) bindings[0];
        this.container.setTag(null);
        this.subtitleView.setTag(null);
        this.valueView.setTag(null);
        setRootTag(root);
        // The handlers are built before invalidateAll, so they already exist when the first pass
        // attaches them.
        this.longClickListener = new LongClickCallback(this, 2);
        this.clickListener = new ActionClickCallback(this, 3);
        this.rowClickListener = new ActionClickCallback(this, 1);
        invalidateAll();
    }

    /**
     * Local field 2 (backgroundColor) sets bit 4. As in every handler here, only field id 0, the
     * whole-object change id, counts.
     */
    private boolean onChangeSpeedField(ObservableField<ColorDrawable> observableField, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.pendingFlags |= 4;
        }
        return true;
    }

    /**
     * Local field 4 (paddingValue) sets bit 16, which refreshes the row's elevation.
     */
    private boolean onChangeValueField(ObservableField<Float> observableField, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.pendingFlags |= 16;
        }
        return true;
    }

    /**
     * Local field 0 (details) sets bit 1, which refreshes titleView.
     */
    private boolean onChangeIconField(ObservableField<String> observableField, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.pendingFlags |= 1;
        }
        return true;
    }

    /**
     * Local field 3 (name) sets bit 8, which refreshes subtitleView.
     */
    private boolean onChangeTitleField(ObservableField<String> observableField, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.pendingFlags |= 8;
        }
        return true;
    }

    /**
     * Local field 5 (offsetText) sets bit 32, which refreshes valueView.
     */
    private boolean onChangeSelectedField(ObservableField<String> observableField, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.pendingFlags |= 32;
        }
        return true;
    }

    /**
     * Local field 1 (selection) sets bit 2, which recomputes the icon's visibility.
     */
    private boolean onChangeSubtitleField(ObservableField<Boolean> observableField, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.pendingFlags |= 2;
        }
        return true;
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Returns true while any bit is unapplied, including the listener-only bit 128.
            if (this.pendingFlags == 0) {
                return false;
            }
            return true;
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Matches the registration slots of executeBindings: 0 details, 1 selection, 2
        // backgroundColor, 3 name, 4 paddingValue, 5 offsetText. Any unknown slot returns false.
        if (localFieldId != 0) {
            if (localFieldId != 1) {
                if (localFieldId != 2) {
                    if (localFieldId != 3) {
                        if (localFieldId != 4) {
                            if (localFieldId != 5) {
                                return false;
                            }
                            return onChangeSelectedField((ObservableField) object, fieldId);
                        }
                        return onChangeValueField((ObservableField) object, fieldId);
                    }
                    return onChangeTitleField((ObservableField) object, fieldId);
                }
                return onChangeSpeedField((ObservableField) object, fieldId);
            }
            return onChangeSubtitleField((ObservableField) object, fieldId);
        }
        return onChangeIconField((ObservableField) object, fieldId);
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean setVariable(int variableId, Object variable) {
        // Variable id 2 is the model and id 1 the listener; any other id is refused with false.
        if (2 == variableId) {
            setSpeedModel((PresetItem) variable);
            return true;
        } else if (1 != variableId) {
            return false;
        } else {
            setListener((ItemClickListener) variable);
            return true;
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            // Replaces any pending bits. Bit 256 is in every view mask, and it also reattaches the
            // click handlers.
            this.pendingFlags = 256L;
        }
        requestRebind();
    }

    public void setListener(ItemClickListener speedListener) {
        this.speedListener = speedListener;
        synchronized (this) {
            // Bit 128 is in no view mask, so no view changes; the new listener takes effect
            // because the click handlers read this field on every click.
            this.pendingFlags |= 128;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    public void setSpeedModel(PresetItem speedModel) {
        this.speedModel = speedModel;
        synchronized (this) {
            // Bit 64 makes the next pass re-read and re-register all six fields from the new
            // model.
            this.pendingFlags |= 64;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override // callback.LongClickCallback.Listener
    public final boolean onLongClick(int sourceId, View callbackArg_0) {
        // Reads both fields at press time. With no listener, the long press returns false; the
        // model is passed on even when it is null.
        PresetItem speedModel = this.speedModel;
        ItemClickListener speedListener = this.speedListener;
        if (speedListener != null) {
            return speedListener.onItemLongClick(callbackArg_0, speedModel);
        }
        return false;
    }

    @Override // callback.ActionClickCallback.Listener
    public final void onActionClick(int sourceId, View callbackArg_0) {
        // Source 1 is the row and 3 the icon button. Source 2 belongs to the long-click handler,
        // so it and any other id do nothing here.
        switch (sourceId) {
            case 1:
                PresetItem speedModel2 = this.speedModel;
                ItemClickListener speedListener3 = this.speedListener;
                if (speedListener3 != null) {
                    speedListener3.onItemClick(callbackArg_0, speedModel2);
                    return;
                }
                return;
            case 2:
            default:
                return;
            case 3:
                PresetItem speedModel3 = this.speedModel;
                ItemClickListener speedListener4 = this.speedListener;
                if (speedListener4 != null) {
                    speedListener4.onSecondaryClick(callbackArg_0, speedModel3);
                    return;
                }
                return;
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    protected void executeBindings() {
        long dirtyFlags;
        ObservableField<String> observableField;
        ObservableField<Boolean> observableField2;
        ObservableField<ColorDrawable> observableField3;
        ObservableField<String> observableField4;
        ObservableField<Float> observableField5;
        ObservableField<String> observableField6;
        synchronized (this) {
            // Takes and clears the bits in one locked step, so a change during the pass schedules
            // another pass instead of being lost.
            dirtyFlags = this.pendingFlags;
            this.pendingFlags = 0L;
        }
        int iconButtonVisibility = 0;
        String itemValue = null;
        float rowZ = 0.0f;
        ColorDrawable rowBackground = null;
        String valueTextViewText = null;
        String titleTextView = null;
        PresetItem slideItem = this.speedModel;
        // 383 is 256 + 127: every bit except 128, so a listener-only change skips all field reads.
        if ((383 & dirtyFlags) != 0) {
            // Each field is read when its own bit, 64 (new model) or 256 (full rebind) is set. 321
            // is 256 + 64 + 1, and the next masks use 2, 4, 8, 16 and 32 in place of 1.
            if ((321 & dirtyFlags) != 0) {
                if (slideItem != null) {
                    observableField6 = slideItem.details;
                } else {
                    observableField6 = null;
                }
                // Moves slot 0's listener to the current field, or removes it when there is no
                // model.
                updateRegistration(0, observableField6);
                if (observableField6 != null) {
                    itemValue = observableField6.get();
                }
            }
            if ((322 & dirtyFlags) != 0) {
                if (slideItem != null) {
                    observableField2 = (ObservableField<Boolean>) slideItem.selection;
                } else {
                    observableField2 = null;
                }
                updateRegistration(1, observableField2);
                // A null field or value unboxes to false, so a row without a selection state hides
                // the icon.
                boolean selectedItem = ViewDataBinding.safeUnbox(observableField2 != null ? observableField2.get() : null);
                if ((dirtyFlags & 322) != 0) {
                    if (selectedItem) {
                        dirtyFlags |= 1024;
                    } else {
                        dirtyFlags |= 512;
                    }
                }
                // 0 is View.VISIBLE and 8 is View.GONE: a selected row shows the icon and any
                // other row hides it.
                if (selectedItem) {
                    iconButtonVisibility = 0;
                } else {
                    iconButtonVisibility = 8;
                }
            }
            if ((dirtyFlags & 324) != 0) {
                if (slideItem != null) {
                    observableField3 = slideItem.backgroundColor;
                } else {
                    observableField3 = null;
                }
                updateRegistration(2, observableField3);
                if (observableField3 != null) {
                    rowBackground = observableField3.get();
                }
            }
            if ((dirtyFlags & 328) != 0) {
                if (slideItem != null) {
                    observableField4 = slideItem.name;
                } else {
                    observableField4 = null;
                }
                updateRegistration(3, observableField4);
                if (observableField4 != null) {
                    titleTextView = observableField4.get();
                }
            }
            if ((dirtyFlags & 336) != 0) {
                if (slideItem != null) {
                    observableField5 = slideItem.paddingValue;
                } else {
                    observableField5 = null;
                }
                updateRegistration(4, observableField5);
                // A null field or value unboxes to 0f, which gives the row zero elevation.
                rowZ = ViewDataBinding.safeUnbox(observableField5 != null ? observableField5.get() : null);
            }
            if ((dirtyFlags & 352) != 0) {
                if (slideItem != null) {
                    observableField = slideItem.offsetText;
                } else {
                    observableField = null;
                }
                updateRegistration(5, observableField);
                if (observableField != null) {
                    valueTextViewText = observableField.get();
                }
            }
        }
        // Applies the same visibility to the icon's parent as well; the cast requires that parent
        // to be a View.
        if ((dirtyFlags & 322) != 0) {
            this.iconButton.setVisibility(iconButtonVisibility);
            ((View) this.iconButton.getParent()).setVisibility(iconButtonVisibility); // with its word
        }
        // Click handlers are attached only on the first pass and after invalidateAll, never on
        // ordinary field changes.
        if ((dirtyFlags & 256) != 0) {
            this.iconButton.setOnClickListener(this.clickListener);
            this.container.setOnClickListener(this.rowClickListener);
            this.container.setOnLongClickListener(this.longClickListener);
        }
        if ((dirtyFlags & 321) != 0) {
            TextBindingAdapter.setText(this.titleView, itemValue);
        }
        if ((dirtyFlags & 324) != 0) {
            BackgroundBindingAdapter.setBackground(this.container, rowBackground);
        }
        // setElevation exists only from API 21, so older platforms skip the elevation.
        if ((dirtyFlags & 336) != 0 && getBuildSdkInt() >= 21) {
            this.container.setElevation(rowZ);
        }
        if ((dirtyFlags & 328) != 0) {
            TextBindingAdapter.setText(this.subtitleView, titleTextView);
        }
        // Example: when offsetText changes, dirtyFlags is 32. Both 383 & 32 and 352 & 32 are
        // non-zero and every other mask gives 0, so only valueView is rewritten.
        if ((dirtyFlags & 352) != 0) {
            TextBindingAdapter.setText(this.valueView, valueTextViewText);
        }
    }
}
