/*
 * Groups one playlist header with the operation records it contains.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

import java.util.List;

class ProjectWithItems {

    PlaylistEntity header;

    public List<OperationRecord> items;
}
