/*
 * Receives a section's change reports by position: whole-list changes, single-item inserts,
 * removals, updates, moves and scroll requests.
 */
package app.list;

public interface AdapterObserver {
    void onChanged();
    void onItemInserted(int position);
    void onItemRemoved(final int position);
    void onItemChanged(int position);
    void onItemMoved(final int fromPosition, final int toPosition);
    void onItemScrolled(int position);
}
