/*
 * Builds and binds a card for each effect type through EffectFactory, then presses the compressor
 * threshold's + button and checks that the new value reaches the effect.
 */
package com.gartetec.speedadjuster.effects;

import static org.junit.Assert.assertEquals;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import app.effects.EffectType;
import app.effects.params.Timeline;
import com.gartetec.speedadjuster.R;
import com.gartetec.speedadjuster.ui.LabelledSeekBar;
import M3.SpeedAdapters;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every effect type gets its card, and a card's control changes its effect. */
@RunWith(RobolectricTestRunner.class)
public class EffectPanelsTest {

    @Test
    public void eachCardBindsAndItsSliderSetsTheEffect() {
        // Effects need the native library before the factory builds them.
        System.loadLibrary("AudioProcessing");
        // The app theme is applied so the card layouts inflate with its attributes.
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        FrameLayout parent = new FrameLayout(context);
        SpeedAdapters adapters = new SpeedAdapters(context, R.layout.speedslider_spinner_dropdown);
        EffectFactory factory = new EffectFactory();
        Timeline timeline = new Timeline();
        BaseEffectViewHolder compressorCard = null;
        CompressorEffect compressor = null;
        for (EffectType type : EffectType.values()) {
            UUID id = UUID.randomUUID();
            BaseEffect effect = factory.createEffect(type, id, timeline.addSelection(id));
            BaseEffectViewHolder card = factory.createViewHolder(inflater, parent, type, holder -> {}, adapters);
            // Every type's card is bound, so a binding failure for any type fails the test.
            card.bind(effect);
            if (type == EffectType.COMPRESSOR) {
                compressorCard = card;
                compressor = (CompressorEffect) effect;
            }
        }

        LabelledSeekBar threshold = compressorCard.itemView.findViewById(R.id.seek_bar_threshold);
        // The card's threshold runs -60..0 dB in steps of 1: + raises the default -24 dB by one step.
        threshold.findViewById(R.id.btn_increment).performClick();
        // The click writes straight into the bound effect, which holds -23.
        assertEquals(-23.0, compressor.getThreshold(), 1e-9);
    }
}
