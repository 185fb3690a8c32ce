/*
 * Selection section preset for deletion: it passes a delete drawable and a delete string resource
 * to the parent as the action-bar and title ids of its selection controller. Without a decorator,
 * the parent attaches click listeners to the row view itself.
 */
package app.list;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwner;
import com.gartetec.speedadjuster.R;

public class SelectableListSection extends SelectionSectionAdapter {
    public SelectableListSection(ItemAdapter adapter, final AppCompatActivity activity, LifecycleOwner lifecycleOwner,
                                 SelectionSectionAdapter.SelectionListener listener, final SelectionModeController.SelectionFilter filter) {
        super(adapter, activity, lifecycleOwner, R.drawable.ic_selection_delete, R.string.selection_delete, listener, filter);
    }

    public SelectableListSection(ItemAdapter adapter, final AppCompatActivity activity, LifecycleOwner lifecycleOwner,
                                 SelectionSectionAdapter.SelectionListener listener, final SelectionModeController.SelectionFilter filter, ViewDecorator decorator) {
        // The decorator picks which view inside each row gets the selection click and long-click
        // listeners.
        super(adapter, activity, lifecycleOwner, R.drawable.ic_selection_delete, R.string.selection_delete, listener, filter, decorator);
    }
}
