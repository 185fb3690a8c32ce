/*
 * Selection-mode bar built on ToggleSource. enterSelection shows the select_all button, hides the
 * label, swaps the delete button to a confirm icon and activates. exitSelection restores the label
 * and icon, detaches the button's handler and deactivates. confirmSelection hands the current
 * selection to the listener before leaving the mode.
 */
package M3;

import common.ToggleSource;

import android.view.View;
import android.widget.ImageButton;
import com.gartetec.speedadjuster.R;

import java.util.List;

class SelectModeBar extends ToggleSource {

    private final View selectAllButton;
    private final View selectionLabel;
    private final ImageButton deleteButton;
    private final SelectModeListener listener;

    public SelectModeBar(SelectModeListener listener, View bar) {
        super(listener);
        this.listener = listener;
        selectAllButton = bar.findViewById(R.id.select_all);
        selectionLabel = bar.findViewById(R.id.selection_label);
        deleteButton = bar.findViewById(R.id.delete_button);
    }

    private void onConfirmClick(View v) {
        confirmSelection();
    }

    public void confirmSelection() {
        // The selection is read and delivered before exitSelection runs deactivate.
        listener.onConfirm(getSelected());
        exitSelection();
    }


    public void exitSelection() {
        selectAllButton.setVisibility(View.GONE);
        selectionLabel.setVisibility(View.VISIBLE);
        deleteButton.setImageDrawable(
                deleteButton.getResources().getDrawable(R.drawable.ic_select_delete));
        selectAllButton.setOnClickListener(null);
        deactivate();
    }

    /**
     * Always returns true; the result carries no failure case.
     */
    public boolean enterSelection() {
        selectAllButton.setVisibility(View.VISIBLE);
        // Clicking select_all confirms the current selection rather than selecting more items.
        selectAllButton.setOnClickListener(v -> onConfirmClick(v));
        selectionLabel.setVisibility(View.INVISIBLE);
        deleteButton.setImageDrawable(
                deleteButton.getResources().getDrawable(R.drawable.ic_select_confirm));
        activate();
        return true;
    }

    interface SelectModeListener extends ToggleSource.ToggleListener {
        void onConfirm(List selected);
    }
}
