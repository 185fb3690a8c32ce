/*
 * Shows a list dialog of mixdown names with the given track checked. Tapping a row dismisses the
 * dialog and reports the track to the select callback. The remove button, hidden on the first row,
 * opens a confirmation; accepting it reports the track to the remove callback and closes both
 * dialogs. showPicker sets the dialog field that these handlers read to dismiss the picker.
 */
package app.library.list;

import app.effects.params.Mixdown;

import dialog.DialogBuilder;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.gartetec.speedadjuster.R;
import com.gartetec.speedadjuster.separation.TrackStrings;

import util.ListMapper;

import java.util.List;

/**
 * Builds and shows a dialog listing mixdown tracks to pick from or remove.
 */
public class TrackPickerDialog {

    /**
     * Receives the mixdown a row stands for; one instance handles choosing and another handles
     * removal.
     */
    interface TrackCallback {
        void onTrackChosen(Mixdown track);
    }

    private final Context context;
    private final TrackCallback selectListener;
    private final TrackCallback removeListener;

    /**
     * Set by showPicker and null before that, which is why every dismiss call checks it first.
     */
    private AlertDialog dialog;

    public TrackPickerDialog(Context context, TrackCallback selectListener, TrackCallback removeListener) {
        this.context = context;
        this.selectListener = selectListener;
        this.removeListener = removeListener;
    }

    /**
     * The message is the localized template with the track name filled in by String.format.
     */
    private void showConfirmation(Mixdown track, CharSequence name) {
        new DialogBuilder(context)
                .setMessage(String.format(context.getString(R.string.library_remove_track_confirmation), name))
                .setNegativeButton(android.R.string.cancel, (d, which) -> d.dismiss())
                .setPositiveButton(R.string.library_remove_track_confirmation_action, (d, which) -> confirmRemoval(track, d, which))
                .show();
    }

    /**
     * The remove callback runs before either dialog is dismissed.
     */
    private void confirmRemoval(Mixdown track, DialogInterface dialog, int which) {
        removeListener.onTrackChosen(track);
        dialog.dismiss();

        /* Also dismiss the picker dialog. */
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }

    private String getTrackName(Mixdown track) {
        return context.getString(TrackStrings.getTrackQualityRes(track.getQuality()));
    }

    public void showPicker(List<Mixdown> tracks, Mixdown selectedTrack) {
        // Names are computed once, in list order, so position n in names matches position n in
        // tracks.
        List<String> names = ListMapper.map(tracks, t -> getTrackName(t));
        // Becomes -1 when the selected track is not in the list, and then no row shows as checked.
        int checkedPosition = tracks.indexOf(selectedTrack);

        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.dialog_choose_original_track, null);
        ListView listView = dialogView.findViewById(android.R.id.list);

        BaseAdapter listAdapter = new BaseAdapter() {

            void select(Mixdown track, View view) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                selectListener.onTrackChosen(track);
            }

            void confirm(Mixdown track, String name, View view) {
                showConfirmation(track, name);
            }

            @Override
            public int getCount() {
                return names.size();
            }

            @Override
            public Object getItem(int position) {
                return names.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled, so the text, check state and both listeners are set again for
                // every position.
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.list_item_original_track, null);
                }

                Mixdown track = tracks.get(position);
                String name = names.get(position);

                CheckedTextView textView = convertView.findViewById(android.R.id.text1);
                textView.setText(name);
                textView.setChecked(position == checkedPosition);
                convertView.setOnClickListener(v -> select(track, v));

                View removeAction = convertView.findViewById(R.id.remove);
                int orderIndex = position;
                // The first track cannot be removed: its button is hidden and its listener
                // cleared, so a recycled row keeps no old handler.
                if (orderIndex == 0) {
                    removeAction.setVisibility(View.GONE);
                    removeAction.setOnClickListener(null);
                } else {
                    removeAction.setVisibility(View.VISIBLE);
                    removeAction.setOnClickListener(v -> confirm(track, name, v));
                }

                return convertView;
            }
        };

        listView.setAdapter(listAdapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setSelection(checkedPosition);
        listView.setDivider(null);

        // Kept in the field so row taps and the removal confirmation can dismiss the picker.
        dialog = new DialogBuilder(context)
                .setView(dialogView)
                .show();
    }
}
