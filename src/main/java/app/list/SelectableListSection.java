package app.list;

import androidx.appcompat.app.c_2;
import androidx.lifecycle.p_2;

public class SelectableListSection extends SelectionSectionAdapter {
    public SelectableListSection(ItemAdapter adapter, final c_2 activity, p_2 lifecycleOwner,
                                 SelectionSectionAdapter.SelectionListener listener, final SelectionModeController.SelectionFilter filter) {
        // Both constructors pass the same fixed action bar and title ids; keep them in step.
        super(adapter, activity, lifecycleOwner, 2131231021, 2131951747, listener, filter);
    }

    public SelectableListSection(ItemAdapter adapter, final c_2 activity, p_2 lifecycleOwner,
                                 SelectionSectionAdapter.SelectionListener listener, final SelectionModeController.SelectionFilter filter, ViewDecorator decorator) {
        super(adapter, activity, lifecycleOwner, 2131231021, 2131951747, listener, filter, decorator);
    }
}
