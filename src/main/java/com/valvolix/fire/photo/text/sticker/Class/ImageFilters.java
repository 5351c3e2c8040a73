package com.valvolix.fire.photo.text.sticker.Class;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

/**
 * The filter screen's colour filters. Each one replaces any earlier filter on the view, so they do
 * not stack; resetFilter shows the plain image again.
 */
public class ImageFilters {

    public static void resetFilter(ImageView view) {
        view.clearColorFilter();
    }

    public static void applyGrayscale(ImageView view) {
        setSaturation(view, 0f);
    }

    /** Keeps some of the colour, unlike grayscale. */
    public static void applyDesaturate(ImageView view) {
        setSaturation(view, 0.4f);
    }

    /** Brightens every channel, as a longer exposure would. */
    public static void applyExposure(ImageView view) {
        // A channel value of 200 becomes 270 and is clamped to 255, so bright areas clip.
        setChannels(view, 1.35f, 1.35f, 1.35f, 0f, 0f, 0f);
    }

    /** Spreads the channels away from mid grey. */
    public static void applyContrast(ImageView view) {
        float c = 1.5f;
        // The shift keeps mid grey fixed: with c = 1.5 it is -63.75, so 127.5 stays 127.5 and 255
        // becomes 318.75, clamped to 255.
        float shift = (1f - c) * 127.5f;
        setChannels(view, c, c, c, shift, shift, shift);
    }

    /** Stronger colours. */
    public static void applyBoost(ImageView view) {
        setSaturation(view, 1.8f);
    }

    public static void applyCoolTone(ImageView view) {
        setChannels(view, 0.85f, 1f, 1.15f, 0f, 5f, 25f);
    }

    /** Lower contrast with lifted blacks, a washed-out look. */
    public static void applyFade(ImageView view) {
        // Black becomes 50 and white 0.75 * 255 + 50 = 241.25, so the range narrows from 255 to
        // about 191.
        setChannels(view, 0.75f, 0.75f, 0.75f, 50f, 50f, 50f);
    }

    public static void applyWarm(ImageView view) {
        setChannels(view, 1.15f, 1.05f, 0.85f, 20f, 5f, 0f);
    }

    public static void applyGold(ImageView view) {
        setChannels(view, 1.2f, 1.05f, 0.6f, 30f, 15f, 0f);
    }

    public static void applyMint(ImageView view) {
        setChannels(view, 0.8f, 1.1f, 1.0f, 0f, 25f, 15f);
    }

    public static void applyPink(ImageView view) {
        setChannels(view, 1.1f, 0.85f, 1.0f, 40f, 0f, 25f);
    }

    public static void applyGreenTint(ImageView view) {
        setChannels(view, 0.85f, 1.2f, 0.85f, 0f, 25f, 0f);
    }

    private static void setSaturation(ImageView view, float saturation) {
        ColorMatrix matrix = new ColorMatrix();
        // 0 gives grey, 1 leaves the colour unchanged and values above 1 strengthen it.
        matrix.setSaturation(saturation);
        setMatrix(view, matrix);
    }

    /**
     * Scales each colour channel and then adds an offset (0..255 scale); alpha is kept.
     */
    private static void setChannels(ImageView view, float red, float green, float blue, float redAdd, float greenAdd, float blueAdd) {
        setMatrix(view, new ColorMatrix(new float[]{
                red, 0, 0, 0, redAdd,
                0, green, 0, 0, greenAdd,
                0, 0, blue, 0, blueAdd,
                0, 0, 0, 1, 0}));
    }

    private static void setMatrix(ImageView view, ColorMatrix matrix) {
        view.setColorFilter(new ColorMatrixColorFilter(matrix));
    }
}
