/*
 * Builds and shows a dialog in one call each: a one-button notice, a confirm with Cancel, or a
 * text prompt. Each needs a Context that can show a dialog, and the callbacks run when the user
 * presses a button.
 */
package util;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.util.function.Consumer;

import dialog.DialogBuilder;

/** Dialog shortcuts; a 0 resource id leaves that part out. */
public final class DialogLauncher {
    private DialogLauncher() {
    }

    /**
     * Title and message are skipped when 0, but positiveId is always used, so it must name a real
     * string.
     */
    public static void show(Context context, int titleId, int messageId, int positiveId, Runnable onPositive) {
        DialogBuilder builder = new DialogBuilder(context);
        if (titleId != 0) {
            builder.setTitle(titleId);
        }
        if (messageId != 0) {
            builder.setMessage(messageId);
        }
        builder.setPositiveButton(positiveId, (dialog, which) -> onPositive.run()).show();
    }

    public static void showConfirm(Context context, int titleId, int messageId, int positiveId, Runnable onConfirm) {
        DialogBuilder builder = new DialogBuilder(context);
        if (titleId != 0) {
            builder.setTitle(titleId);
        }
        if (messageId != 0) {
            builder.setMessage(messageId);
        }
        // Cancel only dismisses the dialog; onConfirm runs just for the positive button.
        builder.setPositiveButton(positiveId, (dialog, which) -> onConfirm.run())
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }

    public static void confirm(Context context, int titleId, int messageId, int positiveId, Runnable onConfirm) {
        showConfirm(context, titleId, messageId, positiveId, onConfirm);
    }

    public static void showMessage(Context context, int titleId, int messageId) {
        // OK gets an empty action, so the button only closes the dialog.
        show(context, titleId, messageId, android.R.string.ok, () -> { });
    }

    /** Asks for one line of text; OK hands it on, Cancel does nothing. */
    public static void showTextInputDialog(Context context, int titleId, int hintId, String text, Consumer<String> onSubmit) {
        EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setHint(hintId);
        // TYPE_CLASS_TEXT without a multi-line flag keeps the field to one line. The given text is
        // shown for editing, and the value handed on is read when OK is pressed.
        input.setText(text);
        // The field stands 16 dp off the dialog's edges, as the dialogs with a layout (edit_config_dialog) have it.
        FrameLayout box = new FrameLayout(context);
        // Converts 16 dp to pixels by the screen density, rounded: at density 2.75 that is 44 px.
        // Only the left and right sides are padded.
        int margin = Math.round(16 * context.getResources().getDisplayMetrics().density);
        box.setPadding(margin, 0, margin, 0);
        box.addView(input);
        new DialogBuilder(context)
                .setTitle(titleId)
                .setView(box)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onSubmit.accept(input.getText().toString()))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
