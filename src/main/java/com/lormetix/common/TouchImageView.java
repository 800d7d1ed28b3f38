/*
 * One Matrix maps the drawable onto the view, and it is the only state the gestures change.
 * fitImage resets it to the fitted, centred picture whenever the drawable or the view size
 * changes. Pinches post scaling onto it and one-finger drags post moves; after each, keepInView
 * shifts the result back inside the view and passes it to setImageMatrix. zoom tracks the scale
 * relative to the fitted picture.
 */
package com.lormetix.common;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

// An ImageView that fits its picture and lets the user zoom it with two fingers (up to maxZoom)
// and move the zoomed picture with one.
public class TouchImageView extends ImageView {

    private final Matrix matrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private float maxZoom = 3f;
    private float zoom = 1f;
    private float lastX, lastY;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The MATRIX scale type makes the view draw through the image matrix set here instead of
        // scaling the picture itself.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the zoom to 1..maxZoom and scales by the ratio actually allowed: zoom 2,
                // gesture factor 2 and maxZoom 3 give newZoom 3 and a factor of 1.5 about the
                // focus point.
                float newZoom = Math.max(1f, Math.min(maxZoom, zoom * detector.getScaleFactor()));
                float factor = newZoom / zoom;
                zoom = newZoom;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInView();
                return true;
            }
        });
        fitImage();
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = Math.max(1f, maxZoom);
        // Lowering the limit below the current zoom resets the picture to its fitted size.
        if (zoom > this.maxZoom) fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so isInProgress below already reflects this event.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a one-finger drag outside a pinch pans, and only when zoomed in. The last
                // point is updated either way, so the first drag after a pinch doesn't jump.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1 && zoom > 1f) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepInView();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // go on dragging from the finger that stays
                int index = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(index);
                lastY = event.getY(index);
                break;
            case MotionEvent.ACTION_UP:
                performClick();
                break;
        }
        // Always true, so the view keeps receiving the rest of each gesture.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    // Zoom 1: the whole picture, centred.
    private void fitImage() {
        if (scaleDetector == null) return; // still in the super constructor
        zoom = 1f;
        matrix.reset();
        Drawable d = getDrawable();
        int w = getWidth(), h = getHeight();
        if (d != null && w > 0 && h > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            // The smaller ratio makes both sides fit: a 400x300 view and an 800x400 picture give
            // 0.5, a 400x200 picture moved down by 50.
            float scale = Math.min((float) w / d.getIntrinsicWidth(), (float) h / d.getIntrinsicHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate((w - d.getIntrinsicWidth() * scale) / 2f, (h - d.getIntrinsicHeight() * scale) / 2f);
        }
        setImageMatrix(matrix);
    }

    // A picture smaller than the view stays centred; a larger one leaves no gap at its edges.
    private void keepInView() {
        Drawable d = getDrawable();
        if (d != null) {
            RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(r);
            matrix.postTranslate(shift(r.left, r.right, getWidth()), shift(r.top, r.bottom, getHeight()));
        }
        setImageMatrix(matrix);
        invalidate();
    }

    private static float shift(float start, float end, int size) {
        // A part that fits is centred: size 300 and part 10..210 give (300-200)/2-10 = 40. A
        // larger part moves only to close a gap at one edge.
        if (end - start <= size) return (size - (end - start)) / 2f - start;
        if (start > 0) return -start;
        if (end < size) return size - end;
        return 0;
    }
}
