/*
 * Narrows the return type of the common MaterialAlertDialogBuilder setters to DialogBuilder. Each
 * override calls the superclass setter for its effect, then returns this in place of the
 * superclass's result. A chain that uses only these setters can end in showDialog. A setter that
 * is not overridden here returns the superclass type, and after it withTitle and showDialog are no
 * longer reachable in the chain.
 */
package dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/** MaterialAlertDialogBuilder whose setters keep this type, so withTitle/showDialog can follow them. */
public class DialogBuilder extends MaterialAlertDialogBuilder {
    public DialogBuilder(Context context) {
        super(context);
    }

    /**
     * Same as setTitle(int), named to read as a step in a chain.
     */
    public DialogBuilder withTitle(int titleId) {
        return setTitle(titleId);
    }

    public DialogBuilder withMessage(int messageId) {
        return setMessage(messageId);
    }

    /**
     * Builds the dialog and shows it at once, and returns the AlertDialog so the caller can
     * dismiss it or reach its buttons.
     */
    public AlertDialog showDialog() {
        return show();
    }

    /**
     * The value that super returns is discarded; returning this is what keeps the chain on
     * DialogBuilder.
     */
    @Override
    public DialogBuilder setTitle(int titleId) {
        super.setTitle(titleId);
        return this;
    }

    @Override
    public DialogBuilder setTitle(CharSequence title) {
        super.setTitle(title);
        return this;
    }

    @Override
    public DialogBuilder setMessage(int messageId) {
        super.setMessage(messageId);
        return this;
    }

    @Override
    public DialogBuilder setMessage(CharSequence message) {
        super.setMessage(message);
        return this;
    }

    @Override
    public DialogBuilder setView(View view) {
        super.setView(view);
        return this;
    }

    @Override
    public DialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        super.setPositiveButton(textId, listener);
        return this;
    }

    @Override
    public DialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        super.setNegativeButton(textId, listener);
        return this;
    }
}
