/*
 * Keeps the player bottom sheet's header in step with the sheet: colours blended by slide offset,
 * arrow direction, menu items, collapse hints and speed dial visibility. A second behavior on the
 * inner control_sheet lets toggleSheet step down one level at a time. Any collapsed state is
 * reported to the SheetListener as hidden and every other state as shown. The expanded flag
 * records which set of header views is showing, which can lag behind the sheet's real state while
 * it moves.
 */
package com.gartetec.speedadjuster;

import util.ColorResolver;

import colors.ColorBlender;

import androidx.core.graphics.drawable.DrawableCompat;

import android.content.Context;
import android.graphics.Color;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.gartetec.speedadjuster.widget.PlayerSheetBehavior;
import com.gartetec.speedadjuster.widget.UpDownArrowDrawable;
import com.leinardi.android.speeddial.SpeedDialView;

class SheetStateController extends PlayerSheetBehavior.StateChangeCallback {
    private final TextView titleText;
    private final TextView subtitleText;
    private final PlayerSheetBehavior playerSheet;
    private final BottomSheetBehavior bottomSheet;
    private final Toolbar toolbar;
    private final ImageView collapseIcon;
    private final SpeedDialView speedDial;
    private final SheetListener listener;
    private final int collapsedColor;
    private final int expandedColor;
    private final int positiveColor;
    private final View expandView;
    private final NestedScrollView scrollView;
    private final int noColor;
    private final UpDownArrowDrawable arrowDrawable;
    /**
     * Tracks the header views, not the sheet; isExpanded reads the sheet's state directly.
     */
    private boolean expanded;

    SheetStateController(View drawer, SheetListener listener) {
        this.listener = listener;
        View bottomSheetView = drawer.findViewById(R.id.file_panel);
        Context context = bottomSheetView.getContext();
        // The toolbar background blends from collapsedColor to positiveColor; the text and the
        // arrow blend from expandedColor to white.
        collapsedColor = ColorResolver.resolve(context, R.attr.colorPrimary);
        expandedColor = ColorResolver.resolve(context, R.attr.colorPrimaryDark);
        positiveColor = context.getResources().getColor(R.color.sheet_expanded);
        noColor = Color.WHITE;
        playerSheet = PlayerSheetBehavior.from(bottomSheetView);
        // Registers this object for the slide and state callbacks below.
        playerSheet.setBottomSheetCallback(this);
        arrowDrawable = new UpDownArrowDrawable(context);
        toolbar = bottomSheetView.findViewById(R.id.toolbar);
        toolbar.setOnClickListener(this::onToolbarClick);
        bottomSheet = BottomSheetBehavior.from(bottomSheetView.findViewById(R.id.control_sheet));
        expanded = playerSheet.getState() == BottomSheetBehavior.STATE_EXPANDED;
        toolbar.setNavigationIcon(arrowDrawable);
        // The arrow takes its own taps: they act as a tap on the bar.
        toolbar.setNavigationOnClickListener(this::onToolbarClick);
        collapseIcon = toolbar.findViewById(R.id.play_queue_icon);
        collapseIcon.setVisibility(expanded ? View.GONE : View.VISIBLE);
        expandView = toolbar.findViewById(R.id.expand_text);
        expandView.setVisibility(expanded ? View.GONE : View.VISIBLE);
        titleText = bottomSheetView.findViewById(R.id.title);
        subtitleText = bottomSheetView.findViewById(R.id.subtitle);
        speedDial = drawer.findViewById(R.id.speedDial);
        int primaryTextColor = expanded ? noColor : expandedColor;
        DrawableCompat.setTint(arrowDrawable, primaryTextColor);
        titleText.setTextColor(primaryTextColor);
        subtitleText.setTextColor(primaryTextColor);
        toolbar.setBackgroundColor(expanded ? positiveColor : collapsedColor);
        scrollView = bottomSheetView.findViewById(R.id.scroll);
        // onSlide is called once by hand with offset 1 or 0 so that the colours match the starting
        // state before any real slide event arrives.
        if (expanded) {
            arrowDrawable.setUp(false);
            showExpandedViews();
            speedDial.hide();
            onSlide(bottomSheetView, 1);
        } else {
            arrowDrawable.setDown(false);
            showCollapsedViews();
            speedDial.show();
            onSlide(bottomSheetView, 0);
        }
    }

