/*
 * Keeps one live, merged list of the files found in several folders. Each folder has a
 * FileObserver whose file names are held in an ObservedFileList. The outer MediatorLiveData
 * subscribes to a mapped view of each list and rebuilds the combined list from every folder's
 * latest list whenever one changes. A folder is watched only while that list is observed, and
 * reload forces a fresh scan of each folder.
 */
package com.gartetec.speedadjuster.backup;

import android.net.Uri;
import android.os.FileObserver;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import util.ListMapper;

/**
 * Watches folder contents for changes, and provides a list of the files in it
 */
class BackupFolderWatcher implements BackupManager.BackupStorage {
    private final FolderObserver[] observers;
    private final MediatorLiveData<List<BackupManager.BackupRecord>> liveFiles = new MediatorLiveData<>();
    /**
     * Slot i holds the latest record list of folder i, or null until that folder has reported
     * once.
     */
    private final List<List<BackupManager.BackupRecord>> fileLists;

    BackupFolderWatcher(String... paths) {
        observers = new FolderObserver[paths.length];
        fileLists = new ArrayList<>(paths.length);
        for (int i = 0; i < paths.length; i++) {
            fileLists.add(null);
            observers[i] = new FolderObserver(paths[i]);
            // The loop index is copied because the lambda needs an effectively final value to know
            // which slot to update.
            int finalI = i;
            liveFiles.addSource(
                    observers[i].getObservedFiles(),
                    givenFiles -> updateFiles(finalI, givenFiles));
        }
    }

    /**
     * Rebuilds the whole merged list on every change, in folder order, skipping folders that have
     * not reported yet. For example, with folders A and B where only B has reported two files, the
     * result holds those two.
     */
    private void updateFiles(int groupIndex, @NonNull List<BackupManager.BackupRecord> input) {
        fileLists.set(groupIndex, input);
        List<BackupManager.BackupRecord> updated = new ArrayList<>();
        for (List<BackupManager.BackupRecord> fileList : fileLists) {
            if (fileList != null) {
                updated.addAll(fileList);
            }
        }

        // setValue must run on the main thread, and MediatorLiveData delivers source changes
        // there.
        liveFiles.setValue(updated);
    }

    @Override
    public void reload() {
        for (FolderObserver observer : observers) {
            observer.scan();
        }
    }

    @Override
    public LiveData<List<BackupManager.BackupRecord>> getBackups() {
        return liveFiles;
    }

    private class FolderObserver extends FileObserver {
        private final ObservedFileList observedFiles = new ObservedFileList(this);
        private final File directory;

        public FolderObserver(String path) {
            // Only entries moved in or out, created or deleted raise events; editing a file in
            // place does not.
            super(path, FileObserver.MOVED_TO | FileObserver.MOVED_FROM |
                    FileObserver.CREATE | FileObserver.DELETE);
            this.directory = new File(path);
        }

        private void scanDirectory() {
            List<String> names = new ArrayList<>();
            // listFiles returns null when the directory cannot be read, which yields an empty
            // list.
            File[] curFiles =
                    directory.listFiles((file, name) -> true);

            if (curFiles != null) {
                for (File curFile : curFiles) {
                    names.add(curFile.getName());
                }
            }

            observedFiles.setNames(names);
        }

        private BackupManager.BackupRecord toBackupEntry(String name) {
            return new BackupManager.BackupRecord(
                    Uri.fromFile(new File(directory, name)),
                    new File(name).getName()
            );
        }

        private List<BackupManager.BackupRecord> toEntries(List<String> names) {
            return ListMapper.map(names, this::toBackupEntry);
        }

        public LiveData<List<BackupManager.BackupRecord>> getObservedFiles() {
            // Each call builds a new mapped LiveData; the constructor subscribes to exactly one
            // per folder.
            return Transformations.map(observedFiles, this::toEntries);
        }

        public void scan() {
            scanDirectory();
        }

        @Override
        public void onEvent(int event, @Nullable String path) {
            if (path == null) {
                return;
            }

            switch (event) {
                case FileObserver.MOVED_TO:
                case FileObserver.CREATE:
                    // Names are appended without checking for an existing entry. A later scan
                    // replaces the list wholesale.
                    observedFiles.addName(path);
                    break;
                case FileObserver.MOVED_FROM:
                case FileObserver.DELETE:
                    observedFiles.removeName(path);
                    break;
            }
        }

        @Override
        public void startWatching() {
            // The directory is created first so the scan and the watch have a folder to work on. A
            // second scan one second later, posted to the calling thread's looper, catches files
            // that arrived before watching began.
            directory.mkdirs();
            scanDirectory();
            new Handler().postDelayed(this::scanDirectory, 1000);
            super.startWatching();
        }
    }

    class ObservedFileList extends MutableLiveData<List<String>> {
        private final FolderObserver watcher;
        private final List<String> names;

        ObservedFileList(FolderObserver watcher) {
            this.watcher = watcher;
            names = new ArrayList<>();
            // postValue, not setValue, is used because onEvent calls arrive on the FileObserver's
            // own thread.
            postValue(new ArrayList<>(names));
        }

        // the folder is only watched while the list is observed
        @Override
        protected void onActive() {
            super.onActive();
            watcher.startWatching();
        }

        @Override
        protected void onInactive() {
            super.onInactive();
            watcher.stopWatching();
        }

        public synchronized void addName(String name) {
            names.add(name);
            // A copy of the held list is published after each change, never the list itself.
            postValue(new ArrayList<>(names));
        }

        synchronized void removeName(String name) {
            // Only the first matching name is removed.
            names.remove(name);
            postValue(new ArrayList<>(names));
        }

        public synchronized void setNames(List<String> names) {
            this.names.clear();
            this.names.addAll(names);
            postValue(new ArrayList<>(this.names));
        }
    }
}
