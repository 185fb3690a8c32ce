/*
 * Pairs a stored project track record with its media descriptor.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

class TrackPair {
    public ProjectRecord track;

    public MediaDescriptor config;
}
