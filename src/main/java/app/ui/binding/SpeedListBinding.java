/*
 * Maps the views of a list screen layout into the fields of ToolbarListBinding and binds nothing
 * else. With no local fields or variables, a bind pass only clears the pending flag.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.gartetec.speedadjuster.R;
import com.gartetec.speedadjuster.widget.EmptyRecyclerView;

public class SpeedListBinding extends ToolbarListBinding {
    private final CoordinatorLayout coordinator;
    private long pendingFlags;
    // View ids mapped to their slot in the bindings array
    private static final SparseIntArray sparseIds = new SparseIntArray();
    static {
        // Slots 1 to 6 come from view ids; only slot 0, the root, is found by its binding tag.
        sparseIds.put(R.id.toolbar, 1);
        sparseIds.put(R.id.info_container, 2);
        sparseIds.put(R.id.track_title, 3);
        sparseIds.put(R.id.track_subtitle, 4);
        sparseIds.put(R.id.empty_view, 5);
        sparseIds.put(R.id.recycler_view, 6);
    }

    public SpeedListBinding(DataBindingComponent bindingComponent, View root) {
        // 7 slots: the root plus the six id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, sparseIds));
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.pendingFlags == 0) {
                return false;
            }
            return true;
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    protected boolean onFieldChange(int localFieldId, Object object, int field) {
        // No observables are ever registered (local field count 0), so there is no change to
        // handle.
        return false;
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 1 only marks that a pass is pending; executeBindings never inspects its value.
            this.pendingFlags = 1L;
        }
        requestRebind();
    }

    @Override // androidx.databinding.ViewDataBinding
    protected void executeBindings() {
        synchronized (this) {
            this.pendingFlags = 0L;
        }
    }

    private SpeedListBinding(DataBindingComponent component, View root, Object[] bindings) {
        // titleView receives slot 4 (track_subtitle) and subtitleView receives slot 3
        // (track_title); the other views follow their names.
        super(component, root, 0, (TextView) bindings[5], (EmptyRecyclerView) bindings[6], (LinearLayout) bindings[2], (MaterialToolbar) bindings[1], (TextView) bindings[4], (TextView) bindings[3]);
        // Non-zero until invalidateAll narrows it, so hasPendingBindings reports true throughout
        // construction.
        this.pendingFlags = -1L;
        this.coordinator = (CoordinatorLayout) bindings[0];
        this.coordinator.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
