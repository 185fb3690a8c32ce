package view.expand;

/**
 * A view whose expanded state is tracked by {@link ExpandableHelper}.
 */
public interface Expandable {
    /**
     * Implementations must also be Views, because ExpandableHelper casts them to View.
     */
    boolean isExpandable();
}
