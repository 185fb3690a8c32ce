/*
 * Declares the operations a project store must offer, with no implementation. Most mutating
 * operations take a Callback and report their outcome through its single onResult method. Queries
 * return a List, an RxJava Flowable or Observable, or a ListObservable. Projects are addressed by
 * UUID throughout, and ExportRequest and ClipKey carry plain data.
 */
package app.library;

import app.effects.params.LabelText;
import app.effects.params.MediaItem;
import app.effects.params.Mixdown;
import app.effects.params.Quality;
import app.effects.params.Track3;
import app.effects.params.TrackEntry;
import app.effects.params.UniqueId;

import com.gartetec.speedadjuster.effects.PitchTempoEffect;


import java.util.Objects;

import java.util.List;
import java.util.UUID;

public interface ProjectStore
{
    List listProjects ();

    /**
     * Returns a Flowable rather than a project, so callers must subscribe to get the result for
     * that UUID.
     */
    io.reactivex.rxjava3.core.Flowable findProject (UUID projectUuid);

    void reloadProject (UUID projectUuid, Callback callback);

    void refreshAll (List entries, Callback callback);

    void cancelExport (Track3 track3);

    void attachEffect (UniqueId uniqueId, Quality effectContract, Callback callback);

    void detachEffect (UniqueId effectId, Callback callback);

    void shareExport (Track3 track3, String mimeType, Callback callback);

    Observable resolveExport (Quality effectContract, UniqueId uniqueId);

    void startExport (MediaItem mediaItem, String first, String second, Callback callback);

    /**
     * The four trailing strings are positional, so callers must pass them in the declared order.
     */
    void startRender (Track3 track3, String name, boolean flag, int value, com.gartetec.speedadjuster.export.ExportRequest.Format format,
                      PitchTempoEffect.PitchTempoMode settings, String first, String second, String third, String fourth,
                      Callback callback);

    void updateExport (UUID projectUuid, LabelText entry, Callback callback);

    void renameProject (UUID projectUuid, String name);

    void removeAll (List entries);

    void addClips (UUID projectUuid, List clipUuids);

    ListObservable getSettings ();

    /**
     * The caller supplies both the entry being replaced and its replacement.
     */
    void moveClip (UUID projectUuid, TrackEntry oldMarker, TrackEntry newMarker);

    ListObservable getDefaults ();

    io.reactivex.rxjava3.core.Observable observeProgress (MediaItem.UriMediaItem kind);

    void queueExports (LabelText[] entries, Callback callback);

    io.reactivex.rxjava3.core.Observable observeStatus (MediaItem.UriMediaItem kind);

    void deleteProject (UUID projectUuid);

    void prepareExport (Track3 track3, Callback callback);

    void updateMetadata (UUID projectUuid, String first, String second, Callback callback);

    void checkAvailability (String name, Callback callback);

    void addItems (UUID projectUuid, List entries, Callback callback);

    void addExports (UUID projectUuid, LabelText[] entries, Callback callback);

    void updateTrack (TrackEntry marker, Mixdown target);

    void scheduleUpload (String name, long value, List entries, Callback callback);

    void setSelected (UUID projectUuid, List entries, boolean flag);

    /** Receives an operation's result. */
    interface Callback
    {
        /**
         * The result is typed as Object, so each receiver must cast it to what its operation
         * delivers.
         */
        void onResult (Object value);
    }

    enum AssetStatus
    {
        UNAVAILABLE,
        DOWNLOAD_ERROR,
        DOWNLOADING,
        AVAILABLE,
        IN_PROGRESS,
        COMPLETE
    }

    /**
     * The clip list reference is stored as given, so later changes by the caller show through
     * here.
     */
    class ExportRequest
    {
        public final UUID projectUuid;
        public final String label;
        public final List clipUuids;

        public ExportRequest (UUID projectUuid, String label, List clipUuids)
        {
            this.projectUuid = projectUuid;
            this.label = label;
            this.clipUuids = clipUuids;
        }
    }

    class ClipKey
    {
        public final AssetStatus status;
        public final int index;
        public final UUID projectUuid;

        public ClipKey (AssetStatus status, int index, UUID projectUuid)
        {
            this.status = status;
            this.index = index;
            this.projectUuid = projectUuid;
        }

        @Override
        public boolean equals (Object o)
        {
            if (this == o) return true;
            // Comparing getClass rather than using instanceof means a subclass instance is never
            // equal to a plain ClipKey.
            if (o == null || getClass () != o.getClass ()) return false;
            ClipKey clipKey = (ClipKey) o;
            // Objects.equals tolerates a null projectUuid on either side, and status is an enum,
            // so identity comparison suffices.
            return index == clipKey.index && status == clipKey.status && Objects.equals (projectUuid, clipKey.projectUuid);
        }

        @Override
        public int hashCode ()
        {
            // Hashes the same three fields that equals compares, so equal keys always produce
            // equal hash codes.
            return Objects.hash (status, index, projectUuid);
        }
    }

}
