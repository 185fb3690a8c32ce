/*
 * Keeps the edit form views in step with five ObservableField<String> values of a
 * SaveSettingsViewModel, and writes edits of the name input back into its summary field. A field
 * change reaches onFieldChange, which sets a dirty bit in pendingFlags and returns true.
 * requestRebind later runs executeBindings, which takes and clears the bits, re-reads only the
 * affected fields and pushes them into their views. Every read and write of pendingFlags happens
 * inside synchronized(this), so change handlers and the bind pass never interleave their updates.
 * The constructor must collect the views before invalidateAll schedules the first full pass.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableField;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.gartetec.speedadjuster.R;
import com.gartetec.speedadjuster.save.SaveSettingsViewModel;

import adapters.TextBindingAdapter;

/**
 * Dirty bits: 1 pitchText, 2 summary, 4 title, 8 artist, 16 tempoText, 32 viewModel, 64 full
 * rebind. The local field ids (0 to 5) register those same sources in the order pitchText,
 * summary, title, artist, tempoText, viewModel.
 */
public class EditFormBindingImpl extends EditFormBinding {
    /**
     * Root view from slot 0 of the bindings array; here it is used only to clear its tag.
     */
    private final CoordinatorLayout coordinator;
    /**
     * Two-way link from nameInput to the model's summary; it is attached to the input only on a
     * full rebind (bit 64).
     */
    private InverseBindingListener nameWatcher;
    /**
     * Dirty bits waiting for the next executeBindings; 0 means the views already match the model.
     */
    private long pendingFlags;
    // View ids mapped to their slot in the bindings array
    private static final SparseIntArray sparseIds = new SparseIntArray();
    static {
        // Slots 6 to 8 are located by view id, while mapBindings finds slots 0 to 5 through the
        // layout's binding tags.
        sparseIds.put(R.id.toolbar, 6);
        sparseIds.put(R.id.list, 7);
        sparseIds.put(R.id.save_button, 8);
    }

