package com.gartetec.speedadjuster.backup;

import util.ListMapper;

import java.time.DayOfWeek;
import java.time.ZonedDateTime;
import java.util.Comparator;

import java.util.List;

/**
 * Returns the auto backups to delete; manual backups are never returned. The newest seven auto
 * backups are always spared before the age rules apply.
 */
public abstract class BackupRetentionPolicy {
  public static List<BackupManager.BackupFile> selectBackupsToPrune(
      List<BackupManager.BackupFile> backupFiles, ZonedDateTime now) {
    // (a) 7 last
    // (b) 1 week
    // (c) 1 monthly
    // (d) semiannual
    List<BackupManager.BackupFile> prunableBackups = ListMapper.filter(backupFiles,
        (BackupManager.BackupFile backupMarker) -> backupMarker.fileName.startsWith(
            "uptempo-settings-auto-"));
    // sort old ones first
    prunableBackups.sort(
        Comparator.comparingLong((BackupManager.BackupFile file) -> file.timestamp));
    // remove 7 last
    prunableBackups = prunableBackups.subList(0, Math.max(0, prunableBackups.size() - 7));

    // remove everything younger that 1 week
    ZonedDateTime weekAgo = now.minusDays(7);
    // Spares anything from the last 7 days.
    prunableBackups = ListMapper.filter(prunableBackups,
        (BackupManager.BackupFile backupFile) -> !backupFile.getDateTime().isAfter(weekAgo));

    // remove anything younger than 30 days that isn't on monday
    ZonedDateTime monthAgo = now.minusDays(30);
    // Spares Mondays within the last 30 days.
    prunableBackups = ListMapper.filter(prunableBackups,
        (BackupManager.BackupFile backupFile) -> !backupFile.getDateTime().isAfter(monthAgo)
            || backupFile.getDateTime().getDayOfWeek() != DayOfWeek.MONDAY);

    // remove anything younger than 180 days that isn't on the first of the month
    ZonedDateTime monthsAgo = now.minusDays(180);
    // Spares backups made on the 1st of a month within 180 days. Beyond the newest seven, anything
    // older than 180 days stays on the prune list.
    prunableBackups = ListMapper.filter(prunableBackups,
        (BackupManager.BackupFile backupFile) -> !backupFile.getDateTime().isAfter(monthsAgo)
            || backupFile.getDateTime().getDayOfMonth() != 1);
    return prunableBackups;
  }
}
