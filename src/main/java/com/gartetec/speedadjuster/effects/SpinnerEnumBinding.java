/*
 * Connects a Spinner to an enum-valued setting on a BaseEffect. The constructor fills the spinner
 * from a list of labels. bind selects the entry at the current enum's ordinal and, for an active
 * effect, forwards later selections to a callback as a position. unbind detaches that listener, so
 * a reused view stops writing to the old effect.
 */
package com.gartetec.speedadjuster.effects;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.List;

class SpinnerEnumBinding implements SettingBinding {

    private final Spinner spinner;
    private final EnumGetter enumSource;
    private final SelectionCallback selectionCallback;

    SpinnerEnumBinding(View parent, int spinnerId, EnumGetter enumSource,
            SelectionCallback selectionCallback, List<String> values) {

        this.enumSource = enumSource;
        this.selectionCallback = selectionCallback;

        // The spinner is looked up under the given parent view, so spinnerId must exist in that
        // layout.
        spinner = parent.findViewById(spinnerId);
        // Spinner positions are indexes into values; these must follow the enum's declaration
        // order, because bind selects by ordinal.
        spinner.setAdapter(new ArrayAdapter<>(parent.getContext(), android.R.layout
                .simple_dropdown_item_1line, values));
    }

    @Override
    public void unbind() {
        spinner.setOnItemSelectedListener(null);
    }

    @Override
    public void bind(BaseEffect effect) {
        // The getter must not return null, since ordinal() is called on its result. An enum's
        // third constant, for example, selects position 2.
        spinner.setSelection(enumSource.get(effect).ordinal());
        // Selection changes are only forwarded while the effect is active
        if (effect.isActive()) {
            spinner.setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view,
                                int position, long id) {
                            // Passes the raw position on; the callback maps it back to an enum
                            // constant or setting.
                            selectionCallback.select(effect, position);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {}
                    });
        }
    }

    interface EnumGetter {
        /**
         * Returns the effect's current enum value for this setting.
         */
        Enum get(BaseEffect effect);
    }

    interface SelectionCallback {
        void select(BaseEffect effect, int position);
    }
}
