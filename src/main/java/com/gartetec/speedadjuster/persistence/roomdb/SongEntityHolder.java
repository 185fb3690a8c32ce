/*
 * Plain mutable holder pairing one PendingJob with one MediaDescriptor.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

class SongEntityHolder {
    public PendingJob song;
    public MediaDescriptor entry;
}
