/*
 * Creates, lists, imports, prunes and deletes zipped settings backups, and schedules a daily
 * auto-backup job. The constructor picks a storage backend by API level: a folder-based one below
 * Android Q, MediaStore from Q on. It then maps that backend's LiveData of BackupRecord into
 * BackupFile lists sorted newest first. File and database work runs on one single-thread executor,
 * so writes, reads and restores run in submission order. createBackup serializes the Room database
 * to JSON, zips it as a single data.json entry, writes it through writeBackup and then reloads
 * storage so observers see the new file; importBackup reads that format back.
 */
package com.gartetec.speedadjuster.backup;

import app.media.FileUtils;
import app.media.MediaQueries;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;
import androidx.preference.PreferenceManager;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import app.resources.AppBase;

import com.gartetec.speedadjuster.ServiceLocator;
import com.gartetec.speedadjuster.persistence.roomdb.BackupSerializer;
import com.gartetec.speedadjuster.persistence.roomdb.TrackBundle;

import util.ListMapper;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.stream.Collectors;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import tasks.Task;
import tasks.Tasks;

public class BackupManager {
  /**
   * Emits the BackupFile list sorted by descending timestamp; a null value from storage becomes an
   * empty list.
   */
  final LiveData backups;
  /**
   * One worker thread, so tasks submitted here never overlap and finish in the order they were
   * queued.
   */
  final Executor executor = Executors.newSingleThreadExecutor();
  private final Context context;
  private final BackupStorage storage;

  public BackupManager(Context context) {
    // The application context is kept so the manager does not hold on to whatever Activity was
    // passed in.
    this.context = context.getApplicationContext();

    // Below Q, backups live in a named folder and are listed by the folder backend; from Q on,
    // MediaStore both stores and lists them.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
      File backupDir = new File(this.context.getFilesDir(), "Up Tempo Settings");
      File accessibleBackupDir = new File(
          Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
          "Up Tempo Settings");

      storage = new BackupFolderWatcher(backupDir.getAbsolutePath(),
          accessibleBackupDir.getAbsolutePath());
    } else {
      storage = new MediaStoreBackupStorage(context);
    }

    backups = Transformations.map(storage.getBackups(), (List<BackupRecord> records) -> {
      if (records == null) {
        return Collections.emptyList();
      }

      List<BackupFile> mapped = ListMapper.map(records, BackupFile::new);
      // The negated comparison sorts newest first; names that parseBackupTime cannot read get -1
      // and sort last.
      Collections.sort(mapped, (o1, o2) -> -Long.compare(o1.timestamp, o2.timestamp));
      return mapped;
    });

