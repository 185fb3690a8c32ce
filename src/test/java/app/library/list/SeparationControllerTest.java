package app.library.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.selection.Selector;

import com.gartetec.speedadjuster.R;
import com.leinardi.android.speeddial.FabWithLabelView;
import com.leinardi.android.speeddial.SpeedDialView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The project track list is sorted from its toolbar and renamed from its speed dial. */
@RunWith(RobolectricTestRunner.class)
public class SeparationControllerTest {
    private final List<String> calls = new ArrayList<>();

    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            calls.add(method.getName() + (args == null ? "" : List.of(args)));
            return method.getReturnType() == SortOrder.class ? SortOrder.MOST_RECENT_FIRST : null;
        });
    }

    @Test
    public void sortAndRename() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LinearLayout container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = new Toolbar(activity);
        toolbar.setId(R.id.toolbar);
        container.addView(toolbar);
        TextView title = new TextView(activity);
        title.setId(R.id.title);
        container.addView(title);
        LayoutInflater.from(activity).inflate(R.layout.player_screen, container, true);
        activity.setContentView(container);
        shadowOf(Looper.getMainLooper()).idle();
        new SeparationController(activity, container, recorder(Selector.class), recorder(LibraryView.class),
                recorder(SeparationController.Listener.class));

        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.list_sort, 0));
        AlertDialog sort = (AlertDialog) ShadowDialog.getLatestDialog();
        sort.getListView().performItemClick(null, SortOrder.TITLE_ALPHABETICAL.ordinal(), 0);
        assertEquals("setSortOrder[TITLE_ALPHABETICAL]", calls.get(calls.size() - 1));

        SpeedDialView dial = container.findViewById(R.id.fab);
        dial.open();
        FabWithLabelView edit = dial.findViewById(R.id.menu_item_edit);
        edit.getFab().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.firstname)).setText("Live set");
        ((EditText) rename.findViewById(R.id.secondname)).setText("Band");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("setHeader[Live set, Band]", calls.get(calls.size() - 1));
    }
}
