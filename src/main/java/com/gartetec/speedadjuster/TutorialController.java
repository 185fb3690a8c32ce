/*
 * Runs the tutorial as a chain of TapTargetView tips in which dismissing each tip shows the next:
 * speed dial, sidebar button, playback panel, side bar, waveform, playback settings, overflow menu
 * and open file. The waveform tip is skipped when its scroll view cannot scroll. start asks the
 * listener to collapse the sheet before the first tip. Menu-item targets fall back to fixed corner
 * bounds when the item is not laid out, and every target gets the same look from styleTarget.
 */
package com.gartetec.speedadjuster;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;

import androidx.appcompat.content.res.AppCompatResources;

class TutorialController {
    private final Activity activity;
    private final View rootView;
    /**
     * The menu-item tips look up and point at items in this toolbar.
     */
    private final Toolbar toolbar;
    private final TutorialListener listener;

    TutorialController(Activity activity, View rootView, TutorialListener listener) {
        this.activity = activity;
        this.rootView = rootView;
        this.toolbar = this.rootView.findViewById(R.id.toolbar);
        this.listener = listener;
    }

    /**
     * Every caller passes the toolbar field, so the lookup and the target use the same toolbar.
     * Fallback example: with a root view 1080 px wide, the bounds are left 980, right 1080, top 0
     * and bottom 100.
     */
    private TapTarget createTarget(Toolbar toolbar, int menuId, CharSequence title, CharSequence text) {
        // Fall back to the top right corner when the menu item is not laid out
        if (this.toolbar.findViewById(menuId) == null) {
            Rect bounds = new Rect();
            bounds.right = toolbar.getRootView().getWidth();
            bounds.left = bounds.right - 100;
            bounds.top = 0;
            bounds.bottom = 100;
            return TapTarget.forBounds(bounds, title, text);
        }
        return TapTarget.forToolbarMenuItem(toolbar, menuId, title, text);
    }

    /**
     * -1 tests upward scrolling and 1 tests downward scrolling; either one is enough.
     */
    private boolean canScroll(NestedScrollView scrollView) {
        return scrollView.canScrollVertically(-1) || scrollView.canScrollVertically(1);
    }

    private void showToolbarTip() {
        TapTarget target = TapTarget.forToolbarNavigationIcon((Toolbar) rootView.findViewById(R.id.navigation_bar),
                activity.getString(R.string.tutorial_open_sidebar_title),
                activity.getString(R.string.tutorial_open_sidebar_text));
        // The panel and the side bar are in the player, which the expanded track list covers: the sheet stays down.
        TapTargetView.showFor(activity, styleTarget(target), new TutorialStep() {
            @Override
            protected void onStepCompleted() {
                showPanelTip();
            }
        });
    }

    private void showNavigationTip() {
        TapTarget target = createTarget(toolbar, R.id.playback_settings,
                activity.getString(R.string.tutorial_playback_settings_title),
                activity.getString(R.string.tutorial_playback_settings_text));
        TapTargetView.showFor(activity, styleTarget(target), new TutorialStep() {
            @Override
            protected void onStepCompleted() {
                showMenuTip();
            }
        });
    }

