/*
 * Binds a status row to a Sourced item. executeBindings reads the item's label and its track's
 * pitch settings, writes tempo and pitch percents into pitchTempoText, and writes the label into
 * statusText, or those same percents when the label is null. setItem and invalidateAll only set
 * dirty bits and request a rebind. No observable slots exist, so the item's contents are read
 * again only on a rebind.
 */
package app.ui.binding;

import adapters.TextBindingAdapter;
import app.effects.params.PitchTempo;
import app.effects.params.Sourced;
import app.effects.params.Track3;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.gartetec.speedadjuster.R;

/** Status row: shows the item's label, or its pitch and tempo percents when it has none */
public class ItemStatusBinding extends InfoItemBinding {
	private static final SparseIntArray sIncludes = null;
	private final RelativeLayout rootLayout;
	/**
	 * 0x1 means a new item and 0x2 a full invalidate; 0x4 and 0x8 appear only in the local copy in
	 * executeBindings, marking the label as absent or present. The value starts at -1 until the
	 * constructor's invalidateAll.
	 */
	private long mDirtyFlags = -1;


/**
 *	Class constructor */
	public ItemStatusBinding (DataBindingComponent component, View view)
	{
		this(component, view, ViewDataBinding.mapBindings(component, view, 3, null, sIncludes));
	}

/**
 *	Interface callbacks */
	@Override
	public boolean hasPendingBindings()
	{
		synchronized (this) {
			return (mDirtyFlags != 0);
		}
	}

	@Override
	protected boolean onFieldChange (int localFieldId, Object observable, int fieldId)
	{
		// Always false: no local fields are registered, so no change notice can apply.
		return false;
	}

	@Override
	public boolean setVariable (int variableId, Object variable)
	{
	// Set item
		if (2 == variableId) {
			setItem((Sourced) variable);
			return true;
		}
		return false;
	}

/**
 *	Dynamic fields */
	@Override
	public void setItem (Sourced item)
	{
		this.item = item;
		synchronized (this) {
			mDirtyFlags |= 0x1;
		}
		notifyPropertyChanged(2);
		super.requestRebind();
	}

	@Override
	public void invalidateAll()
	{
		synchronized (this) {
			// Replaces the bits; 0x2 falls inside the 0x3 mask that gates all the work.
			mDirtyFlags = 0x2;
		}
		requestRebind();
	}

/**
 *	Methods invoked in case bound objects change */
	@Override
	protected void executeBindings()
	{
	// Reset flags
		long dirtyFlags = 0;
		synchronized (this) {
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}

	// Initialize
		boolean itemEnable0 = false;
		int itemPitchTempoGetPitch = 0;
		Track3 itemTrack = null;
		double tempoPercent = 0.0;
		String percentText = null;
		PitchTempo itemTrackPitchSettings = null;
		double itemPitchTempoGetTempo = 0.0;
		Sourced item = this.item;
		float pitchPercent = 0;
		String fallbackText = null;
		String label = null;
		String shownText = null;

	// Get flags
		if ((dirtyFlags & 0x3) != 0) {
			// Read object references
			if (item != null)
				itemTrack = item.getTrack();
			// Get attached text
			if (item != null)
				label = item.getLabel();
			// Read track params
			if (itemTrack != null)
				itemTrackPitchSettings = itemTrack.getPitchSettings();
			// A label takes the place of the percents
			if (label != null)
				itemEnable0 = true;
			if ((dirtyFlags & 0x3) != 0) {
				// The label choice is kept as bit 0x8 (label) or 0x4 (no label), so the fallback
				// step below runs only when it is needed.
				if (itemEnable0) dirtyFlags |= 0x8; else dirtyFlags |= 0x4;
			}
			if (itemTrackPitchSettings != null) {
				itemPitchTempoGetTempo = itemTrackPitchSettings.getTempo();
				itemPitchTempoGetPitch = itemTrackPitchSettings.getPitch();
			}
			// Calculate ratios
			tempoPercent = itemPitchTempoGetTempo * 100.0;
			// Example: tempo 0.9 and pitch -200 give 90.0 and -2.0; with no item, track or
			// settings, both stay 0.
			pitchPercent = (itemPitchTempoGetPitch) / 100f;
			// Describe ratios
			percentText = pitchTempoText.getResources().getString(R.string.tempo_pitch_percent, tempoPercent, pitchPercent);
		}

		if ((dirtyFlags & 0x4) != 0) {
			// Percents for the status line
			fallbackText = statusText.getResources().getString(R.string.tempo_pitch_percent, tempoPercent, pitchPercent);
		}
		if ((dirtyFlags & 0x3) != 0) {
			// An empty label still counts as present, because only null falls back to the
			// percents.
			shownText = itemEnable0 ? label : fallbackText;
		}

	// Set elements
		if ((dirtyFlags & 0x3) != 0) {
			TextBindingAdapter.setText(pitchTempoText, percentText);
			TextBindingAdapter.setText(statusText, shownText);
		}
	}


/**
 *	Class utilities
 */
// Lifecycle
	private ItemStatusBinding (DataBindingComponent component, View view, Object[] bindings)
	{
		// Zero observable slots; bindings index 1 is the pitch and tempo text, 2 the status text
		// and 0 the root layout.
		super(component, view, 0, (TextView) bindings[1], (TextView) bindings[2]);
		this.rootLayout = (RelativeLayout) bindings[0];
		this.rootLayout.setTag(null);
		this.pitchTempoText.setTag(null);
		this.statusText.setTag(null);
		setRootTag(view);
		// Sets the pending bits so the first executeBindings fills both texts.
		invalidateAll();
	}
}
