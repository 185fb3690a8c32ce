/*
 * Plays generated WAV tones through the SolleLia engine without the service. A Player subclass
 * posts its events to the main looper, keeps them in fields, and counts the stereo frames its
 * encoder passes on to an AudioTrackOutput. Most tests load a source, idle the looper so load
 * events arrive, play to the end by polling isRunning, and then compare frame counts with
 * RATE-based expectations within a 5% tolerance. The other tests check the error codes for a
 * channel count over two, a mix with a failed track, a decoder that yields no output, and a
 * missing file.
 */
package com.gartetec.speedadjuster.audio;

import app.sollelia.SolleLia;
import com.gartetec.speedadjuster.playback.AudioPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import app.effects.params.MediaItem;
import app.effects.params.Mixdown;
import app.effects.params.PitchTempo;
import app.effects.params.Result;
import app.effects.params.Timeline;
import app.playback.MediaSource;
import errors.AccessErrorCode;
import playback.service.AudioTrackOutput;
import playback.service.DecoderErrors;
import playback.service.ErrorCode;

import com.gartetec.speedadjuster.ScreenHost;
import com.gartetec.speedadjuster.effects.BaseEffect;
import com.gartetec.speedadjuster.effects.EffectFactory;
import com.gartetec.speedadjuster.effects.PitchTempoEffect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * The engine plays a WAV file, opened by UriAudioSource (FFmpeg extractor), through the effect
 * chain to the AudioTrack output.
 */
@RunWith(RobolectricTestRunner.class)
public class SolleLiaTest {
    /**
     * Sample rate of the test tones; expected frame counts are seconds times this.
     */
    private static final int RATE = 44100;

    /** Like PlaybackPresenter's player: events through a main-thread Handler, AudioTrack output. */
    static class Player extends SolleLia {
        long frames;
        PitchTempoEffect pitchTempo;
        boolean completed;
        ErrorCode error;

        Player() {
            // Events are posted to the main looper, so the fields below change only when a test
            // idles it.
            super("main", new EffectFactory(), new Handler(Looper.getMainLooper())::post);
            addListener(new PlaybackEventAdapter() {
                @Override
                public void onTrackChanged(PitchTempoEffect effect, List<BaseEffect> segments) {
                    pitchTempo = effect;
                }

                @Override
                public void onCompleted() {
                    completed = true;
                }

                @Override
                public void onError(ErrorCode code, Exception throwable) {
                    error = code;
                }
            });
        }

        @Override
        protected Encoder createEncoder(int sampleRate, ErrorReporter reporter) throws PlaybackFailedToInitialiseException {
            // Stereo output at the rate the engine asks for.
            AudioTrackOutput track = new AudioTrackOutput(sampleRate, 2);
            return new Encoder() {
                @Override
                public int getChannels() {
                    return track.getChannels();
                }

                @Override
                public void encode(float[] samples, int count) {
                    // count is interleaved stereo floats, so 2 s at tempo 1.5 adds up to 88200 /
                    // 1.5 = 58800 frames.
                    frames += count / 2;
                    track.encode(samples, count);
                }

                @Override
                public void close(boolean discard) {
                    track.close(discard);
                }
            };
        }

