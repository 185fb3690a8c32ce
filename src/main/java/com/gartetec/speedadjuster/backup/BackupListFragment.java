/*
 * Lists the backups the manager reports and opens a detail view for one, picked either from the
 * list or through the system file picker. On Android M up to before Q, a missing storage write
 * permission is requested, and an empty-state view is shown that can ask again. A long press
 * starts a selection mode in which chosen backups can be deleted after confirmation. This fragment
 * and the detail view share the activity's BackupViewModel.
 */
package com.gartetec.speedadjuster.backup;

import app.media.MediaStoreHelper;

import J3.PermissionDeniedDialog;

import util.ColorResolver;
import util.DialogLauncher;
import util.ListMapper;

import app.list.SelectionModeController;

import app.ui.ConfirmationDialogs;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

import androidx.core.view.ViewCompat;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.gartetec.speedadjuster.R;

import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class BackupListFragment extends Fragment {

    private BackupViewModel viewModel;
    private View emptyView;
    /**
     * This view is shown as a progress indicator around a delete and hidden again afterwards.
     */
    private MaterialButton importButton;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ViewModelProvider viewModelProvider = new ViewModelProvider(requireActivity());
        viewModel = viewModelProvider.get(BackupViewModel.class);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_backup_list, container, false);
        RecyclerView recyclerView = root.findViewById(R.id.backup_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        BackupListAdapter adapter = new BackupListAdapter();
        recyclerView.setAdapter(adapter);
        importButton = root.findViewById(R.id.backup_progress);
        emptyView = root.findViewById(R.id.backup_empty);
        emptyView.setOnClickListener(this::onImportClick);
        // Runtime permissions exist from M on, and from Q on this write permission is not
        // requested here. Between those versions, a missing grant shows the empty view and prompts
        // at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
                ContextCompat.checkSelfPermission(
                        requireContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
            showEmpty();
            requestStoragePermission();
        }
        // The adapter receives each new list for as long as the view lives. reloadBackups runs
        // right after subscribing, so every view creation refreshes the list.
        viewModel.manager.getBackups().observe(getViewLifecycleOwner(), adapter::setItems);
        viewModel.manager.reloadBackups();

        MaterialButton browseButton = root.findViewById(R.id.backup_browse);
        browseButton.setOnClickListener(this::onBrowseClick);

        return root;
    }

    private void showEmpty() {
        emptyView.setVisibility(View.VISIBLE);
    }

    private void hideEmpty() {
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Tapping the empty view asks again only on M and later, where runtime permissions exist; on
     * earlier versions nothing happens.
     */
    private void onImportClick(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestStoragePermission();
        }
    }

    private void onBrowseClick(View view) {
        openFilePicker();
    }

    private void requestStoragePermission() {
        // Request code 3 routes the answer to onRequestPermissionsResult.
        requestPermissions(
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                3);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        // A grant hides the empty view and reloads. A denial shows a rationale when the system
        // allows another prompt, otherwise a denied dialog. An empty permissions array does
        // nothing.
        if (requestCode == 3) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                hideEmpty();
                viewModel.manager.reloadBackups();
            } else if (permissions.length > 0) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), permissions[0])) {
                    showPermissionRationale();
                } else {
                    showPermissionDenied();
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void openFilePicker() {
        // Opens a document picker for any type of openable content; code 4 routes the result to
        // onActivityResult.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        if (intent.resolveActivity(requireActivity().getPackageManager()) != null) {
            startActivityForResult(intent, 4);
        } else {
            // Without a matching activity the same intent is still tried, and a missing picker
            // is ignored here.
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            try {
                startActivityForResult(intent, 4);
            } catch (ActivityNotFoundException ignored) {
                // No picker is available on this device.
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri uri = data.getData();
                // The picked URI goes through MediaStoreHelper before it is handed to the detail
                // view with an empty display name.
                uri = MediaStoreHelper.resolveToMediaUri(requireContext(), uri);

                // The detail view replaces the list under the tag "detail" and joins the back
                // stack, so back returns to the list. Reordering lets the fragment manager
                // optimise the change.
                getParentFragmentManager().beginTransaction()
                        .setReorderingAllowed(true)
                        .replace(
                                R.id.frame_container,
                                BackupDetailFragment.class,
                                BackupDetailFragment.argsForUri(uri, ""),
                                "detail")
                        .addToBackStack(null)
                        .commit();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void showPermissionRationale() {
        // Pressing OK in this dialog requests the permission again.
        DialogLauncher.show(
                requireContext(),
                0,
                R.string.backup_storage_rationale,
                android.R.string.ok,
                this::requestStoragePermission);
    }

    private void showPermissionDenied() {
        PermissionDeniedDialog.show(requireActivity(), R.string.backup_storage_rationale);
    }

    private void showBackupDetail(BackupManager.BackupFile file) {
        // This is the same replacement as for a picked file, but the arguments carry the listed
        // BackupFile itself.
        getParentFragmentManager().beginTransaction()
                .setReorderingAllowed(true)
                .replace(
                        R.id.frame_container,
                        BackupDetailFragment.class,
                        BackupDetailFragment.argsForBackup(file),
                        "detail")
                .addToBackStack(null)
                .commit();
    }

    private static class BackupViewHolder extends RecyclerView.ViewHolder {
        final TextView dateView;

        public BackupViewHolder(View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.backup_item_date);
        }

        /**
         * The caller must set the selection state on itemView before bind. bind reads isSelected
         * to choose either the highlight colour with raised elevation, or no elevation and a
         * transparent background.
         */
        void bind(BackupManager.BackupFile backupFile) {
            String dateString = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM)
                    .format(backupFile.getDateTime());
            dateView.setText(dateString);

            if (itemView.isSelected()) {
                @ColorInt int highlightBg = ColorResolver.resolveColor(
                        itemView.getContext(),
                        com.gartetec.speedadjuster.R.attr.colorSelected);
                itemView.setBackgroundColor(highlightBg);
                ViewCompat.setElevation(
                        itemView,
                        itemView
                                .getContext()
                                .getResources()
                                .getDimension(R.dimen.backup_selected_elevation));
            } else {
                ViewCompat.setElevation(itemView, 0f);
                itemView.setBackgroundColor(0);
            }
        }
    }

    /**
     * Holds the single placeholder row shown when no backups are listed.
     */
    private static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Backups are keyed by display name throughout: selection, row refresh and deletion all find
     * files by that name.
     */
    private class BackupListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<BackupManager.BackupFile> items = new ArrayList<>();
        /**
         * The controller reports selection changes and the confirmed delete back to this adapter
         * through the listener below.
         */
        private final SelectionModeController selectionTracker = new SelectionModeController(
                requireActivity(),
                R.drawable.ic_selection_delete,
                R.string.selection_delete,
                new SelectionModeController.SelectionListener() {

                    public void refreshDeselected(String key) {
                        notifyItemChanged(findIndex(key));
                    }

                    public void refreshSelected(String key) {
                        notifyItemChanged(findIndex(key));
                    }

                    @Override
                    public ActionMode startActionMode(ActionMode.Callback callback) {
                        // Selection mode uses the activity's support action bar for its action
                        // mode.
                        return ((AppCompatActivity) requireActivity()).startSupportActionMode(callback);
                    }

                    @Override
                    public void onItemSelected(Object itemKey) {
                        refreshSelected((String) itemKey);
                    }

                    @Override
                    public void onSelectionConfirmed(List selectedItems) {
                        // Deletion waits for the user to confirm, and the selected keys are
                        // display names.
                        ConfirmationDialogs.showConfirmation(requireContext(), () -> deleteSelected((List<String>) selectedItems));
                    }

                    private void deleteSelected(List<String> names) {
                        // Only listed files whose display name is among the keys are deleted. For
                        // example, keys a and c over listed files a, b and c delete a and c.
                        List<BackupManager.BackupFile> selectedFiles =
                                ListMapper.filter(items, givenFile -> names.contains(givenFile.getDisplayName()));
                        importButton.setVisibility(View.VISIBLE);
                        ButtonLoadingUtil.showLoading(importButton, true);
                        // The progress is shown just before this call and cleared just after it,
                        // on this thread.
                        viewModel.manager.deleteBackups(selectedFiles);
                        ButtonLoadingUtil.clearLoading(importButton);
                        importButton.setVisibility(View.GONE);
                    }

                    @Override
                    public void onItemDeselected(Object itemKey) {
                        refreshDeselected((String) itemKey);
                    }
                },
                this::hasItemsFor
        );

        /**
         * Searches linearly by display name; the first match wins, and -1 means not found.
         */
        private int findIndex(String fileName) {
            for (int i = 0; i < items.size(); i++) {
                if (Objects.equals(items.get(i).getDisplayName(), fileName)) {
                    return i;
                }
            }
            return -1;
        }

        private boolean hasItems() {
            return !items.isEmpty();
        }

        /**
         * The selection controller receives this check; it answers true whenever any backup is
         * listed, whatever key it is given.
         */
        private boolean hasItemsFor(Object fileName) {
            return items.size() > 0;
        }

        private void onItemClick(BackupManager.BackupFile file, View view) {
            // When toggleSelection returns false, the tap opens the detail view instead of
            // changing a selection.
            boolean multiSelectState = selectionTracker.toggleSelection(file.getDisplayName());
            if (!multiSelectState) {
                showBackupDetail(file);
            }
        }

        private boolean onItemLongClick(BackupManager.BackupFile file, View view) {
            // A long press selects this file and starts selection mode; the returned value tells
            // the view whether the press was consumed.
            return selectionTracker.selectAndStart(file.getDisplayName());
        }

        /**
         * A null list is treated as empty, and the whole list is redrawn because any item may have
         * changed.
         */
        public void setItems(List<BackupManager.BackupFile> items) {
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // An empty list still reports one row, the placeholder.
            if (hasItems()) {
                return items.size();
            } else {
                return 1;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 is a backup row and type 0 the placeholder. The type depends on whether the
            // list is empty, not on the position.
            return hasItems() ? 1 : 0;
        }

        @Override
        public void onBindViewHolder(
                @NonNull RecyclerView.ViewHolder holder,
                int position) {
            if (holder instanceof BackupViewHolder) {
                BackupViewHolder backupViewHolder = (BackupViewHolder) holder;
                BackupManager.BackupFile backupFile = items.get(position);
                // A row is drawn as selected only while selection mode is active and its name is
                // selected.
                holder.itemView.setSelected(
                        selectionTracker.getActiveState().get()
                                && selectionTracker.isSelected(backupFile.getDisplayName()));
                backupViewHolder.bind(backupFile);
                // Listeners are reset on every bind, so a recycled view acts on the file now at
                // its position.
                backupViewHolder.itemView.setOnClickListener(
                        view -> onItemClick(backupFile, view));
                backupViewHolder.itemView.setOnLongClickListener(
                        view -> onItemLongClick(backupFile, view));
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(
                @NonNull ViewGroup parent,
                int viewType) {
            if (viewType == 1) {
                View root = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.item_backup, parent, false);
                return new BackupViewHolder(root);
            } else {
                View root = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.item_backup_empty, parent, false);
                return new EmptyViewHolder(root);
            }
        }
    }
}
