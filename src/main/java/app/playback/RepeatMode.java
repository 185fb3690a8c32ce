/*
 * The three repeat modes passed to PlayerListener.onRepeatModeChanged; constants are lowercase, so
 * valueOf needs that exact spelling.
 */
package app.playback;

public enum RepeatMode {
    none,
    repeatOne,
    playAll
}
