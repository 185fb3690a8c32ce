package app.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.ObservableField;

import app.effects.params.NamedUuid;
import app.list.BaseViewHolder;

import com.gartetec.speedadjuster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

/** A song row bound through the data-binding stand-in follows the shared selection field. */
@RunWith(RobolectricTestRunner.class)
public class SelectableSongBindingTest {

    @Test
    public void changedSelectionFieldRebindsTheRow() {
        Context context = RuntimeEnvironment.getApplication();
        context.setTheme(R.style.AppTheme);
        ObservableField<Boolean> selected = new ObservableField<>(false);
        SelectableSongHolder.SelectableSongHolderFactory factory =
                new SelectableSongHolder.SelectableSongHolderFactory(0, selected, (view, item) -> { });
        BaseViewHolder holder = factory.createViewHolder(LayoutInflater.from(context), new FrameLayout(context), 0);
        holder.bind(new NamedUuid(UUID.randomUUID(), "Song A"));

        TextView title = holder.itemView.findViewById(R.id.title);
        View toggle = holder.itemView.findViewById(R.id.toggle);
        assertEquals("Song A", title.getText().toString());
        assertEquals(View.GONE, toggle.getVisibility());

        selected.set(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, toggle.getVisibility());
    }
}
