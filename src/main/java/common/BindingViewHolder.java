package common;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/** A row bound through its data-binding layout: variable 1 is the click listener, 2 the item. */
public class BindingViewHolder extends RecyclerView.ViewHolder {
    /**
     * These ids must match the data-binding ids of the layouts' listener and item variables.
     */
    private static final int VARIABLE_LISTENER = 1;
    private static final int VARIABLE_ITEM = 2;

    private final ViewDataBinding binding;

    public BindingViewHolder(ViewDataBinding binding, ItemClickListener listener) {
        super(binding.getRoot());
        this.binding = binding;
        // The listener is set once per holder; bind only swaps the item.
        binding.setVariable(VARIABLE_LISTENER, listener);
    }

    public void bind(Object item) {
        binding.setVariable(VARIABLE_ITEM, item);
        // Bindings run now rather than on the next frame, so a recycled row never shows its old
        // item.
        binding.executePendingBindings();
    }
}
