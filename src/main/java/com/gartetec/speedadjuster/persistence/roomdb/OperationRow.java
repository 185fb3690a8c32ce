/*
 * Joins an entry record with its song bundle for one row.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

class OperationRow {

    public OperationRecord operation;

    public SongBundle media;
}
