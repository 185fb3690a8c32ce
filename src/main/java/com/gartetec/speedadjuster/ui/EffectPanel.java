/*
 * A framed panel with a title label that sends its own children into an inner content container
 * from its inflated layout. The constructor inflates effect_panel into itself, finds the container
 * and the label, then sets the title from the first EffectPanel styled attribute. addView reroutes
 * every child except one with id lay_panel into the container. Views added during View.inflate
 * must carry that id, because contentContainer is still unset at that point.
 */
package com.gartetec.speedadjuster.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gartetec.speedadjuster.R;

public class EffectPanel extends FrameLayout {

    /**
     * Label showing the panel title, set from XML or setTitle.
     */
    private TextView titleView;

    /**
     * Receives the panel's XML children through addView.
     */
    private final ViewGroup contentContainer;


    @SuppressWarnings("unused")
    public EffectPanel(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EffectPanel(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public EffectPanel(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr,
                       int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        View.inflate(context, R.layout.effect_panel, this);
        contentContainer = (ViewGroup)findViewById(R.id.container_content);
        titleView = (TextView)findViewById(R.id.txt_label);

        // Only styleable index 0 is read. A missing title gives null, which leaves the label
        // empty.
        TypedArray ta =
            context.obtainStyledAttributes(attrs, R.styleable.EffectPanel);
        // index 0: title
        titleView.setText(ta.getString(0));
        // The TypedArray is returned to the pool here and must not be read afterwards.
        ta.recycle();
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }


    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        // The id check is what stops the layout's own root from being nested inside its own
        // container.
        if (child.getId() != R.id.lay_panel) {
            // include child view in our content container
            contentContainer.addView(child, params);
        } else {
            super.addView(child, params);
        }
    }


    /**
     * Takes a string resource id, not literal text.
     */
    public void setTitle(int resId) {
        titleView.setText(resId);
    }

}
