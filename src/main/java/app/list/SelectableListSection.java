package app.list;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwner;

public class SelectableListSection extends SelectionSectionAdapter {
    public SelectableListSection(ItemAdapter adapter, final AppCompatActivity activity, LifecycleOwner lifecycleOwner,
                                 SelectionSectionAdapter.SelectionListener listener, final SelectionModeController.SelectionFilter filter) {
        // Both constructors pass the same fixed action bar and title ids; keep them in step.
        super(adapter, activity, lifecycleOwner, 2131231021, 2131951747, listener, filter);
    }

    public SelectableListSection(ItemAdapter adapter, final AppCompatActivity activity, LifecycleOwner lifecycleOwner,
                                 SelectionSectionAdapter.SelectionListener listener, final SelectionModeController.SelectionFilter filter, ViewDecorator decorator) {
        super(adapter, activity, lifecycleOwner, 2131231021, 2131951747, listener, filter, decorator);
    }
}