    // Auto-backup defaults to on, so a fresh install enqueues the daily job here; the KEEP policy
    // keeps an existing schedule rather than restarting it.
    if (isAutoBackupEnabled()) {
      scheduleAutoBackup(context);
    }
  }

  private Task readBackupAsync(BackupFile backupFile) {
    return Tasks.submit(executor, () -> openBackupStream(backupFile));
  }

  public static long parseBackupTime(String fileName) {
    // Reads the millisecond stamp from names such as uptempo-settings-auto-1700000000000.uptempo,
    // giving 1700000000000; find() lets the pattern match anywhere in the name, and -1 means no
    // match or digits that overflow a long.
    Pattern pattern = Pattern.compile("uptempo-settings-(?:auto-)?([0-9]+)+");
    Matcher matcher = pattern.matcher(fileName);
    if (matcher.find()) {
      String timestamp = matcher.group(1);
      if (timestamp != null) {
        try {
          return Long.parseLong(timestamp);
        } catch (NumberFormatException ignored) {
        }
      }

      return -1;
    }
    return -1;
  }

  private static void applyAutoBackupSchedule(Context context, boolean enabled) {
    if (enabled) {
      scheduleAutoBackup(context);
    } else {
      WorkManager.getInstance(context).cancelUniqueWork("autobackup");
    }
  }

  private Uri writeFileBackup(File folder, String fileName, BackupWriter writeStrategy)
      throws IOException {
    // Creates the folder if needed; writing then replaces any existing file of the same name.
    if (!FileUtils.ensureDirectory(folder)) {
      throw new IOException("couldn't create directory");
    }
    File backup = new File(folder, fileName);

    // try-with-resources closes the stream even if the writer throws.
    try (FileOutputStream out = new FileOutputStream(backup)) {
      writeStrategy.write(out);
    }

    return Uri.fromFile(backup);
  }

  private Uri writeMediaStoreBackup(String fileName, String mimeType,
      BackupWriter writeStrategy) throws IOException {
    // Create a new Media File URI
    Uri fileUri;
    ContentValues values = new ContentValues();
    values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
    values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
    values.put(MediaStore.MediaColumns.RELATIVE_PATH,
        Environment.DIRECTORY_DOCUMENTS + File.separator + "Up Tempo Settings");
    // IS_PENDING hides the new entry from other apps until the bytes are fully written.
    values.put(MediaStore.MediaColumns.IS_PENDING, 1);

    ContentResolver contentResolver = context.getContentResolver();
    fileUri = contentResolver.insert(MediaStore.Files.getContentUri("external"), values);

    // The descriptor is closed by try-with-resources after the writer finishes.
    try (ParcelFileDescriptor pfd = contentResolver.openFileDescriptor(fileUri, "w")) {
      writeStrategy.write(new FileOutputStream(pfd.getFileDescriptor()));
    }

    // Now that we're finished, release the "pending" status, and let other apps see the file.
    values.clear();
    values.put(MediaStore.MediaColumns.IS_PENDING, 0);
    // Clearing IS_PENDING publishes the file, so the Documents listing can now find it.
    contentResolver.update(fileUri, values, null, null);
    return fileUri;
  }

  private Uri writeBackup(String fileName, BackupWriter writeStrategy)
      throws IOException {
    // From Q the zip goes through MediaStore; older versions use getBackupDirectory, which falls
    // back to app-private storage without write permission.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
        writeMediaStoreBackup(fileName, "application/x-zip", writeStrategy) :
        writeFileBackup(getBackupDirectory(), fileName, writeStrategy);
  }

  /**
   * Writes a zip with exactly one entry, data.json, holding the UTF-8 JSON; importBackup accepts
   * only that layout. Closing the zip stream writes the central directory and flushes the buffer.
   */
  private static void writeJsonZip(FileOutputStream out, String json) throws IOException {
    ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(out));
    InputStream inputStream = new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));
    ZipEntry zipEntry = new ZipEntry("data.json");
    zipOutputStream.putNextEntry(zipEntry);

    byte[] buffer = new byte[2048];
    int count;
    // Copies the JSON bytes in 2048-byte chunks until read returns -1.
    while ((count = inputStream.read(buffer, 0, 2048)) != -1) {
      zipOutputStream.write(buffer, 0, count);
    }
    inputStream.close();

    zipOutputStream.close();
  }

  private void deleteBackupFiles(List<BackupFile> files) {
    // Each file is deleted on its own; a failure is logged through the AppBase application and the
    // loop moves on to the next file.
    for (BackupFile file : files) {
      try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          context.getContentResolver().delete(file.getUri(), null, null);
        } else {
          // Below Q the path is rebuilt from the current backup directory and the record's display
          // name.
          new File(getBackupDirectory(), BackupFile.getRecord(file).displayName).delete();
        }
      } catch (Exception e) {
        ((AppBase) context).logException(e);
      }
    }
  }

  private static void scheduleAutoBackup(Context context) {
    // One unique job named autobackup, repeating every day; setAutoBackupEnabled cancels it under
    // the same name.
    WorkManager.getInstance(context).enqueueUniquePeriodicWork("autobackup",
        ExistingPeriodicWorkPolicy.KEEP,
        new PeriodicWorkRequest.Builder(AutoBackupWorker.class, 1, TimeUnit.DAYS).build());
  }

  private File getBackupDirectory() {
    File directory;

    // On M and above without write permission, uses the app's private files dir; otherwise public
    // Documents, with the folder name Up Tempo Settings in both cases.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(
        context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      directory = context.getFilesDir();
    } else {
      directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
    }
    return new File(directory, "Up Tempo Settings");
  }

  private Uri exportBackup(String fileName) throws IOException {
    // The whole Room database is serialized on the executor thread before the writer lambda zips
    // the JSON into the target stream.
    String json = BackupSerializer.createBackupJson(ServiceLocator.getRoomDb(context));
    return writeBackup(fileName, (out -> writeJsonZip(out, json)));
  }

  private void onBackupCreated(Uri uri) {
    // Reloading makes the backups LiveData emit a list that includes the new file.
    reloadBackups();
  }

  /**
   * The media list is queried only when there are audio files; otherwise an empty list is passed.
   */
  private Object writeDatabaseBackup(TrackBundle tracks) {
    List mediaList = tracks.audioFiles.isEmpty() ? Collections.emptyList()
        : MediaQueries.queryAll(context.getContentResolver());
    // Hands the media list and the bundle to BackupSerializer.restoreBackup against the Room
    // database; returns null so the method fits the callable given to Tasks.submit.
    BackupSerializer.restoreBackup(ServiceLocator.getRoomDb(context), mediaList, tracks);
    return null;
  }

  private InputStream openBackupStream(BackupFile backupFile) throws FileNotFoundException {
    // The stored URI string is parsed back, so both file: and content: records open through the
    // content resolver.
    return context.getContentResolver().openInputStream(
        Uri.parse(BackupFile.getRecord(backupFile).uri));
  }

  interface BackupStorage {
    void reload();

    LiveData getBackups();
  }

  private interface BackupWriter {
    void write(FileOutputStream fos) throws IOException;
  }

  /**
   * Stores the URI as a String, because Uri is Parcelable rather than Serializable.
   */
  public static class BackupRecord implements Serializable {
    final String uri;
    final String displayName;

    public BackupRecord(Uri uri, String displayName) {
      this.uri = uri.toString();
      this.displayName = displayName;
    }

    public String getDisplayName() {
      // Strips every .uptempo, so uptempo-settings-5.uptempo shows as uptempo-settings-5.
      return displayName.replace(".uptempo", "");
    }
  }

  public static class BackupFile implements Serializable {
    public final String fileName;
    final long timestamp;
    private final BackupRecord record;

    public BackupFile(BackupRecord record) {
      this.record = record;
      this.fileName = record.displayName;
      timestamp = parseBackupTime(fileName);
    }

    static BackupRecord getRecord(BackupFile backupFile) {
      return backupFile.record;
    }

    /**
     * Converts the stamp to the device's zone; the retention policy uses it for its day-of-week
     * and day-of-month checks.
     */
    ZonedDateTime getDateTime() {
      return ZonedDateTime.ofInstant(Instant.ofEpochMilli(timestamp),
          ZoneId.systemDefault());
    }

    public String getDisplayName() {
      return record.getDisplayName();
    }

    public Uri getUri() {
      return Uri.parse(record.uri);
    }
  }

  /**
   * Reloads the backups, then observes the LiveData on the main thread for its first value and
   * prunes from that, so no screen needs to observe it.
   */
  public void pruneOldBackups() {
    reloadBackups();
    // observeForever must be called on the main thread, hence the post; the observer removes
    // itself on its first call, so each pruneOldBackups call prunes at most once.
    new Handler(Looper.getMainLooper()).post(() -> backups.observeForever(new Observer<List<BackupFile>>() {
      @Override
      public void onChanged(List<BackupFile> values) {
        backups.removeObserver(this);
        List<BackupFile> backupsToPrune = BackupRetentionPolicy.selectBackupsToPrune(values,
            ZonedDateTime.now());
        if (!backupsToPrune.isEmpty()) {
          // deleteBackups reloads storage again after deleting.
          deleteBackups(backupsToPrune);
        }
      }
    }));
  }

  public void reloadBackups() {
    storage.reload();
  }

  public void setAutoBackupEnabled(boolean enabled) {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    // apply() saves asynchronously, while the job schedule changes right away.
    sharedPreferences.edit().putBoolean("autobackup", enabled).apply();

    applyAutoBackupSchedule(context, enabled);
  }

  public LiveData<BackupFile> findMatchingBackup(BackupFile backupFile) {
    // Re-runs on each backups change and emits the first backup with the same display name, or
    // null when there is none.
    return Transformations.map(backups, (List<BackupFile> values) -> {
      List<BackupFile> matching = ListMapper.filter(
          values,
          (BackupFile file) -> file.getDisplayName().equals(backupFile.getDisplayName()));
      if (matching.size() > 0) {
        return matching.get(0);
      }

      return null;
    });
  }

  public boolean isAutoBackupEnabled() {
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("autobackup", true);
  }

  Task<?> createBackup(boolean auto) {
    // The auto- prefix is what lets the retention policy prune only automatic backups; the
    // millisecond stamp is what parseBackupTime reads back, e.g.
    // uptempo-settings-1700000000000.uptempo.
    String format = auto ? "uptempo-settings-auto-%d.uptempo" : "uptempo-settings-%d.uptempo";
    String fileName = String.format(Locale.US, format, System.currentTimeMillis());
    return Tasks.submit(executor, () -> exportBackup(fileName))
        .thenAccept(this::onBackupCreated);
  }

  public LiveData<List<BackupFile>> getBackups() {
    return backups;
  }

  public void deleteBackups(List<BackupFile> backupsToPrune) {
    deleteBackupFiles(backupsToPrune);
    reloadBackups();
  }

  public Task<?> exportDatabase(TrackBundle tracks) {
    return Tasks.submit(executor, () -> writeDatabaseBackup(tracks));
  }

  public Task<TrackBundle> importBackup(BackupFile backupFile) {
    // Both opening the stream and parsing it run on the executor.
    return readBackupAsync(backupFile).transform(executor, task -> {
      // The input is closed on every exit, including the invalid-file throw.
      try (InputStream backupJson = (InputStream) task.get()) {
        ZipInputStream zis = new ZipInputStream(backupJson);

        ZipEntry zipEntry = zis.getNextEntry();

        // Only the first zip entry is examined; anything other than data.json is rejected with an
        // IOException.
        if (zipEntry != null && zipEntry.getName().equals("data.json")) {
          // The text is rejoined with \n, so a trailing newline or \r\n line endings are not kept.
          String json = new BufferedReader(new InputStreamReader(zis)).lines().collect(Collectors.joining("\n"));
          zis.closeEntry();
          zis.close();

          return BackupSerializer.parseBackup(json);
        }

        throw new IOException("Invalid backupfile");
      }
    });
  }

  public boolean isAutoExportDue() {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    long lastAutoExport = prefs.getLong("lastAutoExport", -1);
    long lastEdit = prefs.getLong("lastEdit", -1);

    // Time from the last edit to the last auto export (capped at now)
    long lastEditDate = Math.min(System.currentTimeMillis(), lastAutoExport) - lastEdit;

    // 1000*60*60*48 = 172,800,000 ms, or 48 hours, which still fits in an int.
    return lastEditDate < 1000 * 60 * 60 * 48;
  }

  public void markAutoExport() {
    PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putLong("lastAutoExport", System.currentTimeMillis())
        .apply();
  }

  public void markEdited() {
    PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putLong("lastEdit", System.currentTimeMillis())
        .apply();
  }
}
