/*
 * Draws a horizontal seek strip of evenly spaced vertical ticks. Ticks inside the visible window
 * of a ScrollModel are tinted, and the strip also shows labelled marker lines for the visible
 * segments of a TimelineModel, a playhead line, and elapsed and remaining time labels along the
 * bottom edge. onSizeChanged must run before drawing, because it fixes the chart width and
 * precomputes the tick geometry that onDraw slices. Time and pixel positions convert through the
 * timeline's length spread over the chart width. Horizontal drags and taps pass through a
 * GestureDetector and reach the SeekListener as a time delta or an absolute time.
 */
package com.gartetec.speedadjuster.widget;

import app.effects.params.ScrollModel;
import app.effects.params.TimeFormatter;
import app.effects.params.TimelineModel;
import app.effects.params.TimelineItem;

import androidx.core.view.ViewCompat;

import com.gartetec.speedadjuster.R;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;
import java.util.concurrent.TimeUnit;


public class PlaybackSeekbar extends View {

    /**
     * Receives seek requests in the timeline's time units: a relative shift while dragging, or an
     * absolute time on a tap.
     */
    public interface SeekListener {
        void onScrollBy(double timeDelta);

        void onSeekTo(double time);
    }

    /**
     * Holds the elapsed time from timeline start to playhead, drawn at the bottom left.
     */
    private final TimeFormatter rangeLabel = new TimeFormatter();

    /**
     * Holds the time left until the whole-second duration, drawn at the bottom right.
     */
    private final TimeFormatter remainingLabel = new TimeFormatter();

    private final Paint playedPaint;

    private final Paint labelPaint;

    private final Paint selectedPaint;

    private final Paint positionPaint;

    private final Paint markerPaint;

    /**
     * textHeight is the height of a capital letter at the marker text size; it serves as the
     * marker label baseline and the top of the marker and playhead lines. textSize reserves the
     * bottom band for the time labels.
     */
    private final float textHeight;
    private final float textSize;
    private final float markerInset;

    private final GestureDetector gestureDetector;

    private TimelineModel playbackModel;

    private ScrollModel timeline;

    private int chartWidth;

    private int chartHeight;

    /**
     * Four floats per tick (x0, y0, x1, y1) in the layout Canvas.drawLines expects, rebuilt on
     * every size change.
     */
    private float[] tickLines;

    /**
     * X of the first tick's centre: left padding plus half a stroke, so the first stroke is not
     * cut off at the edge.
     */
    private float startX;

    private float tickGap;
    private float strokeWidth;
    private float tickSpacing;

    /**
     * Set when a new playback model arrives, so the label texts are recomputed once on the next
     * draw rather than on every frame.
     */
    private boolean labelsDirty = true;

    private SeekListener listener;

    private boolean seekEnabled;

    public PlaybackSeekbar(Context context, AttributeSet attrs) {
        // Falls back to the playbackSeekbarStyle theme attribute for default styling.
        this(context, attrs, R.attr.playbackSeekbarStyle);
    }