    private void showSpeedDialTip() {
        TapTarget target = TapTarget.forView(rootView.findViewById(R.id.speedDial),
                activity.getString(R.string.tutorial_speed_dial_title),
                activity.getString(R.string.tutorial_speed_dial_text));
        TapTargetView.showFor(activity, styleTarget(target)
                .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_tempo_24dp)), new TutorialStep() {
            @Override
            protected void onStepCompleted() {
                showToolbarTip();
            }
        });
    }

    private void showPanelTip() {
        TapTarget target = TapTarget.forView(rootView.findViewById(R.id.playback_panel),
                activity.getString(R.string.tutorial_playback_panel_title),
                activity.getString(R.string.tutorial_playback_panel_text));
        TapTargetView.showFor(activity, styleTarget(target)
                .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_playback_24dp)), new TutorialStep() {
            @Override
            protected void onStepCompleted() {
                showDrawerTip();
            }
        });
    }

    private void showDrawerTip() {
        TapTarget target = TapTarget.forView(rootView.findViewById(R.id.side_bar),
                activity.getString(R.string.tutorial_side_bar_title),
                activity.getString(R.string.tutorial_side_bar_text));
        TapTargetView.showFor(activity, styleTarget(target), new TutorialStep() {
            @Override
            protected void onStepCompleted() {
                showWaveformTip();
            }
        });
    }

    private void showMenuTip() {
        TapTarget target = createTarget(toolbar, R.id.overflow_menu,
                activity.getString(R.string.tutorial_more_options_title), null);
        TapTargetView.showFor(activity, styleTarget(target), new TutorialStep() {
            @Override
            protected void onStepCompleted() {
                showFinalTip();
            }
        });
    }

    private void showWaveformTip() {
        ViewGroup waveform = rootView.findViewById(R.id.file_panel);
        NestedScrollView scroll = waveform.findViewById(R.id.scroll);
        // Skipping straight to the next tip keeps the chain going when the waveform has nothing to
        // scroll.
        if (!canScroll(scroll)) {
            showNavigationTip();
            return;
        }
        float density = activity.getResources().getDisplayMetrics().density;
        // Example: at density 3 the size is 40 px; on a 1080 by 600 waveform that gives left 520,
        // right 560, top 280 and bottom 320, all relative to the view. Integer division drops any
        // odd pixel.
        int size = (int) (120 / density);
        Rect rect = new Rect();
        rect.top = waveform.getHeight() / 2 - size / 2;
        rect.bottom = waveform.getHeight() / 2 + size / 2;
        rect.left = waveform.getWidth() / 2 - size / 2;
        rect.right = waveform.getWidth() / 2 + size / 2;
        int[] location = new int[2];
        waveform.getLocationOnScreen(location);
        // Moves the box from view-relative to screen coordinates, using the offset that
        // getLocationOnScreen reports.
        rect.offset(location[0], location[1]);

        final TapTarget bounds = TapTarget.forBounds(rect,
                activity.getString(R.string.tutorial_waveform_text));
        TapTargetView.showFor(activity, styleTarget(bounds)
                .icon(AppCompatResources.getDrawable(activity, R.drawable.ic_waveform_24dp)), new TutorialStep() {
            @Override
            protected void onStepCompleted() {
                showNavigationTip();
            }
        });
    }

    private void showFinalTip() {
        TapTarget tapTarget = createTarget(toolbar, R.id.file_chooser,
                activity.getString(R.string.tutorial_open_file_title),
                activity.getString(R.string.tutorial_open_file_text));
        // The last step has an empty completion, so the chain ends here.
        TapTargetView.showFor(activity, styleTarget(tapTarget), new TutorialStep() {
            @Override
            protected void onStepCompleted() {
            }
        });
    }

    // Common look of all tutorial targets
    private TapTarget styleTarget(TapTarget tapTarget) {
        // Colours are passed as resource ids; tintTarget(false) leaves each target's own icon
        // colours untouched.
        return tapTarget
                .targetCircleColor(android.R.color.white)
                .outerCircleColor(R.color.accent)
                .outerCircleAlpha(0.9f)
                .textColor(android.R.color.white)
                .tintTarget(false);
    }

    /**
     * The sheet is collapsed first because the player views that the tips point at sit under the
     * expanded track list.
     */
    void start() {
        listener.onCollapseRequested();
        showSpeedDialTip();
    }

    /**
     * A tap on the target dismisses the view, and any dismissal, whether from a tap or not, runs
     * onStepCompleted, so the chain moves forward however the user leaves a tip.
     */
    private abstract static class TutorialStep extends TapTargetView.Listener {
        @Override
        public void onTargetClick(TapTargetView view) {
            super.onTargetClick(view);
            view.dismiss(true);
        }

        @Override
        public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
            super.onTargetDismissed(view, userInitiated);
            onStepCompleted();
        }

        protected abstract void onStepCompleted();
    }

    interface TutorialListener {
        void onExpandRequested();

        void onCollapseRequested();
    }
}
