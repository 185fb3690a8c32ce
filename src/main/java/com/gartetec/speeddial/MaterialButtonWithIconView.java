/*
 * Shows a speed dial action item's label and icon on an inner MaterialButton and reports clicks on
 * that button to a selected-action listener. The button field is assigned only in onFinishInflate,
 * so methods that use it need inflation to have finished. A click before setSpeedDialActionItem
 * throws from getSpeedDialActionItem. Visibility set on this layout is copied onto the button.
 */
package com.gartetec.speeddial;

import com.gartetec.speedadjuster.R;
import com.leinardi.android.speeddial.SpeedDialActionItem;
import com.leinardi.android.speeddial.SpeedDialView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.material.button.MaterialButton;

public class MaterialButtonWithIconView extends FrameLayout {

    private SpeedDialActionItem speedDialActionItem;
    private MaterialButton button;
    private SpeedDialView.OnActionSelectedListener actionSelectedListener;

    public MaterialButtonWithIconView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // Lets children such as the button draw past this layout's bounds and padding.
        disableClipping();
    }

    private void disableClipping() {
        setClipChildren(false);
        setClipToPadding(false);
    }

    private void setButtonIcon(Drawable buttonIcon) {
        this.button.setIcon(buttonIcon);
    }

    private void setText(CharSequence title) {
        // TextUtils.isEmpty is true for null as well, so a null or empty label clears any earlier
        // text.
        if (TextUtils.isEmpty(title)) {
            button.setText("");
            return;
        }

        button.setText(title);
    }

    public MaterialButton getButton() {
        return button;
    }

    public SpeedDialActionItem getSpeedDialActionItem() {
        if (speedDialActionItem == null) {
            throw new IllegalStateException("SpeedDialActionItem not set yet!");
        }

        return speedDialActionItem;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        button = findViewById(R.id.button);
    }

    public void setOnActionSelectedListener(SpeedDialView.OnActionSelectedListener actionSelectedListener) {
        this.actionSelectedListener = actionSelectedListener;

        if (actionSelectedListener != null) {
            // The item and listener are read when the click happens, so a later
            // setSpeedDialActionItem call takes effect without registering again.
            button.setOnClickListener(view -> {
                SpeedDialActionItem speedDialActionItem = getSpeedDialActionItem();
                SpeedDialView.OnActionSelectedListener listener = this.actionSelectedListener;
                if (listener != null && speedDialActionItem != null) {
                    listener.onActionSelected(speedDialActionItem);
                }
            });
        } else {
            // A null listener removes the button's click handler.
            button.setOnClickListener(null);
        }
    }

    public void setSpeedDialActionItem(SpeedDialActionItem speedDialActionItem) {
        this.speedDialActionItem = speedDialActionItem;

        // This view takes the item's id; the item must be non-null.
        setId(speedDialActionItem.getId());

        CharSequence title = speedDialActionItem.getLabel(getContext());
        setText(title);
        setButtonIcon(speedDialActionItem.getFabImageDrawable(getContext()));
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // Keeps the button's visibility in step with this layout.
        getButton().setVisibility(visibility);
    }
}
