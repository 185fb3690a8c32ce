/*
 * Opens songs.db through RoomDbProvider.create in the Robolectric application and runs StateDao
 * playlist calls on it. Each database call goes through RoomDbTest.off. The test builds a
 * three-track playlist, moves one entry with replaceTrack and reads the order back.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

import static com.gartetec.speedadjuster.persistence.roomdb.RoomDbTest.off;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.UUID;

import app.db.DatabaseHolder;
import app.effects.params.TrackEntry;
import app.library.Track2;

/** The repositories RoomDbProvider hands out, over a fresh songs.db. */
@RunWith(RobolectricTestRunner.class)
public class RepositoriesTest {

    /**
     * Set again in setUp before each test.
     */
    private DatabaseHolder holder;

    /**
     * The tracks differ only by uri, and every other constructor argument is the same fixed value.
     */
    private static Track2 track(String uri) {
        return new Track2(7, uri, "Song", "Artist", null, null, -1, null, -1, "audio/mpeg", null, null, null);
    }

    @Before
    public void setUp() throws Exception {
        holder = RoomDbProvider.create(RuntimeEnvironment.getApplication(), null, null);
    }

    @Test
    public void movingTheFirstEntryToTheEndShiftsTheOthersUp() throws Exception {
        UUID id = off(() -> holder.getStateDao().createPlaylist("Set", 1L,
                List.of(track("content://media/7"), track("content://media/8"), track("content://media/9"))));
        // clipUuids lists the playlist's entries in order. It is read as a raw list and each
        // element is cast to TrackEntry where it is used.
        List<?> before = off(() -> holder.getStateDao().getPlaylistInfo(id)).clipUuids;

        // off wants a value back, so this call, which has no result, is wrapped in a block that
        // returns null.
        off(() -> {
            // Moving the first entry to the third entry's place turns the order A, B, C into B, C,
            // A, which the checks below compare by track id.
            holder.getStateDao().replaceTrack(id, (TrackEntry) before.get(0), (TrackEntry) before.get(2));
            return null;
        });

        List<?> after = off(() -> holder.getStateDao().getPlaylistInfo(id)).clipUuids;
        assertEquals(((TrackEntry) before.get(1)).getTrackId(), ((TrackEntry) after.get(0)).getTrackId());
        assertEquals(((TrackEntry) before.get(2)).getTrackId(), ((TrackEntry) after.get(1)).getTrackId());
        assertEquals(((TrackEntry) before.get(0)).getTrackId(), ((TrackEntry) after.get(2)).getTrackId());
    }

}
