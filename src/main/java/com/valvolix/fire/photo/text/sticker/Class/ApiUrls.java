package com.valvolix.fire.photo.text.sticker.Class;

import android.os.Environment;

import com.valvolix.fire.photo.text.sticker.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Fixed lists and paths shared by the editor, the filter screen and the sticker store.
 */
public class ApiUrls {

    /**
     * Folder under external storage where each downloaded sticker pack is unpacked into a folder
     * of its name; it ends with "/" so a pack name can be appended directly. Read once, when this
     * class loads.
     */
    public static String stickerPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Sticker/";

    /** Text colours for the text dialog, as hex digits without the leading '#'. */
    public static String[] COLORS = {
            "000000", "FFFFFF", "F44336", "E91E63", "9C27B0", "3F51B5", "2196F3", "00BCD4",
            "009688", "4CAF50", "CDDC39", "FFEB3B", "FF9800", "795548", "9E9E9E", "607D8B"};

    /** Built-in image stickers. */
    public static ArrayList<Integer> STICKER_NAMES = new ArrayList<>(Arrays.asList(
            R.drawable.firephototextsticker_palldium_sticker1,
            R.drawable.firephototextsticker_palldium_sticker2,
            R.drawable.firephototextsticker_palldium_sticker3,
            R.drawable.firephototextsticker_palldium_sticker4,
            R.drawable.firephototextsticker_palldium_sticker5,
            R.drawable.firephototextsticker_palldium_sticker6));

    /** Built-in text stickers. */
    public static ArrayList<Integer> TEXT_STICKER_NAMES = new ArrayList<>(Arrays.asList(
            R.drawable.firephototextsticker_palldium_text_sticker1,
            R.drawable.firephototextsticker_palldium_text_sticker2,
            R.drawable.firephototextsticker_palldium_text_sticker3,
            R.drawable.firephototextsticker_palldium_text_sticker4));

    /** Filter previews; the index is the filter number (0 shows the plain image). */
    public static int[] filters = {
            R.drawable.firephototextsticker_palldium_filter0,
            R.drawable.firephototextsticker_palldium_filter1,
            R.drawable.firephototextsticker_palldium_filter2,
            R.drawable.firephototextsticker_palldium_filter3,
            R.drawable.firephototextsticker_palldium_filter4,
            R.drawable.firephototextsticker_palldium_filter5,
            R.drawable.firephototextsticker_palldium_filter6,
            R.drawable.firephototextsticker_palldium_filter7,
            R.drawable.firephototextsticker_palldium_filter8,
            R.drawable.firephototextsticker_palldium_filter9,
            R.drawable.firephototextsticker_palldium_filter10,
            R.drawable.firephototextsticker_palldium_filter11,
            R.drawable.firephototextsticker_palldium_filter12};

    /** See-through colour layers laid over the photo. */
    public static int[] overlays = {
            R.drawable.firephototextsticker_palldium_overlay1,
            R.drawable.firephototextsticker_palldium_overlay2,
            R.drawable.firephototextsticker_palldium_overlay3,
            R.drawable.firephototextsticker_palldium_overlay4};

    /** Light see-through layers that the colour picker tints. */
    public static int[] pixels = {
            R.drawable.firephototextsticker_palldium_pixel1,
            R.drawable.firephototextsticker_palldium_pixel2,
            R.drawable.firephototextsticker_palldium_pixel3,
            R.drawable.firephototextsticker_palldium_pixel4};
}
