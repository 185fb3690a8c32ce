/*
 * Pairs a stored export job row with the song bundle it exports.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

class ExportJobPair {
    public ExportSettings exportJob;

    public SongBundle track;
}
