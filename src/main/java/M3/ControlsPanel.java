/*
 * Connects one PitchTempoEffect at a time to an effect panel's seek bars, value labels, step
 * buttons, reset buttons, loop checkbox and reverse icon. bind first detaches every listener, then
 * returns early on null. For a non-null effect it copies the effect's values into the widgets
 * through bindEffect, attaches listeners that write user input back to the effect, and enables or
 * disables all controls according to isActive. The fields are crossed over by name: pitchSeekBar
 * and pitchValue edit tempo, while speedSeekBar and speedValue edit pitch. Listeners only write to
 * the effect, so the widgets show values as of the last bindEffect call.
 */
package M3;

import util.SimpleSeekBarListener;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gartetec.speedadjuster.R;
import com.gartetec.speedadjuster.effects.BaseEffect;
import com.gartetec.speedadjuster.effects.PitchTempoEffect;
import com.gartetec.speedadjuster.effects.TimeStretcher;
import com.gartetec.speedadjuster.ui.NumberInputDialog;
import com.gartetec.speedadjuster.widget.SwitchIconView;

import java.util.Locale;

public class ControlsPanel {
    private final SeekBar pitchSeekBar;
    private final SeekBar speedSeekBar;
    private final TextView pitchValue;
    private final TextView speedValue;
    private final View resetSpeedButton;
    private final View resetPitchButton;

    private final View tempoUpButton;
    private final View tempoDownButton;
    private final View speedUpButton;
    private final View speedDownButton;
    private final SwitchIconView reverseIcon;
    private final CompoundButton loopCheckBox;
    /**
     * The effect from the last bind call, or null after bind(null); isCurrent compares against it
     * by identity.
     */
    private PitchTempoEffect currentEffect;


    /**
     * Every view is looked up once here, and every later method calls into these fields, so each
     * id must exist inside effectPanel.
     */
    public ControlsPanel(View effectPanel) {
        pitchSeekBar = effectPanel.findViewById(R.id.pitch_seekbar);
        pitchValue = effectPanel.findViewById(R.id.pitch_value);
        resetSpeedButton = effectPanel.findViewById(R.id.reset_speed);
        speedSeekBar = effectPanel.findViewById(R.id.speed_seekbar);
        speedValue = effectPanel.findViewById(R.id.speed_value);
        resetPitchButton = effectPanel.findViewById(R.id.reset_pitch);

        tempoUpButton = effectPanel.findViewById(R.id.tempo_up);
        tempoDownButton = effectPanel.findViewById(R.id.tempo_down);
        speedUpButton = effectPanel.findViewById(R.id.speed_up);
        speedDownButton = effectPanel.findViewById(R.id.speed_down);
        reverseIcon = effectPanel.findViewById(R.id.reverse_icon);
        loopCheckBox = effectPanel.findViewById(R.id.loop_check);
    }

    /**
     * The view argument is not used; the tempo_down button lowers the effect's pitch by one
     * 10-unit step.
     */
    private void decreaseTempo(PitchTempoEffect effect, View v) {
        stepTempo(effect, -10);
    }

    private void increaseTempo(PitchTempoEffect effect, View v) {
        stepTempo(effect, 10);
    }

    /**
     * The speed_down button lowers the effect's tempo by 0.01.
     */
    private void decreaseSpeed(PitchTempoEffect effect, View v) {
        stepSpeed(effect, -0.01);
    }

    private void increaseSpeed(PitchTempoEffect effect, View v) {
        stepSpeed(effect, 0.01);
    }

    /**
     * Snaps pitch to the nearest multiple of 10 before stepping, so off-grid values land back on
     * the grid; for example pitch 47 gives round(4.7)=5, then 50+10=60 going up or 50-10=40 going
     * down.
     */
    private void stepTempo(PitchTempoEffect effect, int s) {
        effect.setPitch(Math.round(effect.getPitch() / 10.0) * 10L + s);
    }

    /**
     * Rounds tempo to two decimals before stepping, e.g. 1.037 gives round(103.7)=104, then
     * 1.04+0.01=1.05; the sum is a double and may not be exact.
     */
    private void stepSpeed(PitchTempoEffect effect, double s) {
        effect.setTempo(Math.round(100 * effect.getTempo()) / 100.0 + s);
    }

