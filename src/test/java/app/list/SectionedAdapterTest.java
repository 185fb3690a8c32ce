package app.list;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A move inside a later section reaches the RecyclerView at positions shifted by the sections before it. */
@RunWith(RobolectricTestRunner.class)
public class SectionedAdapterTest {

    @Test
    public void moveInSecondSectionIsReportedAtGlobalPositions() {
        ToggleableItemAdapter header = new ToggleableItemAdapter(1, 0, null);
        ItemListAdapter songs = new ItemListAdapter(new SingleTypeItemBinder(2) {
            @Override
            public Object getItemKey(Object item) {
                return item;
            }

            @Override
            public BaseViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
                return null;
            }
        }, null);
        SectionedAdapter adapter = new SectionedAdapter().addSection(header).addSection(songs);
        header.show();
        songs.setItems(Arrays.asList("a", "b", "c"));

        List<int[]> moves = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeMoved(int from, int to, int count) {
                moves.add(new int[]{from, to});
            }
        });
        songs.moveItem(0, 2);
        songs.moveItem(5, 0);

        assertEquals(1, moves.size());
        assertEquals(1, moves.get(0)[0]);
        assertEquals(3, moves.get(0)[1]);
        assertEquals("b".hashCode(), adapter.getItemId(1));
        assertEquals("a".hashCode(), adapter.getItemId(3));
        assertEquals(102, adapter.getItemViewType(3));
    }
}
