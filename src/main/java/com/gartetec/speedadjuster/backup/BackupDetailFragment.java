/*
 * Shows one backup file and lets the user import it. onAttach reads the file from the fragment
 * arguments and starts loading its contents through the manager held by the shared view model.
 * onCreateView fills the date and name from the manager's matching listing. It switches the status
 * text and button from loading to ready or invalid when the load ends. An import reuses that same
 * load, exports the bundle through the manager, then refreshes the player and schedules a
 * fingerprint update.
 */
package com.gartetec.speedadjuster.backup;

import dialog.DialogBuilder;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.button.MaterialButton;
import com.gartetec.speedadjuster.MainActivity;
import com.gartetec.speedadjuster.R;
import com.gartetec.speedadjuster.persistence.roomdb.TrackBundle;

import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;

import app.resources.AppBase;

import tasks.Task;

public class BackupDetailFragment extends Fragment {
    private BackupViewModel viewModel;
    private BackupManager.BackupFile backupFile;
    private Task<TrackBundle> loadedRecord;

    /**
     * Wraps a bare URI, such as one from an intent or the file picker, in a BackupFile stored
     * under the key that onAttach reads. Both callers pass an empty display name.
     */
    public static Bundle argsForUri(Uri uri, String displayName) {
        Bundle args = new Bundle();
        args.putSerializable("file", new BackupManager.BackupFile(
                new BackupManager.BackupRecord(uri, displayName)));
        return args;
    }

    public static Bundle argsForBackup(BackupManager.BackupFile file) {
        Bundle args = new Bundle();
        args.putSerializable("file", file);
        return args;
    }

    private void onImportClick(MaterialButton importButton, View view) {
        // Reuses the load started in onAttach rather than reading the file again; startImport
        // receives its result.
        loadedRecord.onSuccess(givenRecord -> startImport(importButton, givenRecord));
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_backup_detail, container, false);
        TextView dateText = root.findViewById(R.id.backup_date);
        TextView nameText = root.findViewById(R.id.backup_name);
        TextView statusText = root.findViewById(R.id.backup_status);
        MaterialButton importButton = root.findViewById(R.id.backup_import);
        // The header comes from the manager's listing, not from the file itself. A null match
        // leaves both fields as the layout set them.
        viewModel.manager.findMatchingBackup(backupFile).observe(
                getViewLifecycleOwner(),
                givenFile -> {
                    if (givenFile == null) {
                        return;
                    }
                    String dateTimeStr = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM)
                            .format(givenFile.getDateTime());
                    dateText.setText(dateTimeStr);
                    nameText.setText(givenFile.fileName);
                });
        importButton.setOnClickListener(view -> onImportClick(importButton, view));
        // The button starts disabled with a loading message. Only a non-null loaded bundle enables
        // it; a load error or a null bundle marks the backup invalid.
        showLoading(statusText, importButton);
        loadedRecord.onSuccess(givenRecord -> onRecordLoaded(statusText, importButton, givenRecord))
                .onError(e -> onLoadError(statusText, importButton, e));

        return root;
    }

    private void onRecordLoaded(TextView statusText,
                                MaterialButton importButton,
                                TrackBundle bundle) {
        showLoaded(statusText, importButton, bundle);
    }

    private void onLoadError(TextView statusText, MaterialButton importButton, Exception e) {
        disableButton(statusText, importButton);
    }

    private void disableButton(TextView statusText, MaterialButton importButton) {
        importButton.setEnabled(false);
        statusText.setText(R.string.backup_invalid);
    }

    private void showLoaded(TextView statusText, MaterialButton importButton, TrackBundle bundle) {
        if (bundle != null) {
            importButton.setEnabled(true);
            statusText.setText("");
        } else {
            disableButton(statusText, importButton);
        }
    }

    private void showLoading(TextView statusText, MaterialButton importButton) {
        importButton.setEnabled(false);
        statusText.setText(R.string.backup_loading);
    }

    private void startImport(MaterialButton button, TrackBundle bundle) {
        if (bundle != null) {
            ButtonLoadingUtil.showLoading(button, false);
            // The button shows progress while exportDatabase writes the bundle. Errors go to
            // showError, and onImported runs on completion.
            viewModel.manager.exportDatabase(bundle)
                    .onError(this::showError)
                    .onComplete(fileUri -> onImported(button, fileUri));
        }
    }

    /**
     * Clears the button's progress, asks the activity to refresh the player and schedules a
     * fingerprint update, whatever the outcome.
     */
    private void onImported(MaterialButton button, Task result) {
        ButtonLoadingUtil.clearLoading(button);
        BackupActivity backupActivity = (BackupActivity) requireActivity();
        backupActivity.refreshPlayer();
        // A failed import has shown its error (showError); it is not reported complete.
        if (result.isSuccessful()) {
            showImportComplete();
        }
        MainActivity.scheduleFingerprintUpdate(backupActivity);
    }

    private void showImportComplete() {
        new DialogBuilder(requireContext())
                .setMessage("Import complete!")
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Each failed import both shows a dialog and logs the exception.
     */
    private void showError(Exception e) {
        new DialogBuilder(requireContext())
                .setMessage(R.string.backup_import_failed)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
        ((AppBase) requireContext().getApplicationContext()).logException(e);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The view model is scoped to the activity, so this fragment and the list fragment share
        // one BackupViewModel and its manager.
        ViewModelProvider vmp = new ViewModelProvider(requireActivity());
        viewModel = vmp.get(BackupViewModel.class);
        // The file is read and its load started only once per instance, and a later attach keeps
        // both. Arguments without a file throw. No arguments at all leave backupFile and
        // loadedRecord null.
        if (backupFile == null) {
            Bundle args = getArguments();
            if (args != null) {
                backupFile = (BackupManager.BackupFile) args.getSerializable("file");
                if (backupFile != null) {
                    loadedRecord = viewModel.manager.importBackup(backupFile);
                } else {
                    throw new IllegalStateException("no backup file provided");
                }
            }
        }
    }
}
