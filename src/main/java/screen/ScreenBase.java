/*
 * Maps Conductor's controller callbacks onto hooks named like those of a fragment, each an empty
 * method for subclasses to override. onContextAvailable runs onAttach on every call but runs
 * onCreate only the first time, passing the restored state or an empty Bundle. A postCreateView
 * listener gives onViewCreated a fresh empty Bundle for each new view. Conductor's handleBack is
 * routed through onBackPressed, so a screen overrides onBackPressed to take the back press.
 */
package screen;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.archlifecycle.LifecycleController;

/**
 * A Conductor {@link Controller} under the fragment-like callbacks the app's screens use. Every
 * Bundle handed on is non-null; a LifecycleOwner through Conductor's LifecycleController.
 */
public abstract class ScreenBase extends LifecycleController {
    /**
     * Held from onRestoreInstanceState for the first onCreate. While it is null, onCreate gets an
     * empty Bundle.
     */
    private Bundle savedState;
    /**
     * The context can come and go many times over a screen's life, and this flag keeps onCreate to
     * the first time.
     */
    private boolean created;

    protected ScreenBase() {
        this(null);
    }

    protected ScreenBase(Bundle args) {
        super(args != null ? args : new Bundle());
        // The listener runs after every view creation, so onViewCreated runs again for each new
        // view and never sees restored state.
        addLifecycleListener(new LifecycleListener() {
            @Override
            public void postCreateView(@NonNull Controller controller, @NonNull View view) {
                onViewCreated(view, new Bundle());
            }
        });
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

    /**
     * Calls Controller's own handleBack directly, not the override below, so it does not re-enter
     * itself. An override returns true when the screen has consumed the back press.
     */
    public boolean onBackPressed() {
        return super.handleBack();
    }

    /**
     * Null while the screen is not attached to an activity.
     */
    public Context getContext() {
        return getActivity();
    }

    public Bundle getArguments() {
        return getArgs();
    }

    public Controller getParent() {
        return getParentController();
    }

    /**
     * Null when there is no host activity or the activity does not implement Navigator, so callers
     * must check the result.
     */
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
        // onDetach runs before super, so the screen still has its context while it cleans up.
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

    /**
     * Conductor's view teardown becomes onViewDestroyed. The no-argument onDestroyView is called
     * only from onDestroy.
     */
    @Override
    protected void onDestroyView(@NonNull View view) {
        super.onDestroyView(view);
        onViewDestroyed(view);
    }

    /** A screen's view comes and goes under a pushed screen; what it drops here lasts as long as the screen. */
    @Override
    protected void onDestroy() {
        onDestroyView();
        super.onDestroy();
    }

    /**
     * Conductor's back press goes to onBackPressed, whose default falls back to Controller's
     * handling.
     */
    @Override
    public boolean handleBack() {
        return onBackPressed();
    }
}
