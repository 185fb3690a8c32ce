/*
 * Acts as the PromptScheduler listener for one activity, showing notice and info dialogs, a
 * delayed HelpFragment placeholder, and a delayed task load whose result is launched into the
 * activity. attach starts the scheduler with its day intervals, while pauseNavigation and resume
 * toggle a flag that canShow checks along with whether the activity is finishing. Each delayed or
 * showing path rechecks canShow at the moment it runs, so work posted before a pause is dropped.
 */
package app.resources;

import app.ui.HelpFragment;
import app.ui.InfoDialogFragment;
import app.ui.NoticeDialogFragment;

import results.ProgressResult;
import results.TaskLoader;
import results.TaskResult;

import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.gartetec.speedadjuster.R;

import prompt.ActivityPromptHost;
import prompt.PromptScheduler;

import tasks.PendingTask;

/**
 * Handles navigation callbacks posted by {@link PromptScheduler} for a given activity.
 */
public class FragmentNavigator implements PromptScheduler.Listener {
    private final AppCompatActivity activity;
    /**
     * Set by pauseNavigation and cleared by resume; it starts false, so prompts may show before
     * any resume call.
     */
    private boolean stopped = false;

    public FragmentNavigator(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * The scheduler waits 7 days before the first prompt, then 14 days between repeats and between
     * retries.
     */
    public void attach() {
        PromptScheduler.with(new ActivityPromptHost(activity)).setEnabled(true)
                .setInitialDelayDays(7).setRepeatIntervalDays(14).setRetryIntervalDays(14)
                .start(this);
    }

    public void resume() {
        stopped = false;
    }

    public void pauseNavigation() {
        stopped = true;
    }

    private void showPlaceholder(String fragTag) {
        FragmentTransaction fragmentTransaction = activity.V().m();
        Fragment fragment = HelpFragment.newInstance();
        fragmentTransaction.c(R.id.main, fragment, fragTag);
        fragmentTransaction.h(null);
        fragmentTransaction.j();
    }

    /**
     * An unsuccessful task is ignored, so nothing is launched.
     */
    private void applyResult(ProgressResult progressResult, PendingTask task) {
        if (task.isSuccessful()) {
            TaskResult data = (TaskResult) task.getResult();
            progressResult.launch(activity, data);
        }
    }

    private void retryIfActive() {
        if (canShow()) {
            loadResult();
        }
    }

    private void loadResult() {
        ProgressResult progressResult = TaskLoader.create(activity);
        progressResult.request().addOnCompleteListener(t -> applyResult(progressResult, t));
    }

    /**
     * Does nothing when no fragment has the tag; dialog fragments are closed through T1 and return
     * early, and other fragments are removed in a new transaction.
     */
    @Override
    public void dismiss(String fragTag) {
        FragmentManager fragmentManager = activity.V();
        Fragment fragment = fragmentManager.f0(fragTag);
        if(fragment == null) return;
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).T1();
            return;
        }
        fragmentManager.m().p(fragment).j();
    }

    @Override
    public boolean isShowing(String fragTag) {
        return activity.V().f0(fragTag) != null;
    }

    @Override
    public void scheduleTaskLoad(String fragTag) {
        // Waits 2 seconds on the calling thread's looper, then loads only if canShow still holds;
        // fragTag is not used.
        new Handler().postDelayed(this::retryIfActive, 2000);
    }

    @Override
    public boolean hasElapsed(long elapsedRealtime) {
        // True once the value reaches 100, so 99 gives false and 100 gives true; hasNotElapsed is
        // its exact negation.
        return elapsedRealtime >= 100;
    }

    @Override
    public void onSkipped(String fragTag) {
    }

    @Override
    public void showNotice(String fragTag) {
        if (canShow()) {
            NoticeDialogFragment dialogFragment = new NoticeDialogFragment();
            dialogFragment.e2(activity.V(), fragTag);
        }
    }

    @Override
    public boolean hasNotElapsed(long elapsedRealtime) {
        return !hasElapsed(elapsedRealtime);
    }

    @Override
    public void showInfo(String fragTag) {
        if (canShow()) {
            InfoDialogFragment dialogFragment = new InfoDialogFragment();
            dialogFragment.e2(activity.V(), fragTag);
        }
    }

    @Override
    public void showPlaceholderDelayed(String fragTag) {
        Handler handler = new Handler();
        // The placeholder is added after 1 second, only if the activity can still show it.
        handler.postDelayed(() -> {
            if (canShow()) {
                showPlaceholder(fragTag);
            }
        }, 1000);
    }

    @Override
    public boolean canShow() {
        return !stopped && !activity.isFinishing();
    }
}
