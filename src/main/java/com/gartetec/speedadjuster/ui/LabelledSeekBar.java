/*
 * A compound slider with a label, value text and minus/plus buttons that maps an integer seek bar
 * progress to a double between min and max. The mapping is linear in fixed steps, or logarithmic
 * over 200 positions. The buttons and the number dialog opened by tapping the value only report a
 * new value to the listener. The text and bar position change only when setValue is called.
 * setValue stores the value, positions the bar, and formats the text with the format string plus
 * the suffix.
 */
package com.gartetec.speedadjuster.ui;

import util.SimpleSeekBarListener;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.gartetec.speedadjuster.R;
import com.gartetec.speedadjuster.widget.CenterLineSeekBar;

import java.util.Locale;

public class LabelledSeekBar extends ConstraintLayout {

    public interface OnValueChangeListener {
        void onValueChanged(LabelledSeekBar bar, double value, boolean fromUser);
    }

    private LabelledSeekBar.OnValueChangeListener listener;
    /**
     * Last value passed to setValue, used as the dialog's starting number.
     */
    private double value;

    private final TextView valueView;
    private final TextView labelView;
    private final CenterLineSeekBar seekBar;
    private final String format;
    private final String displayFormat;

    private final boolean logarithmic;
    private final float min;
    private final float max;
    private final float step;
    private final String suffix;
    /**
     * True only when the suffix is exactly "%%". Values are then stored as fractions and shown and
     * entered multiplied by 100.
     */
    private final boolean percent;


    public LabelledSeekBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings({"unused"})
    public LabelledSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public LabelledSeekBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        View.inflate(context, R.layout.labelled_slider, this);

        labelView = (TextView)findViewById(R.id.txt_label);
        valueView = (TextView)findViewById(R.id.txt_value);
        seekBar = (CenterLineSeekBar)findViewById(R.id.bar_slider);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LabelledSeekBar, defStyleAttr, defStyleRes);

        // Attribute indices: 0 center line, 1 label, 2 logarithmic, 3 format,
        // 4 min, 5 step, 6 max, 7 suffix
        min = ta.getFloat(4, 0f);
        max = ta.getFloat(6, 100f);
        step = ta.getFloat(5, 1f);
        logarithmic = ta.getBoolean(2, false);
        // log(0) is negative infinity, so the logarithmic mapping needs a nonzero minimum.
        if (min == 0 && logarithmic) {
            throw new IllegalStateException("Cannot have logarithmic bar with 0 minimum");
        }

        String f = ta.getString(3);
        if (f != null) {
            format = f;
        } else {
            format = "%f";
        }
        displayFormat = format.trim().endsWith("f") ? "%g" : format;

        String s = ta.getString(7);
        if (s != null) {
            percent = s.equals("%%"); // Classify %% as percent but still display literally
            suffix = s;
        } else {
            percent = false;
            suffix = "";
        }

        labelView.setText(ta.getString(1));
        seekBar.setDrawCenterLine(ta.getBoolean(0, false));

        ta.recycle();

        // A linear bar has ceil((max - min) / step) positions. For example, min 0.5, max 2 and
        // step 0.05 give 30. A logarithmic bar always has 200.
        seekBar.setMax(logarithmic ? 200 : (int)Math.ceil((max - min) / step));

        valueView.setOnClickListener(this::onValueClicked);
        findViewById(R.id.btn_decrement).setOnClickListener(this::onDecrementClicked);
        findViewById(R.id.btn_increment).setOnClickListener(this::onIncrementClicked);
    }


    private void adjustProgress(int delta) {
        if (listener != null) {
            // Clamped to the bar's range, so decrementing at progress 0 reports the value for 0
            // again. Nothing happens when no listener is set.
            var progress = Math.max(0, Math.min(seekBar.getMax(), seekBar.getProgress() + delta));
            listener.onValueChanged(this, progressToValue(progress), true);
        }
    }


    private void onValueClicked(View v) {
        showInputDialog();
    }


    private void onDecrementClicked(View v) {
        adjustProgress(-1);
    }


    private void onIncrementClicked(View v) {
        adjustProgress(1);
    }


    private double progressToValue(int progress) {
        if (logarithmic) {
            var minSlider = Math.log(min);
            var maxSlider = Math.log(max);
            // Interpolates in log space. With min 0.5, max 2 and progress 100: exp(log 0.5 + log 4
            // * 0.5) = exp(log 0.5 + log 2) = 1.0.
            return Math.exp(minSlider + (maxSlider - minSlider) * progress / 200.0);
        }
        // For example, min 0, step 5 and progress 3 give 15.
        return min + (progress * step);
    }


    private String formatValue(double v) {
        // The suffix is joined to the format before formatting, so a "%%" suffix prints a literal
        // percent sign. Format "%.0f" with suffix "%%" turns 50 into "50%".
        var f = this.format + this.suffix;
        return String.format(Locale.getDefault(), f, v);
    }


    public void setLabel(String label) {
        labelView.setText(label);
    }


    public void setOnChangeListener(OnValueChangeListener listener) {
        this.listener = listener;
        // Passing null detaches the seek bar listener as well.
        seekBar.setOnSeekBarChangeListener(listener == null ? null : new SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress called from setValue reports fromUser false, so programmatic updates
                // are not echoed back to the listener.
                if (fromUser) {
                    listener.onValueChanged(LabelledSeekBar.this, progressToValue(progress), fromUser);
                }
            }
        });
    }


    public void setValue(double value) {
        this.value = value;
        if (logarithmic) {
            var minSlider = Math.log(min);
            var maxSlider = Math.log(max);
            // Inverse of progressToValue. For example, value 1 with range 0.5 to 2 gives progress
            // 100.
            var progress = (int)Math.round(200 * (Math.log(value) - minSlider) / (maxSlider - minSlider));
            seekBar.setProgress(progress);
            valueView.setText(formatValue(value));
        } else {
            // Rounds to the nearest position, then shows the snapped value min + progress * step
            // rather than the raw value. With min 0, max 1, step 0.1 and value 0.237, progress is
            // 2 and the text shows 0.2, or 20 when percent is set.
            var progress = (int)Math.round(seekBar.getMax() * ((value - min) / (max - min)));
            seekBar.setProgress(progress);
            double v = this.min + (progress * this.step);
            if (percent) {
                valueView.setText(formatValue(100 * v));
            } else {
                valueView.setText(formatValue(v));
            }
        }
    }


    private void showInputDialog() {
        var title = labelView.getText().toString();
        // A blank suffix leaves the title plain. "%%" appends "(%)", and any other suffix is
        // appended trimmed in parentheses.
        if (!suffix.trim().isEmpty()) {
            if (this.percent) {
                title = String.format("%s (%%)", title);
            } else {
                title = String.format("%s (%s)", title, this.suffix.trim());
            }
        }
        // The dialog works in displayed units. Percent values and bounds are multiplied by 100 and
        // the entered number is divided back, so typing 25 reports 0.25.
        final var factor = this.percent ? 100.0 : 1.0;
        NumberInputDialog.show(getContext(), title, null,
                value * factor,
                min * factor, max * factor,
                (double newValue) -> { onValueEntered(factor, newValue); });
    }


    private void onValueEntered(double factor, double newValue) {
        if (listener != null) {
            listener.onValueChanged(LabelledSeekBar.this, newValue / factor, true);
        }
    }

}
