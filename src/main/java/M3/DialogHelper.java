/*
 * Shows a dialog with the playback-completed message and a single positive button that only
 * dismisses it; PlayerScreen opens it from onCompleted.
 */
package M3;

import androidx.appcompat.app.AppCompatActivity;
import com.gartetec.speedadjuster.R;

import dialog.DialogBuilder;

public abstract class DialogHelper {
    static void showDialog(AppCompatActivity context) {
        new DialogBuilder(context)
                .setMessage(R.string.playback_completed)
                .setPositiveButton(17039370, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
