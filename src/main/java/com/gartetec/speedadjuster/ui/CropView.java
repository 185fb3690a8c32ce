/*
 * Shows a bitmap under a fixed square crop frame and lets the user move it with one finger, zoom
 * it with a pinch and turn it with a two-finger twist, then renders the framed part into a
 * fixed-size output bitmap. Every gesture writes into shared state (scale, translateX, translateY,
 * rotation) and then calls updateMatrix, which rebuilds the one Matrix used by onDraw and by
 * getCroppedBitmap. Until the user has really adjusted the image, size changes and new bitmaps
 * refit it to cover the frame; after that only the frame is recentred and the user's placement is
 * kept.
 */
package com.gartetec.speedadjuster.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class CropView extends View {
    private final Matrix matrix = new Matrix();
    private final Paint maskPaint = new Paint();
    private final Paint borderPaint = new Paint();
    private final RectF cropRect = new RectF();
    private final RectF imageRect = new RectF();
    private Bitmap bitmap;
    private float rotation = 0f;
    /**
     * Unsnapped total of all twist deltas, while rotation holds the snapped value that is drawn,
     * so small twists can still carry the image out of a snap zone.
     */
    private float rawRotation = 0f;
    private final PointF lastTouch = new PointF();
    private boolean dragging = false;
    private float scale = 1f;
    private float translateX = 0f;
    private float translateY = 0f;
    /**
     * Set by a drag of more than one pixel, a pinch that changes the scale, or any reported twist;
     * it decides between refitting the image and only laying out the frame again.
     */
    private boolean userAdjusted = false;

    private ScaleGestureDetector scaleDetector;
    private RotationDetector rotationDetector;

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        maskPaint.setColor(0x99000000);

        borderPaint.setColor(0xFFFFFFFF);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3f);

        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        rotationDetector = new RotationDetector(new RotationListener());
    }

    /**
     * Picks the smallest scale at which the image still covers the whole square frame, then
     * centres it. Example: a 400x300 view gives size 200; a 1000x500 bitmap at rotation 0 yields
     * scaleX 0.2 and scaleY 0.4, so scale 0.4 and the image is 400x200 on screen, spilling past
     * the frame sideways.
     */
    private void fitImageToCrop() {
        if (bitmap == null) return;
        int viewW = getWidth();
        int viewH = getHeight();
        if (viewW == 0 || viewH == 0) return;

        // The frame is a square 100 px smaller than the shorter view side, leaving 50 px margins
        // on that side and centring it on the other.
        int size = Math.min(viewW, viewH) - 100;
        float left = (viewW - size) / 2f;
        float top = (viewH - size) / 2f;
        cropRect.set(left, top, left + size, top + size);

        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        // Maps any angle, negatives included, into [0, 360): -90 becomes 270.
        float normalizedRotation = ((rotation % 360) + 360) % 360;
        // Width and height trade places when the image lies roughly sideways
        boolean swapped = (normalizedRotation >= 45 && normalizedRotation < 135) ||
                          (normalizedRotation >= 225 && normalizedRotation < 315);
        if (swapped) {
            float tmp = bw;
            bw = bh;
            bh = tmp;
        }
        float scaleX = size / bw;
        float scaleY = size / bh;
        float minScale = Math.max(scaleX, scaleY);
        scale = minScale;

        // Offsets the scaled image box so its centre lands on the frame centre.
        float dx = cropRect.centerX() - (bw * scale / 2f);
        float dy = cropRect.centerY() - (bh * scale / 2f);
        translateX = dx;
        translateY = dy;
        updateMatrix();
    }

    // Snaps the angle to a right angle when it is within a few degrees of one
    private float snapAngle(float angle) {
        angle = ((angle % 360) + 360) % 360;
        // 360 is listed so angles such as 357 snap as well; the % 360 on return turns that result
        // into 0.
        float[] snapPoints = {0, 90, 180, 270, 360};
        float threshold = 5f;

        for (float point : snapPoints) {
            if (Math.abs(angle - point) <= threshold) {
                return point % 360;
            }
        }
        return angle;
    }

    /**
     * Recomputes only the frame for the current view size, leaving the user's scale, offset and
     * rotation as they are.
     */
    private void layoutCropRect() {
        if (bitmap == null) return;
        int viewW = getWidth();
        int viewH = getHeight();
        if (viewW == 0 || viewH == 0) return;
        int size = Math.min(viewW, viewH) - 100;
        float left = (viewW - size) / 2f;
        float top = (viewH - size) / 2f;
        cropRect.set(left, top, left + size, top + size);
        updateMatrix();
    }

    /**
     * Order matters: rotate about the bitmap's own centre in bitmap coordinates, then scale about
     * the origin, then translate, so translateX/Y is where the scaled bitmap's origin lands on
     * screen; imageRect receives the screen bounding box of the transformed bitmap.
     */
    private void updateMatrix() {
        if (bitmap == null) return;

        matrix.reset();

        matrix.postRotate(rotation, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);

        matrix.postScale(scale, scale);
        matrix.postTranslate(translateX, translateY);

        imageRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(imageRect);
    }

    /**
     * Renders the framed region into a 512x512 ARGB_8888 bitmap by reusing the on-screen matrix:
     * shift so the frame centre sits on the output centre, then scale about that centre so the
     * frame's width fills the output. Example: a 300 px frame gives scaleFactor 512/300, about
     * 1.71. Returns null with no bitmap or when creating or drawing throws.
     */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null) return null;
        try {
            int outW = 512;
            int outH = 512;
            Bitmap result = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);

            Matrix adjusted = new Matrix();
            adjusted.set(matrix);

            float dx = outW / 2f - cropRect.centerX();
            float dy = outH / 2f - cropRect.centerY();
            adjusted.postTranslate(dx, dy);

            float scaleFactor = outW / cropRect.width();
            adjusted.postScale(scaleFactor, scaleFactor, outW / 2f, outH / 2f);

            canvas.drawBitmap(bitmap, adjusted, null);
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Frees the pixels and drops the reference, after which drawing and cropping return early.
     */
    public void recycle() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;

        // save and restore keep the image matrix to the bitmap alone, so the mask and border below
        // are drawn in plain view coordinates.
        canvas.save();
        canvas.concat(matrix);
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.restore();

        // Four non-overlapping strips cover the areas above, left of, right of and below the
        // frame, leaving the frame itself clear.
        canvas.drawRect(0, 0, getWidth(), cropRect.top, maskPaint);
        canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, maskPaint);
        canvas.drawRect(cropRect.right, cropRect.top, getWidth(), cropRect.bottom, maskPaint);
        canvas.drawRect(0, cropRect.bottom, getWidth(), getHeight(), maskPaint);

        canvas.drawRect(cropRect, borderPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Before any user adjustment a resize refits the image; afterwards only the frame moves
        // and the placement is kept.
        if (!userAdjusted) {
            fitImageToCrop();
        } else {
            layoutCropRect();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event first; while either is mid-gesture the drag branch is
        // skipped so a pinch or twist does not also pan the image.
        scaleDetector.onTouchEvent(event);
        rotationDetector.onTouchEvent(event);

        if (scaleDetector.isInProgress() || rotationDetector.isRotating()) {
            dragging = false;
            return true;
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                lastTouch.set(event.getX(), event.getY());
                dragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only single-finger moves pan, and lastTouch is refreshed each time so each delta
                // is incremental; movement of a pixel or less still pans but does not count as
                // user adjustment.
                if (dragging && event.getPointerCount() == 1) {
                    float dx = event.getX() - lastTouch.x;
                    float dy = event.getY() - lastTouch.y;
                    if (Math.abs(dx) > 1f || Math.abs(dy) > 1f) userAdjusted = true;
                    translateX += dx;
                    translateY += dy;
                    updateMatrix();
                    invalidate();
                    lastTouch.set(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            // A second finger stops dragging and lifting one does not restart it, so panning
            // resumes only on a fresh ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_DOWN:
                dragging = false;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                dragging = false;
                break;
        }
        return true;
    }

    /**
     * Clears rotation and the adjusted flag, then refits scale and offset as for a freshly loaded
     * image.
     */
    public void reset() {
        rotation = rawRotation = 0f;
        userAdjusted = false;
        fitImageToCrop();
        invalidate();
    }

    /**
     * Recycles the previous bitmap, so callers must not keep using it. Unless the user has
     * adjusted, rotation is cleared and the new image refitted; otherwise the current scale,
     * offset and rotation carry over to it.
     */
    public void setImageBitmap(Bitmap newBitmap) {
        if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
        bitmap = newBitmap;
        if (!userAdjusted) {
            rotation = rawRotation = 0f;
            if (bitmap != null) fitImageToCrop();
        } else if (bitmap != null) {
            layoutCropRect();
        }
        invalidate();
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            dragging = false;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Clearing dragging is posted so it runs after the current touch event has been
            // handled.
            post(() -> dragging = false);
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            // Single-step factors outside 0.5 to 2 are ignored; the result is clamped to 0.1 to 10
            // and changes under 0.001 are dropped.
            if (scaleFactor < 0.5f || scaleFactor > 2.0f) return true;
            float newScale = Math.max(0.1f, Math.min(scale * scaleFactor, 10.0f));
            if (Math.abs(newScale - scale) < 0.001f) return true;
            float dx = detector.getFocusX();
            float dy = detector.getFocusY();
            float scaleAmount = newScale / scale;
            scale = newScale;
            userAdjusted = true;
            // Scales the offset about the pinch focus so the image point under the fingers stays
            // put. Example: focus 200, translateX 100 and a doubling scale give 200 - 100 * 2 = 0.
            translateX = dx - ((dx - translateX) * scaleAmount);
            translateY = dy - ((dy - translateY) * scaleAmount);
            updateMatrix();
            invalidate();
            return true;
        }
    }

    /**
     * Tracks two pointer ids and reports the change in angle of the line between them, starting
     * when the second finger lands and ending when a finger lifts or the gesture ends.
     */
    private static class RotationDetector {
        private final RotationListener listener;
        private float previousAngle;
        private int pointerId1 = -1;
        private int pointerId2 = -1;
        private boolean rotating = false;

        public RotationDetector(RotationListener listener) {
            this.listener = listener;
        }

        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    pointerId1 = event.getPointerId(event.getActionIndex());
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A further finger replaces pointerId2 and restarts the baseline angle.
                    pointerId2 = event.getPointerId(event.getActionIndex());
                    if (pointerId1 != -1 && pointerId2 != -1) {
                        previousAngle = angleBetweenPointers(event);
                        rotating = true;
                        listener.onRotationBegin();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (rotating && pointerId1 != -1 && pointerId2 != -1) {
                        float currentAngle = angleBetweenPointers(event);
                        float deltaAngle = currentAngle - previousAngle;
                        while (deltaAngle > 180) deltaAngle -= 360;
                        while (deltaAngle < -180) deltaAngle += 360;
                        // previousAngle only advances when a delta is reported, so slow twists add
                        // up until they pass 1 degree instead of being lost.
                        if (Math.abs(deltaAngle) > 1f) {
                            listener.onRotate(deltaAngle);
                            previousAngle = currentAngle;
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    int upId = event.getPointerId(event.getActionIndex());
                    if (upId == pointerId1) pointerId1 = -1;
                    else if (upId == pointerId2) pointerId2 = -1;
                    if (rotating) {
                        rotating = false;
                        listener.onRotationEnd();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    pointerId1 = pointerId2 = -1;
                    if (rotating) {
                        rotating = false;
                        listener.onRotationEnd();
                    }
                    break;
            }
            return true;
        }

        private float angleBetweenPointers(MotionEvent event) {
            try {
                int idx1 = event.findPointerIndex(pointerId1);
                int idx2 = event.findPointerIndex(pointerId2);
                // Yields 0 when either tracked pointer is absent from the event.
                if (idx1 == -1 || idx2 == -1) return 0;
                float x1 = event.getX(idx1);
                float y1 = event.getY(idx1);
                float x2 = event.getX(idx2);
                float y2 = event.getY(idx2);
                return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
            } catch (Exception e) {
                return 0;
            }
        }

        public boolean isRotating() {
            return rotating;
        }
    }

    /**
     * Adds each delta to rawRotation, which % keeps within (-360, 360), and stores its snapped
     * value as the drawn rotation.
     */
    private class RotationListener {
        public void onRotate(float deltaAngle) {
            rawRotation += deltaAngle;
            rawRotation %= 360;
            rotation = snapAngle(rawRotation);
            userAdjusted = true;
            updateMatrix();
            invalidate();
        }

        public void onRotationBegin() {
            dragging = false;
        }

        public void onRotationEnd() {
            post(() -> dragging = false);
        }
    }
}
