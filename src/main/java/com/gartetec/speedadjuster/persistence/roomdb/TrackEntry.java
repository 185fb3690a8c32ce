/*
 * Pairs a stem row with the audio file it plays.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

class TrackEntry {
    public MediaDescriptor audioFile;

    public StemEntry track;
}
