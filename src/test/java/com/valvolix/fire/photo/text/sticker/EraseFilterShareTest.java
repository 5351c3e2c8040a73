/*
 * Drives the eraser dialog, the editor's Next button, the filter screen and the share screen under
 * Robolectric with native graphics, then reads pixels back from bitmaps and rendered views to
 * check what each tool did. Screens hand pictures to each other through static fields
 * (CropActivity.croppedBitmap, EditActivity.editBitmap, FilterActivity.savedFile and
 * sharedBitmap), so each test fills the field a screen reads before building that screen. Clicks
 * and synthetic MotionEvents stand in for the user. Whenever a click posts work, such as showing a
 * dialog or laying out a list, idle() drains the main looper before the test looks.
 */
package com.valvolix.fire.photo.text.sticker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.valvolix.fire.photo.text.sticker.Class.ApiUrls;
import com.valvolix.fire.photo.text.sticker.Class.FirePhotoTextSticker_Palladium_BrushImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The eraser, Next from the editor, the filter screen and the share screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EraseFilterShareTest {
    /**
     * The single fill colour of every test photo. Its channels 180, 100 and 60 reappear as r, g
     * and b in the filter test, where the gap between its largest and smallest channel is 120.
     */
    private static final int PHOTO = Color.rgb(180, 100, 60);

    @Before
    public void setUp() {
        TestSupport.grantPermissions();
        // What the crop screen hands over: a sub-bitmap of the photo (CropImageView.getCroppedBitmap).
        Bitmap source = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
        source.eraseColor(PHOTO);
        // The editor is built from this field. Handing over a sub-bitmap rather than the source
        // matches what the crop screen passes, and lets the eraser test check afterwards that this
        // bitmap's own pixels were never erased.
        FirePhotoTextSticker_Palladium_CropActivity.croppedBitmap = Bitmap.createBitmap(source, 0, 0, 300, 100);
    }

    @Test
    public void eraserStrokesUndoRedoHistoryLimitAndDone() {
        // setup() runs the activity through create, start and resume, so its views are laid out
        // before they are clicked.
        FirePhotoTextSticker_Palladium_EditActivity edit = Robolectric.buildActivity(FirePhotoTextSticker_Palladium_EditActivity.class).setup().get();
        edit.findViewById(R.id.eraser_layout).performClick();
        // The eraser dialog is shown by posted work, so the looper must be drained before
        // getLatestDialog can return it.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View drawing = dialog.findViewById(R.id.drawingImageView);
        FirePhotoTextSticker_Palladium_BrushImageView brush = dialog.findViewById(R.id.brushContainingView);
        // The pixel checks below read this bitmap directly, so they rely on the eraser painting
        // into the very bitmap the drawing view displays.
        Bitmap work = ((BitmapDrawable) ((ImageView) drawing).getDrawable()).getBitmap();

        // Width bar: progress + 20 is the brush width, the marker shows half of it as radius.
        ((SeekBar) dialog.findViewById(R.id.sb_width)).setProgress(0);
        // Progress 0 gives a brush width of 0 + 20 = 20, and half of that, 10, is the marker
        // radius.
        assertEquals(10f, brush.radius, 0f);
        // Offset bar: the marker's finger point follows the change of offset.
        float fingerY = brush.centerY;
        ((SeekBar) dialog.findViewById(R.id.sb_offset)).setProgress(100);
        assertEquals(100f, brush.offset, 0f);
        // Moving the offset to 100 lifts the marker centre 150 px above where it sat before the
        // change.
        assertEquals(fingerY - 150, brush.centerY, 0f);

        // Stroke 0 runs down column 15. Column 40 of stroke 1 must stay untouched, which shows the
        // 10 px radius does not reach 25 px away.
        stroke(drawing, 0);
        assertEquals(0, Color.alpha(work.getPixel(col(0), 50)));
        assertEquals(PHOTO, work.getPixel(col(1), 50));
        dialog.findViewById(R.id.iv_undo).performClick();
        assertEquals(PHOTO, work.getPixel(col(0), 50));
        dialog.findViewById(R.id.iv_redo).performClick();
        assertEquals(0, Color.alpha(work.getPixel(col(0), 50)));

        // Undo, then a new stroke: the undone stroke can no longer be redone.
        dialog.findViewById(R.id.iv_undo).performClick();
        // A new stroke after an undo drops the redo step, so the redo button is disabled and
        // clicking it leaves column 15 at the photo colour.
        stroke(drawing, 1);
        assertFalse(dialog.findViewById(R.id.iv_redo).isEnabled());
        dialog.findViewById(R.id.iv_redo).performClick();
        assertEquals(PHOTO, work.getPixel(col(0), 50));

        // Ten more strokes: the history keeps ten, the oldest (column 1) is baked in.
        for (int i = 2; i <= 11; i++) {
            stroke(drawing, i);
        }
        // Twelve undos are more than the ten steps held, so the extra clicks must do nothing;
        // afterwards only column 40 stays transparent.
        for (int i = 0; i < 12; i++) {
            dialog.findViewById(R.id.iv_undo).performClick();
        }
        assertEquals(0, Color.alpha(work.getPixel(col(1), 50)));
        for (int i = 2; i <= 11; i++) {
            assertEquals(PHOTO, work.getPixel(col(i), 50));
        }
        // One redo brings back stroke 2 alone, so Done hands the editor columns 40 and 65 erased
        // and column 90 intact.
        dialog.findViewById(R.id.iv_redo).performClick();
        dialog.findViewById(R.id.iv_done).performClick();
        Bitmap shown = ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.display_img)).getDrawable()).getBitmap();
        assertEquals(0, Color.alpha(shown.getPixel(col(1), 50)));
        assertEquals(0, Color.alpha(shown.getPixel(col(2), 50)));
        assertEquals(PHOTO, shown.getPixel(col(3), 50));
        // Done also dismisses the eraser dialog.
        assertFalse(dialog.isShowing());
        // The photo the crop screen handed over is not erased itself.
        assertEquals(PHOTO, FirePhotoTextSticker_Palladium_CropActivity.croppedBitmap.getPixel(col(1), 50));

        // A second session starts from what the editor shows and recycles none of it.
        edit.findViewById(R.id.eraser_layout).performClick();
        idle();
        Dialog second = ShadowDialog.getLatestDialog();
        Bitmap secondWork = ((BitmapDrawable) ((ImageView) second.findViewById(R.id.drawingImageView)).getDrawable()).getBitmap();
        // The second session's working bitmap starts with column 40 already erased, so it is built
        // from the editor's current image.
        assertEquals(0, Color.alpha(secondWork.getPixel(col(1), 50)));
        assertFalse(shown.isRecycled());
        // Stroke 3 erases column 90. After Done, the new image keeps column 40 from the first
        // session and adds column 90.
        stroke(second.findViewById(R.id.drawingImageView), 3);
        second.findViewById(R.id.iv_done).performClick();
        Bitmap shownAgain = ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.display_img)).getDrawable()).getBitmap();
        assertEquals(0, Color.alpha(shownAgain.getPixel(col(1), 50)));
        assertEquals(0, Color.alpha(shownAgain.getPixel(col(3), 50)));
    }

    @Test
    public void nextCapturesFrameWithoutHandlesAndOpensFilter() {
        FirePhotoTextSticker_Palladium_EditActivity edit = Robolectric.buildActivity(FirePhotoTextSticker_Palladium_EditActivity.class).setup().get();
        edit.findViewById(R.id.sticker_layout).performClick();
        idle();
        RecyclerView strip = edit.findViewById(R.id.recycler_sticker);
        // Tapping the first sticker row adds that sticker to the frame in edit mode.
        strip.getChildAt(0).findViewById(R.id.img1).performClick();
        idle();
        View frame = edit.findViewById(R.id.frame_img);
        assertTrue(count(draw(frame), Color.RED) > 0); // the delete handle while in edit mode

        // Next captures the frame into EditActivity.editBitmap, which must match the frame's size.
        edit.findViewById(R.id.btn_next).performClick();
        Bitmap shot = FirePhotoTextSticker_Palladium_EditActivity.editBitmap;
        assertEquals(frame.getWidth(), shot.getWidth());
        assertEquals(frame.getHeight(), shot.getHeight());
        // No red pixel in the capture shows the handles are hidden before the frame is drawn into
        // it.
        assertEquals(0, count(shot, Color.RED));
        Bitmap sticker = BitmapFactory.decodeResource(edit.getResources(), ApiUrls.STICKER_NAMES.get(0));
        int stickerColour = sticker.getPixel(sticker.getWidth() / 2, sticker.getHeight() / 2);
        // The capture's centre pixel equals the sticker image's centre pixel, so the sticker sits
        // centred in the frame, with the photo colour still showing around it.
        assertEquals(stickerColour, shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2));
        assertTrue(count(shot, PHOTO) > 0);
        Intent next = shadowOf(edit).getNextStartedActivity();
        assertEquals(FirePhotoTextSticker_Palladium_FilterActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void filtersOverlayPixelTintAndSave() {
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(PHOTO);
        // The filter screen reads its photo from this field, so the field must be set before the
        // activity is built.
        FirePhotoTextSticker_Palladium_EditActivity.editBitmap = photo;
        FirePhotoTextSticker_Palladium_FilterActivity filter = Robolectric.buildActivity(FirePhotoTextSticker_Palladium_FilterActivity.class).setup().get();
        View image = filter.findViewById(R.id.filter_img);
        filter.findViewById(R.id.filter_layout).performClick();
        idle();
        RecyclerView filters = filter.findViewById(R.id.filter_recycler);
        assertEquals(13, filters.getAdapter().getItemCount());
        int[][] seen = new int[13][];
        for (int i = 0; i < 13; i++) {
            // findViewHolderForAdapterPosition returns null for rows that are not laid out, so
            // each row is scrolled to and the looper drained before it is tapped.
            filters.scrollToPosition(i);
            idle();
            filters.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.img1).performClick();
            // Renders the filtered view after each tap and samples its middle pixel, giving one
            // RGB triple per filter row.
            int c = centre(image);
            seen[i] = new int[]{Color.red(c), Color.green(c), Color.blue(c)};
        }
        // Each filter's result is compared with the photo's channels. spread is the largest
        // channel minus the smallest, 180 - 60 = 120 for the photo, so a spread below 120 means
        // less saturated and above 120 means more.
        int r = 180, g = 100, b = 60;
        assertArrayEquals(new int[]{r, g, b}, seen[0]);                               // none
        assertTrue(seen[1][0] == seen[1][1] && seen[1][1] == seen[1][2]);              // grayscale
        assertTrue(spread(seen[2]) > 0 && spread(seen[2]) < r - b);                    // desaturate
        assertTrue(seen[3][0] > r && seen[3][1] > g && seen[3][2] > b);                // exposure
        assertTrue(seen[4][0] > r && seen[4][2] < b);                                  // contrast
        assertTrue(spread(seen[5]) > r - b);                                           // boost
        assertTrue(seen[6][0] < r && seen[6][2] > b);                                  // cool
        assertTrue(spread(seen[7]) < r - b && seen[7][2] > b);                         // fade
        for (int i : new int[]{8, 9}) {
            assertTrue(seen[i][0] > r && seen[i][2] < b);                              // warm, gold
        }
        assertTrue(seen[10][1] > g && seen[10][0] < r);                                // mint
        assertTrue(seen[11][0] > r && seen[11][1] < g && seen[11][2] > b);             // pink
        assertTrue(seen[12][1] > g && seen[12][0] < r && seen[12][2] < b);             // green
        // Clear effect must give back the exact photo colour, not just a close one.
        filter.findViewById(R.id.clear_effect_layout).performClick();
        assertEquals(PHOTO, centre(image));

        View frame = filter.findViewById(R.id.frame_img);
        filter.findViewById(R.id.overlay_layout).performClick();
        idle();
        // The overlay strip reacts to touches on the list itself, so tap sends a real down and up
        // instead of performClick.
        tap(filter.findViewById(R.id.recycler_overlay));
        ImageView overlay = filter.findViewById(R.id.overlay_img);
        assertTrue(overlay.getDrawable() != null);
        // With an overlay applied, the frame's centre no longer shows the plain photo colour.
        assertNotEquals(PHOTO, centre(frame));

        filter.findViewById(R.id.pixel_layout).performClick();
        idle();
        tap(filter.findViewById(R.id.recycler_pixel));
        ImageView pixel = filter.findViewById(R.id.pixel_img);
        // The pixel layer's centre before tinting, kept so the tinted result can be told apart
        // from it.
        int plain = centre(pixel);
        filter.findViewById(R.id.color_picker_layout).performClick();
        idle();
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        View hue = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewHue);
        touch(hue, MotionEvent.ACTION_DOWN, hue.getWidth() / 2f, hue.getHeight() / 2f); // hue 180: cyan
        touch(hue, MotionEvent.ACTION_UP, hue.getWidth() / 2f, hue.getHeight() / 2f);
        // OK applies the picked colour. The looper is drained so the tint reaches the pixel layer
        // before it is sampled.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        int tinted = centre(pixel);
        assertNotEquals(plain, tinted);
        // The tint must come out near cyan: red under 20, green and blue over 230.
        assertTrue(Color.red(tinted) < 20 && Color.green(tinted) > 230 && Color.blue(tinted) > 230);

        // The frame is rendered before Next so the saved file can be compared with what the screen
        // showed.
        Bitmap composed = draw(frame);
        filter.findViewById(R.id.btn_next).performClick();
        File saved = FirePhotoTextSticker_Palladium_FilterActivity.savedFile;
        // The picture is saved in a folder named after the app at the top of external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), filter.getString(R.string.app_name)), saved.getParentFile());
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getAbsolutePath());
        assertEquals(composed.getWidth(), jpeg.getWidth());
        assertEquals(composed.getHeight(), jpeg.getHeight());
        // JPEG is lossy, so the centre pixels are compared within a tolerance rather than exactly.
        assertClose(composed.getPixel(composed.getWidth() / 2, composed.getHeight() / 2), jpeg.getPixel(jpeg.getWidth() / 2, jpeg.getHeight() / 2));
        Intent next = shadowOf(filter).getNextStartedActivity();
        assertEquals(FirePhotoTextSticker_Palladium_ShareActivity.class.getName(), next.getComponent().getClassName());
        // After saving, the filter screen starts the share screen and finishes itself.
        assertTrue(filter.isFinishing());
    }

    @Test
    public void shareShowsSavedPictureAndSharesIt() throws Exception {
        Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(PHOTO);
        // The share screen gets its file and bitmap through FilterActivity's static fields, so a
        // JPEG is written to the cache directory and both fields are set before the screen is
        // built.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "saved.jpeg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        FirePhotoTextSticker_Palladium_FilterActivity.savedFile = file;
        FirePhotoTextSticker_Palladium_FilterActivity.sharedBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        FirePhotoTextSticker_Palladium_ShareActivity share = Robolectric.buildActivity(FirePhotoTextSticker_Palladium_ShareActivity.class).setup().get();
        ImageView shown = share.findViewById(R.id.share_image);
        // The shown picture went through JPEG compression, so its colour is checked within a
        // tolerance.
        assertClose(PHOTO, centre(shown));

        share.findViewById(R.id.btn_share_image).performClick();
        // Sharing starts a chooser whose wrapped ACTION_SEND intent carries the saved file as a
        // file URI and text that begins with the app's share text.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(share.getString(R.string.app_share_text)));
    }

    private static void idle() {
        // Runs every task queued on the main looper, such as posted dialog shows and list layouts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Bitmap column of stroke i. */
    private static int col(int i) {
        // Strokes sit 25 px apart, starting at 15: stroke 0 is at column 15 and stroke 11 at
        // column 290, all inside the 300 px wide photo. A 10 px radius covers 10 px on each side,
        // so neighbouring strokes leave a gap.
        return 15 + 25 * i;
    }

    /** A one-finger vertical stroke through bitmap rows 30..70 of column col(i), at the 100 px offset. */
    private static void stroke(View view, int i) {
        touch(view, MotionEvent.ACTION_DOWN, col(i), 130);
        touch(view, MotionEvent.ACTION_MOVE, col(i), 150);
        touch(view, MotionEvent.ACTION_MOVE, col(i), 170);
        touch(view, MotionEvent.ACTION_UP, col(i), 170);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The event has no meta state and shares one down time and event time. recycle returns it
        // to the pool once the view has handled it.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Taps the first row of a strip as a finger would (its RecyclerItemClickListener). */
    private static void tap(RecyclerView strip) {
        // Row coordinates are relative to the strip, which is the space its touch handling uses,
        // so the centre of the first row can be sent straight to the strip.
        View row = strip.getChildAt(0);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        touch(strip, MotionEvent.ACTION_DOWN, x, y);
        touch(strip, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    private static Bitmap draw(View view) {
        // Renders the view at its laid-out size. A view with zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static int centre(View view) {
        Bitmap b = draw(view);
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static int count(Bitmap bitmap, int colour) {
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Colours are compared as whole ints, alpha included, so only exact matches count.
                n += bitmap.getPixel(x, y) == colour ? 1 : 0;
            }
        }
        return n;
    }

    private static int spread(int[] rgb) {
        // For the photo, max 180 minus min 60 gives 120.
        return Math.max(rgb[0], Math.max(rgb[1], rgb[2])) - Math.min(rgb[0], Math.min(rgb[1], rgb[2]));
    }

    private static void assertClose(int expected, int actual) {
        // Each colour channel may differ by at most 7; alpha is ignored.
        assertTrue(Math.abs(Color.red(expected) - Color.red(actual)) < 8 && Math.abs(Color.green(expected) - Color.green(actual)) < 8
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 8);
    }
}
