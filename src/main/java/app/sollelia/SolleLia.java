/*
 * Implements an AudioPlayer from a FileDecoder, an EffectChain and a PlaybackOutput, leaving only
 * the Encoder to subclasses. Loop, reverse and range settings are kept in fields and re-applied to
 * every decoder loadSource creates. Calls made with no decoder loaded are therefore not lost.
 * Chain changes refresh the EffectRangeIndex and reach listeners through the poster. The Control
 * inner class is the output's way back into this player, for progress, encoder creation and seeks.
 */
package app.sollelia;

import app.effects.params.EffectRangeIndex;
import app.effects.params.PitchTempo;
import app.effects.params.Timeline;
import app.playback.MediaSource;
import app.effects.EffectType;
import playback.service.DecoderErrors;
import playback.service.ErrorCode;

import com.gartetec.speedadjuster.audio.AudioBufferSource;
import com.gartetec.speedadjuster.audio.AudioOutput;
import com.gartetec.speedadjuster.effects.BaseEffect;
import com.gartetec.speedadjuster.effects.EffectChain;
import com.gartetec.speedadjuster.effects.PitchTempoEffect;
import com.gartetec.speedadjuster.playback.AudioPlayer;

import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * The player: a FileDecoder feeding a PlaybackOutput that runs the EffectChain and writes to the
 * Encoder made by createEncoder. Positions are in milliseconds, the decoder's in microseconds.
 * Listener events are handed to the poster given at construction (e.g. Handler::post).
 */
public abstract class SolleLia implements AudioPlayer {

    /** Where processed samples go: the AudioTrack for playback, a file encoder for export. */
    public interface Encoder {
        int getChannels();

        void encode(float[] samples, int count) throws IOException;

        /**
         * @param discard true for a pause or stop (queued audio is dropped), false at a natural end.
         */
        void close(boolean discard);
    }

    public interface ErrorReporter {
        void report(ErrorCode code, Exception exception);
    }

    public interface PlaybackEvent {
        void accept(PlaybackListener listener);
    }

    public interface ProgressCallback {
        void post(Runnable event);
    }

    private final String name;
    private final ProgressCallback poster;
    private final EffectChain effects;
    private final EffectRangeIndex ranges = new EffectRangeIndex();
    private final PlaybackOutput output;
    private final List<PlaybackListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Volatile, and copied to a local before use, because the decoder and output threads read it
     * while loadSource replaces it.
     */
    private volatile FileDecoder decoder;
    /**
     * Set by start and taken by cancel, both under this object's lock.
     */
    private AudioOutput.Completion running;
    private boolean looping;
    private boolean reverse;
    private boolean enabled;
    private double startMs = 0;
    /**
     * This default means no end limit; toMicros turns it into Long.MAX_VALUE.
     */
    private double endMs = Double.MAX_VALUE;

    protected SolleLia(String name, EffectChain.Factory factory, ProgressCallback poster) {
        this.name = name;
        this.poster = poster;
        this.effects = new EffectChain(factory, effect -> {
            // Ranges are refreshed before listeners hear of the change, so isInCutRange already
            // reflects it.
            ranges.refresh();
            post(listener -> listener.onEffectChanged(effect));
        });
        ranges.setEffects(effects.getEffects());
        // This listener fires on structural changes, such as added, moved or removed effects; the
        // ranges are rebuilt from the new list.
        effects.addListener(() -> {
            ranges.setEffects(effects.getEffects());
            post(listener -> listener.onTrackChanged(effects.getLastEffect(), effects.getEffects()));
        });
        output = new PlaybackOutput(effects, ranges, new Control());
    }

    protected abstract Encoder createEncoder(int sampleRate, ErrorReporter reporter)
            throws PlaybackFailedToInitialiseException;

    private void post(PlaybackEvent event) {
        // One posted task delivers an event to all listeners. The copy-on-write list lets
        // listeners be added or removed during delivery.
        poster.post(() -> {
            for (PlaybackListener listener : listeners) {
                event.accept(listener);
            }
        });
    }

    private static long toMicros(double ms) {
        // For example, 1.5 ms gives 1500 µs. Double.MAX_VALUE times 1000 is infinity, which the
        // cast turns into Long.MAX_VALUE.
        return (long) (ms * 1000d);
    }

    private class Control implements PlaybackOutput.PlaybackControl {
        @Override
        public void updatePosition(double position, double tempo) {
            post(listener -> listener.onProgress(position, tempo));
        }

        @Override
        public Encoder openStream(int rate, ErrorReporter handler) throws PlaybackFailedToInitialiseException {
            return createEncoder(rate, handler);
        }

        @Override
        public boolean isReverse() {
            FileDecoder current = decoder;
            return current != null && current.isReverse();
        }

        @Override
        public void post(PlaybackEvent action) {
            SolleLia.this.post(action);
        }

        @Override
        public void seekTo(double position) {
            SolleLia.this.seekTo(position);
        }
    }