    /**
     * Acts on the inner control sheet, while collapse acts on the player sheet.
     */
    private void collapseSheet() {
        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    private void showCollapsedViews() {
        setMenuVisible(false);
        collapseIcon.setVisibility(View.VISIBLE);
        expandView.setVisibility(View.VISIBLE);
    }

    private boolean isSheetExpanded() {
        return bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    private boolean isPlayerExpanded() {
        return playerSheet.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    /**
     * Once expanded, a tap steps the sheets down as a back press does; otherwise it expands the
     * player sheet.
     */
    private void onToolbarClick(View view) {
        if (isPlayerExpanded()) {
            toggleSheet();
        } else {
            expand();
        }
    }

    /**
     * Every menu item is switched together.
     */
    private void setMenuVisible(boolean visible) {
        Menu menu = toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.setVisible(visible);
        }
    }

    private void showExpandedViews() {
        setMenuVisible(true);
        collapseIcon.setVisibility(View.GONE);
        expandView.setVisibility(View.GONE);
    }

    @Override
    public void onSlide(View bottomSheet, float slideOffset) {
        // The offset is the BottomSheetBehavior slide value, running from collapsed at 0 to
        // expanded at 1.
        toolbar.setBackgroundColor(ColorBlender.evaluate(collapsedColor, positiveColor, slideOffset));
        titleText.setTextColor(ColorBlender.evaluate(expandedColor, noColor, slideOffset));
        subtitleText.setTextColor(ColorBlender.evaluate(expandedColor, noColor, slideOffset));
        toolbar.setTitleTextColor(ColorBlender.evaluate(expandedColor, noColor, slideOffset));
        arrowDrawable.setTint(ColorBlender.evaluate(expandedColor, noColor, slideOffset));
    }

    @Override
    public void onStateChanged(View bottomSheet, int newState) {
        // When an expanded sheet starts settling, the collapsed views switch in early. Because
        // settling is not collapsed, the else branch below also runs for this event, but with the
        // dial already hidden it changes nothing until a later state arrives.
        if (newState == BottomSheetBehavior.STATE_SETTLING && expanded) {
            showCollapsedViews();
            arrowDrawable.animateDown();
            expanded = false;
        }
        if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
            listener.onSheetHidden();
            // The dial is shown only when it is not already visible.
            if (speedDial.getVisibility() != View.VISIBLE) {
                speedDial.show();
            }
            if (expanded) {
                showCollapsedViews();
                arrowDrawable.animateDown();
                expanded = false;
            }
        } else {
            listener.onSheetShown();
            // The expanded views switch while the dial is still visible, once per opening, and are
            // restored on reaching expanded if settling showed the collapsed views.
            if (speedDial.getVisibility() == View.VISIBLE) {
                speedDial.hide();
                if (!expanded) {
                    showExpandedViews();
                    arrowDrawable.animateUp();
                    expanded = true;
                }
            } else if (newState == BottomSheetBehavior.STATE_EXPANDED && !expanded) {
                showExpandedViews();
                arrowDrawable.animateUp();
                expanded = true;
            }
        }
    }

    void collapse() {
        playerSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * The state change is asynchronous; the scroll reset happens immediately.
     */
    void expand() {
        playerSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        // Always set back to top when expanded.
        scrollView.scrollTo(0, 0);
    }

    /**
     * Returns false only when the player sheet is not expanded. With both sheets expanded, the
     * first call collapses the control sheet, the second collapses the player sheet, and a call
     * after the player sheet has finished collapsing returns false.
     */
    boolean toggleSheet() {
        if (isPlayerExpanded()) {
            if (isSheetExpanded()) {
                collapseSheet();
            } else {
                collapse();
            }
            return true;
        }
        return false;
    }

    public boolean isExpanded() {
        return playerSheet.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    /**
     * onSheetHidden is called for each collapsed state and onSheetShown for every other state.
     */
    interface SheetListener {
        void onSheetShown();

        void onSheetHidden();
    }
}
