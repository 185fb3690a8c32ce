/*
 * Lists backups from MediaStore's external Files collection whose display name starts with
 * uptempo-settings-, and publishes them as BackupRecord lists through LiveData. It queries at
 * construction, on each explicit reload, and again whenever the LiveData gains an active observer.
 */
package com.gartetec.speedadjuster.backup;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreBackupStorage implements BackupManager.BackupStorage {
  private final MutableLiveData backups = new BackupLiveData();
  private final Context context;

  public MediaStoreBackupStorage(Context context) {
    this.context = context.getApplicationContext();

    reload();
  }

  @Override
  public void reload() {
    ContentResolver contentResolver = context.getContentResolver();
    String[] args = {"uptempo-settings-%"};
    String likeBackupFile = MediaStore.MediaColumns.DISPLAY_NAME + " like ?";
    Uri uri = MediaStore.Files.getContentUri("external");

    try (Cursor cursor = contentResolver.query(uri,
        new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DISPLAY_NAME},
        likeBackupFile, args, null)) {
      List<BackupManager.BackupRecord> values = new ArrayList<>(cursor.getCount());
      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
        int idIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
        int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        // The item URI is the collection URI plus the row id, which BackupManager later opens and
        // deletes.
        Uri itemUri = uri.buildUpon().appendEncodedPath(cursor.getString(idIndex)).build();
        String data = cursor.getString(dataIndex);

        // The record name is taken from the last segment of the DATA path rather than from the
        // DISPLAY_NAME column.
        values.add(new BackupManager.BackupRecord(itemUri, new File(data).getName()));

        cursor.moveToNext();
      }

      // postValue lets reload run off the main thread; observers get the list later on the main
      // thread.
      backups.postValue(values);
    }
  }

  @Override
  public LiveData getBackups() {
    return backups;
  }

  private class BackupLiveData extends MutableLiveData {
    @Override protected void onActive() {
      super.onActive();
      // Re-queries each time the first observer becomes active, so a newly shown screen sees
      // current files.
      reload();
    }
  }
}
