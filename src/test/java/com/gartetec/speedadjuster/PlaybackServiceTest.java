/*
 * Drives PlaybackService the way the app does: the service is created and bound, its
 * PlaybackPresenter is taken from the binder, and a proxy stands in for the player screen to catch
 * the pitch/tempo effect and the Uri of each ready song. Each test acts through the presenter,
 * broadcast intents or the media session callback. It then polls with ScreenHost.waitFor until the
 * session state, the write counter or the loaded Uri shows the outcome. The shadow AudioTrack
 * counts writes in a static field shared by all tests, so setUp resets it before each run, and
 * tearDown destroys the service.
 */
package com.gartetec.speedadjuster;

import static com.gartetec.speedadjuster.ScreenHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioTrack;
import android.net.Uri;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import app.effects.params.LabelText;
import app.effects.params.MediaItem;
import app.effects.params.TrackEntry;
import app.library.ProjectStore;
import app.library.list.ItemListener;
import app.library.list.SortOrder;
import app.playback.PlayerListener;
import com.gartetec.speedadjuster.effects.PitchTempoEffect;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.UUID;

/** PlaybackService bound as the app binds it, playing a WAV through the SolleLia engine. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaybackServiceTest.PacedAudioTrack.class)
public class PlaybackServiceTest {
    /**
     * Sample rate of the generated WAVs, also used as frames per second when working out how long
     * each shadow write sleeps.
     */
    private static final int RATE = 44100;
    // Paces the unpaced shadow AudioTrack, so playback lasts long enough to be paused.
    private static volatile int writes;

    /** The AudioTrack takes float writes at four times real time, so playback lasts until paused. */
    @Implements(AudioTrack.class)
    public static class PacedAudioTrack extends ShadowAudioTrack {
        /** The stereo frames written and their largest magnitude, so a test reads back what played. */
        public static volatile long frames;
        public static volatile float peak;

        @Implementation
        protected int native_write_float(float[] data, int offset, int size, int format, boolean blocking) {
            // Tests wait on this count to know that audio actually reached the track, not just
            // that the session says it is playing.
            writes++;
            // The data is interleaved stereo, so size floats hold size / 2 frames.
            frames += size / 2;
            for (int i = offset; i < offset + size; i++) {
                peak = Math.max(peak, Math.abs(data[i]));
            }
            try {
                // Sleeps a quarter of the written audio's real duration: 8820 floats are 4410
                // frames, or 100 ms of sound, and sleep 8820 * 250 / 88200 = 25 ms.
                Thread.sleep(size * 250L / (2 * RATE));
            } catch (InterruptedException ignored) {
            }
            // Reports all size floats as written.
            return size;
        }
    }

    private ServiceController<PlaybackService> controller;
    private PlaybackService service;
    private PlaybackPresenter presenter;
    private PitchTempoEffect pitchTempo;
    /**
     * Volatile because the proxy sets it from listener callbacks while waitFor reads it in a loop.
     */
    private volatile String loaded;
    /**
     * Kept so a test can detach the same listener and attach it again.
     */
    private Object screen;
    // The library outlives a test (ServiceLocator); titles of this test sort next to each other.
    private final String tag = UUID.randomUUID().toString();

    @Before
    public void setUp() throws Exception {
        // The native library is loaded before the service is created below.
        System.loadLibrary("AudioProcessing");
        // The counter is static, so without this reset it would carry counts over from an earlier
        // test.
        writes = 0;
        Context context = RuntimeEnvironment.getApplication();
        // WorkManager can be initialized only once per process, so later tests in the same run
        // skip this.
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(context, new Configuration.Builder().build());
        }
        controller = Robolectric.buildService(PlaybackService.class).create();
        service = controller.get();
        PlaybackService.PlaybackBinder binder =
                (PlaybackService.PlaybackBinder) service.onBind(new Intent(service, PlaybackService.class));
        // Tests drive the player through this presenter, the object the binder hands out.
        presenter = (PlaybackPresenter) binder.getService();
        // Attached as the player screen attaches its listener; it hands over the pitch/tempo effect.
        screen = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{PlayerListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onEffectsChanged")) {
                        pitchTempo = (PitchTempoEffect) args[0];
                    } else if (method.getName().equals("onSongReady") && args[1] != null) {
                        loaded = ((MediaItem.UriMediaItem) args[1]).uri();
                    }
                    return null;
                });
        presenter.getPlayer().attachListener(screen);
        // Queues the stereo a.wav under a tagged title, then waits for the effect handover, since
        // every test uses pitchTempo or depends on a loaded song.
        presenter.getPlaybackTracker().addItems(false, new LabelText(writeWav("a.wav", 2).toString(), tag + " a", null));
        waitFor(() -> pitchTempo != null);
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    /** 10 s of a 440 Hz tone in each of the channels. */
    private Uri writeWav(String name, int channels) {
        return ScreenHost.writeTone(new File(service.getCacheDir(), name), 10, channels);
    }

    private PlaybackStateCompat sessionState() {
        // A new controller on each call reads the session's current state rather than a cached
        // one.
        return new MediaControllerCompat(service, service.getMediaSessionToken()).getPlaybackState();
    }

    private boolean sessionIs(int state) {
        PlaybackStateCompat current = sessionState();
        // A null state counts as no match, so waitFor keeps polling.
        return current != null && current.getState() == state;
    }

    @Test
    public void playsTheWavAtTheSetSpeedAndReportsItInTheSession() throws Exception {
        // Tempo is set before playback, so the session must report both the playing state and
        // speed 1.5f.
        pitchTempo.setTempo(1.5);
        presenter.togglePlayback();

        waitFor(() -> sessionIs(PlaybackStateCompat.STATE_PLAYING) && sessionState().getPlaybackSpeed() == 1.5f);
        assertTrue(writes > 0);
        // The second toggle is reported as STOPPED, not PAUSED.
        presenter.togglePlayback();
        waitFor(() -> sessionIs(PlaybackStateCompat.STATE_STOPPED));
    }

    @Test
    public void notificationShowsWhilePlayingAndIsCancelledOnStop() throws Exception {
        NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's play/pause action.
        service.sendBroadcast(new Intent("com.gartetec.tempo.action.play_stop"));
        waitFor(() -> shadowOf(service).getLastForegroundNotification() != null);
        // Exactly one notification is posted while playing.
        assertEquals(1, shadowOf(notifications).size());

        service.sendBroadcast(new Intent("com.gartetec.tempo.action.end_playback"));
        waitFor(() -> shadowOf(notifications).size() == 0);
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void mediaButtonsPauseAndPlay() throws Exception {
        // The system hands media-button pause/play to the session's callback.
        Field field = PlaybackService.class.getDeclaredField("mediaCallback");
        field.setAccessible(true);
        // The callback field is private, so reflection reaches it.
        MediaSessionCompat.Callback buttons = (MediaSessionCompat.Callback) field.get(service);
        buttons.onPlay();
        waitFor(() -> sessionIs(PlaybackStateCompat.STATE_PLAYING) && writes > 0);

        buttons.onPause();
        waitFor(() -> sessionIs(PlaybackStateCompat.STATE_STOPPED));

        buttons.onPlay();
        waitFor(() -> sessionIs(PlaybackStateCompat.STATE_PLAYING));
    }

    @Test
    public void nextAndPreviousTrackActionsMoveThroughTheQueue() throws Exception {
        // A one-element array lets the proxy lambda store the latest list.
        List<?>[] songs = {null};
        presenter.getPlaybackTracker().attachListener(Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ItemListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("setState")) {
                        songs[0] = ((ProjectStore.ExportRequest) args[0]).clipUuids;
                    }
                    return null;
                }));
        // Title order puts tag + " a" before tag + " b", so next moves from a.wav to b.wav and
        // previous moves back.
        presenter.getPlaybackTracker().setSortOrder(SortOrder.TITLE_ALPHABETICAL);
        presenter.getPlaybackTracker().addItems(false, new LabelText(writeWav("b.wav", 2).toString(), tag + " b", null));
        // Waits until b.wav is in the reported list before sending the track actions.
        waitFor(() -> songs[0] != null && songs[0].stream().anyMatch(e -> ((TrackEntry) e).getTitle().equals(tag + " b")));

        service.sendBroadcast(new Intent("com.gartetec.tempo.action.next_track"));
        waitFor(() -> loaded.endsWith("b.wav"));
        // At the start of a song, previous goes to the song before it.
        service.sendBroadcast(new Intent("com.gartetec.tempo.action.previous_track"));
        waitFor(() -> loaded.endsWith("a.wav"));
    }

    @Test
    public void inPlayAllASongThatFailsWithNoScreenAttachedGivesWayToTheNextSong() throws Exception {
        presenter.getPlaybackTracker().setSortOrder(SortOrder.TITLE_ALPHABETICAL);
        // none -> repeatOne -> playAll
        presenter.getPlayer().cycleRepeatMode();
        presenter.getPlayer().cycleRepeatMode();
        // With no screen listening, the player must handle the failed song by itself.
        presenter.getPlayer().detachListener(screen);
        // Played in the background: a three-channel song, which the player refuses as it starts, then another.
        presenter.getPlaybackTracker().addItems(true, new LabelText(writeWav("a2.wav", 3).toString(), tag + " a2", null),
                new LabelText(writeWav("b.wav", 2).toString(), tag + " b", null));

        // Audio reaching the track shows playback went on after the refused three-channel song.
        waitFor(() -> sessionIs(PlaybackStateCompat.STATE_PLAYING) && writes > 0);
        // Reattached so the proxy can learn the song now loaded; b.wav means a2.wav was passed
        // over.
        presenter.getPlayer().attachListener(screen);
        assertTrue(loaded.endsWith("b.wav"));
    }

    @Test
    public void sessionPositionFollowsOnlyDriftOrSpeedChanges() {
        // Arguments are the position in milliseconds and the playback speed.
        service.updatePosition(10000, 1f);
        assertEquals(10000, sessionState().getPosition());
        // Within 100 ms of the estimate the session keeps its anchor.
        service.updatePosition(10050, 1f);
        assertEquals(10000, sessionState().getPosition());
        // Same position at a new speed: the speed change alone re-anchors the session at 10050.
        service.updatePosition(10050, 1.5f);
        assertEquals(10050, sessionState().getPosition());
    }
}
