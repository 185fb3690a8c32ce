/*
 * Lays out up to three buttons in one row and switches them into a right-aligned vertical stack
 * whenever a visible button is wider than its equal share of the bar's width. The constructor
 * inflates the buttons as this bar's own children, caches them, starts in the horizontal
 * arrangement and applies the text and id attributes. onLayout then compares measured widths after
 * each pass and flips the arrangement, using the stacked flag so it only switches when the state
 * actually changes. The arrangement methods also reorder children so the first button is rightmost
 * in a row and topmost in a stack.
 */
package com.gartetec.core;

import com.gartetec.speedadjuster.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class MaterialStyleButtonBar extends LinearLayout {
    private final Button firstButton;
    private final Button secondButton;
    private final Button thirdButton;
    public MaterialStyleButtonBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the three buttons become direct children of this LinearLayout;
        // the getChildAt indexes used by the layout methods rely on that.
        inflater.inflate(R.layout.material_style_button_bar, this, true);

        firstButton = (Button) findViewById(R.id.button_bar_first);
        secondButton = (Button) findViewById(R.id.button_bar_second);
        thirdButton = (Button) findViewById(R.id.button_bar_third);

        // Sets stacked to false and moves the first button to index 2 before any measuring
        // happens, so the first onLayout starts from a known state.
        applyHorizontalLayout();
        TypedArray myStyle = context.obtainStyledAttributes(attrs, R.styleable.MaterialStyleButtonBar);
        // A missing id attribute comes back as View.NO_ID, which setupButton treats as keep the id
        // from the inflated layout.
        setupButton(firstButton,
                myStyle.getString(R.styleable.MaterialStyleButtonBar_firstText),
                myStyle.getResourceId(R.styleable.MaterialStyleButtonBar_firstId, View.NO_ID));
        setupButton(secondButton,
                myStyle.getString(R.styleable.MaterialStyleButtonBar_secondText),
                myStyle.getResourceId(R.styleable.MaterialStyleButtonBar_secondId, View.NO_ID));
        setupButton(thirdButton,
                myStyle.getString(R.styleable.MaterialStyleButtonBar_thirdText),
                myStyle.getResourceId(R.styleable.MaterialStyleButtonBar_thirdId, View.NO_ID));
        // The TypedArray is recycled only after all three buttons have read their values.
        myStyle.recycle();
    }

    /**
     * With no visible button the whole width is returned. Example: a 300 px bar
     * with three visible buttons gives 100 px slots.
     */
    private int getButtonSlotWidth() {
        int visibleButtons = countVisibleButtons();
        // Integer division truncates, so a 301 px bar with three visible buttons still gives 100
        // px slots.
        return visibleButtons == 0 ? getMeasuredWidth() : getMeasuredWidth() / visibleButtons;
    }

    /**
     * Returns true if any of the buttons are too wide to fit in the same row.
     * @return true if a row is overflowing
     */
    private boolean hasOversizedButton() {
        // Hidden buttons are skipped. Example: a 300 px bar with two visible buttons gives 150 px
        // slots, so a visible 160 px button makes this return true.
        int slotWidth = getButtonSlotWidth();

        if (firstButton.getVisibility() == VISIBLE && firstButton.getMeasuredWidth() > slotWidth) {
            return true;
        }
        if (secondButton.getVisibility() == VISIBLE && secondButton.getMeasuredWidth() > slotWidth) {
            return true;
        }
        return thirdButton.getVisibility() == VISIBLE && thirdButton.getMeasuredWidth() > slotWidth;
    }

    /**
     * INVISIBLE and GONE buttons both count as not visible, because only VISIBLE matches.
     */
    private int countVisibleButtons() {
        int numButtons = 0;
        if (firstButton != null && firstButton.getVisibility() == VISIBLE) {
            numButtons++;
        }
        if (secondButton != null && secondButton.getVisibility() == VISIBLE) {
            numButtons++;
        }
        if (thirdButton != null && thirdButton.getVisibility() == VISIBLE) {
            numButtons++;
        }
        return numButtons;
    }

    private void setupButton(Button b, String text, int id) {
        // A null text leaves the button exactly as inflated: its visibility, text and id are not
        // touched.
        if (text == null) {
            return;
        }
        b.setText(text);
        if (id != View.NO_ID) {
            b.setId(id);
        }
        b.setVisibility(VISIBLE);
    }

    private void setButtonGravity(int gravity, View button) {
        if (button != null) {
            // The cast holds because each button is a child of this LinearLayout; setLayoutParams
            // is what makes the changed gravity take effect.
            LinearLayout.LayoutParams params = (LayoutParams) button.getLayoutParams();
            params.gravity = gravity;
            button.setLayoutParams(params);
        }
    }

    /**
     * Records the current arrangement so onLayout switches only on a change, rather than
     * reapplying the layout on every pass.
     */
    private boolean stacked = false;

    private void applyHorizontalLayout() {
        stacked = false;
        setGravity(Gravity.END);
        setOrientation(HORIZONTAL);
        setButtonGravity(Gravity.CENTER, firstButton);
        setButtonGravity(Gravity.CENTER, secondButton);
        setButtonGravity(Gravity.CENTER, thirdButton);

        // With END gravity in a row, index 2 is the right edge, so the first button ends up
        // rightmost; the identity check avoids removing and re-adding when it is already there.
        View lastChild = getChildAt(2);
        if (lastChild != firstButton) {
            removeView(firstButton);
            addView(firstButton, 2);
        }
    }

    private void applyVerticalLayout() {
        stacked = true;
        View lastChild = getChildAt(0);
        // In a stack, index 0 is the top, so the first button moves above the others.
        if (lastChild != firstButton) {
            removeView(firstButton);
            addView(firstButton, 0);
        }
        // The bar's gravity is cleared and each button gets END, which right-aligns the buttons in
        // the vertical stack.
        setGravity(Gravity.NO_GRAVITY);
        setOrientation(VERTICAL);
        setButtonGravity(Gravity.END, firstButton);
        setButtonGravity(Gravity.END, secondButton);
        setButtonGravity(Gravity.END, thirdButton);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // super runs first so the measured widths read by hasOversizedButton come from this pass.
        super.onLayout(changed, l, t, r, b);

        boolean wouldOverflow = hasOversizedButton();

        // Changing orientation and layout params requests another layout; the stacked check stops
        // that second pass from switching again when nothing changed.
        if (wouldOverflow && !stacked) {
            applyVerticalLayout();
        } else if (!wouldOverflow && stacked) {
            applyHorizontalLayout();
        }
    }

}
