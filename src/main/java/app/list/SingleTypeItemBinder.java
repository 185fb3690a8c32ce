/*
 * Binder base that gives every item the single view type fixed at construction, regardless of
 * position.
 */
package app.list;

public abstract class SingleTypeItemBinder implements ItemBinder {
    private final int viewType;

    protected SingleTypeItemBinder(final int viewType) {
        super();
        this.viewType = viewType;
    }

    @Override
    public int getViewType(int position, Object item) {
        return this.viewType;
    }
}
