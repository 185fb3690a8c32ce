/*
 * Shows a confirmation dialog through DialogLauncher with a fixed message and button text. The
 * title is either the default confirmation title or a string resource the caller supplies, and
 * confirmAction is handed to the launcher with them.
 */
package app.ui;

import com.gartetec.speedadjuster.R;

import util.DialogLauncher;

import android.content.Context;

public abstract class ConfirmationDialogs {

	public static void showConfirmation(final Context context, final Runnable confirmAction) {
		showConfirmationWithTitle(context, confirmAction, R.string.confirmation_dialog_default_title);
	}

	public static void showConfirmationWithTitle(final Context context, final Runnable confirmAction, final int titleMessageId) {
		DialogLauncher.show(context, titleMessageId, R.string.confirmation_dialog_message, R.string.confirmation_dialog_button, confirmAction);
	}

}
