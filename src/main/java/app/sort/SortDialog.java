/*
 * Builds a single-choice dialog from the label table and maps the chosen row back to a SortOrder.
 * The labels must stay in SortOrder's declaration order, since both the checked row and the result
 * use the ordinal as index.
 */
package app.sort;

import android.content.Context;

import app.library.list.SortOrder;

import com.gartetec.speedadjuster.R;

import dialog.DialogBuilder;

import java.util.function.Consumer;

/** Picks the order of the track list. */
public final class SortDialog {
    private static final int[] LABELS = {R.string.sort_recent_first, R.string.sort_recent_last, R.string.sort_title,
            R.string.sort_title_reverse, R.string.sort_artist, R.string.sort_artist_reverse};

    private SortDialog() {
    }

    /** Offers every order, the current one checked; the same orders serve the default project. */
    public static void show(Context context, SortOrder current, boolean defaultProject, Consumer<SortOrder> listener) {
        CharSequence[] labels = new CharSequence[LABELS.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = context.getString(LABELS[i]);
        }
        new DialogBuilder(context)
                .setTitle(R.string.title_list_sort)
                .setSingleChoiceItems(labels, current.ordinal(), (dialog, which) -> {
                    // A tap reports the order at once and closes the dialog; there is no confirm
                    // button.
                    listener.accept(SortOrder.values()[which]);
                    dialog.dismiss();
                })
                .show();
    }
}
