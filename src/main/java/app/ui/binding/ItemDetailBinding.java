/*
 * Binds one song row: it holds a SongItemModel, an event listener and a RecyclerView view holder,
 * and pushes the item's observable fields into the row's icons, texts, background, elevation and
 * visibilities. Setters and observable changes only set bits in mDirtyFlags and request a rebind.
 * executeBindings later takes and clears those bits, refreshes only the views whose bits are set,
 * and re-registers each observable it reads. Clicks, long clicks and handle touches come back
 * through the callback objects made in the constructor, which carry source ids 1 to 4 and forward
 * to the current listener.
 */
package app.ui.binding;

import adapters.BackgroundBindingAdapter;
import adapters.TextBindingAdapter;
import callback.ActionClickCallback;
import callback.HandleCallback;
import callback.LongClickCallback;
import app.library.list.SongItemModel;
import app.effects.params.MediaItem;
import app.resources.TouchHelper;

import android.graphics.drawable.ColorDrawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableDouble;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.gartetec.speedadjuster.R;

public class ItemDetailBinding extends ItemBaseBinding implements ActionClickCallback.Listener, HandleCallback.Listener, LongClickCallback.Listener  {

    private static final SparseIntArray sViewsWithIds = null;
    // views
    private final RelativeLayout rowLayout;
    private final FrameLayout container;
    // listeners
    private final View.OnLongClickListener rowLongClickListener;
    private final View.OnClickListener rowClickListener;
    private final TouchHelper.OnTouchCallback iconTouchCallback;
    private final View.OnClickListener iconClickListener;
    // values
    private long mDirtyFlags = -1L;

    public ItemDetailBinding(DataBindingComponent bindingComponent, View root) {
        // mapBindings gathers the layout's views into an 8-entry array, and the private
        // constructor casts its entries by index.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
    }

    private ItemDetailBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 11 is the number of observable slots (0 to 10) used by onFieldChange and
        // updateRegistration. Index map: 3 left icon, 7 title, 2 right icon (the handle), 4 extra
        // icon, 6 value text, 5 detail text; indexes 0 and 1 are taken below.
        super(bindingComponent, root, 11
                , (ImageView) bindings[3]
                , (TextView) bindings[7]
                , (ImageView) bindings[2]
                , (ImageView) bindings[4]
                , (TextView) bindings[6]
                , (TextView) bindings[5]);
        this.iconLeft.setTag(null);
        this.titleText.setTag(null);
        this.iconRight.setTag(null);
        this.iconExtra.setTag(null);

        this.container = (FrameLayout) bindings[0];
        this.container.setTag(null);

        this.rowLayout = (RelativeLayout) bindings[1];
        this.rowLayout.setTag(null);

        this.valueText.setTag(null);
        this.detailText.setTag(null);
        // Links the root view to this binding so the binding can be found again from that view.
        setRootTag(root);

