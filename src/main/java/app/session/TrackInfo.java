package app.session;

/**
 * The track the playback service announces in its notification and media session.
 */
public interface TrackInfo {
    /**
     * May be null; the notification then shows the app's name.
     */
    String getTitle();
}
