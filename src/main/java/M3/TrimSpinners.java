/*
 * Two spinners that choose the trim start and end indices, each with one extra entry meaning no
 * bound. On the start spinner that entry is position 0 and real indices are shifted up by one; on
 * the end spinner it is the last position. setListeners turns spinner positions into indices or
 * null, and setSelection does the inverse, moving a spinner only when its position differs. Both
 * adapters come from SpeedAdapters: the start spinner uses getAdapter and the end spinner
 * getDropDownAdapter.
 */
package M3;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import com.gartetec.speedadjuster.R;

public class TrimSpinners {
    private final Spinner startSpinner;
    private final Spinner endSpinner;
    private final SpeedAdapters adapters;

    public interface SelectionListener {
        void onSelected(Integer index);
    }

    public TrimSpinners(View controls, SpeedAdapters adapters) {
        this.adapters = adapters;
        this.startSpinner = controls.findViewById(R.id.start_spinner);
        this.startSpinner.setAdapter(adapters.getAdapter());
        this.endSpinner = controls.findViewById(R.id.end_spinner);
        this.endSpinner.setAdapter(adapters.getDropDownAdapter());
    }

    public void setListeners(SelectionListener startListener, SelectionListener endListener) {
        // A null listener removes the handler; otherwise position 0 reports null and position 3
        // reports index 2.
        startSpinner.setOnItemSelectedListener(startListener == null ? null : new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    startListener.onSelected(null);
                } else {
                    startListener.onSelected(position - 1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        endSpinner.setOnItemSelectedListener(endListener != null ? new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // With 5 entries, position 4 reports null and position 2 reports index 2
                // unchanged.
                if (position == parent.getAdapter().getCount() - 1) {
                    endListener.onSelected(null);
                } else {
                    endListener.onSelected(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        } : null);
    }

    public void setEnabled(boolean enabled) {
        this.startSpinner.setEnabled(enabled);
        this.endSpinner.setEnabled(enabled);
    }

    public void setSelection(Integer left, Integer right) {
        // A null right bound selects the last entry, mirroring the end listener's mapping.
        int selection = right != null ? right : adapters.getDropDownAdapter().getCount() - 1;
        // Moves the spinner only when its position differs, so an unchanged value makes no
        // setSelection call.
        if (endSpinner.getSelectedItemPosition() != selection) {
            endSpinner.setSelection(selection);
        }
        // The start index is shifted past the leading entry: left 2 becomes position 3, and null
        // becomes 0.
        selection = left != null ? left + 1 : 0;
        if (startSpinner.getSelectedItemPosition() != selection) {
            startSpinner.setSelection(selection);
        }
    }
}
