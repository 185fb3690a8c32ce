/*
 * Collapsible mixer with one row per stem, each holding a gain slider and mute and solo buttons.
 * bind shows the container and rebuilds the rows only when the stem count differs from the current
 * number of rows. It then refreshes every row from the Mixdown. Slider moves made by the user
 * reach setGain through SliderListener, while the mute, solo and reset buttons call the matching
 * PlayerControls methods. The arrow toggles the inner panel with a height animation.
 */
package M3;

import app.effects.params.Mixdown;
import app.playback.PlayerControls;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.slider.Slider;
import com.gartetec.speedadjuster.R;
import com.gartetec.speedadjuster.widget.UpDownArrowDrawable;
import com.gartetec.speedadjuster.widget.WaveformDisplay;

import java.util.Locale;

class StemRowsPanel {

    private final ViewGroup rowContainer;
    private final UpDownArrowDrawable arrowIcon;
    private final AppCompatActivity activity;
    private final ViewGroup root;
    private final PlayerControls presenter;
    private final View panel;
    /**
     * These three arrays run in parallel, indexed by stem index. bind reallocates them with the
     * rows, and they stay null until the first rebuild.
     */
    private Slider[] sliders;
    private ImageButton[] muteButtons;
    private Button[] soloButtons;

    StemRowsPanel(AppCompatActivity activity, PlayerControls presenter, ViewGroup container) {
        this.activity = activity;
        this.presenter = presenter;
        this.root = container;
        // Hidden until the first bind.
        container.setVisibility(View.GONE);
        this.panel = container.findViewById(R.id.levelsPanel);
        this.rowContainer = container.findViewById(R.id.stemRows);
        container.findViewById(R.id.vol_reset_all).setOnClickListener(view -> presenter.resetMixer());
        arrowIcon = new UpDownArrowDrawable(container.getContext());
        ImageView panelToggle = container.findViewById(R.id.expand_levels);
        panelToggle.setImageDrawable(arrowIcon);
        panelToggle.setOnClickListener(this::onToggleClick);
    }

    /**
     * Static bridge that lets SliderListener reach the private onSliderValue.
     */
    public static void forwardSliderChange(StemRowsPanel panel, int index, Slider slider, float gain, boolean fromUser) {
        panel.onSliderValue(index, slider, gain, fromUser);
    }

    /**
     * Writes into the three arrays at index, so bind must allocate them at the right length before
     * calling this.
     */
    private void addRow(ViewGroup parent, final int index, Mixdown.StemType stem) {
        View row = LayoutInflater.from(activity).inflate(R.layout.playlist_item, parent, false);
        ImageView icon = row.findViewById(R.id.edit_label);
        int iconRes = stemIcon(stem);
        icon.setImageResource(iconRes);
        TextView name = row.findViewById(R.id.stem_name);
        name.setText(WaveformDisplay.stemLabel(activity, stem, null));
        parent.addView(row);
        Slider slider = row.findViewById(R.id.trimSlider);
        // Values show with one decimal, e.g. -6.25 is displayed as "-6.3 dB".
        slider.setLabelFormatter(value -> String.format(Locale.getDefault(), "%.1f dB", value));
        // The -48 to 3 dB range here is the same one updateRow clamps gains to.
        slider.setValueFrom(-48f);
        slider.setValueTo(3f);
        this.sliders[index] = slider;
        this.muteButtons[index] = row.findViewById(R.id.confirmTrim);
        this.soloButtons[index] = row.findViewById(R.id.hideTrimSlider);
        slider.addOnChangeListener(new SliderListener(this, index));
        this.muteButtons[index].setOnClickListener(view -> onMuteClick(index, view));
        this.soloButtons[index].setOnClickListener(view -> onSoloClick(index, view));
    }

    private void collapsePanel() {
        View target = panel;
        // Shrinks from the current height to 0, and the view becomes GONE only when the animation
        // ends. During the animation it still counts as visible for onToggleClick.
        ValueAnimator animation = animateHeight(target, target.getHeight(), 0);
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                target.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animation.start();
    }

