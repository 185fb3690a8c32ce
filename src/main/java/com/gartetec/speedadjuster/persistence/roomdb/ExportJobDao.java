/*
 * Data access for export jobs: list, delete all, fetch with its track by id, insert, and set
 * status.
 */
package com.gartetec.speedadjuster.persistence.roomdb;

import java.util.List;

public interface ExportJobDao {
    List<String> getAll();

    void deleteAll();

    ExportJobPair getById(String id);

    void insert(ExportSettings entity);

    void updateStatus(String id, String newStatus);
}
