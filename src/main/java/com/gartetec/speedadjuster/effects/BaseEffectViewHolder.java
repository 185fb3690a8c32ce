/*
 * Base row holder for one effect in a draggable list. The constructor finds the row's views,
 * routes the drag handle's touches to a DragStartListener and installs an up/down arrow drawable.
 * Subclasses call bindEffect first and may then call bindEnableSwitch. In both methods, listeners
 * are detached before bound values are pushed into widgets and attached again afterwards, so these
 * programmatic updates run with no listener set.
 */
package com.gartetec.speedadjuster.effects;

import app.list.BaseViewHolder;

import app.effects.params.TimelineItem;
import app.effects.params.Timeline;

import M3.SpeedAdapters;
import M3.TrimSpinners;

import androidx.core.view.ViewCompat;

import util.ColorResolver;
import util.ViewUtils;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.gartetec.speedadjuster.R;
import com.gartetec.speedadjuster.widget.UpDownArrowDrawable;

abstract class BaseEffectViewHolder extends BaseViewHolder {

    private final UpDownArrowDrawable arrowDrawable;
    private final ImageView arrowView;
    private final View separator;
    private final TrimSpinners cardSection;
    private final ViewGroup contentLayout;
    private final SwitchCompat enableSwitch;
    private final View enableRow;

    BaseEffectViewHolder(View entry, DragStartListener clickListener, SpeedAdapters eventHandler) {
        super(entry);

        contentLayout = entry.findViewById(R.id.sliders_container);
        cardSection = new TrimSpinners(entry, eventHandler);
        enableSwitch = entry.findViewById(R.id.enable_switch);
        enableRow = entry.findViewById(R.id.show_advanced);
        // A touch listener is used rather than a click listener, so the drag can begin on
        // finger-down.
        entry.findViewById(R.id.drag_handle).setOnTouchListener((v, event) -> handleTouch(clickListener, v, event));

        arrowDrawable = new UpDownArrowDrawable(entry.getContext());
        arrowView = entry.findViewById(R.id.arrow);
        arrowView.setImageDrawable(arrowDrawable);
        arrowView.setVisibility(View.VISIBLE);
        separator = entry.findViewById(R.id.separator);
    }

    /**
     * ACTION_DOWN starts the drag and returns true, which consumes the gesture for the handle; any
     * other action returns false.
     */
    private boolean handleTouch(DragStartListener clickListener, View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            clickListener.onStartDrag(this);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The separator shows only for an enabled effect on a timeline with at least one segment; with
     * zero segments it is hidden whatever the flags say. The trim spinners receive the timeline
     * indexes of the selection's first and second items.
     */
    public void bindEffect(BaseEffect effect) {
        cardSection.setListeners(null, null);
        Timeline.Selection settings = effect.getSettings();
        TimelineItem start = settings.getFirst();
        TimelineItem end = settings.getSecond();
        Timeline owner = settings.getOwner();

        if (owner.getSegmentCount() == 0 || !effect.isEnabled()) {
            separator.setVisibility(View.GONE);
        } else {
            separator.setVisibility(View.VISIBLE);
        }

        // The active flag sets expansion and whether the trim spinners accept input; the enabled
        // flag below sets content visibility and the arrow direction.
        boolean active = effect.isActive();
        ViewUtils.setExpanded(contentLayout, active);
        cardSection.setEnabled(active);
        cardSection.setSelection(owner.indexOfSegment(start), owner.indexOfSegment(end));
        cardSection.setListeners(effect::setStart, effect::setEnd);

        // Both branches set background and elevation, so a recycled holder never keeps an earlier
        // row's highlight.
        if (itemView.isSelected()) {
            int color = ColorResolver.resolve(itemView.getContext(), R.attr.colorEffectsSelected);
            itemView.setBackgroundColor(color);
            ViewCompat.setElevation(itemView, itemView.getContext().getResources().getDimension(R.dimen.z_elevation));
        } else {
            ViewCompat.setElevation(itemView, 0.0F);
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        // A new lambda on each bind captures this effect, so a recycled row toggles only the
        // effect it now shows.
        arrowView.setOnClickListener(v -> effect.setEnabled(!effect.isEnabled()));

        if (effect.isEnabled()) {
            contentLayout.setVisibility(View.VISIBLE);
            arrowDrawable.animateDown();
        } else {
            contentLayout.setVisibility(View.GONE);
            arrowDrawable.animateUp();
        }
    }

    /**
     * With a null listener, the enable row's visibility is left as it was, and tapping the row
     * does nothing.
     */
    void bindEnableSwitch(View.OnClickListener clickListener, BaseEffect t) {
        if (clickListener != null) {
            enableRow.setVisibility(View.VISIBLE);
        }

        // setChecked fires OnCheckedChangeListener, so the old listener is removed first;
        // otherwise it would call setActive, possibly on a previously bound effect.
        enableSwitch.setOnCheckedChangeListener(null);
        enableSwitch.setChecked(t.isActive());
        enableSwitch.setEnabled(true);
        enableSwitch.setOnCheckedChangeListener((v, isChecked) -> t.setActive(isChecked));
        enableRow.setEnabled(true);
        enableRow.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        });
    }

    public interface DragStartListener {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }
}
