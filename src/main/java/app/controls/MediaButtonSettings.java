/*
 * Keeps the player's queue, its flags and its playback position in the app's default shared
 * preferences. Every setter writes through an editor's apply, and every getter reads the stored
 * value back with a default. The position is the only exception: it is held in a field, seeded
 * from preferences at construction and written back only by destroy. Ids and enums are stored as
 * strings and parsed again on read.
 */
package app.controls;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.library.list.SortOrder;
import app.playback.RepeatMode;
import app.resources.PlayerService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The player's state and settings kept in the default shared preferences. The position changes on
 * every progress tick, so it is kept in memory and written on destroy.
 */
public class MediaButtonSettings implements PlayerService {
    private final SharedPreferences prefs;
    /**
     * Held as a double in memory, but stored as a float, so precision beyond float is lost across
     * a restart.
     */
    private double position;

    public MediaButtonSettings(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        position = prefs.getFloat("player_position", 0f);
    }

    /** Next/previous media keys act on the player rather than on the queue. */
    public boolean handlesSkipButtons() {
        return prefs.getBoolean("pref_media_buttons_skip", false);
    }

    @Override
    public void destroy() {
        // This is the only place the position is persisted; setPosition calls made after this are
        // lost unless destroy runs again.
        prefs.edit().putFloat("player_position", (float) position).apply();
    }

    @Override
    public SortOrder getSortOrder() {
        // Enum.valueOf throws IllegalArgumentException if the stored name is not a SortOrder
        // constant.
        return SortOrder.valueOf(prefs.getString("queue_sort_order", SortOrder.MOST_RECENT_FIRST.name()));
    }

    @Override
    public void setSortOrder(SortOrder sortOrder) {
        prefs.edit().putString("queue_sort_order", sortOrder.name()).apply();
    }

    @Override
    public void setPosition(float position) {
        this.position = position;
    }

    @Override
    public double getPosition() {
        return position;
    }

    @Override
    public void setQueue(List trackIds) {
        StringBuilder ids = new StringBuilder();
        for (Object id : trackIds) {
            // The separator is added only once something is written, so the ids [a, b, c] are
            // stored as "a,b,c" and an empty list as "".
            ids.append(ids.length() > 0 ? "," : "").append(id);
        }
        prefs.edit().putString("queue", ids.toString()).apply();
    }

    @Override
    public List getQueue() {
        List<UUID> ids = new ArrayList<>();
        // Splitting "" yields one empty string, which the isEmpty check skips, so an absent queue
        // gives an empty list.
        for (String id : prefs.getString("queue", "").split(",")) {
            if (!id.isEmpty()) {
                // UUID.fromString throws on any stored piece that is not a UUID.
                ids.add(UUID.fromString(id));
            }
        }
        return ids;
    }

    @Override
    public void setCurrentId(UUID uuid) {
        // The current id and the last track id share the putId/getId helpers and differ only by
        // key.
        putId("queue_playlist", uuid);
    }

    @Override
    public UUID getCurrentId() {
        return getId("queue_playlist");
    }

    @Override
    public void setLastTrackId(UUID newId) {
        putId("queue_entry", newId);
    }

    @Override
    public UUID getLastTrackId() {
        return getId("queue_entry");
    }

    @Override
    public void setRepeatMode(RepeatMode repeatMode) {
        prefs.edit().putString("repeat_mode", repeatMode.name()).apply();
    }

    @Override
    public RepeatMode getRepeatMode() {
        return RepeatMode.valueOf(prefs.getString("repeat_mode", RepeatMode.none.name()));
    }

    @Override
    public void setName(String name) {
        prefs.edit().putString("queue_name", name).apply();
    }

    @Override
    public String getTitle() {
        return prefs.getString("queue_name", null);
    }

    @Override
    public void setCountInEnabled(boolean enabled) {
        prefs.edit().putBoolean("player_repeating", enabled).apply();
    }

    @Override
    public boolean isCountInEnabled() {
        return prefs.getBoolean("player_repeating", false);
    }

    @Override
    public void setShuffled(boolean shuffled) {
        prefs.edit().putBoolean("queue_shuffled", shuffled).apply();
    }

    @Override
    public boolean isShuffled() {
        return prefs.getBoolean("queue_shuffled", false);
    }

    @Override
    public void setMuted(boolean mute) {
        prefs.edit().putBoolean("player_paused", mute).apply();
    }

    @Override
    public boolean isPaused() {
        // The same key is written by setMuted, so the two methods read and write one flag.
        return prefs.getBoolean("player_paused", false);
    }

    /** Play without taking the audio focus, alongside other apps. */
    @Override
    public boolean isReady() {
        return prefs.getBoolean("pref_ignore_audio_focus", false);
    }

    private void putId(String key, UUID id) {
        // Passing null to putString is treated by the editor as removing the key, so getId then
        // returns null.
        prefs.edit().putString(key, id != null ? id.toString() : null).apply();
    }

    private UUID getId(String key) {
        String id = prefs.getString(key, null);
        // A missing key yields null rather than throwing.
        return id != null ? UUID.fromString(id) : null;
    }
}
