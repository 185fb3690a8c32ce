package screen;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.bluelinelabs.conductor.Controller;

/**
 * A Conductor {@link Controller} under the fragment-like callbacks the app's screens use. Every
 * Bundle handed on is non-null. As a LifecycleOwner it is started while its view is attached.
 */
public abstract class ScreenBase extends Controller implements LifecycleOwner {
    private final LifecycleRegistry lifecycle = new LifecycleRegistry(this);
    private Bundle savedState;
    private boolean created;

    protected ScreenBase() {
        this(null);
    }

    protected ScreenBase(Bundle args) {
        super(args != null ? args : new Bundle());
        addLifecycleListener(new LifecycleListener() {
            @Override
            public void postCreateView(@NonNull Controller controller, @NonNull View view) {
                onViewCreated(view, new Bundle());
            }

            @Override
            public void postAttach(@NonNull Controller controller, @NonNull View view) {
                lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
            }

            @Override
            public void preDetach(@NonNull Controller controller, @NonNull View view) {
                lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
            }

            @Override
            public void preDestroy(@NonNull Controller controller) {
                lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
            }
        });
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    protected void onCreate(Bundle savedInstanceState) {
    }

    protected void onAttach(Context context) {
    }

    protected void onDetach() {
    }

    protected void onAttach(Activity activity) {
    }

    protected void onDetach(Activity activity) {
    }

    protected void onViewCreated(View view, Bundle savedInstanceState) {
    }

    protected void onViewDestroyed(View view) {
    }

    protected void onDestroyView() {
    }

    public boolean onBackPressed() {
        return super.handleBack();
    }

    public Context getContext() {
        return getActivity();
    }

    public Bundle getArguments() {
        return getArgs();
    }

    public Controller getParent() {
        return getParentController();
    }

    protected navigation.Navigator getNavigator() {
        Activity activity = getActivity();
        return activity instanceof navigation.Navigator ? (navigation.Navigator) activity : null;
    }

    @Override
    protected void onContextAvailable(@NonNull Context context) {
        super.onContextAvailable(context);
        onAttach(context);
        if (!created) {
            created = true;
            onCreate(savedState != null ? savedState : new Bundle());
        }
    }

    @Override
    protected void onContextUnavailable() {
        onDetach();
        super.onContextUnavailable();
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        savedState = savedInstanceState;
    }

    @Override
    protected void onActivityStopped(@NonNull Activity activity) {
        super.onActivityStopped(activity);
        onAttach(activity);
    }

    @Override
    protected void onActivityStarted(@NonNull Activity activity) {
        super.onActivityStarted(activity);
        onDetach(activity);
    }

    @Override
    protected void onDestroyView(@NonNull View view) {
        super.onDestroyView(view);
        onViewDestroyed(view);
        onDestroyView();
    }

    @Override
    public boolean handleBack() {
        return onBackPressed();
    }
}
