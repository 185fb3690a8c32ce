/*
 * Shows a level as a bar of ten coloured segments, lighting the first n of them. setLevel and
 * setRange map the level onto a whole count from 0 to 10 and redraw only when that count changes.
 * onSizeChanged lays the ten rectangles out along the longer side, and onDraw paints each with its
 * lit or unlit paint, rotating the canvas when the view is taller than it is wide.
 */
package com.gartetec.speedadjuster.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import com.gartetec.speedadjuster.R;


public class VUMeterDigital extends View {
    // Dim and bright segment colours, graded from red to green.
    private static final int[] DIM_COLORS = {-2133133, -2126989, -2121101, -5859724, -5725837, -6248589, -6903949, -7690637, -8411277, -9197452};
    private static final int[] BRIGHT_COLORS = {-31355, -24187, -17275, -10363, -3451, -852091, -2621563, -4391035, -6160507, -7995515};

    private final Paint[] litPaints = new Paint[10];
    private final int minWidth;
    private final Paint[] unlitPaints = new Paint[10];

    private double level;
    private double minLevel;
    private double maxLevel;
    private int litSegments = 0;

    private List segments;
    private boolean vertical;

    /**
     * Both colour arrays must hold at least ten entries, one per segment, or the loop indexes past
     * their end.
     */
    public VUMeterDigital(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        final TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.VUMeterDigital);
        // Reads the styleable's first attribute; the default of 0 turns off the width cap in
        // onMeasure.
        minWidth = a.getDimensionPixelSize(0, 0);
        a.recycle();

        final int[] unlitColors = loadColors(R.array.vu_meter_unlit_colors);
        final int[] litColors = loadColors(R.array.vu_meter_lit_colors);

        for (int i = 0; i < litPaints.length; i++) {
            litPaints[i] = new Paint();
            litPaints[i].setColor(litColors[i]);
            unlitPaints[i] = new Paint();
            unlitPaints[i].setColor(unlitColors[i]);
        }
    }

    private int[] loadColors(int resourceId) {
        final TypedArray typedArray = getResources().obtainTypedArray(resourceId);
        final int length = typedArray.length();
        final int[] outColors = new int[length];
        for (int j = 0; j < length; j++) {
            outColors[j] = typedArray.getColor(j, 0);
        }
        typedArray.recycle();
        return outColors;
    }

    /**
     * Example: a range of 0 to 100 and a level of 37 give 370 / 100 = 3.7, truncated to 3 lit
     * segments. Levels above the top cap at 10, and levels below the bottom clamp to 0. With an
     * empty range, the double division yields an infinity or NaN, which the cast and clamps turn
     * into 10 or 0.
     */
    private void updateLitSegments() {
        int segmentCount = (int) ((((level - minLevel) * 10.0d) / ((maxLevel - minLevel) * 1.0d)));
        int capped = segmentCount > 10 ? 10 : segmentCount;
        int clamped = capped > 0 ? capped : 0;

        if (clamped != litSegments) {
            litSegments = clamped;
            invalidate();
        }
    }

    public void setLevel(double level) {
        this.level = level;
        updateLitSegments();
    }

    public void setRange(double minLevel, double maxLevel) {
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
        updateLitSegments();
    }

    /**
     * Any level below the minimum gives a negative count that clamps to 0, so every segment is
     * unlit; with a range of 0 to 100 this gives -1, then 0.
     */
    public void resetLevel() {
        setLevel(this.minLevel - 10.0d);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (segments != null) {
            if (vertical) {
                canvas.save();
                // Rotating by -90 degrees and shifting by the height maps layout x onto screen y
                // counted up from the bottom. Segment 0 therefore sits at the bottom and the lit
                // part grows upward.
                canvas.rotate(-90.0f);
                canvas.translate(-((float) getHeight()), 0.0f);
            }
            for (int i = 0; i < segments.size(); i++) {
                final RectF rectF = (RectF) segments.get(i);
                canvas.drawRect(rectF, i < litSegments ? litPaints[i] : unlitPaints[i]);
            }
            if (vertical) {
                canvas.restore();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // A positive attribute smaller than the offered width replaces it, keeping the mode, so it
        // caps the width rather than raising it.
        if (minWidth > 0 && minWidth < width) {
            int mode = MeasureSpec.getMode(widthMeasureSpec);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(minWidth, mode);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        float gap = 1.7f * getResources().getDisplayMetrics().density;

        // Segments run along the longer side; a vertical meter is laid out horizontally and drawn rotated.
        boolean isVertical = height > width;
        vertical = isVertical;
        if (isVertical) {
            //noinspection SuspiciousNameCombination
            int swap = height;
            height = width;
            width = swap;
        }

        // Ten segments share the length with nine gaps. Example: 200 px at density 2 gives a 3.4
        // px gap and (200 - 30.6) / 10 = 16.94 px segments, so segment 9 spans 183.06 to 200.
        float segmentWidth = (width - 9 * gap) / 10f;

        segments = new ArrayList<RectF>(10);

        for (int segment = 0; segment < 10; segment++) {
            final RectF rectF = new RectF();
            rectF.top = 0.0f;
            rectF.bottom = height;
            rectF.left = segment * (segmentWidth + gap);
            rectF.right = rectF.left + segmentWidth;
            segments.add(rectF);
        }
    }
}
