/*
 * Draws one or more audio tracks as rows of level bars along a time axis that can be zoomed and
 * scrolled, with a playhead, marker lines and, in editing modes, a tick ruler and drag handles.
 * Every conversion between time and pixels goes through TimeScale, which reads the current
 * ScrollModel and the measured width on each call. onDraw first picks a TrackLayout (flat slices
 * when the waveform reports data, packed lanes otherwise), then fills and bars per track, then the
 * playhead, markers and the overlay of the installed Interaction. Touches pass through the pinch
 * detector and then GestureHandler, which lets the Interaction claim taps and drags before falling
 * back to seek and scroll callbacks. The shown code only reads the TimelineModel and ScrollModel;
 * every change is reported through Listener, and new state arrives through setViewport and
 * setWaveform.
 */
package com.gartetec.speedadjuster.widget;

import app.effects.params.Mixdown;
import app.effects.params.Result;
import app.effects.params.ScrollModel;
import app.effects.params.TimeFormatter;
import app.effects.params.TimelineModel;
import app.effects.params.TimelineItem;
import errors.ErrorFormatter;
import errors.FailureReason;
import playback.service.ErrorCode;
import app.playback.ScrollState;

import com.gartetec.speedadjuster.R;

import androidx.core.view.ViewCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.OverScroller;

