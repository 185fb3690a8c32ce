/*
 * Row holder for a cut effect, with no reset action and a single label in place of seek bars.
 */
package com.gartetec.speedadjuster.effects;

import M3.SpeedAdapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartetec.speedadjuster.R;

public class CutViewHolder extends ControlPanel {
    public CutViewHolder(LayoutInflater inflater, ViewGroup parent, BaseEffectViewHolder.DragStartListener clickListener, SpeedAdapters eventHandler) {
        super(inflater.inflate(R.layout.cut_controls, parent, false), clickListener, eventHandler, null);
        TextView label = itemView.findViewById(R.id.label);
        // When the event handler's adapter holds exactly one item, the label text is replaced with
        // the cut message.
        if (eventHandler.getAdapter().getCount() == 1) {
            label.setText(R.string.cut_message);
        }
        addBinding(new SettingBinding() {
            @Override
            public void unbind() {

            }

            @Override
            public void bind(BaseEffect effect) {
                updateLabel((CutEffect) effect);
            }

            public void updateLabel(CutEffect t) {
                // The label shows only while the cut effect has no range; unbind has nothing to
                // release.
                label.setVisibility(t.hasRange() ? View.GONE : View.VISIBLE);
            }
        });
    }
}
