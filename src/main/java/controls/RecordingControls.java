package controls;

import app.library.Observable;

import java.util.UUID;

/** What the recording screen and service use of a recorder; RecordingControlsAdapter implements it. */
public interface RecordingControls {
    /**
     * Each state is an Observable so screens can follow its changes.
     */
    Observable isRunning();

    Observable isStopped();

    Observable isActive();

    Observable getUiState();

    Observable getLevel();

    void start(String audioId, UUID uuid);

    void stop();

    void cancel();
}
