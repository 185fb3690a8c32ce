package common;

import java.util.ArrayList;
import java.util.List;

/**
 * A selection mode that can be switched on and off; the listener follows its state and selected
 * items that are ToggleListeners follow their own checked state.
 */
public abstract class ToggleSource {
    public interface ToggleListener {
        default void setChecked(boolean checked) {
        }

        default void onSelectionCleared() {
        }
    }

    private final ToggleListener listener;
    private final List<Object> selected = new ArrayList<>();
    private boolean active;

    protected ToggleSource(ToggleListener listener) {
        this.listener = listener;
    }

    protected List<Object> getSelected() {
        // A copy, so callers can iterate while the selection changes.
        return new ArrayList<>(selected);
    }

    public boolean isActive() {
        return active;
    }

    public void select(Object item) {
        // An item is selected at most once; select does not check whether the mode is active.
        if (!selected.contains(item)) {
            selected.add(item);
            check(item, true);
        }
    }

    /** Flips the item's selection while active; returns whether the mode is active. */
    public boolean toggle(Object item) {
        if (!active) {
            return false;
        }
        if (selected.remove(item)) {
            check(item, false);
        } else {
            select(item);
        }
        return true;
    }

    protected void activate() {
        active = true;
        listener.setChecked(true);
    }

    /** Leaving the mode clears the selection. */
    protected void deactivate() {
        // Items are unchecked before the list is cleared; the listener hears of the end only
        // afterwards.
        for (Object item : selected) {
            check(item, false);
        }
        selected.clear();
        active = false;
        listener.setChecked(false);
        // Comes after setChecked(false), with the selection already empty.
        listener.onSelectionCleared();
    }

    private static void check(Object item, boolean checked) {
        if (item instanceof ToggleListener) {
            ((ToggleListener) item).setChecked(checked);
        }
    }
}
