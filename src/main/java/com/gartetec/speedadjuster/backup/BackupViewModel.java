/*
 * Exposes the BackupManager from ServiceLocator to fragments through an AndroidViewModel, so they
 * can reach it without passing a Context.
 */
package com.gartetec.speedadjuster.backup;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.gartetec.speedadjuster.ServiceLocator;

public class BackupViewModel extends AndroidViewModel {
  final BackupManager manager;

  public BackupViewModel(@NonNull Application application) {
    super(application);
    manager = ServiceLocator.getBackupManager(application);
  }
}
