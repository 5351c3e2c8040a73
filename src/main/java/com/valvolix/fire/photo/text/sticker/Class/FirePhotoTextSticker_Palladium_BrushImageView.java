package com.valvolix.fire.photo.text.sticker.Class;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the eraser's brush marker: a circle of the given radius `offset` pixels above the finger
 * point (centerX, centerY), which is where the eraser clears. It consumes no touches.
 */
public class FirePhotoTextSticker_Palladium_BrushImageView extends View {

    public float offset, centerX, centerY, radius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FirePhotoTextSticker_Palladium_BrushImageView(Context context) {
        this(context, null);
    }

    public FirePhotoTextSticker_Palladium_BrushImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 2 dp in pixels, for example 6 px at a density of 3.
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = centerY - offset;
        paint.setStyle(Paint.Style.FILL);
        // Red at alpha 0x40, about a quarter opaque, so the image stays visible under the brush.
        paint.setColor(0x40FF0000);
        canvas.drawCircle(centerX, y, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.RED);
        canvas.drawCircle(centerX, y, radius, paint);
        // A thin line links the finger to the brush so the offset reads plainly.
        if (offset > radius) {
            // The line stops at the circle's bottom edge, y + radius, so it does not cross the
            // fill.
            canvas.drawLine(centerX, centerY, centerX, y + radius, paint);
        }
    }
}
