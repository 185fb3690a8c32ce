/*
 * Checks that ItemListAdapter.moveItem leaves the order alone for out-of-range positions, reading
 * the order back through item ids.
 */
package app.list;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A move to or from a position outside the list is ignored. */
@RunWith(RobolectricTestRunner.class)
public class ItemListAdapterMoveTest {

    /**
     * Concatenates the id of each position in order, so any reordering would change the string
     * that is compared against "abcd".
     */
    private static String order(ItemListAdapter adapter) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            out.append(adapter.getItemId(i));
        }
        return out.toString();
    }

    @Test
    public void aMoveOutsideTheListChangesNothing() {
        // The binder keys each item by itself. No views are created because no RecyclerView is
        // attached.
        ItemListAdapter adapter = new ItemListAdapter(new ItemBinder() {
            public int getViewType(int position, Object item) { return 0; }
            public Object getItemKey(Object data) { return data; }
            public BaseViewHolder createViewHolder(android.view.LayoutInflater i, android.view.ViewGroup p, int t) { return null; }
        }, null);
        adapter.setItems(Arrays.asList("a", "b", "c", "d"));

        // 4 equals the size, one past the last index, and -1 lies before the first.
        adapter.moveItem(1, 4);
        adapter.moveItem(-1, 0);
        assertEquals("abcd", order(adapter));
    }
}