        void playToEnd() throws InterruptedException {
            start();
            // Polls at most 400 times 25 ms, about 10 s, then idles the looper so that completion
            // and error events posted during playback reach the listener.
            for (int i = 0; i < 400 && isRunning(); i++) {
                Thread.sleep(25);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The listener methods a test does not need. */
    abstract static class PlaybackEventAdapter implements AudioPlayer.PlaybackListener {
        /**
         * Each method ignores its event, so Player overrides only the three it records.
         */
        public void onPlaybackStarted() {}
        public void onError(ErrorCode code, Exception throwable) {}
        public void onProgress(double position, double trackTime) {}
        public void onPlayingChanged(boolean isPlaying) {}
        public void onPlaybackStopped() {}
        public void onSourceLoaded(MediaSource source) {}
        public void onTrackChanged(PitchTempoEffect effect, List<BaseEffect> segments) {}
        public void onEffectChanged(BaseEffect effect) {}
        public void onCompleted() {}
    }

    private Application context;

    @Before
    public void setUp() {
        System.loadLibrary("AudioProcessing");
        context = RuntimeEnvironment.getApplication();
    }

    /** A 16-bit WAV of a 440 Hz tone. */
    private Uri writeWav(double seconds, int channels) {
        // Every load rewrites the same tone.wav in the cache directory.
        return ScreenHost.writeTone(new File(context.getCacheDir(), "tone.wav"), seconds, channels);
    }

    private Player load(double seconds) throws Exception {
        return load(seconds, 2);
    }

    private Player load(double seconds, int channels) throws Exception {
        Player player = new Player();
        player.loadSource(new UriAudioSource(context, writeWav(seconds, channels)), PitchTempo.createDefault(),
                new Timeline(), null);
        // Idling delivers onTrackChanged, which sets pitchTempo.
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    @Test
    public void wavAtSpeed1_5PlaysInTwoThirdsOfTheFrames() throws Exception {
        Player player = load(2);
        // Duration follows the WAV length: 2 s is 2000 ms.
        assertEquals(2000, player.getDurationMillis());
        assertNotNull(player.pitchTempo);
        player.pitchTempo.setTempo(1.5);

        player.playToEnd();

        assertTrue(player.completed);
        // Expects 88200 / 1.5 = 58800 frames, within 2205.
        assertEquals(2 * RATE / 1.5, player.frames, 0.05 * RATE);
    }

    @Test
    public void rangeStartAndEndBoundWhatPlays() throws Exception {
        Player player = load(2);
        // AudioPlayer.setStart/setEnd set the range start and end in milliseconds
        player.setStart(500);
        player.setEnd(1500);
        // The seek comes after the range is set; the expected count is the 1000 ms between start
        // and end, 44100 frames.
        player.seekTo(0);

        player.playToEnd();

        assertTrue(player.completed);
        assertEquals(RATE, player.frames, 0.05 * RATE);
    }

    @Test
    public void seekWhileStoppedResumesThere() throws Exception {
        Player player = load(2);
        player.seekTo(1500);
        // Read back within 1 ms before any audio is played.
        assertEquals(1500, player.getPosition(), 1);

        player.playToEnd();

        // Only the last 500 ms play: 22050 frames.
        assertEquals(RATE / 2, player.frames, 0.05 * RATE);
        assertFalse(player.isPlaying());
    }

    @Test
    public void moreThanTwoChannelsIsReportedNotPlayed() throws Exception {
        // A one-second tone in three channels.
        Player player = load(1, 3);

        player.playToEnd();

        assertEquals(DecoderErrors.DECODER_MORE_THAN_TWO_AUDIO_CHANNELS, player.error);
        assertFalse(player.completed);
        // The encoder never receives a frame.
        assertEquals(0, player.frames);
    }

    /** A mix whose first track's file is gone plays the other by that track's own settings: after its 1 s offset. */
    @Test
    public void aMixMissingATrackPlaysTheOtherAtItsOwnOffset() throws Exception {
        MediaItem song = (MediaItem) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MediaItem.SavedMediaItem.class}, (proxy, method, args) -> null);
        // The fourth argument is the offset: the vocals track starts at 0 ms and the other track
        // at 1000 ms.
        Mixdown mix = new Mixdown.Builder(song)
                .addTrack(null, Mixdown.StemType.vocals, 0, 0, -1, 0, 0, 1, false, false)
                .addTrack(null, Mixdown.StemType.other, 1000, 0, -1, 0, 0, 1, false, false).build();
        Player player = new Player();
        // As the track loader hands them over: one result per track, the missing file's a failure.
        player.loadSource(new PlaylistTrack(context, mix, List.of(Result.failure(AccessErrorCode.ACCESS_CANNOT_ACCESS_FILE, null),
                Result.success(new UriAudioSource(context, writeWav(2, 2))))), PitchTempo.createDefault(), new Timeline(), null);
        shadowOf(Looper.getMainLooper()).idle();
        // The missing track adds nothing: 1000 ms offset plus the 2000 ms file gives 3000 ms.
        assertEquals(3000, player.getDurationMillis());

        player.playToEnd();

        // Frames include the 1 s lead-in before the offset track: 3 * 44100 = 132300.
        assertEquals(3 * RATE, player.frames, 0.05 * RATE);
    }

    /** A compressed track whose codec gives no audio (no frames) fails to open instead of hanging. */
    @Test
    public void aCompressedTrackWithNoFramesIsReportedNotWaitedOn() throws Exception {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_MPEG, RATE, 2);
        // Registers an MPEG audio codec so the decoder can find one for this format.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("mp3").setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).build()).build());
        // The shadow codec copies each input buffer to its output.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_MPEG, new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        Mp3Track.PcmSource noFrames = new Mp3Track.PcmSource() {
            public void stop() {}
            public long getPositionUs() { return 0; }
            public void seekTo(long timeUs) {}
            // Returns -1 on the first read, so the codec is never given any data.
            public int read(ByteBuffer dest) { return -1; }
        };
        // The open runs on its own thread so a hang is cut off by the 5 s timeout below.
        FutureTask<MediaCodecDecoder> open = new FutureTask<>(() -> new MediaCodecDecoder(format, noFrames, RATE, 2));
        Thread opener = new Thread(open);
        opener.setDaemon(true); // a hung open must not keep the test run alive
        opener.start();
        try {
            open.get(5, TimeUnit.SECONDS);
            throw new AssertionError("opened a track with no frames");
        } catch (ExecutionException e) {
            // The open fails as an unsupported format, and the underlying cause names the missing
            // decoded output.
            assertEquals(DecoderErrors.DECODER_UNSUPPORTED_FORMAT, ((FailedToOpenException) e.getCause()).getErrorCode());
            assertTrue(e.getCause().getCause().getMessage().startsWith("No decoded output"));
        }
    }

    @Test
    public void missingFileReportsAccessError() {
        try {
            // The constructor itself throws for a file that does not exist.
            new UriAudioSource(context, Uri.fromFile(new File(context.getCacheDir(), "missing.wav")));
            throw new AssertionError("opened a missing file");
        } catch (FailedToOpenException e) {
            assertEquals(AccessErrorCode.ACCESS_CANNOT_ACCESS_FILE, e.getErrorCode());
        }
    }
}
