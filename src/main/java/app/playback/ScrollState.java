/*
 * Viewport over a timeline: position is the left edge of a visible span of width zoom, kept within
 * the range start to start plus length with 5% of the span as padding on each side. Range and zoom
 * changes clamp zoom between 250 and 1.1 times the length, and setting the playhead or range
 * re-centres the view on the playhead unless that would push it past the edges.
 */
package app.playback;

import app.effects.params.ScrollModel;

public class ScrollState implements ScrollModel {

    private double position;
    private double start;
    private double end;
    private double zoom;
    private double length;
    private double playhead;

    public ScrollState() {
        position = 0;
        zoom = 1;
        length = 1;
        playhead = 0;
        // A negative end means getEnd is derived from start plus length.
        end = -1;
    }
    private void clampPosition(double proposed) {
        // Example: start 0, length 1000, zoom 400 gives bounds -20 to 620, so a proposed 700
        // becomes 620.
        position = Math.max(getMinScroll(), Math.min(getMaxScroll(), proposed));
    }

    private void centerOnPlayhead() {
        // Target is the playhead minus half the span, but never below the minimum scroll; moves of
        // 0.1 or less are ignored to avoid jitter.
        final double delta = Math.max(getMinScroll(), playhead - (zoom / 2.0)) - position;
        if (Math.abs(delta) > 0.1) {
            clampPosition(position + delta);
        }
    }

    @Override
    public double getLength() {
        return length;
    }

    @Override
    public double getPosition() {
        return position;
    }

    @Override
    public double getStart() {
        return start;
    }

    @Override
    public double getPlayhead() {
        return playhead;
    }

    @Override
    public double getEnd() {
        return (end >= 0) ? end : start + length;
    }

    @Override
    public double getZoom() {
        return zoom;
    }

    public double getMaxScroll() {
        final double padding = zoom * 0.05f;
        return (start + length - zoom) + padding;
    }

    public double getMinScroll() {
        final double padding = zoom * 0.05f;
        return start - padding;
    }

    public void zoomToFit() {
        // About 1/1.1, so the fitted span is 10% wider than the content.
        final double factor = 0.9090909f;
        final double oldCenter = position + (zoom / 2.0f);
        // Example: length 1000 gives zoom about 1100 and, with start 0, scroll bounds -55 to -45;
        // an old centre of 400 proposes -150, which clamps to -55.
        zoom = getLength() / factor;
        clampPosition(oldCenter - (zoom / 2.0f));
    }

    public void setPlayhead(double playhead) {
        this.playhead = playhead;
        centerOnPlayhead();
    }

    public void setRange(double start, double trackLength, double rangeEnd) {
        // Zoom is reset to 20000 only when the current length is 0 and the first argument is
        // positive, before the clamp below.
        if (getLength() == 0 && start > 0) {
            zoom = 20000;
        }
        // The second argument becomes the start; length is rangeEnd minus it, or the first
        // argument minus it when rangeEnd is negative. Example: setRange(60000, 10000, -1) gives
        // start 10000, length 50000 and getEnd 60000.
        final double length = (rangeEnd >= 0) ? rangeEnd - trackLength : start - trackLength;
        this.length = length;
        final double factor = 0.9090909f;
        // The 250 floor wins even when 1.1 times the length is smaller.
        zoom = Math.max(250, Math.min(zoom, length / factor));
        this.start = trackLength;
        end = rangeEnd;
        centerOnPlayhead();
    }

    public void setZoom(double zoom) {
        // No clamping or re-centring here; position is only adjusted on the next setPlayhead,
        // setRange or zoom call.
        this.zoom = zoom;
    }

    public void zoomAround(final double pivot, final float factor) {
        final double length = getLength();
        final double fit = 1.0f / 1.1f;
        // The length-to-span ratio is scaled by factor and held at or above 1/1.1. Example: length
        // 10000, zoom 2000, factor 2 gives ratio 10 and a new span of 1000; factor 0.1 gives 0.5,
        // raised to about 0.909, so the span becomes 11000.
        final double zoom = Math.max(fit, length / this.zoom * factor);
        this.zoom = Math.max(250, length / zoom);
        // Re-centres on the playhead after the span changes.
        centerOnPlayhead();
    }
}
