/*
 * Settings screen for backups, with an auto-backup checkbox, a back-up-now button, a link to the
 * backup list and a storage-permission banner. It works through the activity-scoped
 * BackupViewModel fetched in onAttach, so onCreateView relies on onAttach having run first. When
 * storage access is missing, it shows the banner and requests permission right away. The result
 * handler hides the banner on grant, or else shows either a rationale dialog or a denial message.
 * A manual backup disables its button behind a spinner until the task succeeds or fails.
 */
package com.gartetec.speedadjuster.backup;

import dialog.DialogBuilder;

import permission.DeviceCapabilities;
import helpers.MessageHelper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.resources.AppBase;

import com.google.android.material.button.MaterialButton;
import com.gartetec.speedadjuster.R;

import util.DialogLauncher;

public class BackupSettingsFragment extends Fragment {
  private BackupViewModel viewModel;
  private View permissionBanner;

  private void hidePermissionBanner() {
    permissionBanner.setVisibility(View.GONE);
  }

  private void onAutoBackupChanged(CompoundButton buttonView, boolean isChecked) {
    // Saves the preference and schedules or cancels the daily worker at once.
    viewModel.manager.setAutoBackupEnabled(isChecked);
  }

  private void openBackupList(View v) {
    // Swaps the list in under the tag list and adds the change to the back stack, so Back returns
    // here.
    getParentFragmentManager().beginTransaction()
        .setReorderingAllowed(true)
        .replace(R.id.frame_container, new BackupListFragment(), "list")
        .addToBackStack(null)
        .commit();
  }

  private void onPermissionBannerClicked(View v) {
    requestStoragePermission();
  }

  /**
   * The dialog shows a general save problem; the exception details go only to the log.
   */
  private void showError(Exception e) {
    new DialogBuilder(requireContext())
        .setTitle(R.string.menu_title_save_file_problem)
        .setPositiveButton(android.R.string.ok, (dlg, which) -> dlg.dismiss())
        .show();

    ((AppBase) requireContext().getApplicationContext()).logException(e);
  }

  /**
   * Disables the button and shows a spinner. Either outcome clears it; on error, a dialog is
   * also shown and the exception logged.
   */
  private void onBackupClicked(MaterialButton button, View v) {
    // false selects the implicit-size spinner style.
    ButtonLoadingUtil.showLoading(button, false);

    // Passes false, so the name has no auto- prefix and the retention policy never prunes this
    // backup.
    viewModel.manager.createBackup(false)
        .onSuccess(result -> ButtonLoadingUtil.clearLoading(button))
        .onError(e -> {
          ButtonLoadingUtil.clearLoading(button);
          showError(e);
        });
  }

  private void requestStoragePermission() {
    // 3 is the request code checked in onRequestPermissionsResult
    DeviceCapabilities.requestStoragePermission(this::requestPermissions, 3);
  }

  private void showPermissionBanner() {
    permissionBanner.setVisibility(View.VISIBLE);
  }

  private void showPermissionDeniedDialog() {
    MessageHelper.show(requireActivity(), R.string.message_storage_permissions);
  }

  /**
   * Called if user has denied Storage permission previously, but they didn't  check
   * "Don't ask me again" option. We can show explanation here.
   */
  private void showPermissionRationale() {
    // Confirming the dialog runs the permission request again.
    DialogLauncher.show(requireContext(), 0, R.string.message_storage_permissions,
        android.R.string.ok, this::requestStoragePermission
    );
  }

  @Nullable @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_backup_settings, container, false);

    CheckBox checkBox = view.findViewById(R.id.checkbox_auto_backup);
    // The saved state is set before the listener is attached, so it does not trigger a preference
    // write or a reschedule.
    checkBox.setChecked(viewModel.manager.isAutoBackupEnabled());
    checkBox.setOnCheckedChangeListener(this::onAutoBackupChanged);

    MaterialButton backupButton = view.findViewById(R.id.button_backup_now);

    view.findViewById(R.id.button_open_backup_list).setOnClickListener(this::openBackupList);

    permissionBanner = view.findViewById(R.id.button_allow_storage_access);
    permissionBanner.setOnClickListener(this::onPermissionBannerClicked);

    // The request repeats on each view creation for as long as access is missing.
    if (!DeviceCapabilities.hasStorageAccess(requireContext())) {
      showPermissionBanner();
      requestStoragePermission();
    }

    backupButton.setOnClickListener(v -> onBackupClicked(backupButton, v));
    return view;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    if (requestCode == 3) {
      // An empty result array, as from a cancelled request, counts as a denial.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        hidePermissionBanner();
      } else {
        if (permissions.length > 0) {
          // True after an earlier denial without a permanent refusal, so an explanation is shown
          // and the request retried; otherwise only a message is shown.
          if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(),
              permissions[0])
          ) {
            showPermissionRationale();
          } else {
            showPermissionDeniedDialog();
          }
        }
      }
    } else {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  @Override public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    // The ViewModel is scoped to the activity, so it outlives this fragment's recreation.
    viewModel = new ViewModelProvider(requireActivity()).get(BackupViewModel.class);
  }
}
