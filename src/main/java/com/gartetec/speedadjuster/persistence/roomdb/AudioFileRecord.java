/*
 * Pairs a stored media descriptor with its selection entry, which may be null.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

class AudioFileRecord {
    public MediaDescriptor audioFile;

    public MediaKey titleEntry;
}
