package app.media;

import android.os.Bundle;

import app.effects.params.LabelText;

/**
 * Callback receiving picked songs along with the chooser's argument bundle.
 */
public interface SongsSelectionListener {
    void onSelected(Bundle parameters, LabelText... songs);
}
