package app.library.list;

/**
 * This enumeration defines the sort orders supported by the Library View.
 */
public enum SortOrder {
    /**
     * Recency orders, then title and artist orders, each with its reverse.
     */
    MOST_RECENT_FIRST, MOST_RECENT_LAST,
    TITLE_ALPHABETICAL, TITLE_REVERSE_ALPHABETICAL,
    ARTIST_ALPHABETICAL, ARTIST_REVERSE_ALPHABETICAL
}
