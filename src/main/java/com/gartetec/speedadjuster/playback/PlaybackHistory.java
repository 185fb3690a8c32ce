/*
 * Keeps a linear history of UndoData entries with a cursor. push drops any entries after the
 * cursor before appending the new one. goBack and goForward move the cursor and pass the newly
 * current entry to onNavigate. onChanged fires after each push or move, but not after clear or
 * restoreState. saveState writes a versioned snapshot that restoreState reads back.
 */
package com.gartetec.speedadjuster.playback;

import app.effects.params.UndoData;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class PlaybackHistory {

    private final Consumer<UndoData> onNavigate;
    private final Consumer<PlaybackHistory> onChanged;
    private final List<UndoData> items  = new ArrayList<>(100);
    /**
     * Cursor into items: -1 while empty, otherwise within 0..size-1.
     */
    private int index = -1;

    PlaybackHistory(Consumer<PlaybackHistory> onChanged, Consumer<UndoData> onNavigate) {
        this.onChanged = onChanged;
        this.onNavigate = onNavigate;
    }

    public boolean hasNext() {
        return !items.isEmpty() && index < items.size() - 1;
    }

    public boolean hasPrevious() {
        // Index 0 is the oldest entry, so going back stops there and never reaches -1.
        return index > 0;
    }

    public void restoreState(DataInputStream in) throws IOException {
        int version = in.readInt();
        // Any other version reads nothing past the version int and leaves the history unchanged.
        if (version == 1) {
            int currentIndex = in.readInt();
            int count = in.readInt();
            List<UndoData> loadedData = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                loadedData.add(UndoData.read(in));
            }
            // Check if still in sync with restored history
            UndoData loadedCurrent = (currentIndex >= 0 && currentIndex < loadedData.size())
                    ? loadedData.get(currentIndex) : null;
            UndoData current = (index < items.size() && index >= 0) ? items.get(index) : null;
            // The loaded list replaces the in-memory one only when its current entry equals the
            // one already current here; otherwise the stream is consumed and its contents
            // discarded.
            if (loadedCurrent != null && loadedCurrent.equals(current)) {
                items.clear();
                items.addAll(loadedData);
                index = currentIndex;
            }
        }
    }

    public void push(UndoData item) {
        // Pushing the entry already at the cursor does nothing, so repeated identical states add
        // no duplicates.
        if (!items.isEmpty() && item.equals(items.get(index))) {
            return;
        }
        // Drops the forward tail: with 5 entries and index 2, entries 4 and 3 are removed, and the
        // new item then lands at index 3.
        while (items.size() > index + 1) {
            items.remove(items.size() - 1);
        }
        items.add(item);
        index++;
        onChanged.accept(this);
    }

    public void goForward() {
        if (hasNext()) {
            index++;
            onNavigate.accept(items.get(index));
            onChanged.accept(this);
        }
    }

    public void clear() {
        index = -1;
        items.clear();
    }

    public void goBack() {
        if (hasPrevious()) {
            index--;
            onNavigate.accept(items.get(index));
            onChanged.accept(this);
        }
    }

    public void saveState(DataOutputStream out) throws IOException {
        // Layout is version 1, cursor, count, then each entry in order, matching the read order in
        // restoreState.
        out.writeInt(1);

        out.writeInt(index);
        out.writeInt(items.size());
        for (UndoData item : items) {
            item.write(out);
        }
    }
}
