package com.gartetec.speedadjuster.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.effects.EffectType;
import app.effects.params.Timeline;
import app.playback.PlayerControls;

import com.gartetec.speedadjuster.R;

import M3.SpeedAdapters;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The unlocked effect list shows the chain's cards, switches an effect off and reorders two effects. */
@RunWith(RobolectricTestRunner.class)
public class EffectListControllerTest {

    @Test
    public void cardsToggleAndReorder() throws Exception {
        System.loadLibrary("AudioProcessing");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setId(R.id.entries);
        activity.setContentView(list);
        List<String> calls = new ArrayList<>();
        PlayerControls controls = (PlayerControls) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{PlayerControls.class}, (proxy, method, args) -> {
                    calls.add(method.getName() + (args == null ? "" : List.of(args)));
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
        navigation.Navigator navigator = (navigation.Navigator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{navigation.Navigator.class}, (proxy, method, args) -> null);
        EffectListController effects = new EffectListController(list, navigator, activity, activity, controls,
                new SpeedAdapters(activity, R.layout.spinner_dark));
        effects.setEditMode(true);

        EffectFactory factory = new EffectFactory();
        Timeline timeline = new Timeline();
        List<BaseEffect> chain = new ArrayList<>();
        for (EffectType type : new EffectType[]{EffectType.DELAY, EffectType.COMPRESSOR}) {
            UUID id = UUID.randomUUID();
            chain.add(factory.createEffect(type, id, timeline.addSelection(id)));
        }
        effects.submitList(chain);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getItemCount());

        BaseEffect delay = chain.get(0);
        boolean enabled = delay.isEnabled();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.arrow).performClick();
        assertEquals(!enabled, delay.isEnabled());

        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        ItemTouchHelper.Callback drag = (ItemTouchHelper.Callback) field.get(list.getItemDecorationAt(0));
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        drag.onMove(list, first, list.findViewHolderForAdapterPosition(1));
        drag.clearView(list, first);
        assertTrue(calls.contains("setLoopRange[0, 1]"));
    }
}
