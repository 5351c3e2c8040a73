/*
 * Holds the sticker's placement as a centre, a uniform scale and a rotation. The draw matrix and
 * its inverse are rebuilt from these before each draw and each touch-down. The four mapped corners
 * place the border and both handles, and the inverse maps touches back into bitmap space for hit
 * tests. A touch-down picks one mode, and later moves act on that mode until the finger lifts or
 * the gesture is cancelled. Placement waits until both the bitmap and the view's size exist, so a
 * bitmap set before layout is centred once the size arrives.
 */
package com.valvolix.fire.photo.text.sticker.Class;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A movable bitmap sticker that fills its parent. The bitmap starts centred; one finger drags it.
 * In edit mode a border, a delete handle (top-left corner) and a scale/rotate handle (bottom-right
 * corner) are drawn. Touches that miss the sticker are not consumed, so views below get them.
 */
public class StickerView extends View {

    public interface StickerOperationListener {
        void onDelete();

        void onEdit(StickerView stickerView);

        void onTop(StickerView stickerView);
    }

    /**
     * Touch modes, chosen at ACTION_DOWN and held for the rest of the gesture.
     */
    private static final int NONE = 0, DRAG = 1, DELETE = 2, TRANSFORM = 3;

    private Bitmap bitmap;
    /**
     * placed stays true after the first centring, so later size changes do not reset a moved
     * sticker; setBitmap clears it.
     */
    private boolean inEdit, placed;
    private StickerOperationListener listener;
    // The sticker's centre in view pixels, its scale and its rotation in degrees.
    private float centerX, centerY, scale = 1, rotation;
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private final float[] corners = new float[8];
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 14 dp in pixels, so the handles keep the same physical size on any screen density.
     */
    private final float handleRadius;
    private int mode = NONE;
    /**
     * Gesture state: the last finger position for dragging, and the finger's distance, angle,
     * scale and rotation captured when a transform starts.
     */
    private float lastX, lastY, startDistance, startAngle, startScale, startRotation;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 14 * density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.WHITE);
        handlePaint.setStrokeWidth(2 * density);
    }

    public void setImageResource(int resId) {
        setBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Clearing placed makes a new bitmap start centred and sized afresh, dropping any earlier
        // move, scale or turn.
        placed = false;
        place();
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(StickerOperationListener listener) {
        this.listener = listener;
    }

    /**
     * Centres the bitmap once the view has a size, shrunk to at most 80% of the view.
     */
    private void place() {
        if (placed || bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        centerX = getWidth() / 2f;
        centerY = getHeight() / 2f;
        // Scale never exceeds 1, so small bitmaps keep their size; for example a 2000x1000 bitmap
        // in a 1000x1000 view gets 0.8 × min(0.5, 1.0) = 0.4 and shows as 800x400.
        scale = Math.min(1, 0.8f * Math.min(getWidth() / (float) bitmap.getWidth(),
                getHeight() / (float) bitmap.getHeight()));
        rotation = 0;
        placed = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        place();
    }

    private void updateMatrix() {
        matrix.reset();
        // Moving the bitmap's centre to the origin first makes scale and rotation act about that
        // centre before it is moved to (centerX, centerY).
        matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postScale(scale, scale);
        matrix.postRotate(rotation);
        matrix.postTranslate(centerX, centerY);
        // The inverse is refreshed together with matrix, so onSticker tests touches against what
        // was last drawn.
        matrix.invert(inverse);
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        // Corners in order top-left, top-right, bottom-right, bottom-left.
        float[] src = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(corners, src);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        // place returns at once once placed is set, so this call only does work if no earlier call
        // could place the bitmap.
        place();
        updateMatrix();
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (!inEdit) {
            return;
        }
        for (int i = 0; i < 4; i++) {
            // j wraps back to 0, so the fourth edge joins the bottom-left corner to the top-left
            // one.
            int j = (i + 1) % 4;
            canvas.drawLine(corners[2 * i], corners[2 * i + 1], corners[2 * j], corners[2 * j + 1], borderPaint);
        }
        float r = handleRadius, d = handleRadius / 2;
        // Delete handle: a red circle with a white cross.
        handlePaint.setColor(Color.RED);
        // corners[0..1] is the bitmap's top-left corner and corners[4..5] its bottom-right, so
        // both handles turn with the sticker.
        canvas.drawCircle(corners[0], corners[1], r, handlePaint);
        handlePaint.setColor(Color.WHITE);
        canvas.drawLine(corners[0] - d, corners[1] - d, corners[0] + d, corners[1] + d, handlePaint);
        canvas.drawLine(corners[0] - d, corners[1] + d, corners[0] + d, corners[1] - d, handlePaint);
        // Scale/rotate handle: a blue circle with a white dot.
        handlePaint.setColor(Color.BLUE);
        canvas.drawCircle(corners[4], corners[5], r, handlePaint);
        handlePaint.setColor(Color.WHITE);
        canvas.drawCircle(corners[4], corners[5], d / 2, handlePaint);
    }

    private boolean near(float x, float y, float px, float py) {
        // The touch target is 1.5 times the drawn radius, making the handles easier to hit.
        return Math.hypot(x - px, y - py) <= handleRadius * 1.5f;
    }

    private boolean onSticker(float x, float y) {
        float[] p = {x, y};
        // Mapping through the inverse undoes rotation and scale, so a plain rectangle test against
        // the bitmap bounds works at any angle.
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                place();
                updateMatrix();
                // Handles are tested before the body, so a touch on a handle that overlaps the
                // sticker picks the handle; handles count only in edit mode.
                if (inEdit && near(x, y, corners[0], corners[1])) {
                    mode = DELETE;
                } else if (inEdit && near(x, y, corners[4], corners[5])) {
                    mode = TRANSFORM;
                    // Flooring the distance at 1 keeps a touch at the very centre from dividing by
                    // zero in the move handler.
                    startDistance = Math.max(1, (float) Math.hypot(x - centerX, y - centerY));
                    startAngle = angle(x, y);
                    startScale = scale;
                    startRotation = rotation;
                } else if (onSticker(x, y)) {
                    mode = DRAG;
                    // A touch on a sticker that is not in edit mode asks the listener to select
                    // it, and the drag still starts at once.
                    if (!inEdit && listener != null) {
                        listener.onEdit(this);
                    }
                } else {
                    mode = NONE;
                    // Returning false on a miss lets the touch pass to views below; this view then
                    // gets no more events from that gesture.
                    return false;
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    centerX += x - lastX;
                    centerY += y - lastY;
                } else if (mode == TRANSFORM) {
                    float distance = (float) Math.hypot(x - centerX, y - centerY);
                    // Scale follows the ratio of finger distances from the centre, floored at 0.1;
                    // starting 100 px out at scale 1 and moving to 150 px gives 1.5.
                    scale = Math.max(0.1f, startScale * distance / startDistance);
                    // Rotation adds the change in the finger's angle around the centre; a jump of
                    // 360 degrees where atan2 wraps draws the same.
                    rotation = startRotation + angle(x, y) - startAngle;
                }
                lastX = x;
                lastY = y;
                invalidate();
                // A DELETE gesture still returns true, which keeps the up event coming so the tap
                // can be checked there.
                return mode != NONE;
            case MotionEvent.ACTION_UP:
                // A tap on the delete handle removes the sticker if the finger is still on it.
                if (mode == DELETE && near(x, y, corners[0], corners[1]) && listener != null) {
                    listener.onDelete();
                }
                mode = NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                return true;
        }
        // Other actions, such as another finger landing, are claimed only while a gesture mode is
        // active.
        return mode != NONE;
    }

    private float angle(float x, float y) {
        // 0 degrees points right, and positive angles turn clockwise on screen because y grows
        // downward.
        return (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
    }
}
