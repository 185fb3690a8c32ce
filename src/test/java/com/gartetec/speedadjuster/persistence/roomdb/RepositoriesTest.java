package com.gartetec.speedadjuster.persistence.roomdb;

import static com.gartetec.speedadjuster.persistence.roomdb.RoomDbTest.off;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.UUID;

import app.db.DatabaseHolder;
import app.effects.params.EffectJson;
import app.effects.params.EqSettings;
import app.effects.params.MediaItem;
import app.effects.params.Mixdown;
import app.effects.params.PitchTempo;
import app.effects.params.Quality;
import app.effects.params.Sourced;
import app.effects.params.Timeline;
import app.effects.params.TimelineItem;
import app.effects.params.Track3;
import app.effects.params.TrackEntry;
import app.library.ProjectStore;
import app.library.Track2;
import app.playback.SongData;
import com.gartetec.speedadjuster.effects.PitchTempoEffect;
import com.gartetec.speedadjuster.export.ExportRequest;
import com.gartetec.speedadjuster.separation.SeparationStatus;

/** The repositories RoomDbProvider hands out, over a fresh songs.db. */
@RunWith(RobolectricTestRunner.class)
public class RepositoriesTest {

    private DatabaseHolder holder;
    private MediaItem.UriMediaItem file;

    private static Track2 track(String uri) {
        return new Track2(7, uri, "Song", "Artist", null, null, -1, null, -1, "audio/mpeg", null, null, null);
    }

    @Before
    public void setUp() throws Exception {
        holder = RoomDbProvider.create(RuntimeEnvironment.getApplication(), null, null);
        file = off(() -> holder.getCatalogDao().add(track("content://media/7")));
    }

    /** A song with pitch 3, tempo 1.25, trim 2..95 s, fades of 0.5 and 1.5 s and two markers. */
    private Track3 song() {
        Timeline timeline = new Timeline();
        timeline.setStartBound(2_000);
        timeline.setEndBound(95_000);
        timeline.setStartTime(500);
        timeline.setEndTime(1_500);
        timeline.insertSegment(UUID.randomUUID(), "Verse", 12_000);
        timeline.insertSegment(UUID.randomUUID(), "Chorus", 48_500);
        PitchTempo pitch = new PitchTempo(EffectJson.createDefaultChain(new Timeline(), 3, 1.25, false, 200,
                false, EqSettings.of(3, new double[]{0, 0, 0, 0, 0}), 0, true, true), true);
        return SongData.createNew(new Mixdown(file), pitch, timeline, 0);
    }

    @Test
    public void savedSettingsAreReadBackListedAndDeleted() throws Exception {
        Sourced saved = off(() -> holder.getLibraryDao().loadSource(song(), "Practice"));

        assertEquals("Practice", saved.getLabel());
        Track3 back = saved.getTrack();
        assertEquals(3, back.getPitchSettings().getPitch());
        assertEquals(1.25, back.getPitchSettings().getTempo(), 0);
        assertEquals(2_000, back.getTimeline().getStartSeconds(), 0);
        assertEquals(95_000, back.getTimeline().getEndSeconds(), 0);
        assertEquals(500, back.getTimeline().getFadeInSeconds());
        assertEquals(1_500, back.getTimeline().getFadeOutSeconds());
        List<? extends TimelineItem> markers = back.getTimeline().getSegments();
        assertEquals(2, markers.size());
        assertEquals(48_500, markers.get(1).getValue(), 0);

        List<?> listed = off(() -> holder.getLibraryDao().listTracks(file.getId()));
        assertEquals(1, listed.size());
        // deleted by the keys the load screen's selection hands over
        off(() -> { holder.getLibraryDao().prepare(List.of(((Sourced) listed.get(0)).getTrack().getUniqueId())); return null; });
        assertTrue(off(() -> holder.getLibraryDao().listTracks(file.getId())).isEmpty());
    }

    @Test
    public void playlistKeepsItsNameAndEntries() throws Exception {
        UUID id = off(() -> holder.getStateDao().createPlaylist("Gig", 1L,
                List.of(track("content://media/7"), track("content://media/8"))));

        ProjectStore.ExportRequest playlist = off(() -> holder.getStateDao().getPlaylistInfo(id));
        assertEquals("Gig", playlist.label);
        assertEquals(2, playlist.clipUuids.size());
    }

    @Test
    public void movingTheFirstEntryToTheEndShiftsTheOthersUp() throws Exception {
        UUID id = off(() -> holder.getStateDao().createPlaylist("Set", 1L,
                List.of(track("content://media/7"), track("content://media/8"), track("content://media/9"))));
        List<?> before = off(() -> holder.getStateDao().getPlaylistInfo(id)).clipUuids;

        off(() -> {
            holder.getStateDao().replaceTrack(id, (TrackEntry) before.get(0), (TrackEntry) before.get(2));
            return null;
        });

        List<?> after = off(() -> holder.getStateDao().getPlaylistInfo(id)).clipUuids;
        assertEquals(((TrackEntry) before.get(1)).getTrackId(), ((TrackEntry) after.get(0)).getTrackId());
        assertEquals(((TrackEntry) before.get(2)).getTrackId(), ((TrackEntry) after.get(1)).getTrackId());
        assertEquals(((TrackEntry) before.get(0)).getTrackId(), ((TrackEntry) after.get(2)).getTrackId());
    }

    @Test
    public void exportAndSeparationJobsAreStored() throws Exception {
        String exportId = off(() -> holder.getPlaybackDao().exportTrack(song(), "content://out/1", true, 192,
                ExportRequest.Format.MP3, PitchTempoEffect.PitchTempoMode.accurate, "T", "A", "Al", "AA"));
        ExportRequest export = off(() -> holder.getPlaybackDao().createExport(exportId));
        assertEquals(exportId, export.getTitle());
        assertEquals("content://out/1", export.getSourceUri());
        assertEquals(ExportRequest.Format.MP3, export.getFormat());
        assertEquals(192, export.getSampleRate());
        assertEquals("AA", export.getGenre());

        UUID job = off(() -> holder.getPlaybackDao().createPlaylist(file.getId(), Quality.hq));
        SeparationStatus pending = off(() -> holder.getPlaybackDao().getSettings());
        assertEquals(job, pending.getId());
        assertTrue(pending.isIdle());
        assertEquals(Boolean.TRUE, holder.getPlaybackDao().openStream(file).blockingFirst());
    }
}
