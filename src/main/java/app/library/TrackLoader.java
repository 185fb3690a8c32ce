package app.library;

import app.effects.params.Sourced;
import app.effects.params.Track3;
import app.effects.params.UniqueId;

import java.util.List;

/**
 * Loads and prepares track sources; every call here comes from a worker task.
 */
public interface TrackLoader {
        List listTracks(UniqueId song);

        Sourced loadSource(Track3 entry, String project);

        void prepare(List tracks);
    }
