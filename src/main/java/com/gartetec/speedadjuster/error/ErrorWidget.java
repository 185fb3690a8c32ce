/*
 * Compound error view that inflates its own layout, binds its child views once inflation finishes,
 * and fills them in showError from an error code and an optional exception. Without an exception
 * only the title shows. With one, the widget sets up the exception text, a details toggle, a hint
 * and, for two access errors, a button that navigates back. The details stay collapsed until the
 * toggle is pressed.
 */
package com.gartetec.speedadjuster.error;

import host.ErrorHost;

import android.content.Context;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetec.speedadjuster.R;

import playback.service.ErrorCode;

import app.resources.AppBase;

import errors.AccessErrorCode;
import errors.ErrorFormatter;

public class ErrorWidget extends LinearLayout {
    private TextView titleView;
    private TextView messageView;
    private TextView hintView;
    private View detailsButton;
    private View detailsView;
    private View permissionButton;

    public ErrorWidget(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ErrorWidget(Context context, AttributeSet attributeSet, int i) {
        this(context, attributeSet, i, 0);
    }

    /**
     * All constructors funnel here, and the layout is inflated into this view itself so the child
     * views exist when onFinishInflate looks them up.
     */
    public ErrorWidget(Context context, AttributeSet attributeSet, int i, int i2) {
        super(context, attributeSet, i, i2);
        setOrientation(LinearLayout.VERTICAL);
        inflate(context, R.layout.view_error, this);
    }

    /**
     * Click handler for the details button that reveals the message and details and hides the
     * button itself, with beginDelayedTransition animating these visibility changes.
     */
    private void showDetails(View view) {
        TransitionManager.beginDelayedTransition(this);
        messageView.setVisibility(VISIBLE);
        detailsView.setVisibility(VISIBLE);
        detailsButton.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = findViewById(R.id.error_title);
        messageView = findViewById(R.id.error_message);
        detailsButton = findViewById(R.id.error_show_details);
        hintView = findViewById(R.id.error_hint);
        detailsView = findViewById(R.id.error_details);
        permissionButton = findViewById(R.id.error_permission);
    }

    public void showError(ErrorCode errorCode, Exception exception) {
        Context context = getContext();

        titleView.setText(ErrorFormatter.format(context, errorCode, exception));
        // Reset on every call so a widget reused for a later error does not keep the button left
        // visible by an earlier one.
        permissionButton.setVisibility(GONE);

        if (exception != null) {
            messageView.setText(String.format("%s: %s", exception.getClass().getCanonicalName(), exception.getMessage()));
            detailsButton.setVisibility(VISIBLE);
            detailsButton.setOnClickListener(this::showDetails);

            // errorCode is dereferenced here, so a non-null exception requires a non-null code,
            // and the button also needs the context to be an ErrorHost to reach its navigator.
            if ((errorCode.equals(AccessErrorCode.ACCESS_CANNOT_ACCESS_URI_NO_PERMISSION) ||
                    errorCode.equals(AccessErrorCode.ACCESS_CANNOT_ACCESS_URI)) && context instanceof ErrorHost) {
                permissionButton.setVisibility(VISIBLE);
                permissionButton.setOnClickListener(view -> ((ErrorHost) context).getNavigator().goBack());
            }
            hintView.setVisibility(VISIBLE);
            ErrorFormatter.applyHint(context, hintView, errorCode, exception);
            if (!ErrorFormatter.isLoggable(exception)) {
                AppBase.logException(exception);
            }
        } else {
            messageView.setVisibility(GONE);
            hintView.setVisibility(GONE);
            detailsButton.setVisibility(GONE);
        }
    }
}
