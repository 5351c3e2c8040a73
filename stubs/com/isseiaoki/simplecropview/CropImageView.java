// Stand-in for the SimpleCropView library's com.isseiaoki.simplecropview.CropImageView (not served on Maven Central).
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a bitmap fitted in the view under a crop frame. The frame starts over the whole image; in
 * CUSTOM mode its edges and corners follow a drag. getCroppedBitmap returns the pixels under it.
 */
public class CropImageView extends ImageView {

    /**
     * Only CUSTOM exists here, and in this stub it lets each edge be dragged freely; the library
     * also offers modes such as FREE and SQUARE, and its CUSTOM holds the frame to a ratio set
     * through setCustomRatio.
     */
    public enum CropMode {
        CUSTOM
    }

    /**
     * Only quarter turns either way exist here; the library's enum also has half and three-quarter
     * turns.
     */
    public enum RotateDegrees {
        ROTATE_90D(90), ROTATE_M90D(-90);

        private final int degrees;

        RotateDegrees(int degrees) {
            this.degrees = degrees;
        }
    }

    private Bitmap source;
    private CropMode cropMode;
    private final RectF frame = new RectF();
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private boolean dragLeft, dragTop, dragRight, dragBottom;
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        setScaleType(ScaleType.FIT_CENTER);
        dimPaint.setColor(0x99000000);
        framePaint.setColor(0xFFFFFFFF);
        framePaint.setStrokeWidth(2 * density);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        source = bitmap;
        super.setImageBitmap(bitmap);
        resetFrame();
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        invalidate();
    }

    /** Turns the bitmap itself, so repeated turns add up; the frame goes back to the whole image. */
    public void rotateImage(RotateDegrees degrees) {
        if (source == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees.degrees);
        setImageBitmap(Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true));
    }

    /** The source pixels under the frame, or the whole image when the view has not been laid out. */
    public Bitmap getCroppedBitmap() {
        if (source == null) {
            return null;
        }
        RectF image = imageRect();
        if (image.isEmpty() || frame.isEmpty()) {
            return Bitmap.createBitmap(source);
        }
        float scale = image.width() / source.getWidth();
        int x = clamp(Math.round((frame.left - image.left) / scale), 0, source.getWidth() - 1);
        int y = clamp(Math.round((frame.top - image.top) / scale), 0, source.getHeight() - 1);
        int right = clamp(Math.round((frame.right - image.left) / scale), x + 1, source.getWidth());
        int bottom = clamp(Math.round((frame.bottom - image.top) / scale), y + 1, source.getHeight());
        return Bitmap.createBitmap(source, x, y, right - x, bottom - y);
    }

    /** Where FIT_CENTER puts the bitmap in this view. */
    private RectF imageRect() {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (source == null || w <= 0 || h <= 0) {
            return new RectF();
        }
        float scale = Math.min(w / source.getWidth(), h / source.getHeight());
        float left = getPaddingLeft() + (w - source.getWidth() * scale) / 2;
        float top = getPaddingTop() + (h - source.getHeight() * scale) / 2;
        return new RectF(left, top, left + source.getWidth() * scale, top + source.getHeight() * scale);
    }

    private void resetFrame() {
        frame.set(imageRect());
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetFrame();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (source == null || frame.isEmpty()) {
            return;
        }
        canvas.save();
        canvas.clipOutRect(frame);
        canvas.drawPaint(dimPaint);
        canvas.restore();
        framePaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(frame, framePaint);
        if (cropMode == CropMode.CUSTOM) {
            framePaint.setStyle(Paint.Style.FILL);
            float r = 5 * density;
            canvas.drawCircle(frame.left, frame.top, r, framePaint);
            canvas.drawCircle(frame.right, frame.top, r, framePaint);
            canvas.drawCircle(frame.left, frame.bottom, r, framePaint);
            canvas.drawCircle(frame.right, frame.bottom, r, framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Outside CUSTOM mode the frame cannot be dragged at all, and in CUSTOM only edges and
        // corners move; the library also moves the whole frame when a touch lands inside it.
        if (cropMode != CropMode.CUSTOM || source == null || frame.isEmpty()) {
            return super.onTouchEvent(event);
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch near an edge grabs that edge, near a corner both edges.
                float reach = 24 * density;
                boolean inY = y > frame.top - reach && y < frame.bottom + reach;
                boolean inX = x > frame.left - reach && x < frame.right + reach;
                dragLeft = inY && Math.abs(x - frame.left) < reach;
                dragRight = inY && !dragLeft && Math.abs(x - frame.right) < reach;
                dragTop = inX && Math.abs(y - frame.top) < reach;
                dragBottom = inX && !dragTop && Math.abs(y - frame.bottom) < reach;
                if (!(dragLeft || dragRight || dragTop || dragBottom)) {
                    return false;
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                moveFrame(x - lastX, y - lastY);
                break;
            default:
                dragLeft = dragTop = dragRight = dragBottom = false;
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    private void moveFrame(float dx, float dy) {
        RectF image = imageRect();
        float min = Math.min(48 * density, Math.min(image.width(), image.height()));
        if (dragLeft) {
            frame.left = clamp(frame.left + dx, image.left, frame.right - min);
        }
        if (dragRight) {
            frame.right = clamp(frame.right + dx, frame.left + min, image.right);
        }
        if (dragTop) {
            frame.top = clamp(frame.top + dy, image.top, frame.bottom - min);
        }
        if (dragBottom) {
            frame.bottom = clamp(frame.bottom + dy, frame.top + min, image.bottom);
        }
        invalidate();
    }

    private static float clamp(float value, float low, float high) {
        return Math.max(low, Math.min(high, value));
    }

    private static int clamp(int value, int low, int high) {
        return Math.max(low, Math.min(high, value));
    }
}
