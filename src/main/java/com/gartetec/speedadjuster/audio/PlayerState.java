/*
 * Lifecycle states that BaseAudioDecoder moves through by compare-and-set transitions.
 */
package com.gartetec.speedadjuster.audio;

enum PlayerState {
    IDLE, STARTING, PLAYING, STOPPING
}