import java.util.Objects;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class WaveformDisplay extends View {

    /**
     * Parallel to tickStepsMs: drawTicks takes the first index whose label interval gives at most
     * 11 labels across the zoom span. For a zoom of 4000 ms, 200 gives 20 labels and 500 gives 8,
     * so labels fall every 500 ms and ticks every tickStepsMs[5] = 100 ms.
     */
    private static final int[] labelIntervalsMs = new int[] {
            10, 20, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000, 60000, 120000, 240000, 600000 };
    /**
     * Must keep the same length as labelIntervalsMs, since one index reads both. Each entry
     * divides the label interval at the same index, so every label position also gets a
     * full-height tick.
     */
    private static final int[] tickStepsMs = new int[] {
            2, 5, 10, 20, 50, 100, 200, 500, 1000, 1000, 2000, 10000, 20000, 30000, 60000};

    /**
     * Five callbacks are abstract and the rest default to no-ops, so a host overrides only the
     * editing events of the modes it turns on.
     */
    public static abstract class Listener {
        /**
         * Receives the pinch detector's scale factor for each scale event, unclamped; the view
         * does not change its own zoom.
         */
        public abstract void onScale(float scale);

        /**
         * Both scroll callbacks get the finger's movement converted to ms, positive when the
         * finger moves left; onScrollPlayback is used while isPlaying is set, onScrollSeek
         * otherwise.
         */
        public abstract void onScrollPlayback(double distance);

        public abstract void onScrollSeek(double distance);

        /**
         * Gets an absolute time in ms: the time under a tap, the value of a marker tapped within
         * clickTolerance, or each frame of a running fling.
         */
        public abstract void onSeekTo(double position);

        /**
         * Receives the marker and a proposed value, its current value minus the drag delta; the
         * view does not move the item itself.
         */
        public void onMarkerMoved(TimelineItem marker, double newMs) {};

        /**
         * Fired from GestureHandler.reset, which runs at ACTION_UP and when a pinch starts.
         */
        public abstract void onInteractionEnd();

        /**
         * Gets the newly selected index, or -1 when the selected track is tapped again or the tap
         * hits no track.
         */
        public void onTrackSelected(int track) {}

        /**
         * The two trim callbacks come from TrimHandles handles 1 and 2; dragging one past the
         * other switches which callback fires.
         */
        public void onTrimStartMoved(double ms) {}

        public void onTrimEndMoved(double ms) {}

        /**
         * Range callbacks come from the bottom trim handles: the start as an offset from
         * getViewStart, the end as the distance back from getTotalLength.
         */
        public void onRangeStartChanged(double ms) {}

        public void onRangeEndChanged(double ms) {}

        /**
         * Selection edges come from SelectionMode's top handles: the start as a distance from the
         * trim start, the end as a distance back from the effective end.
         */
        public void onSelectionStartChanged(int track, double ms) {}

        public void onSelectionEndChanged(int track, double ms) {}

        /**
         * Track edges come from SelectionMode's bottom handles, given relative to the track's
         * lead-in.
         */
        public void onTrackEndChanged(int track, double ms) {}

        public void onTrackStartChanged(int track, double ms) {}

        /**
         * Gets the proposed new lead-in of a track dragged as a whole.
         */
        public void onTrackMoved(int track, double ms) {}

        /**
         * Both touched callbacks pass null when the tap hits the viewport's start or end line
         * rather than a marker.
         */
        public void onStartMarkerTouched(TimelineItem m) {}

        public void onEndMarkerTouched(TimelineItem m) {}
    }

    /**
     * An editing mode held in interactionMode. GestureHandler calls onDown on each touch-down,
     * onDrag per scroll step (true claims the scroll), onTap on a single tap and reset when the
     * gesture ends. isEditing decides whether the tick ruler is drawn and given height; isIdle
     * gates flings.
     */
    interface Interaction {
        void reset();
        void draw(Canvas canvas);
        boolean onTap(MotionEvent e);
        boolean onDrag(double msDistance, MotionEvent downStart);
        void setPlaying(boolean isPlaying);
        boolean isEditing();
        boolean isIdle();
        void onDown(MotionEvent e);
    }

    /**
     * Maps track indexes to vertical positions. updateTrackLayout calls layout() before every draw
     * and touch, so the other methods may rely on current lane data.
     */
    interface TrackLayout {
        boolean isCompact();
        float getTrackHeight();
        void layout();
        float getTrackTop(int trackIndex);
        int findTrackAt(double msUnderCursor, float yUnderCursor);
        float getBarHeight();
        int getLaneCount();
        boolean hasSpaceForText();
        float getLabelY(float trackTop, boolean includeSpaceForHandles);

    }

    // Collects line segments so that they can be drawn with a single drawLines call.
    static class LineBatch {

        /**
         * Four floats per line, x1, y1, x2, y2; count is the number of lines, not floats.
         */
        private final Paint paint;
        private float[] points;
        private int count;

        /**
         * Capacity is counted in lines, so the array holds capacity * 4 floats.
         */
        LineBatch(int capacity, Paint paint) {
            this.paint = paint;
            points = new float[capacity * 4];
        }

        void addLine(float x1, float y1, float x2, float y2) {
            ensureCapacity(count + 1);
            points[count * 4] = x1;
            points[count * 4 + 1] = y1;
            points[count * 4 + 2] = x2;
            points[count * 4 + 3] = y2;
            count++;
        }

        /**
         * One drawLines call uses the paint's stroke width, which the constructor sets to
         * pixelStep, so each line renders as a solid vertical bar.
         */
        void draw(Canvas canvas) {
            if (count > 0) {
                canvas.drawLines(points, 0, count * 4, paint);
            }
        }

        /**
         * Grows to at least twice the old size: holding 20 lines (80 floats) and needing 21 gives
         * max(84, 160) = 160 floats, room for 40 lines. Existing points are copied across.
         */
        void ensureCapacity(int neededCount) {
            if (points.length < neededCount * 4) {
                float[] newPoints = new float[Math.max(neededCount * 4, points.length * 2)];
                System.arraycopy(points, 0, newPoints, 0, points.length);
                points = newPoints;
            }
        }

        /**
         * Only resets count; the array is kept so later frames reuse it.
         */
        void clear() {
            count = 0;
        }
    }

    /**
     * A linear mapping where msPerPixel = zoom / viewWidth, zoom being the visible span in ms.
     * With zoom 10000 and width 1000, msPerPixel is 10, and with position 5000 the time 7500 maps
     * to x = 250.
     */
    private class TimeScale {
        private double msPerPixel() {
            return viewport.getZoom() / viewWidth;
        }

        private double durationToPixels(double duration) {
            return duration / msPerPixel();
        }

        private double pixelsToDuration(double pixels) {
            return pixels * msPerPixel();
        }

        /**
         * The delta forms skip the position offset and are used for lengths, drag distances and
         * fling coordinates.
         */
        double durationDeltaToPixels(double duration) {
            return durationToPixels(duration);
        }

        double pixelDeltaToDuration(double pixels) {
            return pixelsToDuration(pixels);
        }

        /**
         * timeToX and xToTime are inverses for the same viewport and width.
         */
        double timeToX(double ms) {
            return durationToPixels(ms - viewport.getPosition());
        }

        double xToTime(double x) {
            return viewport.getPosition() + pixelsToDuration(x);
        }
    }

    /**
     * Kept for string lookups in stemLabel and ErrorFormatter.
     */
    private final Context context;

    /**
     * All ten are pixel sizes converted from dp in the constructor. The bar pitch is pixelStep +
     * inset, from which onDraw derives the ms covered by one bar.
     */
    private final float margin;
    private final float pixelStep;
    private final float inset;
    private final float minBarHeight;
    private final float markerSize;
    /**
     * Hit radius for handles and markers, on both axes; touchRadius doubles it near the view's
     * side edges.
     */
    private final float touchSlop;
    /**
     * Pixel distance under which a tap picks a marker and a drag snaps to a candidate time.
     */
    private final float clickTolerance;
    private final float iconInset;
    private final float bottomPadding;
    private final float cornerRadius;

    private final VectorDrawableCompat defaultMarkerIcon;
    private final VectorDrawableCompat trimStartIcon;
    private final VectorDrawableCompat trimEndIcon;
    private final VectorDrawableCompat selectionTopIcon;
    private final VectorDrawableCompat playheadIcon;
    private final VectorDrawableCompat labelIcon;

    /**
     * Bars are sorted into three batches and drawn dimmed, unplayed, played in that order, so
     * later batches paint over earlier ones.
     */
    private final LineBatch playedBars;
    private final LineBatch unplayedBars;
    private final LineBatch dimmedBars;

    private final Paint playheadPaint;
    private final Paint labelTextPaint;
    private final Paint tickLabelPaint;
    /**
     * labelHeight and labelOffsetX come from the bounds of TimeFormatter.zeroText in
     * labelTextPaint; the offset is minus half the text width, which centers a label on its x.
     */
    private final float labelHeight;
    private final float labelOffsetX;
    /**
     * Used both as the baseline of tick labels and as the top of the tick lines below them.
     */
    private final int tickLabelHeight;
    private final float tickHeight;
    private final Paint markerPaint;
    /**
     * labelHeight scaled by the ratio of marker to label text size.
     */
    private final float markerLabelHeight;
    private final Paint selectedMarkerPaint;

    private final TextPaint timeTextPaint;

    /**
     * Both come from the bounds of "2p" in timeTextPaint; textBaseline is the part of the text
     * below its baseline.
     */
    private final int textHeight;
    private final int textBaseline;
    private final Paint activeFillPaint;
    private final Paint inactiveFillPaint;

    private final Path playheadPath;
    private final Path rightHandlePath;
    private final Path leftHandlePath;

    private final ScaleGestureDetector scaleDetector;
    private final OverScroller scroller;
    private final GestureDetector gestureDetector;
    private final GestureHandler gestureListener;

    /**
     * Created on the constructing thread; setWaveform posts layout requests through it.
     */
    private final Handler handler = new Handler();
    private final TimeScale timeScale = new TimeScale();
    /**
     * Empty defaults so that drawing and touch handling work before a host supplies models.
     */
    private TimelineModel waveform = new TimelineModel();
    private ScrollModel viewport = new ScrollState();
    private boolean isPlaying = false;
    /**
     * Starts at -1 so the first setWaveform with any non-negative count posts a layout.
     */
    private int trackCount = -1;
    /**
     * A sentinel far from any bar length, so the next onDraw differs by more than 10 ms and
     * recomputes sampleScale. setViewport on a zoom change and setWaveform with forceRedraw reset
     * it to the same value.
     */
    private double lastDrawPosition = -9_000_000_000d;
    /**
     * The constructor sets a StackedTrackLayout; updateTrackLayout swaps it when the waveform's
     * data state changes.
     */
    private TrackLayout trackLayout;

    private final TimeFormatter timeLabel = new TimeFormatter();
    /**
     * Set by the pinch listener; GestureHandler ignores scrolls, flings and taps for 200 ms after
     * it.
     */
    private long lastScaleTime;
    private Listener listener;
    /**
     * The setters install a mode only when none is installed, and turning any one of them off
     * clears whichever mode is installed.
     */
    private Interaction interactionMode;

    /**
     * viewWidth and viewHeight come from onSizeChanged; waveHeight and centerY from onLayout.
     */
    private int viewWidth;
    private int viewHeight;
    private float waveHeight;
    private float centerY;
    /**
     * Each bar's level is divided by this, so bar heights are relative to waveform.getMaxLevel for
     * the current bar length.
     */
    private double sampleScale;

    /**
     * Delegates to the three-argument constructor with the theme's waveformDisplayStyle attribute,
     * where all setup happens.
     */
    public WaveformDisplay(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.waveformDisplayStyle);
    }

    /**
     * Doubles the hit radius within touchSlop of either side edge. With touchSlop at 108 px, x =
     * 50 gets a radius of 216 px and x = 500 keeps 108.
     */
    private double touchRadius(double x) {
        return (x < touchSlop || x > viewWidth - touchSlop) ? touchSlop * 2 : touchSlop;
    }

    /** A stem's name as the app shows it (the level screen's clips, the player's stem rows); {@code fallback} for others. */
    public static String stemLabel(Context context, Mixdown.StemType kind, String fallback) {
        // A null kind throws NullPointerException from the switch; constants not listed return
        // fallback.
        switch (kind) {
            case drums: return context.getString(R.string.drums);
            case bass: return context.getString(R.string.bass);
            case other: return context.getString(R.string.other);
            case vocals: return context.getString(R.string.vocals);
            default: return fallback;
        }
    }

    // Scales bars that fall inside a fade region down towards zero height.
    private double computeFadeFactor(double segStart, double segEnd,
                                      double fadeInStart, double fadeInEnd,
                                      double fadeOutStart, double fadeOutEnd) {
        // Starts at full height; each branch multiplies in a fraction, so when both apply the
        // result is their product.
        double factor = 1.0;
        if (segStart > fadeInStart && segStart >= fadeOutEnd && segStart < fadeOutStart) {
            factor *= (segStart - fadeOutStart) / (fadeOutEnd - fadeOutStart);
        }
        if (segEnd < fadeOutStart && segEnd >= fadeInStart && segEnd < fadeInEnd) {
            factor *= (segStart - fadeInStart) / (fadeInEnd - fadeInStart);
        }
        return factor;
    }

    /**
     * Icons have bounds 0,0 to their intrinsic size, so shifting by half that size centers them on
     * cx, cy; the translate is undone after drawing.
     */
    private void drawIconCentered(Canvas canvas, Drawable drawable, float cx, float cy) {
        float ix = cx - drawable.getIntrinsicWidth() / 2f;
        float iy = cy - drawable.getIntrinsicHeight() / 2f;
        canvas.translate(ix, iy);
        drawable.draw(canvas);
        canvas.translate(-ix, -iy);
    }

    /**
     * The path spans 2 * markerSize upward from its origin, so offsetting by markerSize centers
     * the right-pointing triangle vertically on top.
     */
    private void drawRightHandlePath(Canvas canvas, float x, float top) {
        canvas.translate(x, markerSize + top);
        canvas.drawPath(rightHandlePath, markerPaint);
        canvas.translate(-x, -top - markerSize);
    }

    /**
     * playheadIcon is created without requireNonNull, so it may be null and is then skipped.
     */
    private void drawPlayheadIcon(Canvas canvas, float cx, float cy) {
        if (playheadIcon != null) {
            drawIconCentered(canvas, playheadIcon, cx, cy);
        }
    }

    /**
     * Mirror of drawRightHandlePath with the triangle pointing left.
     */
    private void drawLeftHandlePath(Canvas canvas, float x, float top) {
        canvas.translate(x, markerSize + top);
        canvas.drawPath(leftHandlePath, markerPaint);
        canvas.translate(-x, -top - markerSize);
    }

    /**
     * Draws the time ruler: second labels at one interval and short and long ticks at a finer
     * step, both measured from viewport.getStart().
     */
    private void drawTicks(Canvas canvas) {
        // Falls back to the largest entries when even the widest interval would give more than 11
        // labels.
        int msPerDrawInterval = labelIntervalsMs[labelIntervalsMs.length - 1];
        int msPerTick = tickStepsMs[labelIntervalsMs.length - 1];

        for (int i = 0; i < labelIntervalsMs.length; i++) {
            if (viewport.getZoom() / labelIntervalsMs[i] <= 11) {
                msPerDrawInterval = labelIntervalsMs[i];
                msPerTick = tickStepsMs[i];
                break;
            }
        }

        // Intervals under one second show seconds with decimals: two places for 10 to 50 ms
        // intervals, one for 100 to 500 ms. With 500 ms, msFs 1500 prints as 1.5.
        boolean highRes = msPerDrawInterval < 1000;
        String labelFormat;
        if (highRes) {
            labelFormat = msPerDrawInterval < 100 ? "%.2f" : "%.1f";
        } else {
            // Intervals of a second or more are whole multiples of 1000, so the integer division
            // in the label loop loses nothing.
            labelFormat = "%d";
        }

        // Label positions are stepped over the whole viewport length from its start; each is drawn
        // only when its x lies on screen within iconInset.
        for (int msFs = 0; msFs < viewport.getLength(); msFs += msPerDrawInterval) {
            final float x = (float) timeScale.timeToX(msFs + viewport.getStart());
            if (isWithinView(x, iconInset)) {
                if (highRes) {
                    canvas.drawText(String.format(Locale.getDefault(), labelFormat, msFs / 1000f), x, tickLabelHeight, tickLabelPaint);
                } else {
                    canvas.drawText(String.format(Locale.getDefault(), labelFormat, msFs / 1000), x, tickLabelHeight, tickLabelPaint);
                }
            }
        }

        // The first tick at or before the current position, rounded down to a multiple of
        // msPerTick relative to the start: with an offset of 2350 and a step of 100 it is 2300;
        // negative offsets clamp to 0.
        int startTick = (int) ((viewport.getPosition() - viewport.getStart()) / msPerTick) * msPerTick;
        startTick = Math.max(0, startTick);
        // Bounded by the viewport length or one zoom span past startTick, then extended by one
        // label interval.
        int endMs = (int) Math.min(viewport.getEnd() - viewport.getStart(), startTick + (int) viewport.getZoom());
        endMs += msPerDrawInterval;

        // The break stops ticks beyond viewport.getEnd() even when endMs reaches further.
        for (long msFs = 0; msFs < endMs; msFs += msPerTick) {
            final double linePosition = msFs + viewport.getStart();
            if (linePosition > viewport.getEnd()) { break; }

            final float x = (float) timeScale.timeToX(linePosition);
            // Ticks on a label interval are full height; the rest are half height.
            final float y = msFs % msPerDrawInterval == 0 ? tickHeight : tickHeight / 2f;
            canvas.drawLine(x, tickLabelHeight, x, tickLabelHeight + y, tickLabelPaint);
        }
    }

    /**
     * Draws the formatter's char buffer directly, without building a String.
     */
    private void drawTimeLabel(Canvas canvas, TimeFormatter.TextBuffer buffer, float rawX, float y) {
        float x = Math.max(0, rawX + labelOffsetX);
        // labelOffsetX is negative, so the bounds keep the whole label on screen: for a 1000 px
        // view and a 60 px label, x stays between 0 and 940.
        x = Math.min(viewWidth + (labelOffsetX * 2), x);
        canvas.drawText(buffer.chars, buffer.position, buffer.count, x, y, labelTextPaint);
    }

    /**
     * Draws one track's bars of length msPerBar, centred vertically on centermY with at most
     * maxHeight above and below.
     */
    private void drawBars(Canvas canvas, int mediaIndex, float centermY, float maxHeight, double mediaLeadIn, double msPerBar) {
        playedBars.clear();
        unplayedBars.clear();
        dimmedBars.clear();

        double dragMs = viewport.getPosition();
        // The time at the right edge of the view, passed through float.
        double firstMs = (float) timeScale.xToTime(viewWidth);
        int barCount = ((int) (firstMs / msPerBar)) + 17;
        // First bar index at the left edge relative to the track's lead-in, two bars early,
        // clamped to 0.
        int startBar = Math.max(0, ((int) ((dragMs - mediaLeadIn) / msPerBar)) - 2);

        int endBar = startBar + barCount;
        for (int msIndex = startBar; msIndex <= endBar; msIndex++) {
            final double barStart = mediaLeadIn + msIndex * msPerBar;
            // Bars that cross outside the viewport's start or end are skipped whole.
            if (barStart < viewport.getStart() || barStart + msPerBar > viewport.getEnd()) { continue; }
            double barEnd = barStart + msPerBar;

            double trackPresence = mediaLeadIn + waveform.getStartTime(mediaIndex);
            // Bars before the track's start time or past its effective length, both offset by
            // lead-in, are skipped.
            if (barStart < trackPresence || barStart > (mediaLeadIn + waveform.getEffectiveLength(mediaIndex))) { continue; }

            // Bars wholly left of the position or starting past the right edge are skipped.
            if (barEnd < dragMs || barStart > firstMs) { continue; }

            double rms = waveform.getAverageLevel(mediaIndex, barStart, barEnd);
            // A negative level means no data for that span; the same convention ends the fill
            // search in onDraw.
            if (rms < 0) continue;

            // Normalised against sampleScale, so a bar at the maximum level reaches maxHeight.
            final double sample = rms / sampleScale;
            double fadeIn = mediaLeadIn + waveform.getStartTime(mediaIndex);
            double fadeOutEnd = mediaLeadIn + waveform.getEndTime(mediaIndex);
            double fadeOutStart = mediaLeadIn + waveform.getEffectiveLength(mediaIndex);
            double fadeInEnd = mediaLeadIn + waveform.getRemainingLength(mediaIndex);
            double viewFadeIn = waveform.getViewStart();
            double viewFadeOut = waveform.getViewEnd();
            double totalLen = waveform.getTotalLength();
            double maxScroll = waveform.getMaxScrollOffset();
            double fadeFactor = computeFadeFactor(barStart, barEnd, viewFadeIn, viewFadeOut, totalLen, maxScroll);
            fadeFactor *= computeFadeFactor(barStart, barEnd, fadeIn, fadeOutEnd, fadeOutStart, fadeInEnd);
            // At least minBarHeight each way, so silent spans still show a line.
            final float height = Math.max(minBarHeight, (float)(maxHeight * sample));
            // The bar sits at its centre time; centerMs converts that x back for the free and
            // played tests.
            final float x = (float) timeScale.timeToX(barStart + msPerBar / 2);
            final double centerMs = timeScale.xToTime(x);
            LineBatch points;

            // Where isFreeAt holds, bars after waveform.getZoom() go to the unplayed batch and the
            // rest to played. A faded bar also gets a full-height dimmed copy behind it.
            if (waveform.isFreeAt(mediaIndex, centerMs)) {
                points = centerMs > waveform.getZoom() ? unplayedBars : playedBars;
                if (fadeFactor < 1) {
                    dimmedBars.addLine(x, centermY + height, x, centermY - height);
                }
            } else {
                // Elsewhere the bar is drawn dimmed at full height with no fade.
                fadeFactor = 1;
                points = dimmedBars;
            }

            final float fadedHeight = (float) fadeFactor * height;
            points.addLine(x, centermY + fadedHeight, x, centermY - fadedHeight);
        }
        // Played bars are drawn last, over the dimmed copies and unplayed bars.
        dimmedBars.draw(canvas);
        unplayedBars.draw(canvas);
        playedBars.draw(canvas);
    }

    /**
     * Half-open range: x = -margin counts as inside, x = viewWidth + margin does not.
     */
    private boolean isWithinView(double value, double margin) {
        return (value >= -margin) && (value < viewWidth + margin);
    }

    /**
     * Closest visible marker by time among those inside the viewport range and on screen; null
     * when none qualifies. On equal distance the earlier marker in the list wins.
     */
    private TimelineItem findNearestMarker(double ms) {
        TimelineItem best = null;
        double minDist = Double.MAX_VALUE;
        for (TimelineItem marker : waveform.getViewport().getSegments()) {
            if (marker == null || !marker.isVisible()) { continue; }
            double pos = marker.getValue();
            if (pos < viewport.getStart() || pos > viewport.getEnd()) { continue; }
            if (!isWithinView(timeScale.timeToX(pos), 0)) { continue; }
            double dist = Math.abs(marker.getValue() - ms);
            if (dist < minDist) {
                best = marker;
                minDist = dist;
            }
        }
        return best;
    }

    /**
     * Only modes whose isEditing is true count: TrimHandles and SelectionMode, not MarkerEditor.
     * This decides the ruler and its height.
     */
    private boolean isModeActive() {
        return interactionMode != null && interactionMode.isEditing();
    }

    /**
     * Shows an error icon, the formatted error and the track label in place of the bars of a track
     * that is not active.
     */
    private void drawTrackError(Canvas canvas, int ti, float cy, ErrorCode code, Throwable error) {
        float textX = iconInset;
        if (labelIcon != null) {
            canvas.translate(textX, cy - labelIcon.getIntrinsicHeight() / 2f);
            labelIcon.draw(canvas);
            canvas.translate(-textX, -cy + labelIcon.getIntrinsicHeight() / 2f);
            // The icon is 2 * iconInset wide, so moving the text 3 * iconInset leaves a gap of one
            // iconInset.
            textX += iconInset * 3f;
        }
        // The ErrorCode must also be a FailureReason, or the cast throws ClassCastException.
        canvas.drawText(ErrorFormatter.format(context, (FailureReason) code, error), textX, cy, timeTextPaint);
        canvas.drawText(waveform.getLabel(ti), textX, trackLayout.getLabelY(cy, false), timeTextPaint);
    }

    /**
     * The scroller works in pixels: playhead, start and end become pixel offsets via the delta
     * conversion, so at 10 ms/px a playhead at 20000 ms starts at x 2000. The y axis is pinned to
     * 0.
     */
    private void startFling(int velocityX, int velocityY) {
        int startX = (int) timeScale.durationDeltaToPixels(viewport.getPlayhead());
        int minX = (int) timeScale.durationDeltaToPixels(viewport.getStart());
        int maxX = (int) timeScale.durationDeltaToPixels(viewport.getEnd());
        scroller.forceFinished(true);
        scroller.fling(startX, 0, velocityX, velocityY, minX, maxX, 0, 0, 0, 0);
        postInvalidateOnAnimation();
    }

    /**
     * While the scroller is still running, each frame reports its position, converted back to ms,
     * through onSeekTo.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller.computeScrollOffset() && listener != null) {
            listener.onSeekTo(timeScale.pixelDeltaToDuration(scroller.getCurrX()));
        }
    }

    /**
     * A change of zoom resets lastDrawPosition so the next frame recomputes sampleScale for the
     * new bar length.
     */
    public void setViewport(ScrollModel v) {
        if (v.getZoom() != this.viewport.getZoom()) {
            lastDrawPosition = -9_000_000_000d;
        }
        this.viewport = v;
        postInvalidateOnAnimation();
    }

    /**
     * forceRedraw resets lastDrawPosition so sampleScale is recomputed even at the same zoom.
     */
    public void setWaveform(TimelineModel waveformIn, boolean forceRedraw) {
        if (forceRedraw) {
            lastDrawPosition = -9_000_000_000d;
        }
        this.waveform = waveformIn;
        if (trackCount != waveformIn.getWaveformCount()) {
            trackCount = waveformIn.getWaveformCount();
            // Posted rather than called, so the layout request runs as a later message on the
            // handler's looper.
            handler.post(this::requestLayout);
        }
        postInvalidateOnAnimation();
    }

    /**
     * Decoration height plus 56 dp per lane: with 2 lanes at density 3 that is 336 px plus decor.
     */
    @Override
    protected int getSuggestedMinimumHeight() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float minWaveHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, dm);
        int decorHeight = getDecorHeight();
        return (int) (decorHeight + minWaveHeight * trackLayout.getLaneCount());
    }

    /**
     * Order matters: layout first, then ruler, per-track fill, bars and label, then playhead,
     * markers and finally the mode overlay on top.
     */
    @Override
    public void onDraw(Canvas canvas) {
        // Brings the layout in line with the current waveform before any position is read.
        updateTrackLayout();

        // The ms covered by one bar: the 4 dp bar pitch converted at the current zoom. At density
        // 3 and 10 ms/px that is 12 px, so 120 ms.
        double leftMs = timeScale.pixelDeltaToDuration(pixelStep + inset);
        // Nothing is drawn when a bar covers no time.
        if (leftMs <= 0) { return; }

        // sampleScale is recomputed only when the bar length moves by more than 10 ms, so
        // scrolling at a fixed zoom keeps bar heights stable.
        if (Math.abs(leftMs - lastDrawPosition) > 10) {
            sampleScale = 0;
            lastDrawPosition = leftMs;
            sampleScale = waveform.getMaxLevel(leftMs);
        }

        // The ruler appears only in editing modes; getTimelineHeight reserves its space.
        if (isModeActive()) { drawTicks(canvas); }

        boolean compactLabels = trackLayout.hasSpaceForText();
        boolean compactSelectionEnds = trackLayout.isCompact();
        for (int i = 0, count = waveform.getWaveformCount(); i < count; i++) {
            final float centerY = trackLayout.getTrackTop(i);
            // Inactive channels show their error, when one is available, instead of bars.
            if (!waveform.isChannelActive(i)) {
                Result result = waveform.getChannel(i);
                if (result != null) {
                    drawTrackError(canvas, i, centerY, result.getError(), result.getException());
                }
                continue;
            }

            final double mediaLeadInMs = waveform.getLeadIn(i);
            final double mediaEndMs = waveform.getWaveformLength(i);
            final double selectionStartMs = mediaLeadInMs + waveform.getStartTime(i);
            final double selectionEndMs = mediaLeadInMs + waveform.getEffectiveLength(i);
            // Highlighted only in SelectionMode, for the selected track, while not playing.
            final boolean isActive = !isPlaying && interactionMode instanceof SelectionMode && ((SelectionMode) interactionMode).selectedTrack == i;
            if (waveform.isReady()) {
                // Starts at the bar holding the media length and steps forward until a bar reports
                // no level, leaving ms at that bar's start. With a length of 10000 and 120 ms
                // bars, the search starts at bar 83, time lead-in + 9960.
                int si = (int) (mediaEndMs / leftMs);
                double ms;
                double nextMs;
                do {
                    ms = mediaLeadInMs + si * leftMs;
                    si++;
                    nextMs = mediaLeadInMs + si * leftMs;
                } while (waveform.getAverageLevel(i, ms, nextMs) >= 0);

                final Paint activeBarPaint = isActive ? activeFillPaint : inactiveFillPaint;
                final float selLeft = (float) timeScale.timeToX(Math.max(viewport.getStart(), selectionStartMs));
                // The fill's right edge is the least of the viewport end, the selection end plus
                // one bar, and ms from the search.
                final float selRight = (float) timeScale.timeToX(Math.min(viewport.getEnd(), Math.min(selectionEndMs + leftMs, ms)));
                // getTrackTop gives the bar centre line, so half the bar height above it is the
                // fill's top.
                final float top = trackLayout.getTrackTop(i) - trackLayout.getBarHeight() / 2f;
                canvas.drawRoundRect(selLeft, top, selRight, top + trackLayout.getTrackHeight(), cornerRadius, cornerRadius, activeBarPaint);
            }

            // Bars grow both ways from the centre, so half the bar height is their reach.
            drawBars(canvas, i, centerY, trackLayout.getBarHeight() / 2f, mediaLeadInMs, leftMs);

            // The label is shortened with an ellipsis to fit the selection's width in pixels at
            // the current zoom.
            if (compactLabels && waveform.isReady()) {
                String label = stemLabel(context, waveform.getKind(i), waveform.getLabel(i));
                final float width = (float) timeScale.durationToPixels(selectionEndMs - selectionStartMs);
                String ellipsized = TextUtils.ellipsize(
                        label, timeTextPaint, width, TextUtils.TruncateAt.END).toString();
                final float textWidth = timeTextPaint.measureText(ellipsized);
                final float right = (float) timeScale.timeToX(selectionEndMs);
                final float labelLeft = (float) timeScale.timeToX(Math.max(viewport.getStart(), selectionStartMs));
                // Left-aligned at the clip's visible left edge, clamped to 0, but never past right
                // - textWidth, so it ends within the clip.
                canvas.drawText(ellipsized, Math.min(right - textWidth, Math.max(0, labelLeft)), trackLayout.getLabelY(centerY, compactSelectionEnds), timeTextPaint);
            }
        }

        // In editing modes everything below moves down by the ruler height.
        final float extraSpace = getTimelineHeight();
        final float cursorX = (float) timeScale.timeToX(waveform.getZoom());
        if (isWithinView(cursorX, markerSize)) {
            canvas.save();
            // The triangle's tip is at the path origin, so this places it just below the time
            // label, pointing down.
            canvas.translate(cursorX, markerSize + labelHeight + margin + extraSpace);
            canvas.drawPath(playheadPath, playheadPaint);
            canvas.restore();
            double cursorMs = waveform.getZoom();
            // The time is shown relative to getViewStart, except with trim handles where it stays
            // absolute.
            if (!(interactionMode instanceof TrimHandles)) { cursorMs -= waveform.getViewStart(); }
            timeLabel.setTimeMillis(Math.round(cursorMs));
            drawTimeLabel(canvas, timeLabel.getHundredthsText(), cursorX, labelHeight + extraSpace);
        }

        // Baseline for marker titles, one marker-label height below the time label.
        final float markerY = labelHeight + markerLabelHeight + margin + extraSpace;
        List<TimelineItem> markers = waveform.getViewport().getSegments();
        for (int i = 0; i < markers.size(); i++) {
            TimelineItem marker = markers.get(i);
            if (marker == null || !marker.isVisible()) { continue; }
            double pos = marker.getValue();
            if (pos < viewport.getStart() || pos > viewport.getEnd()) { continue; }
            final float x = (float) timeScale.timeToX(pos);
            if (!isWithinView(x, markerPaint.getStrokeWidth())) { continue; }
            // The marker line runs from below its title to just above the bottom margin.
            canvas.drawLine(x, markerY + margin, x, viewHeight - markerLabelHeight - margin, markerPaint);
            String label = marker.getTitle();
            // A marker without a title shows its key.
            if (label == null || label.isEmpty()) {
                label = marker.getKey();
            }
            canvas.drawText(label, x, markerY, markerPaint);
        }

        // The overlay is drawn last so handles sit above bars and markers.
        if (interactionMode != null) {
            interactionMode.draw(canvas);
        }
    }

    /**
     * Depends on the mode through getTimelineHeight, which is why installing or removing an
     * editing mode requests layout.
     */
    private int getDecorHeight() {
        return (int) (labelHeight + markerSize + margin + getTimelineHeight());
    }

    private float getTimelineHeight() {
        return isModeActive() ? tickLabelHeight + tickHeight + margin : 0;
    }

    /**
     * The layout type follows hasWaveformData, and a change of type requests a new measure.
     * layout() runs each time, and the stacked layout may request layout on its own when its lane
     * count changes.
     */
    private void updateTrackLayout() {
        if (waveform.hasWaveformData() && !(trackLayout instanceof FlatTrackLayout)) {
            trackLayout = new FlatTrackLayout();
            requestLayout();
        } else if (!waveform.hasWaveformData() && !(trackLayout instanceof StackedTrackLayout)) {
            trackLayout = new StackedTrackLayout();
            requestLayout();
        }
        trackLayout.layout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The waveform area is what remains below the label, marker and timeline strip. centerY is
        // its vertical middle. Set on each layout, not only on a change of size: a mode set after
        // the first layout (the level screen's selection, once the player is bound) adds the tick
        // strip at the same size, and the top clip was drawn under the time label.
        int decorHeight = getDecorHeight();
        waveHeight = viewHeight - decorHeight;
        centerY = decorHeight + waveHeight / 2f;
        // The whole view is excluded from system edge gestures, so horizontal drags that start
        // near the sides reach this view.
        Rect touchable = new Rect(0, 0, right - left, bottom - top);
        ViewCompat.setSystemGestureExclusionRects(this, Collections.singletonList(touchable));
    }

    /**
     * Height wraps to the suggested minimum: under AT_MOST 1000 with a minimum of 500 it measures
     * 500, and under EXACTLY it takes the given size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int minimumHeight = getSuggestedMinimumHeight();

        int height;
        switch (mode) {
            case MeasureSpec.EXACTLY:
                height = heightSize;
                break;
            case MeasureSpec.AT_MOST:
                height = Math.min(minimumHeight, heightSize);
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                height = minimumHeight;
                break;
        }

        final int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);

        setMeasuredDimension(width, height);
    }

    /**
     * Pre-grows the batches so the first frames need no reallocation.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
        // Bars across the width plus 27 spare: 1080 px at a 12 px pitch gives 90 + 27 = 117 lines.
        int barCount = ((int) (w / (pixelStep + inset))) + 27;
        playedBars.ensureCapacity(barCount);
        unplayedBars.ensureCapacity(barCount);
        dimmedBars.ensureCapacity(barCount);
    }

    /**
     * Returns true for every event, so this view keeps the whole gesture stream.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Hit tests below read lane data, so the layout is refreshed first.
        updateTrackLayout();
        boolean wasScaling = scaleDetector.isInProgress();
        scaleDetector.onTouchEvent(event);
        // While a pinch runs, events stop here. On its first event reset ends any drag in progress
        // and fires onInteractionEnd.
        if (scaleDetector.isInProgress()) {
            getParent().requestDisallowInterceptTouchEvent(true);
            if (!wasScaling) {
                gestureListener.reset();
            }
            return true;
        }

        gestureDetector.onTouchEvent(event);
        // Each finished gesture resets the mode and fires onInteractionEnd.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            gestureListener.reset();
        }
        return true;
    }

    /**
     * Has an effect only in SelectionMode, and toggles, so passing the selected index clears the
     * selection.
     */
    public void selectTrack(int track) {
        if (interactionMode instanceof SelectionMode) {
            ((SelectionMode) interactionMode).toggleSelection(track);
        }
    }

    /**
     * Turns gestures into mode calls and Listener callbacks; taps, scrolls and flings are ignored
     * for 200 ms after a pinch step.
     */
    private class GestureHandler extends GestureDetector.SimpleOnGestureListener {
        /**
         * The first event of the current scroll, or null until the first onScroll; it limits the
         * direction check to once per gesture.
         */
        MotionEvent scrollStart;

        private boolean wasRecentlyScaled() {
            return System.currentTimeMillis() - lastScaleTime < 200f;
        }

        public void reset() {
            if (interactionMode != null) { interactionMode.reset(); }
            if (listener != null) { listener.onInteractionEnd(); }
            scrollStart = null;
            invalidate();
        }

        /**
         * Stops any fling so the finger takes over, and lets the mode hit-test the touch-down.
         * Returning true keeps the detector reporting the rest of the gesture.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            scroller.forceFinished(true);
            scrollStart = null;

            if (interactionMode != null) {
                interactionMode.onDown(e);
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (wasRecentlyScaled()) { return false; }
            if (interactionMode != null && !interactionMode.isIdle()) { return false; }
            if (isPlaying) { return false; }
            // Velocities are negated to match the scroll sign: a finger moving left advances time.
            startFling((int) -velocityX, (int) -velocityY);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (wasRecentlyScaled()) { return false; }
            // The direction test runs only on the first scroll event of a gesture. It passes when
            // the horizontal move times 4 exceeds the vertical: dx 10 and dy 30 gives 40 > 30.
            if (scrollStart == null) {
                scrollStart = e1;
                final float dy = e2.getY() - e1.getY();
                if (!(Math.abs(e2.getX() - e1.getX()) * 4f > Math.abs(dy))) { return false; }
            }

            getParent().requestDisallowInterceptTouchEvent(true);
            // distanceX is the previous x minus the current one, so the delta is positive when the
            // finger moves left.
            double deltaMs = timeScale.pixelDeltaToDuration(distanceX);

            // The mode gets the first chance; it returns true when it claimed the drag.
            if (interactionMode != null && interactionMode.onDrag(deltaMs, e1)) {
                return true;
            }

            if (listener != null) {
                if (isPlaying) {
                    listener.onScrollPlayback(deltaMs);
                } else {
                    listener.onScrollSeek(deltaMs);
                }
            }
            return true;
        }

        /**
         * Tries the mode first, then a marker within clickTolerance of the tap, then the time
         * under the finger. Without a listener nothing happens and the tap is not consumed.
         */
        private boolean handleTap(MotionEvent e) {
            if (listener == null) {
                return false;
            }

            if (interactionMode != null && interactionMode.onTap(e)) {
                return true;
            }

            double tapMs = timeScale.xToTime(e.getX());
            TimelineItem selected = findNearestMarker(tapMs);
            if (selected != null && Math.abs(timeScale.timeToX(selected.getValue()) - e.getX()) < clickTolerance) {
                listener.onSeekTo(selected.getValue());
                return true;
            }
            listener.onSeekTo(timeScale.xToTime(e.getX()));
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (wasRecentlyScaled()) { return false; }
            return handleTap(e);
        }
    }

    // Snaps a range by whichever of its two edges lies closest to a candidate time.
    class SnapResolver {
        private final double startTime;
        private final double endTime;
        private final SnapCandidate startCandidate;
        private final SnapCandidate endCandidate;

        /**
         * The start time to apply after snapping, or null while no candidate is on screen.
         */
        Double result = null;
        double bestDistance = Double.MAX_VALUE;
        boolean startWins = true;

        public SnapResolver(double startTime, double endTime) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.startCandidate = new SnapCandidate(startTime);
            this.endCandidate = new SnapCandidate(endTime);
        }

        public void addMarkerTime(double ms) {
            startCandidate.consider(ms);
            endCandidate.consider(ms);
            // On a tie the start edge wins.
            startWins = startCandidate.bestDistance <= endCandidate.bestDistance;
            bestDistance = Math.min(startCandidate.bestDistance, endCandidate.bestDistance);
            // When the end edge wins, the snap is shifted back by the range length so result
            // remains a start time. Start 1000, end 4000 and a marker at 4100 nearest the end give
            // 4100 + 1000 - 4000 = 1100.
            result = startWins && startCandidate.snapValue != null
                    ? startCandidate.snapValue
                    : (endCandidate.snapValue != null ? endCandidate.snapValue + startTime - endTime : null);
        }
    }

    /**
     * Measures distances in pixels, so the snap range is the same on screen at any zoom. targetX
     * is fixed at construction, so the scale must not change while candidates are considered.
     */
    class SnapCandidate {
        private final double targetX;

        Double snapValue = null;
        double bestDistance = Double.MAX_VALUE;

        public SnapCandidate(double targetTime) {
            this.targetX = timeScale.timeToX(targetTime);
        }

        /**
         * Candidates off screen are ignored; with strict less-than the first of equal distances is
         * kept.
         */
        public void consider(double markerTime) {
            double markerX = timeScale.timeToX(markerTime);
            if (isWithinView(markerX, 0)) {
                double dist = Math.abs(markerX - targetX);
                if (dist < bestDistance) {
                    snapValue = markerTime;
                    bestDistance = dist;
                }
            }
        }
    }

    /**
     * The touch must be within touchSlop vertically of touchY and within touchRadius horizontally
     * of the time's x.
     */
    private boolean isNearTouch(MotionEvent e, double touchY, double x) {
        if (Math.abs(touchY - e.getY()) > touchSlop) { return false; }
        float locX = e.getX();
        final double ex = timeScale.timeToX(x);
        return Math.abs(ex - locX) < touchRadius(ex);
    }

    /**
     * MarkerEditor does not edit in the isEditing sense, so the decor height stays the same and no
     * layout is requested.
     */
    public void setEditMarkersEnabled(boolean edit) {
        if (edit && interactionMode == null) {
            interactionMode = new MarkerEditor();
            interactionMode.setPlaying(this.isPlaying);
        } else if (!edit && interactionMode != null) {
            interactionMode = null;
        }
        postInvalidateOnAnimation();
    }

    /**
     * A fling is stopped when playback starts, so playback drives the position alone.
     */
    public void setIsPlaying(boolean active) {
        if (active) {
            scroller.forceFinished(true);
        }
        isPlaying = active;
        if (interactionMode != null) {
            interactionMode.setPlaying(active);
        }
        postInvalidateOnAnimation();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * SelectionMode adds the ruler to the decor height, so installing or removing it requests
     * layout.
     */
    public void setSelectWaveformEnabled(boolean select) {
        if (select && interactionMode == null) {
            interactionMode = new SelectionMode();
            interactionMode.setPlaying(isPlaying);
            requestLayout();
        } else if (!select && interactionMode != null) {
            interactionMode = null;
            requestLayout();
        }
    }

    /**
     * Layout and redraw are requested on every call, whether or not the mode changed.
     */
    public void setShowTrimHandles(boolean show) {
        if (show && interactionMode == null) {
            interactionMode = new TrimHandles();
            interactionMode.setPlaying(isPlaying);
        } else if (!show && interactionMode != null) {
            interactionMode = null;
        }
        requestLayout();
        postInvalidateOnAnimation();
    }

    /**
     * Switches SelectionMode from moving whole tracks to dragging edges; a later touch-down near
     * the top handles moves it on to the selection edges.
     */
    public void enableEdgeDrag() {
        if (interactionMode instanceof SelectionMode) {
            ((SelectionMode) interactionMode).enableEdgeDrag();
            postInvalidateOnAnimation();
        }
    }

    public void disableEdgeDrag() {
        if (interactionMode instanceof SelectionMode) {
            ((SelectionMode) interactionMode).disableEdgeDrag();
            postInvalidateOnAnimation();
        }
    }

    /**
     * Gives every track an equal slice of the wave area. With waveHeight 600 and 3 tracks each
     * slice is 200; with textHeight 50 and bottomPadding 24 the track is 176 high and its bars
     * 126.
     */
    class FlatTrackLayout implements TrackLayout {
        @Override
        public boolean isCompact() {
            // Compact when a slice is under three text lines; then bars use the whole track height
            // and labels sit inside it.
            return waveHeight / waveform.getWaveformCount() < textHeight * 3;
        }

        @Override
        public float getTrackHeight() {
            // Padding is removed only when the slice still holds more than three text lines
            // afterwards.
            return waveHeight / waveform.getWaveformCount() - (hasExtraSpace() ? bottomPadding : 0);
        }

        @Override
        public void layout() {}

        boolean hasExtraSpace() {
            return waveHeight / waveform.getWaveformCount() - bottomPadding > textHeight * 3;
        }

        @Override
        public float getBarHeight() {
            return getTrackHeight() - (isCompact() ? 0 : textHeight);
        }

        @Override
        public int getLaneCount() {
            return waveform.getWaveformCount();
        }

        @Override
        public boolean hasSpaceForText() {
            return waveHeight / waveform.getWaveformCount() > textHeight;
        }

        /**
         * Returns the vertical centre of the track's bars, shifted by half the padding and the
         * text baseline where those apply.
         */
        @Override
        public float getTrackTop(int trackIndex) {
            float trackHeight = waveHeight / waveform.getWaveformCount();
            return centerY - waveHeight / 2f + trackHeight * trackIndex + getBarHeight() / 2f
                    + (hasExtraSpace() ? bottomPadding / 2f : 0) + (hasSpaceForText() ? textBaseline : 0);
        }

        /**
         * The ms argument is unused; only y above the wave area returns -1.
         */
        @Override
        public int findTrackAt(double ms, float y) {
            float trackHeight = waveHeight / waveform.getWaveformCount();
            float ti = (y - (centerY - waveHeight / 2f)) / trackHeight;
            if (ti >= 0) {
                return (int) ti;
            }
            return -1;
        }

        @Override
        public float getLabelY(float trackTop, boolean includeSpaceForSelectionEnds) {
            if (includeSpaceForSelectionEnds) {
                return trackTop + getBarHeight()/2f - textBaseline;
            } else {
                return trackTop + getBarHeight()/2f + textHeight - textBaseline;
            }
        }
    }

    /**
     * Packs tracks into lanes so that tracks not overlapping in time share a row.
     */
    class StackedTrackLayout implements TrackLayout {
        /**
         * The lane of each track, by track index; rebuilt on each layout.
         */
        int[] lanes;
        private int laneCount;

        /**
         * Orders by trimmed length, longest first, so long tracks claim the low lanes.
         */
        private int compareByLengthDesc(Integer indexA, Integer indexB) {
            double lenA = waveform.getEffectiveLength(indexA) - waveform.getStartTime(indexA);
            double lenB = waveform.getEffectiveLength(indexB) - waveform.getStartTime(indexB);
            return -Double.compare(lenA, lenB);
        }

        private boolean lanesOverlap(int trackA, int trackB) {
            // An inactive track counts as overlapping everything, so it never shares a lane.
            if (!waveform.isChannelActive(trackA) || !waveform.isChannelActive(trackB)) {
                return true;
            }
            double startA = waveform.getLeadIn(trackA) + waveform.getStartTime(trackA);
            double endA = waveform.getLeadIn(trackA) + waveform.getEffectiveLength(trackA);
            double startB = waveform.getLeadIn(trackB) + waveform.getStartTime(trackB);
            double endB = waveform.getLeadIn(trackB) + waveform.getEffectiveLength(trackB);
            // Ranges that only touch do not overlap: 0 to 5000 and 5000 to 8000 share a lane.
            return !(endB <= startA || endA <= startB);
        }

        /**
         * Tracks not placed yet hold lane -1, so they never match.
         */
        private boolean conflictsInLane(int trackIndex, int lane) {
            for (int i = 0; i < lanes.length; i++) {
                if (lanes[i] == lane && lanesOverlap(trackIndex, i)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public float getLabelY(float trackTop, boolean includeSpaceForSelectionEnds) {
            if (includeSpaceForSelectionEnds) {
                return trackTop + getBarHeight()/2f - textBaseline;
            } else {
                return trackTop + getBarHeight()/2f + textHeight - textBaseline;
            }
        }

        @Override
        public boolean isCompact() {
            return waveHeight / laneCount < textHeight * 3;
        }

        @Override
        public float getTrackHeight() {
            return waveHeight / laneCount - (hasExtraSpace() ? bottomPadding : 0);
        }

        boolean hasExtraSpace() {
            return waveHeight / laneCount - bottomPadding > textHeight * 3;
        }

        @Override
        public float getBarHeight() {
            return getTrackHeight() - (isCompact() ? 0 : textHeight);
        }

        @Override
        public int getLaneCount() {
            return laneCount;
        }

        @Override
        public boolean hasSpaceForText() {
            return waveHeight / laneCount > textHeight;
        }

        @Override
        public float getTrackTop(int trackIndex) {
            // Indexes outside the lanes, such as a selection of -1, give 0.
            if (trackIndex < 0 || trackIndex >= lanes.length) {
                return 0;
            }
            final float trackHeight = waveHeight / laneCount;
            return centerY - waveHeight / 2f + trackHeight * lanes[trackIndex] + getBarHeight() / 2f
                    + (hasExtraSpace() ? bottomPadding / 2f : 0) + (hasSpaceForText() ? textBaseline : 0);
        }

        // Places the longest tracks first, each in the lowest lane where it overlaps nothing.
        @Override
        public void layout() {
            int trackCount = waveform.getWaveformCount();
            Integer[] order = new Integer[trackCount];
            // Sized from the same count as order; every entry starts at -1 so conflictsInLane
            // ignores tracks not yet placed.
            lanes = new int[waveform.getWaveformCount()];
            for (int i = 0; i < trackCount; i++) {
                order[i] = i;
                lanes[i] = -1;
            }
            Arrays.sort(order, this::compareByLengthDesc);
            int newLaneCount = 0;
            for (int i = 0; i < lanes.length; i++) {
                int track = order[i];
                int lane = 0;
                while (conflictsInLane(track, lane)) {
                    lane++;
                }
                lanes[track] = lane;
                // Tracks the highest lane index; the increment after the loop makes it a count, so
                // zero tracks still give one lane.
                newLaneCount = Math.max(newLaneCount, lane);
            }
            newLaneCount++;
            // The suggested height depends on the lane count, so a change requests a new measure;
            // since laneCount starts at 0, the first layout always requests.
            if (laneCount != newLaneCount) {
                requestLayout();
            }
            laneCount = newLaneCount;
        }

        /**
         * Picks the lane from y, then the track in that lane whose range contains ms, or else the
         * one with the nearest edge; -1 when the lane is empty. With 0 to 5000 and 6000 to 9000, a
         * tap at 5400 is 400 from the first and 600 from the second, so it picks the first.
         */
        @Override
        public int findTrackAt(double ms, float y) {
            float trackHeight = waveHeight / laneCount;
            // The cast truncates toward zero, so a touch slightly above the wave area still maps
            // to lane 0.
            float ti = (int) ((y - (centerY - waveHeight / 2f)) / trackHeight);
            int best = -1;
            double bestDistance = Double.MAX_VALUE;
            for (int i = 0; i < lanes.length; i++) {
                if (lanes[i] != ti) { continue; }
                double start = waveform.getLeadIn(i) + waveform.getStartTime(i);
                double end = waveform.getLeadIn(i) + waveform.getEffectiveLength(i);
                if (ms >= start && ms <= end) {
                    return i;
                }
                double distA = Math.abs(ms - start);
                double distB = Math.abs(ms - end);
                double bestHere = Math.min(distA, distB);
                if (bestHere < bestDistance) {
                    bestDistance = bestHere;
                    best = i;
                }
            }
            return best;
        }
    }

    /**
     * Lets the user pick markers: a tap near the handle row reports a marker as start or end, and
     * a drag starting on a marker icon proposes new values for it.
     */
    class MarkerEditor implements Interaction {
        /**
         * Set on touch-down when a marker icon is hit; non-null makes the mode busy, which blocks
         * flings and claims drags.
         */
        TimelineItem selectedMarker = null;
        /**
         * Alternates whether a tap on a marker between the main start and end counts as start or
         * end.
         */
        int dragSide = 0;

        /**
         * Finds the nearest marker by time, then accepts it only within touchRadius in x and
         * touchSlop in y of touchY.
         */
        private TimelineItem findMarkerNear(MotionEvent e, double touchY) {
            if (Math.abs(touchY - e.getY()) > touchSlop) { return null; }
            float locX = e.getX();
            double time = timeScale.xToTime(locX);
            TimelineItem marker = findNearestMarker(time);
            if (marker == null) {
                return null;
            }
            final double mx = timeScale.timeToX(marker.getValue());
            if (Math.abs(mx - locX) < touchRadius(mx)) {
                return marker;
            }
            return null;
        }

        /**
         * The handle row sits a third of the wave height above the centre.
         */
        private float getMarkerTopY() {
            return centerY - waveHeight / 3f;
        }

        @Override
        public void reset() {
            selectedMarker = null;
        }

        @Override
        public void draw(Canvas canvas) {
            // Below the time label and marker title plus a margin.
            float markerTop = labelHeight * (markerPaint.getTextSize() / labelTextPaint.getTextSize() + 1) + margin;
            List<TimelineItem> markers = waveform.getViewport().getSegments();
            float markerTopY = getMarkerTopY();
            for (int i = 0; i < markers.size(); i++) {
                TimelineItem marker = markers.get(i);
                if (marker == null || !marker.isVisible()) { continue; }
                double pos = marker.getValue();
                if (pos < viewport.getStart() || pos > viewport.getEnd()) { continue; }
                final float mx = (float) timeScale.timeToX(pos);
                if (!isWithinView(mx, markerPaint.getStrokeWidth())) { continue; }
                final float my = markerTop + margin;
                if (marker == selectedMarker) {
                    canvas.drawLine(mx, my, mx, viewHeight - markerLabelHeight - margin, selectedMarkerPaint);
                    TimeFormatter tl = new TimeFormatter();
                    tl.setTimeMillis(Math.round(pos));
                    drawTimeLabel(canvas, tl.getHundredthsText(), mx, viewHeight);
                }

                // Every visible marker gets its icon at the wave centre, which is where onDown
                // hit-tests.
                drawIconCentered(canvas, defaultMarkerIcon, mx, centerY);
                // The main start gets a right-pointing handle, the main end a left-pointing one
                // and other markers the playhead icon.
                if (marker == waveform.getViewport().getMainStart()) {
                    drawRightHandlePath(canvas, mx, markerTopY);
                } else if (marker == waveform.getViewport().getMainEnd()) {
                    drawLeftHandlePath(canvas, mx, markerTopY);
                } else {
                    drawPlayheadIcon(canvas, mx, markerTopY);
                }
            }

            // The viewport's start and end get lines too, drawn as handles when no main marker is
            // set for that side.
            float x = (float) timeScale.timeToX(viewport.getStart());
            if (isWithinView(x, markerPaint.getStrokeWidth())) {
                canvas.drawLine(x, markerTop + margin, x, viewHeight, markerPaint);
                if (waveform.getViewport().getMainStart() == null) {
                    drawRightHandlePath(canvas, x, markerTopY);
                } else {
                    drawPlayheadIcon(canvas, x, markerTopY);
                }
            }
            x = (float) timeScale.timeToX(viewport.getEnd());
            if (isWithinView(x, markerPaint.getStrokeWidth())) {
                canvas.drawLine(x, markerTop + margin, x, viewHeight, markerPaint);
                if (waveform.getViewport().getMainEnd() == null) {
                    drawLeftHandlePath(canvas, x, markerTopY);
                } else {
                    drawPlayheadIcon(canvas, x, markerTopY);
                }
            }
        }

        /**
         * False, so no ruler is drawn and the decor height stays the same.
         */
        @Override
        public boolean isEditing() {
            return false;
        }

        /**
         * Outside the main range, the side decides start or end and resets dragSide. Inside, the
         * parity of dragSide decides, and the increment alternates it: from 0 a tap reports start
         * and leaves 1, the next reports end and leaves 2.
         */
        @Override
        public boolean onTap(MotionEvent e) {
            if (listener == null) {
                return false;
            }
            double markerTouchY = getMarkerTopY();
            TimelineItem marker = findMarkerNear(e, markerTouchY);
            if (marker != null) {
                double pos = marker.getValue();
                if (pos < waveform.getViewport().getMainStartPosition()) {
                    listener.onStartMarkerTouched(marker);
                    dragSide = 0;
                } else if (pos > waveform.getViewport().getMainEndPosition()) {
                    listener.onEndMarkerTouched(marker);
                    dragSide = 1;
                } else if (pos == waveform.getViewport().getMainStartPosition() || pos == waveform.getViewport().getMainEndPosition()) {
                    // A marker exactly at the main start or end reports nothing; the decrement and
                    // the increment below cancel, leaving dragSide unchanged.
                    dragSide -= 1;
                } else if (dragSide % 2 == 0) {
                    listener.onStartMarkerTouched(marker);
                } else {
                    listener.onEndMarkerTouched(marker);
                }
                dragSide++;
                return true;
            } else {
                // A tap missing every marker can still hit the viewport's start or end line,
                // reported with a null marker.
                if (isNearTouch(e, markerTouchY, viewport.getStart())) {
                    listener.onStartMarkerTouched(null);
                    return true;
                } else if (isNearTouch(e, markerTouchY, viewport.getEnd())) {
                    listener.onEndMarkerTouched(null);
                    return true;
                }
            }
            return false;
        }

        /**
         * The target is computed from the marker's value at each step, so the delta applies to
         * whatever value the item holds then.
         */
        @Override
        public boolean onDrag(double deltaMs, MotionEvent e) {
            if (selectedMarker != null && listener != null) {
                double targetMs = selectedMarker.getValue() - deltaMs;
                listener.onMarkerMoved(selectedMarker, targetMs);
                return true;
            }
            return false;
        }

        @Override
        public void setPlaying(boolean isPlaying) {
        }

        @Override
        public boolean isIdle() {
            return selectedMarker == null;
        }

        @Override
        public void onDown(MotionEvent e) {
            selectedMarker = null;
            // Hit-tests at the wave centre, where the icons are drawn, not at the handle row onTap
            // uses.
            TimelineItem marker = findMarkerNear(e, centerY);
            if (marker != null) {
                selectedMarker = marker;
                invalidate();
            }
        }
    }

    /**
     * Drags the trim and range edges. The top row carries the trim start and end, the bottom row
     * the range edges, and each drag snaps to nearby times.
     */
    class TrimHandles implements Interaction {
        /**
         * 0 for none, otherwise the handle number from hitTestHandle.
         */
        int activeHandle = 0;
        /**
         * trimTime accumulates raw drag deltas; snappedTime is that value after snapping, so
         * snapping never loses the finger's true position.
         */
        private double trimTime = -1;
        private double snappedTime = -1;
        /**
         * Set in draw and read in onDown, so hit tests use the positions of the last frame.
         */
        private float handleTopY;
        private float handleBottomY;

        /**
         * Draws a line from the start time on the top row to the end time on the bottom row, an
         * icon at each end and the start time as a label at the view's bottom.
         */
        private void drawTrimHandle(Canvas canvas, double trimStartMs, double trimEndMs, boolean isActive, android.graphics.drawable.Drawable topIcon) {
            float left = (float) timeScale.timeToX(trimStartMs);
            float right = (float) timeScale.timeToX(trimEndMs);
            canvas.drawLine(left, handleTopY, right, handleBottomY, isActive ? selectedMarkerPaint : markerPaint);
            drawIconCentered(canvas, topIcon, left, handleTopY);
            drawIconCentered(canvas, selectionTopIcon, right, handleBottomY);
            TimeFormatter tl = new TimeFormatter();
            tl.setTimeMillis(Math.round(trimStartMs));
            drawTimeLabel(canvas, tl.getHundredthsText(), left, viewHeight);
        }

        // Returns 1/2 for the top start/end handles, 3/4 for the bottom ones and 0 for none.
        private int hitTestHandle(MotionEvent e, double topY, double bottomY) {
            double ty = e.getY();
            double topDist = Math.abs(topY - ty);
            double bottomDist = Math.abs(bottomY - ty);
            // Both rows farther than touchSlop from the touch means no handle.
            if (topDist > touchSlop && bottomDist > touchSlop) { return 0; }
            // The nearer row is chosen; a tie goes to the top.
            boolean isBottom = bottomDist < topDist;
            double tx = e.getX();
            // The radius follows the touch's x, so touches near the view's edges are more
            // forgiving.
            double rad = touchRadius(tx);
            double edgeX = isBottom ? waveform.getViewEnd() : waveform.getViewStart();
            if (Math.abs(timeScale.timeToX(edgeX) - tx) < rad) {
                return isBottom ? 3 : 1;
            }
            // The second handle on each row is tried only after the first missed.
            edgeX = isBottom ? waveform.getMaxScrollOffset() : waveform.getTotalLength();
            if (Math.abs(timeScale.timeToX(edgeX) - tx) < rad) {
                return isBottom ? 4 : 2;
            }
            return 0;
        }

        /**
         * Candidates are the visible markers, each track's lead-in and media end, the playhead and
         * the viewport's start and end; the nearest on screen wins if within clickTolerance
         * pixels, or the time passes through unchanged.
         */
        private double snapToMarkers(double newTime) {
            SnapCandidate candidate = new SnapCandidate(newTime);
            for (TimelineItem marker : waveform.getViewport().getSegments()) {
                if (marker == null || !marker.isVisible()) { continue; }
                candidate.consider(marker.getValue());
            }
            for (int i = 0; i < waveform.getWaveformCount(); i++) {
                candidate.consider(waveform.getLeadIn(i));
                candidate.consider(waveform.getLeadIn(i) + waveform.getWaveformLength(i));
            }
            candidate.consider(viewport.getPlayhead());
            candidate.consider(viewport.getStart());
            candidate.consider(viewport.getEnd());
            return (candidate.snapValue != null && candidate.bestDistance < clickTolerance)
                    ? candidate.snapValue : newTime;
        }

        @Override
        public void reset() {
            activeHandle = 0;
            trimTime = -1;
            snappedTime = -1;
        }

        @Override
        public void draw(Canvas canvas) {
            // The top row follows the first track's bar centre and the bottom row the top of the
            // wave area.
            handleTopY = trackLayout.getTrackTop(0);
            handleBottomY = getDecorHeight();

            drawTrimHandle(canvas, waveform.getViewStart(), waveform.getViewEnd(),
                activeHandle == 1, trimStartIcon);
            drawTrimHandle(canvas, waveform.getTotalLength(), waveform.getMaxScrollOffset(),
                activeHandle == 2, trimEndIcon);
        }

        @Override
        public boolean isEditing() {
            return true;
        }

        @Override
        public boolean onTap(MotionEvent e) {
            return false;
        }

        /**
         * Any active handle consumes the scroll, and each step reports through exactly one
         * callback.
         */
        @Override
        public boolean onDrag(double msDistance, MotionEvent downStart) {
            if (activeHandle == 0 || listener == null) { return false; }
            // A finger moving left yields a positive delta, which moves the handle earlier.
            trimTime -= msDistance;
            snappedTime = snapToMarkers(trimTime);
            if (activeHandle == 1) {
                double trackTotalMs = waveform.getTotalLength();
                // Dragging the start past the total length turns it into the end handle: with a
                // total of 30000 and a snapped 30100, handle 2 takes over and onTrimEndMoved gets
                // 30100.
                if (snappedTime > trackTotalMs) {
                    activeHandle = 2;
                    listener.onTrimEndMoved(snappedTime);
                } else {
                    listener.onTrimStartMoved(snappedTime);
                }
            } else if (activeHandle == 2) {
                double viewStart = waveform.getViewStart();
                // Likewise the end handle becomes the start handle once it goes below the view
                // start.
                if (snappedTime < viewStart) {
                    activeHandle = 1;
                    listener.onTrimStartMoved(snappedTime);
                } else {
                    listener.onTrimEndMoved(snappedTime);
                }
            } else if (activeHandle == 3) {
                double viewStart = waveform.getViewStart();
                // Reported as an offset from the view start.
                listener.onRangeStartChanged(snappedTime - viewStart);
            } else if (activeHandle == 4) {
                double total = waveform.getTotalLength();
                // Reported as the distance back from the total length: a total of 30000 and a
                // snapped 28000 give 2000.
                listener.onRangeEndChanged(total - snappedTime);
            }
            return true;
        }

        @Override
        public void setPlaying(boolean isPlaying) {
        }

        @Override
        public boolean isIdle() {
            return activeHandle == 0;
        }

        /**
         * Each handle starts from the time it is drawn at, so the first drag step moves it from
         * where the user touched.
         */
        @Override
        public void onDown(MotionEvent e) {
            activeHandle = hitTestHandle(e, handleTopY, handleBottomY);
            if (activeHandle == 1) {
                trimTime = waveform.getViewStart();
            } else if (activeHandle == 2) {
                trimTime = waveform.getTotalLength();
            } else if (activeHandle == 3) {
                trimTime = waveform.getViewEnd();
            } else if (activeHandle == 4) {
                trimTime = waveform.getMaxScrollOffset();
            }
            snappedTime = trimTime;
            invalidate();
        }
    }

    /**
     * Selects one track and drags it whole, or, with edge drag on, drags its trim or selection
     * edges, snapping to nearby times.
     */
    class SelectionMode implements Interaction {
        /**
         * True while the earlier edge is dragged; flips when the drag crosses the other edge.
         */
        private boolean dragStartSide;
        private int selectedTrack = -1;
        private int dragTrack = -1;
        /**
         * 0 moves the whole track, 1 drags trim edges on the bottom row, 2 drags selection edges
         * on the top row.
         */
        private int dragMode = 0;
        /**
         * The unsnapped time under the drag, moved by each delta; -1 when no drag is active.
         */
        private double anchorTime = -1;
        private double snappedTime = -1;
        private boolean snapToStart = true;

        /**
         * Half an icon above the top of the selected track's bars.
         */
        private float getTopHandleY() {
            return trackLayout.getTrackTop(selectedTrack) - trackLayout.getBarHeight() / 2f - selectionTopIcon.getIntrinsicHeight() / 2f;
        }

        /**
         * Like the trim snap but for a range: the selected track's own edges are left out, and the
         * winning edge is recorded in snapToStart for the guide line.
         */
        private double snapToMarkers(double startTime, double endTime) {
            SnapResolver resolver = new SnapResolver(startTime, endTime);
            for (TimelineItem marker : waveform.getViewport().getSegments()) {
                if (marker == null || !marker.isVisible()) { continue; }
                resolver.addMarkerTime(marker.getValue());
            }
            for (int i = 0; i < waveform.getWaveformCount(); i++) {
                if (i == selectedTrack) { continue; }
                resolver.addMarkerTime(waveform.getLeadIn(i) + waveform.getTrimStart(i));
                resolver.addMarkerTime(waveform.getLeadIn(i) + waveform.getEffectiveLength(i));
            }
            resolver.addMarkerTime(viewport.getPlayhead());
            resolver.addMarkerTime(viewport.getStart());
            resolver.addMarkerTime(viewport.getEnd());
            // Without a snap the start passes through and snapToStart keeps its previous value.
            if (resolver.result != null && resolver.bestDistance < clickTolerance) {
                snapToStart = resolver.startWins;
                return resolver.result;
            }
            return startTime;
        }

        private float getBottomHandleY() {
            return trackLayout.getTrackTop(selectedTrack) + trackLayout.getTrackHeight()
                    - trackLayout.getBarHeight() / 2f - trimStartIcon.getIntrinsicHeight() / 2f;
        }

        /**
         * Selecting the selected track again clears the selection; the listener hears the result
         * either way.
         */
        private void toggleSelection(int trackIndex) {
            if (selectedTrack == trackIndex) {
                selectedTrack = -1;
            } else {
                selectedTrack = trackIndex;
            }
            if (listener != null) {
                listener.onTrackSelected(selectedTrack);
            }
            postInvalidateOnAnimation();
        }

        /**
         * Clears the drag but keeps the selection and the drag mode.
         */
        @Override
        public void reset() {
            dragTrack = -1;
            snappedTime = -1;
            anchorTime = -1;
        }

        @Override
        public void draw(Canvas canvas) {
            // Edge handles show only in edge modes with a selection and no playback.
            if (!playing && dragMode != 0 && selectedTrack >= 0) {
                double leadIn = waveform.getLeadIn(selectedTrack);
                double trimStart = waveform.getTrimStart(selectedTrack);
                // Edges are clamped into the range between the view start and the total length.
                double rangeStart = Math.max(waveform.getViewStart(), trimStart + leadIn);
                double trackDuration = waveform.getEffectiveLength(selectedTrack);
                double rangeEnd = Math.min(waveform.getTotalLength(), trackDuration + leadIn);
                float startX = (float) timeScale.timeToX(rangeStart);
                float endX = (float) timeScale.timeToX(rangeEnd);
                double fadeInEndAbsolute = waveform.getEndTime(selectedTrack);
                double fadeInEndEdit = Math.max(waveform.getViewStart(), fadeInEndAbsolute + leadIn);
                float fadeInEndX = (float) timeScale.timeToX(fadeInEndEdit);
                double remainingLen = waveform.getRemainingLength(selectedTrack);
                double fadeOutStartEdit = Math.min(waveform.getTotalLength(), leadIn + remainingLen);
                float fadeOutStartX = (float) timeScale.timeToX(fadeOutStartEdit);
                float handleTop = getTopHandleY();
                float handleBottom = getBottomHandleY();
                // Two slanted lines join each trim edge on the bottom row to its selection edge on
                // the top row.
                canvas.drawLine(startX, handleBottom, fadeInEndX, handleTop, markerPaint);
                canvas.drawLine(endX, handleBottom, fadeOutStartX, handleTop, markerPaint);
                drawIconCentered(canvas, selectionTopIcon, fadeInEndX, handleTop);
                drawIconCentered(canvas, selectionTopIcon, fadeOutStartX, handleTop);
                drawIconCentered(canvas, trimStartIcon, startX, handleBottom);
                drawIconCentered(canvas, trimEndIcon, endX, handleBottom);
            }

            // The snap guide is drawn only when snappedTime moved more than 1 ms from anchorTime;
            // after reset both are -1.
            if (playing || selectedTrack < 0) { return; }
            if (Math.abs(snappedTime - anchorTime) > 1) {
                // snappedTime holds a lead-in in whole-track moves and an edge time otherwise, so
                // the offset turns it into the time of the edge that snapped.
                double snapOffset = dragMode == 0
                        ? (snapToStart ? waveform.getTrimStart(selectedTrack) : waveform.getEffectiveLength(selectedTrack))
                        : (snapToStart ? 0 : waveform.getEffectiveLength(selectedTrack));
                final float snapX = (float) timeScale.timeToX(snappedTime + snapOffset);
                canvas.drawLine(snapX, centerY - waveHeight / 2f, snapX, centerY + waveHeight / 2f, selectedMarkerPaint);
            }
        }

        @Override
        public boolean isEditing() {
            return true;
        }

        /**
         * Tapping no track passes -1, which clears the selection.
         */
        @Override
        public boolean onTap(MotionEvent e) {
            if (listener == null) { return false; }
            if (playing) { return false; }
            double tapMs = timeScale.xToTime(e.getX());
            int track = trackLayout.findTrackAt(tapMs, e.getY());
            toggleSelection(track);
            return true;
        }

        @Override
        public boolean onDrag(double msDistance, MotionEvent downStart) {
            if (playing || listener == null || dragTrack < 0) { return false; }
            anchorTime -= msDistance;
            // The whole track is snapped by whichever edge is closer, then reported as a lead-in.
            // Assuming 1 ms per pixel: anchor 2000, trim start 500 and effective length 4000 give
            // edges 2500 and 6000; a marker at 6100 yields 2600, minus 500 is 2100, which puts the
            // end at 6100.
            if (dragMode == 0) {
                double trackOrigin = waveform.getTrimStart(dragTrack);
                double clampedStart = anchorTime + trackOrigin;
                double clampedEnd = anchorTime + waveform.getEffectiveLength(dragTrack);
                snappedTime = snapToMarkers(clampedStart, clampedEnd);
                snappedTime -= trackOrigin;
                listener.onTrackMoved(dragTrack, snappedTime);
                return true;
            }
            // Edge modes snap a single time and clamp it between the lead-in and the media end.
            snappedTime = snapToMarkers(anchorTime, anchorTime);
            final double leadIn = waveform.getLeadIn(dragTrack);
            final double totalDuration = waveform.getWaveformLength(dragTrack) + leadIn;
            if (snappedTime < leadIn) { snappedTime = leadIn; }
            if (snappedTime > totalDuration) { snappedTime = totalDuration; }
            if (dragMode == 1) {
                // Dragging a start past the end, or an end before the start, switches the side
                // being reported.
                if (dragStartSide && snappedTime > waveform.getEffectiveLength(dragTrack) + leadIn) {
                    dragStartSide = false;
                } else if (!dragStartSide && snappedTime < waveform.getTrimStart(dragTrack) + leadIn) {
                    dragStartSide = true;
                }
                if (dragStartSide) {
                    listener.onTrackStartChanged(dragTrack, snappedTime - leadIn);
                } else {
                    listener.onTrackEndChanged(dragTrack, snappedTime - leadIn);
                }
                return true;
            }
            // Selection edges are reported relative to the trim edges, not the lead-in.
            if (dragMode == 2) {
                if (dragStartSide) {
                    listener.onSelectionStartChanged(dragTrack, snappedTime - (waveform.getTrimStart(dragTrack) + leadIn));
                } else {
                    listener.onSelectionEndChanged(dragTrack, (waveform.getEffectiveLength(dragTrack) + leadIn) - snappedTime);
                }
            }
            return true;
        }

        /**
         * Mirrors the view's play state; setPlaying true cancels any drag through reset.
         */
        boolean playing;

        @Override
        public void setPlaying(boolean isPlaying) {
            this.playing = isPlaying;
            if (isPlaying) {
                reset();
            }
        }

        @Override
        public boolean isIdle() {
            return dragTrack < 0;
        }

        /**
         * Returns to 1 even when a touch-down had moved the mode on to 2.
         */
        public void enableEdgeDrag() {
            dragMode = 1;
        }

        public void disableEdgeDrag() {
            dragMode = 0;
        }

        /**
         * Without a selection, or while playing, nothing can be dragged.
         */
        @Override
        public void onDown(MotionEvent e) {
            if (playing || selectedTrack < 0) { return; }
            dragTrack = -1;
            snappedTime = -1;
            anchorTime = -1;
            double trackLeadIn = waveform.getLeadIn(selectedTrack);
            // A whole-track drag starts only on the selected track, anchored at its lead-in.
            if (dragMode == 0) {
                int tappedTrack = trackLayout.findTrackAt(timeScale.xToTime(e.getX()), e.getY());
                if (tappedTrack == selectedTrack) {
                    dragTrack = selectedTrack;
                    anchorTime = trackLeadIn;
                }
            } else {
                float handleBottom = getBottomHandleY();
                float handleTop = getTopHandleY();
                float bottomDist = Math.abs(handleBottom - e.getY());
                float topDist = Math.abs(handleTop - e.getY());
                // Both rows farther than touchSlop from the touch means no drag.
                if (bottomDist > touchSlop && topDist > touchSlop) { return; }
                // The nearer row sets the mode for the rest of this gesture: bottom for trim
                // edges, top for selection edges.
                dragMode = bottomDist < topDist ? 1 : 2;
                // The start edge sits at the fade-in end for the top row and at the trim start for
                // the bottom, clamped to the view start; the end edge likewise, clamped to the
                // total length.
                double edgeTime = dragMode == 2 ? waveform.getEndTime(selectedTrack) : waveform.getTrimStart(selectedTrack);
                edgeTime = Math.max(waveform.getViewStart(), trackLeadIn + edgeTime);
                double edgeX = timeScale.timeToX(edgeTime);
                double remainingTime = dragMode == 2 ? waveform.getRemainingLength(selectedTrack) : waveform.getEffectiveLength(selectedTrack);
                remainingTime = Math.min(waveform.getTotalLength(), trackLeadIn + remainingTime);
                final double remainingX = timeScale.timeToX(remainingTime);
                // The start edge is tried first; if neither edge is within range, dragTrack stays
                // -1 and the drag is ignored.
                if (Math.abs(edgeX - e.getX()) < touchRadius(e.getX())) {
                    dragTrack = selectedTrack;
                    dragStartSide = true;
                    anchorTime = edgeTime;
                } else if (Math.abs(remainingX - e.getX()) < touchRadius(e.getX())) {
                    dragTrack = selectedTrack;
                    dragStartSide = false;
                    anchorTime = remainingTime;
                }
            }
            // Starting equal hides the snap guide until the drag moves more than 1 ms.
            snappedTime = anchorTime;
        }
    }

    /**
     * Converts the sizes, reads theme colours, loads icons, builds paints and paths and wires the
     * gesture detectors; trackLayout is set before the detectors exist.
     */
    public WaveformDisplay(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Text sizes and line width are in dp so they follow screen density.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, dm);
        float lineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, dm);
        float markerTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, dm);
        margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, dm);
        pixelStep = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8 / 3f, dm);
        inset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4 / 3f, dm);
        minBarHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm);
        markerSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm);
        touchSlop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, dm);
        clickTolerance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm);
        iconInset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm);
        bottomPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, dm);
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm);

        int playedBarColor;
        int unplayedBarColor;
        int clippedBarColor;
        int playheadColor;
        int textColor;
        int markerColor;
        int inactiveFillColor;
        int activeFillColor;
        // The TypedArray is closed, and so recycled, when the block exits.
        try (TypedArray attributes = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.WaveformDisplay, defStyleAttr, 0)) {
            // Each default applies when the theme and attributes give no value.
            playedBarColor = attributes.getColor(R.styleable.WaveformDisplay_barPlayedColor, 0xFFFF_5722);
            unplayedBarColor = attributes.getColor(R.styleable.WaveformDisplay_barUnplayedColor, 0xFFD0_CACA);
            clippedBarColor = attributes.getColor(R.styleable.WaveformDisplay_barClippedColor, 0xFFCC_CCCC);
            playheadColor = attributes.getColor(R.styleable.WaveformDisplay_playhead, Color.WHITE);
            textColor = attributes.getColor(R.styleable.WaveformDisplay_text, Color.WHITE);
            markerColor = attributes.getColor(R.styleable.WaveformDisplay_marker, 0xFF6D_CFF6);
            activeFillColor = attributes.getColor(R.styleable.WaveformDisplay_barFillActive, 0xFF88_8888);
            inactiveFillColor = attributes.getColor(R.styleable.WaveformDisplay_barFillInactive, 0xFF88_8888);
        }

        // The four icons wrapped in requireNonNull are mandatory: a missing one makes the
        // constructor throw. Bounds are set to the intrinsic size, which drawIconCentered relies
        // on.
        defaultMarkerIcon = Objects.requireNonNull(
                VectorDrawableCompat.create(this.getContext().getResources(), R.drawable.markerline, context.getTheme()));
        defaultMarkerIcon.setBounds(0, 0, defaultMarkerIcon.getIntrinsicWidth(), defaultMarkerIcon.getIntrinsicHeight());
        trimStartIcon = Objects.requireNonNull(
                VectorDrawableCompat.create(this.getContext().getResources(), R.drawable.trimright2, context.getTheme()));
        trimStartIcon.setBounds(0, 0, trimStartIcon.getIntrinsicWidth(), trimStartIcon.getIntrinsicHeight());
        trimEndIcon = Objects.requireNonNull(
                VectorDrawableCompat.create(this.getContext().getResources(), R.drawable.trimleft2, context.getTheme()));
        trimEndIcon.setBounds(0, 0, trimEndIcon.getIntrinsicWidth(), trimEndIcon.getIntrinsicHeight());
        selectionTopIcon = Objects.requireNonNull(
                VectorDrawableCompat.create(this.getContext().getResources(), R.drawable.trimtriangle, context.getTheme()));
        selectionTopIcon.setBounds(0, 0, selectionTopIcon.getIntrinsicWidth(), selectionTopIcon.getIntrinsicHeight());
        // The playhead and label icons are optional and checked for null before use.
        playheadIcon = VectorDrawableCompat.create(this.getContext().getResources(), R.drawable.playhead_white, context.getTheme());
        if (playheadIcon != null) {
            playheadIcon.setBounds(0, 0, playheadIcon.getIntrinsicWidth(), playheadIcon.getIntrinsicHeight());
        }
        labelIcon = VectorDrawableCompat.create(this.getContext().getResources(), R.drawable.trimtriangle_white, context.getTheme());
        if (labelIcon != null) {
            // The label icon is sized to a square of 2 * iconInset rather than its intrinsic size.
            labelIcon.setBounds(0, 0, (int) iconInset * 2, (int) iconInset * 2);
        }

        // All three bar paints use pixelStep as stroke width; with a pitch of pixelStep + inset
        // that leaves an inset-wide gap between bars.
        Paint barPaint = new Paint();
        barPaint.setColor(clippedBarColor);
        barPaint.setStrokeWidth(pixelStep);
        barPaint.setAntiAlias(true);

        Paint paint = new Paint();
        paint.setColor(playedBarColor);
        paint.setStrokeWidth(pixelStep);
        paint.setAntiAlias(true);

        Paint unplayedBarPaint = new Paint();
        unplayedBarPaint.setColor(unplayedBarColor);
        unplayedBarPaint.setStrokeWidth(pixelStep);
        unplayedBarPaint.setAntiAlias(true);

        // Small start capacity; onSizeChanged grows it to fit the width.
        playedBars = new LineBatch(20, paint);
        unplayedBars = new LineBatch(20, unplayedBarPaint);
        dimmedBars = new LineBatch(20, barPaint);

        playheadPaint = new Paint();
        playheadPaint.setColor(playheadColor);
        playheadPaint.setAntiAlias(true);

        labelTextPaint = new Paint();
        labelTextPaint.setColor(textColor);
        labelTextPaint.setTextSize(textSize);
        labelTextPaint.setAntiAlias(true);

        tickLabelPaint = new Paint();
        tickLabelPaint.setColor(textColor);
        tickLabelPaint.setTextSize(textSize * 0.75f);
        tickLabelPaint.setAntiAlias(true);
        tickLabelPaint.setTextAlign(Paint.Align.CENTER);

        Rect labelTextBounds = new Rect();
        String smallText = TimeFormatter.zeroText();
        labelTextPaint.getTextBounds(smallText, 0, smallText.length(), labelTextBounds);
        labelHeight = labelTextBounds.bottom - labelTextBounds.top;
        // Minus half the text's horizontal extent, so adding it to an x centres the label there.
        labelOffsetX = -(labelTextBounds.right + labelTextBounds.left) / 2f;

        tickLabelPaint.getTextBounds(smallText, 0, smallText.length(), labelTextBounds);
        tickLabelHeight = labelTextBounds.bottom - labelTextBounds.top;
        tickHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, dm);

        markerPaint = new Paint();
        markerPaint.setColor(markerColor);
        markerPaint.setStrokeWidth(lineWidth);
        markerPaint.setTextSize(markerTextSize);
        markerPaint.setTextAlign(Paint.Align.CENTER);
        markerPaint.setAntiAlias(true);
        // Marker title height estimated from the label height scaled by the text-size ratio.
        markerLabelHeight = labelHeight * (markerPaint.getTextSize() / labelTextPaint.getTextSize());

        selectedMarkerPaint = new Paint();
        // A copy of markerPaint with a doubled line width for the selected marker and snap guide.
        selectedMarkerPaint.set(markerPaint);
        selectedMarkerPaint.setStrokeWidth(lineWidth * 2);

        timeTextPaint = new TextPaint();
        timeTextPaint.setColor(markerPaint.getColor());
        timeTextPaint.setTextSize(markerTextSize);
        timeTextPaint.setTextAlign(Paint.Align.LEFT);
        timeTextPaint.setAntiAlias(true);
        // The sample text's height sets textHeight, used for lane spacing and label room.
        timeTextPaint.getTextBounds("2p", 0, 2, labelTextBounds);
        textHeight = labelTextBounds.bottom - labelTextBounds.top;
        textBaseline = labelTextBounds.bottom;

        activeFillPaint = new Paint();
        activeFillPaint.setColor(activeFillColor);
        activeFillPaint.setStyle(Paint.Style.FILL);

        inactiveFillPaint = new Paint();
        inactiveFillPaint.setStyle(Paint.Style.FILL);
        inactiveFillPaint.setColor(inactiveFillColor);

        // A downward triangle 2 * markerSize wide and markerSize high with its tip at the origin.
        playheadPath = new Path();
        playheadPath.moveTo(0, 0);
        playheadPath.lineTo(-markerSize, -markerSize);
        playheadPath.lineTo(markerSize, -markerSize);
        playheadPath.lineTo(0, 0);

        // Both handle paths start at their origin and reach 2 * markerSize upward, pointing right
        // and left at mid-height.
        rightHandlePath = new Path();
        rightHandlePath.moveTo(0, 0);
        rightHandlePath.lineTo(0, -markerSize * 2);
        rightHandlePath.lineTo(markerSize, -markerSize);
        rightHandlePath.lineTo(0, 0);

        leftHandlePath = new Path();
        leftHandlePath.moveTo(0, 0);
        leftHandlePath.lineTo(0, -markerSize * 2);
        leftHandlePath.lineTo(-markerSize, -markerSize);
        leftHandlePath.lineTo(0, 0);

        // The stacked layout is the initial one until the first draw or touch checks the waveform.
        trackLayout = new StackedTrackLayout();

        // Records the time of each scale step for the 200 ms gesture lockout and forwards the
        // factor.
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                lastScaleTime = System.currentTimeMillis();
                if (listener != null) {
                    listener.onScale(detector.getScaleFactor());
                }
                return true;
            }
        });
        scroller = new OverScroller(context);
        gestureListener = new GestureHandler();
        gestureDetector = new GestureDetector(context, gestureListener);
        // With long press off, a finger that rests before dragging still produces scroll events.
        gestureDetector.setIsLongpressEnabled(false);
    }
}