    public void bind(PitchTempoEffect effect) {
        this.currentEffect = effect;
        // Listeners are cleared before bindEffect calls setProgress and setChecked, so those calls
        // cannot reach the listeners of a previously bound effect, and a null effect leaves every
        // control without a handler.
        pitchSeekBar.setOnSeekBarChangeListener(null);
        speedSeekBar.setOnSeekBarChangeListener(null);
        loopCheckBox.setOnCheckedChangeListener(null);
        pitchValue.setOnClickListener(null);
        speedValue.setOnClickListener(null);
        resetSpeedButton.setOnClickListener(null);
        resetPitchButton.setOnClickListener(null);
        tempoDownButton.setOnClickListener(null);
        tempoUpButton.setOnClickListener(null);
        speedUpButton.setOnClickListener(null);
        speedDownButton.setOnClickListener(null);
        reverseIcon.setOnClickListener(null);

        // On null the enabled state and displayed values are left as they were; only the handlers
        // are gone.
        if (effect == null) {
            return;
        }

        // Filled in before listeners are attached, so setChecked here does not call setAutoSnap
        // back on the effect.
        bindEffect(effect);

        pitchSeekBar.setOnSeekBarChangeListener(
                new SimpleSeekBarListener() {
                    @Override
                    public void onProgressChanged(
                            SeekBar seekBar, int progress, boolean fromUser) {
                        // Skips programmatic setProgress calls such as the ones in bindEffect.
                        if (fromUser) {
                            // Progress maps linearly to tempo with an offset of 0.5: 0 gives 0.5,
                            // 50 gives 1.0, 150 gives 2.0.
                            final double speed = progress / 100.0 + 0.5;
                            effect.setTempo(speed);
                        }
                    }
                });
        // The dialog works in percent, e.g. tempo 1.25 opens at 125, and a chosen 80 is stored as
        // 0.8, bounded by TimeStretcher's speed limits.
        pitchValue.setOnClickListener(v ->
                NumberInputDialog.show(v.getContext(),
                        v.getContext().getString(R.string.tempo_dialog_title),
                        v.getContext().getString(R.string.tempo_dialog_message),
                        effect.getTempo() * 100.0,
                        TimeStretcher.LOWER_SPEED_LIMIT_PERCENT,
                        TimeStretcher.UPPER_SPEED_LIMIT_PERCENT,
                        percent -> effect.setTempo(percent / 100.0)));
        resetSpeedButton.setOnClickListener(v -> effect.resetTempo());
        loopCheckBox.setOnCheckedChangeListener((buttonView, isChecked) ->
                effect.setAutoSnap(isChecked));
        speedSeekBar.setOnSeekBarChangeListener(
                new SimpleSeekBarListener() {
                    @Override
                    public void onProgressChanged(
                            SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser) {
                            // Maps the bar's progress linearly onto -1200..1200.
                            final int pitch = progress * 2400 / seekBar.getMax() - 1200;
                            // Multiplying before dividing keeps integer precision; with a max of
                            // 48, progress 30 gives 72000/48-1200 = 300 and progress 24 gives 0.
                            effect.setPitch(pitch);
                        }
                    }
                });
        // The dialog works in hundreds of pitch units, e.g. pitch 250 opens at 2.5, and a chosen
        // 1.234 is rounded to 123.
        speedValue.setOnClickListener(v ->
                NumberInputDialog.show(v.getContext(),
                        v.getContext().getString(R.string.pitch_dialog_title),
                        v.getContext().getString(R.string.pitch_dialog_message),
                        effect.getPitch() / 100.0,
                        TimeStretcher.LOWER_PITCH_LIMIT_CENTS / 100.0,
                        TimeStretcher.UPPER_PITCH_LIMIT_CENTS / 100.0,
                        value -> effect.setPitch((int) Math.round(value * 100.0))));
        resetPitchButton.setOnClickListener(v -> effect.resetPitch());
        tempoUpButton.setOnClickListener(v -> increaseTempo(effect, v));
        tempoDownButton.setOnClickListener(v -> decreaseTempo(effect, v));
        speedUpButton.setOnClickListener(v -> increaseSpeed(effect, v));
        speedDownButton.setOnClickListener(v -> decreaseSpeed(effect, v));
        // The reverse icon toggles the effect's keep-pitch flag; bindEffect shows that flag on the
        // icon.
        reverseIcon.setOnClickListener(v -> effect.toggleKeepPitch());
        // Enabled state follows isActive only at bind time; it is not re-evaluated when the
        // effect's state changes later.
        if (effect.isActive()) {
            pitchSeekBar.setEnabled(true);
            speedSeekBar.setEnabled(true);
            loopCheckBox.setEnabled(true);
            pitchValue.setEnabled(true);
            speedValue.setEnabled(true);
            resetSpeedButton.setEnabled(true);
            resetPitchButton.setEnabled(true);
            tempoUpButton.setEnabled(true);
            tempoDownButton.setEnabled(true);
            speedUpButton.setEnabled(true);
            speedDownButton.setEnabled(true);
            reverseIcon.setEnabled(true);
        } else {
            pitchSeekBar.setEnabled(false);
            speedSeekBar.setEnabled(false);
            loopCheckBox.setEnabled(false);
            pitchValue.setEnabled(false);
            speedValue.setEnabled(false);
            resetSpeedButton.setEnabled(false);
            resetPitchButton.setEnabled(false);
            tempoUpButton.setEnabled(false);
            tempoDownButton.setEnabled(false);
            speedUpButton.setEnabled(false);
            speedDownButton.setEnabled(false);
            reverseIcon.setEnabled(false);
        }
    }

    /**
     * Identity check; a null argument matches after bind(null).
     */
    public boolean isCurrent(BaseEffect effect) {
        return effect == currentEffect;
    }

    /**
     * Public so widgets can be refreshed without rebinding; if listeners are attached, the seek
     * bars ignore these non-user changes, but setChecked still reaches the checkbox listener.
     */
    public void bindEffect(PitchTempoEffect effect) {
        final double tempo = effect.getTempo();
        final double pitch = effect.getPitch();

        // Inverse of the speed bar's listener: with a max of 48 the divisor is 2400/48=50, so
        // pitch 300 gives 1500/50=30; the integer divisor requires a max of at most 2400.
        speedSeekBar.setProgress((int) (1200.0 + pitch) / (2400 / speedSeekBar.getMax()));
        // Shown with a sign and one decimal, e.g. pitch 250 gives "+2.5".
        speedValue.setText(String.format(Locale.getDefault(), "%+.1f", pitch / 100.0));

        // Inverse of the pitch bar's listener, truncated: tempo 1.25 gives progress 75.
        pitchSeekBar.setProgress((int) ((tempo - 0.5) * 100));
        // Adding 0.5 before the int cast rounds to the nearest percent, e.g. tempo 0.996 gives
        // 100.1 and shows "100%".
        pitchValue.setText(String.format(Locale.getDefault(), "%d%%", (int) ((tempo) * 100 + 0.5)));

        loopCheckBox.setChecked(effect.isAutoSnap());
        reverseIcon.setIconEnabled(effect.isKeepPitch());
    }
}