        // listeners
        this.rowLongClickListener = new LongClickCallback(this, 2);
        this.rowClickListener = new ActionClickCallback(this, 1);
        this.iconClickListener = new ActionClickCallback(this, 4);
        this.iconTouchCallback = new HandleCallback(this, 3);
        // Sets the 0x4000 bit so the first executeBindings fills every view and registers every
        // observable.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces the bits rather than OR-ing: 0x4000 is part of every section mask in
            // executeBindings, so other bits would add nothing.
            mDirtyFlags = 0x4000L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Ids 2, 1 and 3 select the item, listener and view holder; any other id is left unset and
        // returns false.
        if (2 == variableId) {
            setItem((SongItemModel) variable);
        }
        else if (1 == variableId) {
            setListener((SongItemModel.ItemEventListener) variable);
        }
        else if (3 == variableId) {
            setViewHolder((RecyclerView.ViewHolder) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    // on change
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot numbers match the first argument given to updateRegistration in executeBindings: 0
        // background, 1 padding (elevation), 2 tempo, 3 artwork, 4 artist, 5 modified, 6 active, 7
        // pitch, 8 selectionSeen, 9 emptyState, 10 title.
        switch (localFieldId) {
            case 0:
                return onChangeBackground((ObservableField) object, fieldId);
            case 1:
                return onChangeElevation((ObservableField) object, fieldId);
            case 2:
                return onChangeRatio((ObservableDouble) object, fieldId);
            case 3:
                return onChangeIcon((ObservableField) object, fieldId);
            case 4:
                return onChangeLabel((ObservableField) object, fieldId);
            case 5:
                return onChangeSubtitleVisibility((ObservableField) object, fieldId);
            case 6:
                return onChangeArrowVisibility((ObservableField) object, fieldId);
            case 7:
                return onChangeCount((ObservableInt) object, fieldId);
            case 8:
                return onChangeHandleVisible((ObservableField) object, fieldId);
            case 9:
                return onChangeHandleEnabled((ObservableField) object, fieldId);
            case 10:
                return onChangeTitle((ObservableField) object, fieldId);
        }
        return false;
    }

    /**
     * Each onChange method marks its slot's bit only for field id 0, meaning the whole observable
     * changed; other field ids return false and trigger nothing. The bit is set under the lock
     * because executeBindings reads and clears mDirtyFlags under the same lock.
     */
    private boolean onChangeTitle(ObservableField item, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBackground(ObservableField item, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeElevation(ObservableField item, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeIcon(ObservableField item, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLabel(ObservableField item, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSubtitleVisibility(ObservableField item, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeArrowVisibility(ObservableField item, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * Ratio and count share the 0x4884 section, so a change to either tempo or pitch rebuilds the
     * whole value text.
     */
    private boolean onChangeRatio(ObservableDouble item, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeCount(ObservableInt item, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    /**
     * The handle section (0x4b00) also includes the enabled bit 0x200, because the right icon's
     * visibility depends on both flags.
     */
    private boolean onChangeHandleVisible(ObservableField item, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeHandleEnabled(ObservableField item, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }

    // callback from the handle icon
    @Override
    public final void onClick(int sourceId, View source) {
        // Nothing happens until a listener is set; the source id and view are not used here.
        SongItemModel.ItemEventListener listener = this.mListener;
        if (listener != null) {
            // Hand the view holder to the listener
            listener.onRecycled(this.mViewHolder);
        }
    }

    // callbacks from the row (1) and the extra icon (4)
    @Override
    public final void onActionClick(int sourceId, View source) {
        // Id 4 is the extra icon and goes to onOptionsClick; id 1 is the row and goes to onClick;
        // any other id is ignored. Both pass the item that is current at click time, not at bind
        // time.
        switch (sourceId) {
            case 4: {
                SongItemModel.ItemEventListener listener = this.mListener;
                if (listener != null) {
                    listener.onOptionsClick(source, this.mItem);
                }
                return;
            }
            case 1: {
                SongItemModel.ItemEventListener listener = this.mListener;
                if (listener != null) {
                    listener.onClick(source, this.mItem);
                }
            }
        }
    }

    // listener callbacks for long click
    @Override
    public final boolean onLongClick(int sourceId, View source) {
        // Returns the listener's answer, so the listener decides whether the long click is
        // consumed; with no listener it returns false and the event is not consumed.
        SongItemModel.ItemEventListener listener = this.mListener;
        if (listener != null) {
            return listener.onLongClick(source, this.mItem);
        }
        return false;
    }

    /**
     * The 0x1000 bit lies outside the 0x4fff mask, so a new listener refreshes no view; the
     * callbacks read mListener when they fire.
     */
    public void setListener(SongItemModel.ItemEventListener Listener) {
        this.mListener = Listener;
        synchronized (this) {
            mDirtyFlags |= 0x1000L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    /**
     * Like the listener, the view holder bit triggers no view work; onClick reads mViewHolder at
     * touch time.
     */
    public void setViewHolder(RecyclerView.ViewHolder viewHolder) {
        this.mViewHolder = viewHolder;
        synchronized (this) {
            mDirtyFlags |= 0x2000L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    /**
     * The item bit 0x800 is in every section mask, so a new item re-reads all eleven observables
     * and moves each registration to the new item's fields. A null item drops every registration,
     * and the views fall back to null texts, zero percents and false flags.
     */
    public void setItem(SongItemModel Item) {
        this.mItem = Item;
        synchronized (this) {
            mDirtyFlags |= 0x800L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    // bindings
    @Override
    protected void executeBindings()
    {
    // Reset flags
        long dirtyFlags = 0;
        // Takes and clears the pending bits in one locked step, so changes that arrive during the
        // pass set fresh bits for a later rebind.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

    // Predeclare
        SongItemModel item = this.mItem;
        float elevation = 0.0F;
        ColorDrawable background;
        String ratioText;
        MediaItem icon;
        int arrowVisibility;
        Boolean handleEnabledValue;
        String title;
        String label;
        ObservableField handleEnabledField;
        boolean handleVisible;
        int subtitleVisibility;
        boolean handleEnabled;

    // Get flags
        if ((dirtyFlags & 0x4fffL) != 0) {
            // Every section mask is its own slot bit plus 0x800 (new item) and 0x4000 (invalidate
            // all).
            if ((dirtyFlags & 0x4801L) != 0) {
                // Row background
                ObservableField backgroundField = (item != null) ? item.background : null;
                // Points slot 0's change listener at this observable; passing null drops it, so a
                // null item stops change notices for that slot.
                updateRegistration(0, backgroundField);
                background = (backgroundField != null) ? (ColorDrawable) backgroundField.get() : null;
            } else {
                background = null;
            }
            if ((dirtyFlags & 0x4802L) != 0) {
                // Row elevation
                ObservableField elevationField = (item != null) ? item.padding : null;
                updateRegistration(1, elevationField);
                // safeUnbox turns a null Float into 0, so a missing value gives zero elevation.
                elevation = ViewDataBinding.safeUnbox(elevationField != null ? (Float) elevationField.get() : null);
            }
            if ((dirtyFlags & 0x4884L) != 0) {
                ObservableDouble ratioField;
                ObservableInt countField;
                if (item != null) {
                    ratioField = item.tempo;
                    countField = item.pitch;
                } else {
                    countField = null;
                    ratioField = null;
                }
                updateRegistration(2, ratioField);
                updateRegistration(7, countField);
                // With no item, both values read as zero. Example: tempo 1.25 and pitch 150 give
                // 125.0 and 1.5 as the two arguments of the format string.
                double ratio = (ratioField != null) ? ratioField.get() : 0.0;
                int count = (countField != null) ? countField.get() : 0;
                // Calculate ratios
                double ratioPercent = ratio * 100.0;
                float countPercent = count / 100.0F;
                // Describe ratios
                ratioText = valueText.getResources().getString(R.string.tempo_pitch_percent, ratioPercent, countPercent);
            } else {
                ratioText = null;
            }
            if ((dirtyFlags & 0x4808L) != 0) {
                ObservableField iconField = (item != null) ? item.artwork : null;
                updateRegistration(3, iconField);
                icon = (iconField != null) ? (MediaItem) iconField.get() : null;
            } else {
                icon = null;
            }
            if ((dirtyFlags & 0x4810L) != 0) {
                ObservableField labelField = (item != null) ? item.artist : null;
                updateRegistration(4, labelField);
                label = (labelField != null) ? (String) labelField.get() : null;
            } else {
                label = null;
            }
            if ((dirtyFlags & 0x4820L) != 0) {
                ObservableField subtitleField = (item != null) ? item.modified : null;
                updateRegistration(5, subtitleField);
                boolean subtitleVisible = ViewDataBinding.safeUnbox(subtitleField != null ? (Boolean) subtitleField.get() : null);
                if ((dirtyFlags & 0x4820L) != 0) {
                    if (subtitleVisible) {
                        dirtyFlags |= 0x10000L;
                    } else {
                        dirtyFlags |= 0x8000L;
                    }
                }
                // The modified flag shows or removes the value text; a null flag counts as false
                // and gives GONE.
                subtitleVisibility = subtitleVisible ? View.VISIBLE : View.GONE;
            } else {
                // 0 is only a placeholder; the value is applied only when 0x4820 is set.
                subtitleVisibility = 0;
            }
            if ((dirtyFlags & 0x4840L) != 0) {
                ObservableField arrowField = (item != null) ? item.active : null;
                updateRegistration(6, arrowField);
                boolean arrowVisible = ViewDataBinding.safeUnbox(arrowField != null ? (Boolean) arrowField.get() : null);
                if ((dirtyFlags & 0x4840L) != 0) {
                    if (arrowVisible) {
                        dirtyFlags |= 0x400000L;
                    } else {
                        dirtyFlags |= 0x200000L;
                    }
                }
                // The active flag shows or removes the extra icon together with its parent; a null
                // flag gives GONE.
                arrowVisibility = arrowVisible ? View.VISIBLE : View.GONE;
            } else {
                arrowVisibility = 0;
            }
            // Runs when selectionSeen, emptyState, the item or everything changed. A visible
            // handle sets local bit 0x100000, which the enabled step and the handle visibility
            // step below depend on.
            if ((dirtyFlags & 0x4b00L) != 0) {
                ObservableField handleVisibleField = (item != null) ? item.selectionSeen : null;
                updateRegistration(8, handleVisibleField);
                handleVisible = ViewDataBinding.safeUnbox(handleVisibleField != null ? (Boolean) handleVisibleField.get() : null);
                if ((dirtyFlags & 0x4b00L) != 0) {
                    if (handleVisible) {
                        dirtyFlags |= 0x100000L;
                    } else {
                        dirtyFlags |= 0x80000L;
                    }
                }
            } else {
                handleVisible = false;
            }
            if ((dirtyFlags & 0x4a00L) != 0) {
                handleEnabledField = (item != null) ? item.emptyState : null;
                updateRegistration(9, handleEnabledField);
                handleEnabledValue = (handleEnabledField != null) ? (Boolean) handleEnabledField.get() : null;
                handleEnabled = ViewDataBinding.safeUnbox(handleEnabledValue);
                // 0x100000 was set just above only for a visible handle, and 0x4b00 contains
                // 0x4a00, so the visible flag is always fresh here.
                if ((dirtyFlags & 0x100000L) != 0) {
                    if (handleEnabled) {
                        dirtyFlags |= 0x40000L;
                    } else {
                        dirtyFlags |= 0x20000L;
                    }
                }
            } else {
                handleEnabledField = null;
                handleEnabledValue = null;
                handleEnabled = false;
            }
            if ((dirtyFlags & 0x4c00L) != 0) {
                ObservableField titleField = (item != null) ? item.title : null;
                updateRegistration(10, titleField);
                title = (titleField != null) ? (String) titleField.get() : null;
            } else {
                title = null;
            }
        } else {
            arrowVisibility = 0;
            title = null;
            background = null;
            ratioText = null;
            icon = null;
            handleEnabledField = null;
            label = null;
            subtitleVisibility = 0;
            handleVisible = false;
            handleEnabledValue = null;
            elevation = 0.0F;
            handleEnabled = false;
        }

    // A visible handle shows as invisible while disabled
        int handleVisibility;
        // Runs only when the handle is visible. If only selectionSeen changed, the emptyState
        // section above was skipped and handleEnabledField is null, so the field is fetched from
        // the item again before it is read.
        if ((dirtyFlags & 0x100000L) != 0) {
            if (item != null) {
                handleEnabledField = item.emptyState;
            }
            updateRegistration(9, handleEnabledField);
            // When the field is still null, the value read earlier is used; if that is also null,
            // the result is false.
            handleEnabled = ViewDataBinding.safeUnbox(handleEnabledField != null ? (Boolean) handleEnabledField.get() : handleEnabledValue);
            if ((dirtyFlags & 0x100000L) != 0) {
                if (handleEnabled) {
                    dirtyFlags |= 0x40000L;
                } else {
                    dirtyFlags |= 0x20000L;
                }
            }
            // Example: a visible but disabled handle gives INVISIBLE, which keeps its space in the
            // row; a visible and enabled handle gives VISIBLE.
            handleVisibility = handleEnabled ? View.VISIBLE : View.INVISIBLE;
        } else {
            handleVisibility = 0;
        }
        long handleFlags = dirtyFlags & 0x4b00L;
        // A handle that should not show is GONE whatever its enabled state. The 0 is a placeholder
        // used only when handleFlags is zero, and in that case it is not applied.
        int iconRightVisibility = (handleFlags != 0) ? (handleVisible ? handleVisibility : View.GONE) : 0;

    // Set elements
        if ((dirtyFlags & 0x4808L) != 0) {
            TouchHelper.loadImage(this.iconLeft, icon);
        }
        if ((dirtyFlags & 0x4c00L) != 0) {
            TextBindingAdapter.setText(this.titleText, title);
        }
        if (handleFlags != 0) {
            this.iconRight.setVisibility(iconRightVisibility);
        }
        if ((dirtyFlags & 0x4a00L) != 0) {
            this.iconRight.setEnabled(handleEnabled);
        }
        // Listeners are attached only on a full invalidate, which the constructor triggers once;
        // later item changes leave them in place.
        if ((dirtyFlags & 0x4000L) != 0) {
            TouchHelper.setOnTouchCallback(this.iconRight, iconTouchCallback);
            this.iconExtra.setOnClickListener(iconClickListener);
            this.rowLayout.setOnClickListener(rowClickListener);
            this.rowLayout.setOnLongClickListener(rowLongClickListener);
        }
        if ((dirtyFlags & 0x4840L) != 0) {
            this.iconExtra.setVisibility(arrowVisibility);
            ((View) this.iconExtra.getParent()).setVisibility(arrowVisibility); // with its word
        }
        if ((dirtyFlags & 0x4801L) != 0) {
            BackgroundBindingAdapter.setBackground(this.rowLayout, background);
        }
        // setElevation exists only from API 21, so older devices skip this step.
        if ((dirtyFlags & 0x4802L) != 0 && ViewDataBinding.getBuildSdkInt() >= 21) {
            this.rowLayout.setElevation(elevation);
        }
        // The ratio text and the value text's visibility are separate sections, so a tempo change
        // leaves visibility alone and a modified change leaves the text alone.
        if ((dirtyFlags & 0x4884L) != 0) {
            TextBindingAdapter.setText(this.valueText, ratioText);
        }
        if ((dirtyFlags & 0x4820L) != 0) {
            this.valueText.setVisibility(subtitleVisibility);
        }
        if ((dirtyFlags & 0x4810L) != 0) {
            TextBindingAdapter.setText(this.detailText, label);
        }
    }
}
