/*
 * Runs content-resolver queries on an AsyncQueryHandler and publishes the resulting Cursor as live
 * data. A filter source, or an immediate null filter, starts the first query through setFilter.
 * The QueryFactory builds the query and runs it through startQuery, passed as a QueryStarter. The
 * handler's completion passes this object back as the cookie, so swapCursor can publish the new
 * cursor and close the old one. While active, a content observer on the uri reruns the query with
 * the last filter.
 */
package app.media;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import java.util.Objects;

/**
 * Provides cursor query results as live data that updates whenever the query filter is
 * changed or, when a uri is given, whenever the content at that uri changes.
 */
public class CursorLiveData extends MediatorLiveData {
    private final QueryFactory queryFactory;
    private final AsyncQueryHandler queryHandler;
    /**
     * Null when no uri is given, so onActive and onInactive skip registration and only filter
     * changes trigger queries.
     */
    private final ContentObserver observer;
    private final ContentResolver resolver;
    private final Uri uri;
    private String filter;
    /**
     * Lets the first setFilter call query even when the filter equals the initial null field
     * value.
     */
    private boolean hasQueried = false;

    CursorLiveData(
            ContentResolver resolver, LiveData filter, QueryFactory queryFactory) {
        this(resolver, filter, queryFactory, null);
    }

    public CursorLiveData(
            ContentResolver resolver, LiveData filter, QueryFactory queryFactory, Uri uri) {
        this.queryFactory = queryFactory;
        this.queryHandler = new QueryHandler(resolver);
        this.resolver = resolver;
        this.uri = uri;
        this.observer = uri != null ? new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                CursorLiveData.this.requery();
            }
        } : null;

        // With a filter source, the first query waits for that source's first value; without one,
        // it runs at once with a null filter.
        if (filter != null) {
            addSource(filter, value -> setFilter((String) value));
        } else {
            setFilter(null);
        }
    }

    private static class QueryHandler extends AsyncQueryHandler {
        QueryHandler(ContentResolver resolver) {
            super(resolver);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor result) {
            // The live data passes itself as the query cookie
            ((CursorLiveData) cookie).swapCursor(result);
        }
    }

    public interface QueryFactory {
        void query(QueryStarter query, String filter);
    }

    public interface QueryStarter {
        void execute(
                int queryToken,
                Uri uri,
                String[] projection,
                String selection,
                String[] selectionArgs,
                String sortOrder);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Cursor cursor = (Cursor) getValue();
        if (cursor != null) {
            cursor.close();
        }
    }

    private void startQuery(
            int queryToken,
            Uri queryUri,
            String[] projection,
            String selection,
            String[] selectionArgs,
            String sortOrder) {
        // Passing this as the cookie is how QueryHandler.onQueryComplete finds which live data to
        // update.
        queryHandler.startQuery(
                queryToken, this, queryUri, projection, selection, selectionArgs, sortOrder);
    }

    private void requery() {
        queryFactory.query(this::startQuery, filter);
    }

    private void setFilter(String filter) {
        // A repeated filter, such as a source emitting "rock" twice, does not start a second
        // query, but the first call always queries.
        if (hasQueried && Objects.equals(filter, this.filter)) {
            return;
        }

        hasQueried = true;
        this.filter = filter;
        requery();
    }

    private void swapCursor(Cursor cursor) {
        Cursor oldCursor = (Cursor) getValue();
        // The same cursor instance is neither re-emitted nor closed. A different one is published
        // first, then the previous cursor is closed.
        if (!Objects.equals(oldCursor, cursor)) {
            setValue(cursor);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

    @Override
    protected void onActive() {
        super.onActive();
        Cursor cursor = (Cursor) getValue();
        // Reactivation queries again when no cursor has arrived yet or the held one has been
        // closed.
        if (cursor == null || cursor.isClosed()) {
            requery();
        }

        if (observer != null) {
            // Passing true also reports changes under descendant uris of uri.
            resolver.registerContentObserver(uri, true, observer);
        }
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        if (observer != null) {
            resolver.unregisterContentObserver(observer);
        }
    }
}
