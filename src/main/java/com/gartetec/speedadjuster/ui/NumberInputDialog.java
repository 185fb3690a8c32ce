/*
 * Static helper that shows a dialog with one numeric text field, prefilled with the initial value.
 * The positive button parses the entry and reports it through the callback only if it lies within
 * the optional bounds. The key listener limits typing to digits, separators and signs, and parsing
 * accepts either comma or dot decimals. Invalid or out-of-range input sets an error on the text
 * layout and keeps the dialog open; the negative button just dismisses it.
 */
package com.gartetec.speedadjuster.ui;

import android.content.Context;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.gartetec.speedadjuster.R;

import java.text.NumberFormat;
import java.util.Locale;

import dialog.DialogBuilder;

public abstract class NumberInputDialog {

    public interface ValueCallback {
        void onValueSelected(double value);
    }


    /**
     * Bounds are compared at two decimals, so a bound of 33.333333 becomes 33.33 and typing 33.33
     * is not rejected as too small.
     */
    private static double roundToHundredths(Double value) {
        return Math.round(value * 100) / 100d;
    }


    public static void show(Context context, String title, String hint, double initialValue, Double min, Double max,
                            ValueCallback callback) {

        NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.getDefault());
        // Up to six fraction digits with no grouping, so 1234.5 is shown as "1234.5" rather than
        // with a thousands separator that parsing would mangle.
        numberFormat.setMaximumFractionDigits(6);
        numberFormat.setGroupingUsed(false);
        CharSequence initialString = numberFormat.format(initialValue);
        if (initialString.length() > 0 && initialString.charAt(0) == '+') {
            // If any positive number includes the '+' then remove it
            initialString = initialString.subSequence(1, initialString.length());
        }

        final var view = LayoutInflater.from(context).inflate(R.layout.number_input_dialog, null);
        final var editText = (EditText)view.findViewById(R.id.edit_number);

        // Choose the appropriate input type and key listener so we don't
        // need to validate digits being entered
        editText.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED |
            InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editText.setKeyListener(DigitsKeyListener.getInstance("0123456789.,+-"));

        editText.setText(initialString);

        final var layout = (TextInputLayout)view.findViewById(R.id.lay_input);
        layout.setHint(hint);

        var dlg = new DialogBuilder(context).setTitle(title).setView(view).show();

        // Both buttons are found in the inflated layout by the platform positive and negative
        // button ids.
        var button1 = view.findViewById(android.R.id.button1);
        button1.setOnClickListener(v -> {
            var value = editText.getText();
            try {
                // Commas become dots and every dot except the last is removed. So "1.234,5"
                // becomes "1.234.5" and then "1234.5", and "1,5" becomes "1.5".
                var replacement = value.toString().replace(',', '.');
                while (replacement.indexOf('.') != replacement.lastIndexOf('.')) {
                    replacement = replacement.replaceFirst("\\.", "");
                }
                // Input such as "-" or "." throws NumberFormatException and ends in the catch
                // below.
                var number = Double.parseDouble(replacement);
                if (min != null && number < roundToHundredths(min)) {
                    layout.setError(String.format("Enter a number greater than %s", numberFormat.format(min)));
                    layout.setErrorEnabled(true);
                    return;
                }
                if (max != null && number > roundToHundredths(max)) {
                    layout.setError(String.format("Enter a number less than %s", numberFormat.format(max)));
                    layout.setErrorEnabled(true);
                    return;
                }
                // The callback runs before dismissal, and only for values within bounds.
                callback.onValueSelected(number);
                dlg.dismiss();
            } catch (NumberFormatException e) {
                layout.setError(context.getString(R.string.err_invalid_number));
                layout.setErrorEnabled(true);
            }
        });

        var button2 = view.findViewById(android.R.id.button2);
        button2.setOnClickListener(v -> dlg.dismiss());
    }

}
