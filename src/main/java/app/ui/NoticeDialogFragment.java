/*
 * Dialog fragment with the info title and the setup notice message. OK only dismisses it; the
 * negative button dismisses it and opens the donation URL in a browser.
 */
package app.ui;

import com.gartetec.speedadjuster.R;

import dialog.DialogBuilder;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class NoticeDialogFragment extends DialogFragment {

	private void openLink(final DialogInterface dialog, final int which) {
		dialog.dismiss();
        // Dismisses first, then launches the viewer; no handler for the URL makes startActivity
        // throw.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.donate_url))));
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
		final Dialog dialog = new DialogBuilder(requireContext())
	        .withTitle(R.string.info_dialog_title)
	        .withMessage(R.string.setup_notice_dialog_message)
	        .setPositiveButton(android.R.string.ok, (d, id) -> {
	        	d.dismiss();
	        })
	        .setNegativeButton(R.string.donate_label_short, (d, which) -> openLink(d, which))
	        .create();

		return dialog;
	}
}
