/*
 * Runs a subclass's decode loop on its own thread and holds the playback bounds and the seek
 * request that the loop reads. An atomic state goes from IDLE to STARTING on startPlayback, to
 * PLAYING when decoding begins, to STOPPING on stop, and back to IDLE, so starting a decoder that
 * is already active is refused. Decode failures reach the listener as error codes instead of being
 * thrown.
 */
package com.gartetec.speedadjuster.audio;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import playback.service.DecoderErrors;
import util.DecoderActivity;

public abstract class BaseAudioDecoder implements AudioOutput {

    protected BaseAudioDecoder() {
    }

    /**
     * Handle returned by startPlayback; await asks the decoder to stop, then blocks until the
     * decoder thread exits, and rethrows an interrupt as an unchecked exception.
     */
    static class DecoderThreadHandle implements Completion {

        final Thread thread;
        final BaseAudioDecoder owner;
        DecoderThreadHandle(BaseAudioDecoder owner, Thread thread) {
            this.thread = thread;
            this.owner = owner;
        }

        @Override
        public void await() {
            this.owner.stop();
            try {
                thread.join();
            }
            catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private void runInThread(PlaybackListener listener) {
        run(listener);
    }

    private volatile boolean looping = true;
    private volatile long startPosition = 0;
    private volatile long endPosition = Long.MAX_VALUE;
    private final AtomicReference<PlayerState> state = new AtomicReference<>(PlayerState.IDLE);
    /**
     * Target of the last seek request, or -1 when none is waiting; getPosition reports it in place
     * of the source position.
     */
    private long pendingSeek = -1L;

    @Override
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    protected abstract void decode(PlaybackListener listener) throws IOException;

    @Override
    public Completion startPlayback(PlaybackListener listener) {
        // Only an IDLE decoder starts; otherwise null is returned and no thread is created.
        if (state.compareAndSet(PlayerState.IDLE, PlayerState.STARTING)) {
            Thread thread = new Thread(() -> runInThread(listener), "decoder");
            thread.start();
            return new DecoderThreadHandle(this, thread);
        }
        return null;
    }

    protected final void run(PlaybackListener listener) {
        // Lets run also be called directly on an idle decoder; when reached from startPlayback,
        // the state is already STARTING.
        state.compareAndSet(PlayerState.IDLE, PlayerState.STARTING);
        if (state.compareAndSet(PlayerState.STARTING, PlayerState.PLAYING)) {
            DecoderActivity.setActive(true);
            try {
                decode(listener);
            } catch (FailedToOpenException e) {
                Throwable cause = e.getCause();
                listener.onError(e.getErrorCode(), cause instanceof Exception ? (Exception) cause : e);
            } catch (IOException e) {
                listener.onError(DecoderErrors.DECODER_ERROR_OPENING_FILE, e);
            } catch (Exception e) {
                listener.onError(DecoderErrors.DECODER_UNKNOWN, e);
            } finally {
                DecoderActivity.setActive(false);
                // Reset in finally so the decoder can be started again after success, failure or
                // stop.
                state.set(PlayerState.IDLE);
            }
        } else {
            // Stopped before the thread got here: nothing ran, so back to IDLE (else it stays STOPPING).
            state.compareAndSet(PlayerState.STOPPING, PlayerState.IDLE);
        }
    }

    /**
     * Returns the waiting seek target once and clears it, so each request is applied a single
     * time.
     */
    protected long takePendingSeek() {
        long result = pendingSeek;
        pendingSeek = -1L;
        return result;
    }

    protected long getStartPosition() {
        return startPosition;
    }

    protected long getEndPosition() {
        return endPosition;
    }

    public boolean isActive() {
        return state.get() != PlayerState.IDLE;
    }

    protected boolean isPlaying() {
        return state.get() == PlayerState.PLAYING;
    }

    public void setStartPosition(long position) {
        if (this.startPosition != position) {
            this.startPosition = position;
            // Seeks forward only when the current position is known and now lies before the new
            // start.
            if (getPosition() >= 0 && getPosition() < position) {
                requestSeek(position);
            }
        }
    }

    public void setEndPosition(long position) {
        if (this.endPosition != position) {
            this.endPosition = position;
            long currentPosition = getPosition();
            // An unknown position (-1), or one past the new end, is pulled back to the end.
            if (currentPosition == -1L || currentPosition > position) {
                requestSeek(position);
            }
        }
        this.endPosition = position;
    }

    protected abstract long getSourcePosition();

    protected abstract long getDuration();

    public long getPosition() {
        // A waiting seek takes precedence over the real position; negative source positions are
        // normalized to -1.
        if (pendingSeek >= 0) {
            return pendingSeek;
        } else {
            long res = getSourcePosition();
            if (res >= 0) {
                return res;
            } else {
                return -1L;
            }
        }
    }

    public boolean isLooping() {
        return looping;
    }

    public void requestSeek(long position) {
        // Clamps to start, then end, then duration: with start 1000, end 5000 and duration 4000, a
        // request of 200 becomes 1000 and 9000 becomes 4000.
        pendingSeek = Math.min(getDuration(), Math.min(getEndPosition(),
                Math.max(getStartPosition(), position)));
    }

    @Override
    public void stop() {
        // Only STARTING or PLAYING move to STOPPING; an idle or already stopping decoder is left
        // as it is.
        state.compareAndSet(PlayerState.STARTING, PlayerState.STOPPING);
        state.compareAndSet(PlayerState.PLAYING, PlayerState.STOPPING);
    }
}
