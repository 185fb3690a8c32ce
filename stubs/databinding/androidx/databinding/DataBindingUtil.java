// Stand-in for androidx.databinding:databinding-runtime (not served by Maven Central). The build's generated
// mapper is replaced by the table below: a binding layout (by its resource name) and the class that binds it.
package androidx.databinding;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

public class DataBindingUtil {
    private static final Map<String, String> BINDINGS = Map.of(
            "library_item", "app.ui.binding.ItemDetailBinding",
            "selectable_song_item", "app.ui.binding.ItemStatusBinding",
            "item_song_toggle", "app.ui.binding.ToggleRowBinding",
            "item_preset", "app.ui.binding.SpeedRowBinding",
            "refresh_list", "app.ui.binding.SpeedListBinding",
            "edit_form", "app.ui.binding.EditFormBindingImpl");

    private DataBindingUtil() {
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
                                                        boolean attachToParent) {
        View root = inflater.inflate(layoutId, parent, attachToParent);
        if (attachToParent && parent != null) {
            root = parent.getChildAt(parent.getChildCount() - 1);
        }
        return bind(root, layoutId);
    }

    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        return bind(content.getChildAt(content.getChildCount() - 1), layoutId);
    }

    @SuppressWarnings("unchecked")
    private static <T extends ViewDataBinding> T bind(View root, int layoutId) {
        String layout = root.getResources().getResourceEntryName(layoutId);
        String binding = BINDINGS.get(layout);
        // In this stub, a layout missing from the table throws, whereas the library's generated
        // mapper returns a null binding for a layout it does not know.
        if (binding == null) {
            throw new IllegalArgumentException("layout " + layout + " has no binding");
        }
        try {
            return (T) Class.forName(binding).getConstructor(DataBindingComponent.class, View.class)
                    .newInstance(null, root);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot bind " + layout, e);
        }
    }
}
