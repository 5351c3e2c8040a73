/*
 * Keeps the image's transform in one Matrix and rebuilds it on every two-finger move from a copy
 * saved when the second finger lands, so each move starts from the pinch start instead of adding
 * onto the last move. The pinch factor is the current finger spacing divided by the starting
 * spacing, clamped so the total zoom stays within fixed bounds. With pan on, the drift of the
 * fingers' midpoint is added as a translation. getCurrentZoom and getTransForm read back the same
 * matrix, so callers always see the latest transform.
 */
package com.valvolix.fire.photo.text.sticker.Class;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An ImageView whose bitmap two fingers zoom (about their midpoint) and pan. The bitmap starts
 * unscaled at the view's top-left corner. The eraser reads the zoom and the offset to map touches
 * onto bitmap pixels.
 */
public class FirePhotoTextSticker_Palladium_TouchImageView extends ImageView {

    /**
     * Bounds on the total zoom, not on one pinch; the move handler divides them by the zoom at
     * pinch start.
     */
    private static final float MIN_ZOOM = 0.5f, MAX_ZOOM = 8f;

    private final Matrix matrix = new Matrix();
    private final Matrix savedMatrix = new Matrix();
    private final float[] values = new float[9];
    private final PointF startMid = new PointF();
    private float startDistance, startZoom;
    /**
     * zooming is true only while a pinch that began with the fingers far enough apart is in
     * progress; pan starts on.
     */
    private boolean zooming, pan = true;

    public FirePhotoTextSticker_Palladium_TouchImageView(Context context) {
        this(context, null);
    }

    public FirePhotoTextSticker_Palladium_TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
    }

    /**
     * With pan off, two fingers still zoom about their starting midpoint but no longer move the
     * bitmap along with them.
     */
    public void setPan(boolean pan) {
        this.pan = pan;
    }

    public float getCurrentZoom() {
        matrix.getValues(values);
        // Only scales equal on both axes and translations are ever applied, so the X scale alone
        // is the zoom.
        return values[Matrix.MSCALE_X];
    }

    /**
     * The bitmap's top-left corner in view pixels.
     */
    public PointF getTransForm() {
        matrix.getValues(values);
        return new PointF(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() >= 2) {
                    startDistance = distance(event);
                    startMid.set(midX(event), midY(event));
                    startZoom = getCurrentZoom();
                    savedMatrix.set(matrix);
                    // Fingers 10 pixels apart or closer would give a tiny base distance and a
                    // jumpy factor, so such a pinch is ignored.
                    zooming = startDistance > 10;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (zooming && event.getPointerCount() >= 2) {
                    float factor = distance(event) / startDistance;
                    // Keeps startZoom times factor within MIN_ZOOM..MAX_ZOOM; for example at
                    // startZoom 2 the factor may range from 0.25 to 4.
                    factor = Math.max(MIN_ZOOM / startZoom, Math.min(MAX_ZOOM / startZoom, factor));
                    // Restarting from savedMatrix keeps each move relative to the pinch start, so
                    // rounding does not build up across moves.
                    matrix.set(savedMatrix);
                    matrix.postScale(factor, factor, startMid.x, startMid.y);
                    if (pan) {
                        matrix.postTranslate(midX(event) - startMid.x, midY(event) - startMid.y);
                    }
                    setImageMatrix(matrix);
                }
                break;
            // Lifting any finger ends the pinch; a later second finger starts a new one from the
            // current matrix.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                zooming = false;
                break;
        }
        // Returning true even for one-finger touches keeps the whole gesture coming to this view.
        return true;
    }

    private static float distance(MotionEvent e) {
        return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
    }

    private static float midX(MotionEvent e) {
        return (e.getX(0) + e.getX(1)) / 2;
    }

    private static float midY(MotionEvent e) {
        return (e.getY(0) + e.getY(1)) / 2;
    }
}