    public PlaybackSeekbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final Resources resources = getResources();
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, resources.getDisplayMetrics());
        markerInset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, resources.getDisplayMetrics());
        // Tick stroke and gap add up to the tick pitch used in onSizeChanged; 2 2/3 dp plus 1 1/3
        // dp gives 4 dp.
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2 + 2 / 3f, resources.getDisplayMetrics());
        tickGap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1 + 1 / 3f, resources.getDisplayMetrics());
        float positionStroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, resources.getDisplayMetrics());
        float markerTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, resources.getDisplayMetrics());
        final int playedCol;
        final int selectedCol;
        final int positionCol;
        final int markerCol;
        final int labelCol;
        final Resources.Theme theme = context.getTheme();
        final TypedArray ta = theme.obtainStyledAttributes(attrs, R.styleable.PlaybackSeekbar, defStyle, 0);
        try {
            // Indices are positions in the PlaybackSeekbar styleable, and each colour has a
            // fallback for when its attribute is unset.
            playedCol = ta.getColor(0, 0xFF636666);
            selectedCol = ta.getColor(4, 0xffffffff);
            positionCol = ta.getColor(2, 0xFFFF5722);
            markerCol = ta.getColor(1, 0xFF6DCFF6);
            labelCol = ta.getColor(3, 0xffffffff);
        } finally {
            ta.recycle();
        }

        playedPaint = new Paint();
        playedPaint.setColor(playedCol);
        playedPaint.setStrokeWidth(strokeWidth);
        playedPaint.setAntiAlias(true);

        labelPaint = new Paint();
        labelPaint.setColor(labelCol);
        labelPaint.setTextSize(textSize);
        labelPaint.setAntiAlias(true);

        selectedPaint = new Paint();
        selectedPaint.setColor(selectedCol);
        selectedPaint.setStrokeWidth(strokeWidth);
        selectedPaint.setAntiAlias(true);

        positionPaint = new Paint();
        positionPaint.setColor(positionCol);
        positionPaint.setStrokeWidth(positionStroke);
        positionPaint.setAntiAlias(true);

        markerPaint = new Paint();
        markerPaint.setColor(markerCol);
        markerPaint.setStrokeWidth(positionStroke);
        markerPaint.setTextSize(markerTextSize);
        markerPaint.setTextAlign(Paint.Align.CENTER);
        markerPaint.setAntiAlias(true);
        Rect bounds = new Rect();
        markerPaint.getTextBounds("A", 0, 1, bounds);

        textHeight = bounds.bottom - bounds.top;

        gestureDetector = new GestureDetector(context, new SeekGestureListener());
    }

    /**
     * Scales a pixel distance by time per pixel; for example, a length of 60000 over a 600 px
     * chart gives 100 per pixel, so 30 px becomes 3000. Needs onSizeChanged first, since
     * chartWidth starts at zero.
     */
    private double deltaToTime(double delta) {
        return delta * (timeline.getLength() / chartWidth);
    }

    /**
     * Position is measured from the chart's left content edge, so the result is offset by the
     * timeline start.
     */
    private double positionToTime(double position) {
        return deltaToTime(position) + timeline.getStart();
    }

    /**
     * Inverse of positionToTime; the result excludes left padding, which callers add.
     */
    private double timeToPosition(double time) {
        final double s = timeline.getLength() / chartWidth;
        return (time - timeline.getStart()) / s;
    }

    public void setSeekEnabled(boolean b) {
        seekEnabled = b;
    }

    /**
     * Redraws on the next animation frame; labels are not marked dirty here.
     */
    public void setTimeline(ScrollModel timeline) {
        this.timeline = timeline;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public void setPlaybackModel(TimelineModel model) {
        playbackModel = model;
        labelsDirty = true;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Nothing is drawn until a model is set and a layout has given the chart a positive width.
        if (playbackModel == null || chartWidth <= 0) {
            return;
        }
        // Tick lines, with the selected range drawn in its own paint
        int lines = tickLines.length / 4;
        // low and high are tick indices bounding the window from the timeline position to position
        // plus zoom. With a 4 px pitch, startX 1.33 and the window at x 40 to 80: low =
        // floor(9.67) = 9 and high = ceil(19.67) = 20, so ticks 9 to 19 use the selected paint.
        int low = Math.max(0, (int) Math.floor((timeToPosition(timeline.getPosition()) + getPaddingLeft() - startX) / tickSpacing));
        low = Math.min(lines - 1, low);
        int high = (int) Math.ceil((timeToPosition(timeline.getPosition() + timeline.getZoom()) + getPaddingLeft() - startX) / tickSpacing);
        high = Math.min(lines, high);
        // Guarantees at least one tick gets the selected paint, even when the window is narrower
        // than a tick or lies past the last one.
        if (low >= high) {
            high = low + 1;
        }
        if (low > 0) {
            // drawLines offsets and counts are in floats, hence the factor of four per tick.
            canvas.drawLines(tickLines, 0, low * 4, playedPaint);
        }
        canvas.drawLines(tickLines, low * 4, (high - low) * 4, selectedPaint);
        if (high < lines) {
            canvas.drawLines(tickLines, high * 4, tickLines.length - (high * 4), playedPaint);
        }

        // Show marker
        final List<TimelineItem> effects = playbackModel.getViewport().getSegments();
        for (int i = 0; i < effects.size(); i++) {
            TimelineItem effect = effects.get(i);
            if (effect == null || !effect.isVisible()) {
                continue;
            }
            final float pos = (float) timeToPosition(effect.getValue()) + getPaddingLeft();
            // The marker line runs from just under its label down to the top of the bottom label
            // band.
            canvas.drawLine(pos, textHeight + markerInset, pos, chartHeight - textSize, markerPaint);
            final float half = markerPaint.measureText(effect.getKey()) / 2; // a label at either end stays in the view
            canvas.drawText(effect.getKey(), Math.max(half, Math.min(pos, getWidth() - half)), textHeight, markerPaint);
        }

        // Show position
        float pos = (float) timeToPosition(playbackModel.getZoom()) + getPaddingLeft();
        // The playhead spans the same height as the markers; its x comes from the playback model's
        // getZoom value.
        canvas.drawLine(pos, textHeight + markerInset, pos, chartHeight - textSize, positionPaint);

        if (labelsDirty) {
            // Length is rounded to milliseconds, truncated to whole seconds and turned back into
            // milliseconds, so 90500.4 gives 90000. With 30000 viewed, remaining is 60000; it
            // never drops below zero.
            long durationS = TimeUnit.MILLISECONDS.toSeconds(Math.round(timeline.getLength())) * 1000;
            long viewed = Math.round(timeline.getPlayhead() - timeline.getStart());
            long remaining = Math.max(0, durationS - viewed);
            rangeLabel.setTimeMillis(viewed);
            remainingLabel.setTimeMillis(remaining);
            labelsDirty = false;
        }
        // One Paint draws both labels, so alignment is switched per label. The left label starts
        // at the left padding, the right one ends at the chart's right edge, and both use the
        // view's bottom as baseline.
        labelPaint.setTextAlign(Paint.Align.LEFT);
        TimeFormatter.TextBuffer str = rangeLabel.getSecondsText();
        // Draws the formatter's character range directly by position and count.
        canvas.drawText(str.chars, str.position, str.count, getPaddingLeft(), chartHeight, labelPaint);
        labelPaint.setTextAlign(Paint.Align.RIGHT);
        str = remainingLabel.getSecondsText();
        canvas.drawText(str.chars, str.position, str.count, chartWidth + getPaddingLeft(), chartHeight, labelPaint);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        int start = getPaddingLeft();
        // The chart is the content width between paddings but spans the full height, so the bottom
        // label band and the marker labels sit inside it.
        chartWidth = width - start - getPaddingRight();
        chartHeight = height;

        tickSpacing = strokeWidth + tickGap;

        startX = start + strokeWidth / 2f;
        // Fills the chart with ticks at a fixed pitch, at least one. For example, a 400 px chart
        // with a 2.67 px stroke and 4 px pitch gives ceil((400 - 1.33) / 4) = 100 ticks.
        int ticks = Math.max(1, (int) Math.ceil((chartWidth - startX + start) / tickSpacing));

        tickLines = new float[ticks * 4];

        // Each tick is a quarter of the view height, centred on a baseline placed between the
        // marker labels above and the time labels below.
        float tickLength = chartHeight / 4f;
        float baseline = (chartHeight - textHeight - markerInset - textSize) / 2f + textHeight;
        for (int i = 0; i < ticks; i++) {
            float tickX = startX + i * tickSpacing;
            tickLines[i * 4] = tickX;
            tickLines[i * 4 + 1] = baseline - tickLength / 2;
            tickLines[i * 4 + 2] = tickX;
            tickLines[i * 4 + 3] = baseline + tickLength / 2;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (timeline == null) {
            return false;
        }
        // Once a timeline exists, every event is consumed so the detector sees the whole gesture,
        // including the down event it needs for scrolls. Without a timeline, the events stay with
        // other handlers.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    public void setListener(SeekListener listener) {
        this.listener = listener;
    }

    /**
     * Turns detector callbacks into SeekListener calls using the view's current time scale.
     */
    private class SeekGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Direction is chosen at the first scroll step of a gesture and kept until the next
         * gesture.
         */
        boolean horizontalScroll;

        MotionEvent lastEvent;

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // GestureDetector hands the same down event to every onScroll of one gesture. A
            // different e1 therefore marks a new gesture, and the direction is decided from its
            // first movement only.
            if (e1 != lastEvent) {
                lastEvent = e1;
                float dy = e2.getY() - e1.getY();
                float dx = e2.getX() - e1.getX();
                horizontalScroll = Math.abs(dx) > Math.abs(dy);
            }
            if (horizontalScroll) {
                // Once the drag reads as horizontal, the parent is asked not to take over the
                // stream, even when seeking is disabled.
                PlaybackSeekbar.this.getParent().requestDisallowInterceptTouchEvent(true);
                if (seekEnabled) {
                    // distanceX is the previous x minus the current x, so it is negated: a 10 px
                    // drag to the right yields a positive shift of deltaToTime(10).
                    listener.onScrollBy(-deltaToTime(distanceX));
                }
                return true;
            }
            // Vertical drags are left unconsumed.
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap's view x loses the left padding before conversion to time; taps are not gated
            // by seekEnabled.
            listener.onSeekTo(positionToTime(e.getX() - getPaddingLeft()));
            return true;
        }
    }

}
