/*
 * Shows a dialog with two text fields filled from the given strings. OK passes both current texts
 * to the listener; Cancel does nothing.
 */
package app.ui;

import com.gartetec.speedadjuster.R;

import dialog.DialogBuilder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

public abstract class EditDialogs {

	public interface EditResultListener {

		void onSubmit(String name1, String name2);
	}

	public static void showEditDialog(final Context context, final int titleMessageId,
			final String editText1, final String editText2, final EditResultListener listener) {
		// Inflated with a null root because the view has no parent until the dialog adds it.
		final View view = LayoutInflater.from(context)
				.inflate(R.layout.edit_config_dialog, null);

		final EditText firstNameView = view.findViewById(R.id.firstname);
		firstNameView.setText(editText1);

		final EditText secondNameView = view.findViewById(R.id.secondname);
		secondNameView.setText(editText2);

		// The texts are read when OK is pressed, so user edits are included; a null listener
		// throws only at that point.
		new DialogBuilder(context)
			.withTitle(titleMessageId)
			.setView(view)
			.setPositiveButton(android.R.string.ok,
				(dialog, which) -> listener.onSubmit(
						firstNameView.getText().toString(),
						secondNameView.getText().toString())
				)
			.setNegativeButton(android.R.string.cancel, (dialog, which) -> {})
			.showDialog();
	}

}