    private void updateRow(int index, double gain, boolean muted, boolean solo, boolean enabled) {
        sliders[index].setEnabled(true);
        // Clamps to the slider's range, e.g. -60 becomes -48 and 6 becomes 3.
        sliders[index].setValue(Math.max(-48f, Math.min(3f, (float) gain)));
        muteButtons[index].setImageResource(muted
                ? R.drawable.ic_pause_white_24dp
                : R.drawable.ic_play_arrow_white_24dp);
        soloButtons[index].setBackgroundTintList(
                ColorStateList.valueOf(solo ? -8995371 : 0));
        soloButtons[index].setSelected(solo);
        // The enabled argument receives isAudible from bind, so silent rows are drawn at half
        // opacity.
        sliders[index].setAlpha(enabled ? 1f : 0.5f);
        muteButtons[index].setAlpha(enabled ? 1f : 0.5f);
    }

    private void expandPanel() {
        View target = panel;
        // Made visible first so it can be measured and grow from height 0.
        target.setVisibility(View.VISIBLE);
        View parent = (View) target.getParent();
        // Measures against the parent's inner width with an unspecified height to find the natural
        // height the animation grows to.
        int width = parent.getMeasuredWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        target.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        ValueAnimator animation = animateHeight(target, 0, target.getMeasuredHeight());
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                target.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animation.start();
    }

    private int stemIcon(Mixdown.StemType stem) {
        switch (stem) {
            case vocals:
                return R.drawable.ic_mic_white_24dp;
            case drums:
                return R.drawable.ic_music_note_white_24dp;
            case bass:
                return R.drawable.ic_mixer_bass_white;
            case other:
                return R.drawable.ic_library_music_white_24dp;
            default:
                // Stem types not listed get resource id 0.
                return 0;
        }
    }

    private void onSliderValue(int index, Slider slider, float gain, boolean fromUser) {
        // Only user moves are forwarded, so the setValue calls in updateRow do not loop back into
        // setGain.
        if (fromUser) presenter.setGain(index, gain);
    }

    private void onMuteClick(int index, View v) {
        presenter.toggleMute(index);
    }

    private void onSoloClick(int index, View v) {
        presenter.toggleSolo(index);
    }

    private void onToggleClick(View v) {
        // Visibility decides the direction, and the arrow icon is animated to match.
        if (panel.getVisibility() == View.VISIBLE) {
            arrowIcon.animateUp();
            collapsePanel();
        } else {
            arrowIcon.animateDown();
            expandPanel();
        }
    }

    /**
     * Each frame writes the animated value into the view's layout height, over 150 ms. The caller
     * adds listeners and starts it.
     */
    ValueAnimator animateHeight(View target, int from, int to) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.addUpdateListener(animation -> {
            int value = (Integer) animation.getAnimatedValue();
            ViewGroup.LayoutParams params = target.getLayoutParams();
            params.height = value;
            target.setLayoutParams(params);
        });
        animator.setDuration(150L);
        return animator;
    }

    public void bind(Mixdown mixdown) {
        this.root.setVisibility(View.VISIBLE);
        int trackCount = mixdown.getTrackCount();
        // The rows are rebuilt only when the count changes, e.g. 4 stems with 4 rows reuse the
        // existing rows and listeners.
        if (this.rowContainer.getChildCount() != trackCount) {
            this.rowContainer.removeAllViews();
            this.sliders = new Slider[trackCount];
            this.muteButtons = new ImageButton[trackCount];
            this.soloButtons = new Button[trackCount];
            for (int index = 0; index < trackCount; index++) {
                addRow(this.rowContainer, index, mixdown.getStem(index));
            }
        }
        // This check skips the refresh when no rows have ever been built, e.g. a first bind with
        // zero stems.
        if (this.sliders != null) {
            for (int index = 0; index < this.sliders.length; index++) {
                updateRow(index, mixdown.getVolume(index), mixdown.isMuted(index),
                        mixdown.isSolo(index), mixdown.isAudible(index));
            }
        }
    }

    public void hide() {
        // Hides the whole container. The next bind shows it again.
        root.setVisibility(View.GONE);
    }
}
