package common;

import java.util.ArrayList;
import java.util.List;

/** A selection mode that can be switched on and off; the listener follows its state. */
public abstract class ToggleSource {
    public interface ToggleListener {
        void setChecked(boolean checked);
    }

    private final ToggleListener listener;
    private final List<Object> selected = new ArrayList<>();

    protected ToggleSource(ToggleListener listener) {
        this.listener = listener;
    }

    protected List<Object> getSelected() {
        return new ArrayList<>(selected);
    }

    protected void activate() {
        listener.setChecked(true);
    }

    /** Leaving the mode clears the selection. */
    protected void deactivate() {
        selected.clear();
        listener.setChecked(false);
    }
}