    public EditFormBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Collects the layout's 9 views into an array, in the slot order the private constructor
        // expects.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, null, sparseIds));
    }

    private EditFormBindingImpl(DataBindingComponent component, View root, Object[] bindings) {
        // Slot mapping: 0 root, 1 nameInput, 2 footerView, 3 emptyView, 4 titleView, 5
        // subtitleView, 6 toolbar, 7 recyclerView, 8 saveButton. The local field count of 6
        // matches the six registration slots used below.
        super(component, root, 6, (TextView) bindings[3], (RecyclerView) bindings[7], (TextView) bindings[4], (FloatingActionButton) bindings[8], (TextInputEditText) bindings[1], (TextView) bindings[5], (TextView) bindings[2], (MaterialToolbar) bindings[6]);
        // Writes the edited name back into the view model
        this.nameWatcher = new InverseBindingListener() {
            @Override // androidx.databinding.InverseBindingListener
            public void onChange() {
                ObservableField<String> observableField;
                // Reads the input's current text through the adapter; this runs on each edit once
                // setTextWatcher has attached the listener.
                String localizeToFile = TextBindingAdapter.getTextString(EditFormBindingImpl.this.nameInput);
                SaveSettingsViewModel saveSettingsViewModel = EditFormBindingImpl.this.viewModel;
                // An edit made before a view model is set, or while its summary is null, is
                // dropped rather than stored.
                if (saveSettingsViewModel != null && (observableField = saveSettingsViewModel.summary) != null) {
                    // Setting summary notifies local field 1, which marks bit 2, so the next pass
                    // writes the value back into nameInput.
                    observableField.set(localizeToFile);
                }
            }
        };
        // Every bit is set until invalidateAll narrows the flags to the full-rebind bit 64 just
        // below.
        this.pendingFlags = -1L;
        // Clears the tags of the tag-mapped views once they have been collected; toolbar,
        // recyclerView and saveButton were found by id and keep their tags.
        this.emptyView.setTag(null);
        this.coordinator = (CoordinatorLayout) bindings[0];
        this.coordinator.setTag(null);
        this.titleView.setTag(null);
        this.nameInput.setTag(null);
        this.subtitleView.setTag(null);
        this.footerView.setTag(null);
        // Stores this binding on the root view so it can later be looked up from that view.
        setRootTag(root);
        // Schedules the first pass with bit 64, which fills every view and attaches nameWatcher.
        invalidateAll();
    }

    /**
     * Handles notifications from the view model object itself (local field 5). Only field id 0,
     * the all-properties id, marks bit 32, which makes the next pass re-read all five fields; any
     * other id returns false and schedules nothing.
     */
    private boolean onChangeViewModel(SaveSettingsViewModel saveSettingsViewModel, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.pendingFlags |= 32;
        }
        return true;
    }

    /**
     * Handler for local field 2 (title). Like every handler here, it accepts only field id 0, the
     * id ObservableField.set sends.
     */
    private boolean onChangeTitleField(ObservableField<String> observableField, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            // Local field 2 (title) sets dirty bit 4. The bit numbers do not follow the local ids,
            // so both tables must change together.
            this.pendingFlags |= 4;
        }
        return true;
    }

    /**
     * Handler for local field 3 (artist); its bit 8 leads the next pass to refresh emptyView.
     */
    private boolean onChangeSubtitleField(ObservableField<String> observableField, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            // Local field 3 (artist) sets dirty bit 8.
            this.pendingFlags |= 8;
        }
        return true;
    }

    /**
     * Handler for local field 1 (summary); its bit 2 refreshes nameInput, including after
     * nameWatcher has written an edit back.
     */
    private boolean onChangeNameField(ObservableField<String> observableField, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.pendingFlags |= 2;
        }
        return true;
    }

    /**
     * Handler for local field 0 (pitchText); its bit 1 refreshes subtitleView.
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
     * Handler for local field 4 (tempoText); its bit 16 refreshes titleView.
     */
    private boolean onChangeFooterField(ObservableField<String> observableField, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            // Local field 4 (tempoText) sets dirty bit 16.
            this.pendingFlags |= 16;
        }
        return true;
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Returns true while any bit, including the full-rebind bit, is still waiting to be
            // applied.
            if (this.pendingFlags == 0) {
                return false;
            }
            return true;
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Routes by registration slot. Slot 0 sets bit 1, slot 1 sets 2, slot 2 sets 4, slot 3
        // sets 8, slot 4 sets 16 and slot 5 sets 32; any unknown slot returns false.
        if (localFieldId != 0) {
            if (localFieldId != 1) {
                if (localFieldId != 2) {
                    if (localFieldId != 3) {
                        if (localFieldId != 4) {
                            if (localFieldId != 5) {
                                return false;
                            }
                            return onChangeViewModel((SaveSettingsViewModel) object, fieldId);
                        }
                        return onChangeFooterField((ObservableField) object, fieldId);
                    }
                    return onChangeSubtitleField((ObservableField) object, fieldId);
                }
                return onChangeTitleField((ObservableField) object, fieldId);
            }
            return onChangeNameField((ObservableField) object, fieldId);
        }
        return onChangeIconField((ObservableField) object, fieldId);
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean setVariable(int variableId, Object variable) {
        // Only variable id 4 is accepted, the same id setViewModel announces. Any other id returns
        // false, so the caller knows nothing was stored.
        if (4 != variableId) {
            return false;
        }
        setViewModel((SaveSettingsViewModel) variable);
        return true;
    }

    @Override // app.ui.binding.EditFormBinding
    public void setViewModel(SaveSettingsViewModel aViewModel) {
        // Moves the slot-5 listener from any previous view model to this one, or drops it when the
        // argument is null.
        updateRegistration(5, aViewModel);
        this.viewModel = aViewModel;
        synchronized (this) {
            // Bit 32 makes the next pass re-read and re-register all five fields from the new
            // model.
            this.pendingFlags |= 32;
        }
        // Tells observers of this binding that variable 4 changed, then schedules a pass.
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Replaces the pending bits rather than adding to them. Bit 64 is part of every mask
            // in executeBindings, so all views are refreshed and nameWatcher is reattached.
            this.pendingFlags = 64L;
        }
        requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    protected void executeBindings() {
        long dirtyFlags;
        ObservableField<String> observableField;
        ObservableField<String> observableField2;
        ObservableField<String> observableField3;
        ObservableField<String> observableField4;
        ObservableField<String> observableField5;
        synchronized (this) {
            // Takes and clears the bits in one locked step, so a change that arrives during this
            // pass sets fresh bits and gets a later pass instead of being lost.
            dirtyFlags = this.pendingFlags;
            this.pendingFlags = 0L;
        }
        String footerTextField = null;
        String subTitleTextField = null;
        String titleTextField = null;
        String nameTextField = null;
        String songTextField = null;
        SaveSettingsViewModel viewModel = this.viewModel;
        // 127 covers bits 0 to 6; when no bit is set, the pass touches nothing.
        if ((127 & dirtyFlags) != 0) {
            // Each field is read when its own bit, bit 32 (new model) or bit 64 (full rebind) is
            // set. 97 is 64 + 32 + 1 for pitchText, and the following masks swap in 2, 4, 8 and
            // 16.
            if ((97 & dirtyFlags) != 0) {
                if (viewModel != null) {
                    observableField = viewModel.pitchText;
                } else {
                    observableField = null;
                }
                // Re-points slot 0's listener at the current pitchText field, or removes it when
                // there is no model, so later set calls on that field reach onFieldChange.
                updateRegistration(0, observableField);
                if (observableField != null) {
                    // The value stays null when the model or the field is missing, and that null
                    // is what the adapter receives.
                    songTextField = observableField.get();
                }
            }
            if ((98 & dirtyFlags) != 0) {
                if (viewModel != null) {
                    observableField2 = viewModel.summary;
                } else {
                    observableField2 = null;
                }
                updateRegistration(1, observableField2);
                if (observableField2 != null) {
                    nameTextField = observableField2.get();
                }
            }
            if ((100 & dirtyFlags) != 0) {
                if (viewModel != null) {
                    observableField3 = viewModel.title;
                } else {
                    observableField3 = null;
                }
                updateRegistration(2, observableField3);
                if (observableField3 != null) {
                    titleTextField = observableField3.get();
                }
            }
            if ((104 & dirtyFlags) != 0) {
                if (viewModel != null) {
                    observableField4 = viewModel.artist;
                } else {
                    observableField4 = null;
                }
                updateRegistration(3, observableField4);
                if (observableField4 != null) {
                    subTitleTextField = observableField4.get();
                }
            }
            if ((dirtyFlags & 112) != 0) {
                if (viewModel != null) {
                    observableField5 = viewModel.tempoText;
                } else {
                    observableField5 = null;
                }
                updateRegistration(4, observableField5);
                if (observableField5 != null) {
                    footerTextField = observableField5.get();
                }
            }
        }
        // Example: after only artist changes, dirtyFlags is 8. Since 104 & 8 is non-zero,
        // emptyView is set, while every other mask gives 0 and leaves its view alone.
        if ((104 & dirtyFlags) != 0) {
            TextBindingAdapter.setText(this.emptyView, subTitleTextField);
        }
        if ((dirtyFlags & 112) != 0) {
            TextBindingAdapter.setText(this.titleView, footerTextField);
        }
        if ((98 & dirtyFlags) != 0) {
            TextBindingAdapter.setText(this.nameInput, nameTextField);
        }
        // The watcher is attached only on a full rebind. A new view model (bit 32) keeps the
        // watcher already installed, and it still targets that model because it reads
        // this.viewModel at each edit.
        if ((64 & dirtyFlags) != 0) {
            TextBindingAdapter.setTextWatcher(this.nameInput, null, null, null, this.nameWatcher);
        }
        if ((dirtyFlags & 97) != 0) {
            TextBindingAdapter.setText(this.subtitleView, songTextField);
        }
        // The title text goes to footerView, just as pitchText goes to subtitleView above.
        if ((dirtyFlags & 100) != 0) {
            TextBindingAdapter.setText(this.footerView, titleTextField);
        }
    }
}