    @Override
    public void loadSource(MediaSource mediaSource, PitchTempo pitchTempo, Timeline timeline,
                           AudioBufferListener bufferListener) {
        // Waits for the old decoder thread to end before the decoder is closed.
        cancel();
        if (decoder != null) {
            decoder.close();
            decoder = null;
        }
        if (mediaSource == null) {
            // Passing null unloads the source and empties the effect chain.
            effects.clear();
            return;
        }
        enabled = pitchTempo.isEnabled();
        effects.load(pitchTempo, timeline);
        AudioBufferSource.SourceFactory factory = mediaSource.createDecoder(name);
        if (factory == null) {
            post(listener -> listener.onError(DecoderErrors.DECODER_ERROR_OPENING_FILE, null));
            return;
        }
        FileDecoder next = new FileDecoder(factory, bufferListener);
        next.setLooping(looping);
        if (reverse) {
            next.toggleReverse();
        }
        next.setStartPosition(toMicros(startMs));
        next.setEndPosition(toMicros(endMs));
        // Published only after it is fully configured, so other threads never see a half-set
        // decoder.
        decoder = next;
        post(listener -> listener.onSourceLoaded(mediaSource));
    }

    public void setMode(PitchTempoEffect.PitchTempoMode mode) {
        effects.setMode(mode);
    }

    /** Length of the loaded source in milliseconds. */
    public long getDurationMillis() {
        FileDecoder current = decoder;
        // Divides microseconds down to milliseconds; with no decoder the duration is 0.
        return current != null ? current.getDuration() / 1000 : 0;
    }

    /** Start of the played range in milliseconds. */
    @Override
    public void setStart(double ms) {
        startMs = ms;
        if (decoder != null) {
            decoder.setStartPosition(toMicros(ms));
        }
    }

    @Override
    public synchronized void start() {
        FileDecoder current = decoder;
        // An active decoder is left running, so repeated start calls do not open a second stream.
        if (current != null && !current.isActive()) {
            running = current.startPlayback(output);
        }
    }

    @Override
    public void stop() {
        FileDecoder current = decoder;
        if (current != null) {
            current.stop();
        }
    }

    /** Stops and waits for the decoder thread to end. */
    public void cancel() {
        AudioOutput.Completion completion;
        synchronized (this) {
            // The completion is taken and cleared under the lock and awaited outside it, so start
            // is not blocked during the wait.
            completion = running;
            running = null;
        }
        if (completion != null) {
            completion.await();
        }
    }

    public boolean isRunning() {
        FileDecoder current = decoder;
        return current != null && current.isActive();
    }

    /** Unlocked plays the whole chain; locked keeps only its pitch/tempo stage in the output. */
    public void setShowAllOutputs(boolean unlocked) {
        effects.setShowAllOutputs(unlocked);
    }

    @Override
    public void attachEffect(UUID target, EffectType effectType, Timeline.Selection timelineSelection) {
        effects.addEffect(target, effectType, timelineSelection);
    }

    /** Moves the effect at one index of the chain to another. */
    @Override
    public void moveEffect(int from, int to) {
        effects.moveEffect(from, to);
    }

    /** End of the played range in milliseconds. */
    @Override
    public void setEnd(double ms) {
        endMs = ms;
        if (decoder != null) {
            decoder.setEndPosition(toMicros(ms));
        }
    }

    /** True when the position lies in a cut range, so it is no place to land on. */
    @Override
    public boolean isInCutRange(double ms) {
        // The cut ranges are matched against this position in milliseconds.
        return ranges.rangeAt(ms) != null;
    }

    /** Toggles reverse playback. */
    @Override
    public void toggleReverse() {
        // The flag is kept, so a decoder loaded later also starts reversed.
        reverse = !reverse;
        if (decoder != null) {
            decoder.toggleReverse();
        }
    }

    @Override
    public void pause() {
        stop();
    }

    @Override
    public void setLooping(boolean loop) {
        looping = loop;
        if (decoder != null) {
            decoder.setLooping(loop);
        }
    }

    /** Seeks to a position in milliseconds. */
    @Override
    public void seekTo(double ms) {
        if (decoder != null) {
            decoder.requestSeek(toMicros(ms));
            // Only a running decoder reports progress: stopped, the new position is reported here.
            if (!isRunning()) {
                // Reports the requested position straight away, in milliseconds, together with the
                // current tempo.
                post(listener -> listener.onProgress(getPosition(), getSettings().getTempo()));
            }
        }
    }

    /** Scrubs: moves the playhead by an offset in milliseconds while scrolling. */
    @Override
    public void scrub(double offsetMs) {
        if (decoder != null) {
            decoder.applyOffset(offsetMs);
        }
    }

    @Override
    public PitchTempo getSettings() {
        // The enabled flag stored at load is passed on, so the returned settings keep it.
        return effects.buildSource(enabled);
    }

    /** Ends a scrub started by scrub. */
    @Override
    public void endScrub() {
        if (decoder != null) {
            decoder.clearSeekTarget();
        }
    }

    @Override
    public boolean isPlaying() {
        return isRunning();
    }

    @Override
    public double getPosition() {
        FileDecoder current = decoder;
        // Negative decoder positions are clamped to 0 before dividing to milliseconds.
        return current != null ? Math.max(0, current.getPosition()) / 1000d : 0;
    }

    /** Removes the given effects from the chain. */
    @Override
    public void removeEffects(List<BaseEffect> removed) {
        // The chain removes by uuid, so the effects are mapped to their ids first.
        effects.removeEffects(removed.stream().map(BaseEffect::getUuid).collect(Collectors.toList()));
    }

    @Override
    public void addListener(PlaybackListener listener) {
        // PlaybackController2 adds its listener again at each attach of a view: it is held once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(PlaybackListener listener) {
        // Removing a listener that was never added changes nothing.
        listeners.remove(listener);
    }
}
