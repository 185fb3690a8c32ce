package adapters;

import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.widget.TextView;

import androidx.databinding.InverseBindingListener;

/**
 * Text of a bound TextView: set only when it differs, so a two-way bound field does not loop, and read back
 * for the inverse binding.
 */
public class TextBindingAdapter {

    public static void setText(TextView view, CharSequence text) {
        CharSequence oldText = view.getText();
        // The same object, or null onto empty text, changes nothing, so setText and its watcher
        // event are skipped.
        if (text == oldText || (text == null && oldText.length() == 0)) {
            return;
        }
        // Spanned text is compared with its spans, so restyled spans are still applied. Plain text
        // is compared by characters only.
        if (text instanceof Spanned ? text.equals(oldText) : text != null && text.toString().contentEquals(oldText)) {
            return;
        }
        view.setText(text);
    }

    /**
     * The inverse binding reads the text back as a String.
     */
    public static String getTextString(TextView view) {
        return view.getText().toString();
    }

    /** Calls textChanged on every edit of the view's text; the three other listeners are not used by any layout. */
    public static void setTextWatcher(TextView view, Object before, Object on, Object after,
                                      InverseBindingListener textChanged) {
        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // textChanged is null when no inverse binding is attached.
                if (textChanged != null) {
                    textChanged.onChange();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
