/*
 * Immutable snapshots of a recording's lifecycle, built only through static factories that each
 * return a new object. Timing is kept as the start of the current running stretch plus the
 * milliseconds gathered before it. Pausing folds the running stretch into elapsedMillis, and
 * resuming restarts the clock. A failure is a STOPPED state carrying an error code and an
 * exception; only the finished state carries a name and uuid.
 */
package com.gartetec.speedadjuster.recording;

import playback.service.ErrorCode;

import java.util.UUID;

/**
 * Immutable snapshot of recording state.
 * Published via {@link app.library.Observable}.
 */
class RecordingState {

    enum Status {
        STOPPED,
        RECORDING,
        PAUSED,
        FINALISING,
        FINISHED
    }

    final Status status;

    /* Only valid when running */
    final long startTime;
    /**
     * Milliseconds recorded before the current running stretch. While recording, the total time is
     * elapsedMillis plus now minus startTime.
     */
    final long elapsedMillis;

    final ErrorCode result;
    final Exception error;
    final String path;
    final String name;
    final UUID uuid;

    private RecordingState(
            final Status status,
            final String path,
            final long startTime,
            long elapsedMillis) {

        this(status, path, startTime, elapsedMillis, null, null);
    }

    static RecordingState finalising() {

        return new RecordingState(Status.FINALISING, null, 0L, 0L);
    }

    static RecordingState finished(String name, UUID uuid) {

        return new RecordingState(name, uuid);
    }

    static RecordingState paused(RecordingState current) {

        if (current != null) {

            // Example: elapsed 3000, startTime 10000 and now 14000 give 3000 + 14000 - 10000 =
            // 7000 ms. startTime is reset to 0 because nothing is running.
            final long elapsedMillis = current.elapsedMillis
                    + System.currentTimeMillis() - current.startTime;

            return new RecordingState(Status.PAUSED, current.path, 0L, elapsedMillis);
        } else {

            return new RecordingState(Status.PAUSED, null, 0L, 0L);
        }
    }

    static RecordingState resume(RecordingState current) {

        if (current != null) {

            // Keeps the path and the accumulated time, and starts a new stretch from the current
            // clock.
            return new RecordingState(Status.RECORDING, current.path,
                    System.currentTimeMillis(), current.elapsedMillis);
        } else {

            return new RecordingState(Status.RECORDING, null, System.currentTimeMillis(), 0L);
        }
    }

    static RecordingState start(String path) {

        return new RecordingState(Status.RECORDING, path, System.currentTimeMillis(), 0L);
    }

    static RecordingState stop() {

        return new RecordingState(Status.STOPPED, null, 0L,0L);
    }

    static RecordingState failed(ErrorCode result, Exception error) {

        return new RecordingState(Status.STOPPED, null, 0L,0L, result, error);
    }

    /**
     * Normal created state.
     * @param status Recording status
     * @param startTime Start time, or 0 if not started.
     */
    private RecordingState(
            final Status status,
            final String path,
            final long startTime,
            long elapsedMillis,
            final ErrorCode result,
            final Exception error) {

        this.status = status;
        this.startTime = startTime;
        this.elapsedMillis = elapsedMillis;
        this.result = result;
        this.error = error;
        // This constructor always leaves name and uuid null. Only the finished constructor sets
        // them.
        this.name = null;
        this.path = path;
        this.uuid = null;
    }

    /**
     * Finished with success.
     * @param name Name of the recording
     * @param uuid Uuid passed when the recording was started
     */
    private RecordingState(String name, UUID uuid) {

        this.status = Status.FINISHED;
        this.uuid = uuid;
        this.startTime = 0L;
        this.elapsedMillis = 0L;
        this.result = null;
        this.error = null;
        this.path = null;
        this.name = name;
    }
}
