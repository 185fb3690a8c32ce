/*
 * Lays several ItemAdapters end to end in one RecyclerView. A global position is a section's
 * start, the sum of the counts before it, plus the section's local position. View types are
 * encoded as section index times 100 plus the local type, and stable ids are item-key hash codes.
 * Each section gets its own observer that shifts its local positions to global ones when it
 * reports. findSectionIndex writes sectionOffset, and callers read it straight after, so the two
 * calls must stay paired.
 */
package app.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Combines multiple ItemAdapters to a single contiguous RecyclerView and handles the mapping to
 * the right source adapter on events like item selection or data change.
 */
public class SectionedAdapter extends RecyclerView.Adapter {
    /**
     * List order is display order; inserting or removing a section shifts every later section's
     * positions.
     */
    private final List<ItemAdapter> sections = new ArrayList<>();
    /**
     * Start of the section last found by findSectionIndex; each lookup overwrites it.
     */
    private int sectionOffset;
    /**
     * Held only while attached, so scroll requests are dropped otherwise.
     */
    private RecyclerView recyclerView;

    public SectionedAdapter() {
        // Stable ids let RecyclerView match holders across notifyDataSetChanged; they come from
        // getItemId.
        setHasStableIds(true);
    }

    public SectionedAdapter addSection(ItemAdapter adapter) {
        sections.add(adapter);
        // The observer computes the section's start at notification time, so size changes in
        // earlier sections are taken into account.
        adapter.setCallbacks(createSectionCallbacks(adapter));
        notifyDataSetChanged();

        return this;
    }

    public void clearSections() {
        for (ItemAdapter adapter : sections) {
            adapter.setCallbacks(createSectionCallbacks(adapter));
        }

        sections.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = null;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        // View types carry the section index in the hundreds.
        int section = viewType / 100;
        // Subtracting section*100 leaves the type the section itself returned: 203 becomes section
        // 2, local type 3.
        viewType = viewType - (section*100);
        return sections.get(section).createViewHolder(LayoutInflater.from(group.getContext()),
                group, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Holders always come from onCreateViewHolder, which returns BaseViewHolder, so the cast
        // holds.
        bindViewHolder((BaseViewHolder)holder, position);
    }

    public void bindViewHolder(BaseViewHolder holder, final int position) {
        // This also sets sectionOffset, which the next line subtracts to get the position within
        // the section.
        int section = findSectionIndex(position);
        sections.get(section).onBindViewHolder(holder, position - sectionOffset);
        // Set after the section binds, replacing any listener on itemView. Clicks are routed by
        // the holder's global position at click time.
        holder.itemView.setOnClickListener(v -> {
            int current = holder.getAdapterPosition();
            // NO_POSITION means the holder was removed or an adapter update is still pending, so
            // the click is dropped.
            if (current != RecyclerView.NO_POSITION) {
                handleSectionClick(current, v);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Empty sections add nothing and take no positions.
        int itemCount = 0;
        for (ItemAdapter section : sections) {
            itemCount += section.getItemCount();
        }

        return itemCount;
    }

    @Override
    public long getItemId(int position) {
        int itemCount = 0;
        for (ItemAdapter section : sections) {
            // An empty section's range is empty, so the walk passes over it.
            if (position < itemCount + section.getItemCount()) {
                Object id = section.getItemId(position - itemCount);
                // The key's hashCode becomes the stable id. Without a key the id is the negated
                // sum: position 5 in a section starting at 3 gives -8.
                return id != null ? id.hashCode() : -(position + itemCount);
            }

            itemCount += section.getItemCount();
        }

        // Reached only when position is at or past the total count.
        throw new IndexOutOfBoundsException("Requested position " +
                position + "in adapter but there are only " + itemCount + " items");
    }

    @Override
    public int getItemViewType(int position) {
        int section = findSectionIndex(position);

        int type = sections.get(section).getItemViewType(position - sectionOffset);
        // A local type above 99 would spill into the next section's hundred, so it is rejected.
        if (type > 99) {
            throw new IllegalStateException("Group view types must be <100!");
        }

        // Local type 3 in section 2 becomes 203.
        return type + (100 * section);
    }

    private int findSectionIndex(final int position) {
        int itemCount = 0;
        for (int i = 0; i < sections.size(); i++) {
            if (position < itemCount + sections.get(i).getItemCount()) {
                sectionOffset = itemCount;
                return i;
            }

            itemCount += sections.get(i).getItemCount();
        }

        throw new IndexOutOfBoundsException("Requested position " +
                                position + "in adapter but there are only " + itemCount + " items");
    }

    /**
     * Same walk as getItemId, using the holder's position at click time.
     */
    private void handleSectionClick(int i, View v) {
        int itemCount = 0;
        for (ItemAdapter section : sections) {
            if (i < itemCount + section.getItemCount()) {
                section.handleClick(v, i - itemCount);
                return;
            }

            itemCount += section.getItemCount();
        }

        throw new IndexOutOfBoundsException("Requested position " +
                i + "in adapter but there are only " + itemCount + " items");
    }

    /**
     * If the adapter is not in the list, the loop runs to the end and the result is the total
     * count of all sections.
     */
    private int getSectionStart(ItemAdapter adapter) {
        int position = 0;
        for (ItemAdapter a : sections) {
            if (a == adapter) {
                break;
            }

            position += a.getItemCount();
        }

        return position;
    }

    /**
     * For a section starting at 10, a local insert at 2 is reported as global position 12.
     */
    private AdapterObserver createSectionCallbacks(ItemAdapter targetSection) {
        return new AdapterObserver() {
            @Override
            public void onChanged() {
                // A whole-section change can alter that section's count and so every later
                // position, so the full list is invalidated.
                SectionedAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onItemInserted(final int i) {
                SectionedAdapter.this.notifyItemRangeInserted(i + getSectionStart(targetSection), 1);
            }

            @Override
            public void onItemRemoved(final int i) {
                SectionedAdapter.this.notifyItemRemoved(i + getSectionStart(targetSection));
            }

            @Override
            public void onItemChanged(int i) {
                SectionedAdapter.this.notifyItemChanged(i + getSectionStart(targetSection));
            }

            @Override
            public void onItemMoved(int i, int i1) {
                int sectionStart = getSectionStart(targetSection);
                SectionedAdapter.this.notifyItemMoved(i + sectionStart, i1 + sectionStart);
            }

            @Override
            public void onItemScrolled(int i) {
                // Scroll requests are ignored while no RecyclerView is attached.
                if (recyclerView != null) {
                    recyclerView.scrollToPosition(i + getSectionStart(targetSection));
                }
            }
        };
    }
}
