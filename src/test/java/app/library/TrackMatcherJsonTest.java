package app.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.gartetec.speedadjuster.myjson.JSONException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The track JSON through json.JsonObject: absent fields read back as null / -1, bad text and a missing id throw. */
@RunWith(RobolectricTestRunner.class)
public class TrackMatcherJsonTest {

    @Test
    public void roundTripKeepsNullsAndDefaults() {
        Track2 track = new Track2(7, "content://a", null, "Artist", null, null, 3, null, 1234L,
                null, null, null, null);
        Track2 back = TrackMatcher.fromJson(TrackMatcher.toJson(track));
        assertEquals(7, back.id);
        assertEquals("content://a", back.uri);
        assertNull(back.title);
        assertEquals("Artist", back.artist);
        assertEquals(3, back.trackNumber);

        Track2 sparse = TrackMatcher.fromJson("{\"id\":1,\"uri\":\"u\"}");
        assertEquals(-1, sparse.trackNumber);
        assertEquals(-1L, sparse.fileSize);
        assertNull(sparse.album);
    }

    @Test
    public void malformedTextAndMissingIdThrow() {
        assertThrows(RuntimeException.class, () -> TrackMatcher.fromJson("{\"id\":"));
        assertThrows(JSONException.class, () -> TrackMatcher.fromJson("{\"uri\":\"u\"}"));
    }
}
