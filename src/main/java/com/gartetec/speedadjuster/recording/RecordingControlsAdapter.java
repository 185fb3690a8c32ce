/*
 * Adapts a recording controller to the controls interface by mapping its state observable into
 * derived observables for the view. Stop, cancel and level go straight to the controller. Start
 * acts as a toggle: it pauses a running recording, resumes a paused one, and otherwise begins a
 * new one.
 */
package com.gartetec.speedadjuster.recording;

import controls.RecordingControls;

import app.library.Observable;
import app.library.Transforms;

import java.util.UUID;

/**
 * Presentation-layer adapter that exposes {@link app.library.Observable} view data
 * derived from a {@link RecordingController}.
 */
class RecordingControlsAdapter implements RecordingControls {

    private final RecordingController recorder;
    private final Observable uiState;
    private final Observable isRunning;

    private final Observable isStopped;
    private final Observable isActive;

    RecordingControlsAdapter(final RecordingController recorder) {

        this.recorder = recorder;

        Observable raw = recorder.getState();

        // Translated data for the audio controls view:
        this.uiState = raw.map(Transforms.nullSafe(o -> { final RecordingState recordingState = (RecordingState) o;

            // When nothing is running the start time is 0, so the current clock is used instead.
            // Subtracting the elapsed time gives the moment a continuous timer would have started.
            // Example: paused after 5000 ms gives startTime 0 and elapsed 5000, so startedTime is
            // now minus 5000 and the timer shows five seconds.
            long startedTime = recordingState.startTime > 0 ?
                    recordingState.startTime :
                    System.currentTimeMillis();

            startedTime -= recordingState.elapsedMillis;

            final boolean recording = recordingState.status == RecordingState.Status.RECORDING;
            final boolean paused = recordingState.status == RecordingState.Status.PAUSED;
            // Active covers both a running and a paused recording. Only RECORDING starts the
            // timer, so a paused recording shows frozen time.
            final boolean active = recordingState.status == RecordingState.Status.RECORDING ||
                    recordingState.status == RecordingState.Status.PAUSED;
            final boolean timerRunning = recordingState.status == RecordingState.Status.RECORDING;
            final boolean working = recordingState.status == RecordingState.Status.FINALISING;

            return new SegmentData(recording, paused, active,
                    startedTime, timerRunning, working,
                    recordingState.result, recordingState.error,
                    recordingState.path, recordingState.name, recordingState.uuid);
        }));

        this.isStopped = raw.map(Transforms.nullSafe(s ->
                ((RecordingState) s).status == RecordingState.Status.STOPPED
        ));

        // True for RECORDING, PAUSED and FINALISING, which is every status except STOPPED and
        // FINISHED.
        this.isRunning = raw.map(Transforms.nullSafe(o -> { RecordingState r = (RecordingState) o; return
                r.status != RecordingState.Status.STOPPED
                        && r.status != RecordingState.Status.FINISHED; }));

        // Uses the same rule as isRunning, but tests for null itself. A null state therefore maps
        // to false.
        this.isActive = raw.map(s ->
                s != null && (((RecordingState) s).status != RecordingState.Status.STOPPED && ((RecordingState) s).status != RecordingState.Status.FINISHED));
    }

    // ===== RecordingControls =====

    @Override public Observable isRunning() { return this.isRunning; }
    @Override public Observable isStopped() { return this.isStopped; }

    @Override
    public Observable isActive() {

        return this.isActive;
    }

    @Override public Observable getUiState() { return this.uiState; }
    @Override public void stop() { this.recorder.stop(); }
    @Override public void cancel() { this.recorder.cancel(); }
    @Override public Observable getLevel() {
        return recorder.getLevel();
    }

    @Override
    public void start(String audioId, UUID uuid) {

        // Reads the current snapshot directly. A null state, and every status other than RECORDING
        // or PAUSED, falls through to starting a new recording with the given id and uuid.
        final RecordingState state = (RecordingState) this.recorder.getState().getValue();

        if (state != null && state.status == RecordingState.Status.RECORDING) {

            this.recorder.pause();
        } else if (state != null && state.status == RecordingState.Status.PAUSED) {

            this.recorder.resume();
        } else {

            this.recorder.start(audioId, uuid);
        }
    }
}
