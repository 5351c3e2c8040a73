/*
 * Drives the main screen, the crop screen and the editor under Robolectric with native graphics,
 * and checks the results by pixel colour. Test pictures come from quadrants, whose four known
 * colours show where each corner ended up after a rotation, flip or crop. pngUri writes these
 * pictures losslessly, so sameAs can demand exact equality. Picked pictures arrive as file URIs,
 * which the FrameworkMediaBitmap shadow decodes with the framework's own code. Screens pass
 * bitmaps on through static fields, which setUp clears before each test. Helpers send real down,
 * move and up events, so touch listeners on lists and views react as they would to a finger.
 */
package com.valvolix.fire.photo.text.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvolix.fire.photo.text.sticker.Class.ApiUrls;
import com.valvolix.fire.photo.text.sticker.Class.StickerView;
import com.valvolix.fire.photo.text.sticker.Class.TextStickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/** Main screen, crop screen, editor stickers/text, editor image tools. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PhotoEditTest.FrameworkMediaBitmap.class)
public class PhotoEditTest {
    /**
     * Robolectric's own shadow answers MediaStore.Images.Media.getBitmap with a blank 100x100 bitmap
     * in NATIVE mode; this one runs the framework's code (ContentResolver stream + BitmapFactory).
     */
    @Implements(MediaStore.Images.Media.class)
    public static class FrameworkMediaBitmap {
        /**
         * Replaces MediaStore.Images.Media.getBitmap for every test in this class, as the Config
         * annotation names it.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // The reflector's Direct method calls the real framework method rather than this
            // shadow, so the call does not come back here.
            return reflector(MediaReflector.class).getBitmap(resolver, uri);
        }

        @ForType(MediaStore.Images.Media.class)
        interface MediaReflector {
            @Static
            @Direct
            Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException;
        }
    }

    /**
     * The four quadrant colours, used to tell which corner of a test picture ended up where.
     */
    private static final int RED = Color.RED, GREEN = Color.GREEN, BLUE = Color.BLUE, YELLOW = Color.YELLOW;

    @Before
    public void setUp() {
        // These static fields carry bitmaps between screens and outlive any single activity, so
        // they are cleared to keep one test's pictures from reaching the next.
        FirePhotoTextSticker_Palladium_MainActivity.sharedBitmap = null;
        FirePhotoTextSticker_Palladium_CropActivity.croppedBitmap = null;
        FirePhotoTextSticker_Palladium_EditActivity.editBitmap = null;
        // A gallery app that answers ACTION_GET_CONTENT image/*.
        ResolveInfo gallery = new ResolveInfo();
        // Registers a gallery app for the image pick intent. The main-screen test later expects
        // the pick intent to carry this package name.
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.Pick";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), gallery);
    }

    @Test
    public void mainScreenPicksFromGalleryOrCameraIntoCrop() throws Exception {
        // Gallery: the chooser offers the gallery app; its pick opens the crop screen with that image.
        FirePhotoTextSticker_Palladium_MainActivity main = Robolectric.buildActivity(FirePhotoTextSticker_Palladium_MainActivity.class).setup().get();
        main.galleryButton.performClick();
        IntentForResult chooser = started(main);
        assertEquals(123, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        assertEquals("com.example.gallery", pick.getPackage());
        Bitmap photo = quadrants(60, 40);
        // The result is delivered for the chooser intent the activity started, because
        // receiveResult matches it against that started request.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(pngUri(photo, "pick.png")));
        // The crop screen must show exactly the picked pixels, which needs both the lossless PNG
        // and the framework-decoding shadow.
        assertTrue(photo.sameAs(cropShown(main)));

        // Camera: the thumbnail in the "data" extra opens the crop screen.
        main = Robolectric.buildActivity(FirePhotoTextSticker_Palladium_MainActivity.class).setup().get();
        main.cameraButton.performClick();
        IntentForResult camera = started(main);
        // Request code 12 marks the camera. Its result hands over the picture as a Bitmap in the
        // "data" extra, not as a URI.
        assertEquals(12, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Bitmap thumb = quadrants(16, 12);
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", thumb));
        assertTrue(thumb.sameAs(cropShown(main)));

        // Cancel: a toast, no crop screen.
        main = Robolectric.buildActivity(FirePhotoTextSticker_Palladium_MainActivity.class).setup().get();
        main.galleryButton.performClick();
        // A cancelled result carries no data intent.
        shadowOf(main).receiveResult(started(main).intent, Activity.RESULT_CANCELED, null);
        assertEquals("Image Not Selected", ShadowToast.getTextOfLatestToast());
        // Nothing is started and the main screen stays open.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    @Test
    public void cropRotatesCropsAndHandsTheCropToTheEditor() {
        // The crop screen reads its picture from this field. A 200 x 100 quadrants picture has red
        // top-left, green top-right, blue bottom-left and yellow bottom-right.
        FirePhotoTextSticker_Palladium_MainActivity.sharedBitmap = quadrants(200, 100);
        FirePhotoTextSticker_Palladium_CropActivity crop = Robolectric.buildActivity(FirePhotoTextSticker_Palladium_CropActivity.class).setup().get();
        crop.rotateRightButton.performClick();
        // Turning right gives a 100 x 200 picture.
        Bitmap turned = crop.cropImageView.getCroppedBitmap();
        assertEquals(100, turned.getWidth());
        assertEquals(200, turned.getHeight());
        assertEquals(BLUE, turned.getPixel(0, 0)); // clockwise: the bottom-left quadrant comes to the top-left
        crop.rotateLeftButton.performClick();
        // Turning left undoes the right turn and brings red back to the top-left. A second left
        // turn puts the former top-right green there, and the final right turn restores the
        // original orientation for the crop steps.
        assertEquals(RED, crop.cropImageView.getCroppedBitmap().getPixel(0, 0));
        crop.rotateLeftButton.performClick();
        assertEquals(GREEN, crop.cropImageView.getCroppedBitmap().getPixel(0, 0));
        crop.rotateRightButton.performClick();

        // Before the crop tool a drag leaves the frame; after it, dragging the top-left corner to the middle keeps the bottom-right quadrant.
        View view = crop.cropImageView;
        // The picture is fitted and centred in the view: scale is the smaller of the two ratios,
        // and left and top are the margins. For a 400 x 400 view, scale = min(2, 4) = 2, the
        // picture fills 400 x 200, left = 0 and top = 100.
        float scale = Math.min(view.getWidth() / 200f, view.getHeight() / 100f);
        float left = (view.getWidth() - 200 * scale) / 2, top = (view.getHeight() - 100 * scale) / 2;
        // The drag starts one pixel inside the picture's top-left corner. Before crop mode it
        // changes nothing, so the crop stays the full 200 px wide.
        drag(view, left + 1, top + 1, view.getWidth() / 2f, view.getHeight() / 2f);
        assertEquals(200, crop.cropImageView.getCroppedBitmap().getWidth());
        crop.cropButton.performClick();
        assertEquals(View.VISIBLE, crop.cropHint.getVisibility());
        // In crop mode the same drag pulls the corner to the view centre, which maps to picture
        // point (100, 50). That leaves a 100 x 50 crop of the yellow quadrant, and two pixels of
        // slack absorb rounding in the mapping.
        drag(view, left + 1, top + 1, view.getWidth() / 2f, view.getHeight() / 2f);
        Bitmap cropped = crop.cropImageView.getCroppedBitmap();
        assertEquals(100, cropped.getWidth(), 2);
        assertEquals(50, cropped.getHeight(), 2);
        assertEquals(YELLOW, cropped.getPixel(1, 1));

        // Done starts the editor and finishes the crop screen. The editor built from that intent
        // must show the cropped pixels exactly.
        crop.doneButton.performClick();
        Intent next = shadowOf(crop).getNextStartedActivity();
        assertEquals(FirePhotoTextSticker_Palladium_EditActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(crop.isFinishing());
        FirePhotoTextSticker_Palladium_EditActivity edit = Robolectric.buildActivity(FirePhotoTextSticker_Palladium_EditActivity.class, next).setup().get();
        Bitmap shown = ((BitmapDrawable) edit.displayImage.getDrawable()).getBitmap();
        assertTrue(shown.sameAs(cropped));
    }

    @Test
    public void editorAddsMovesDeletesStickersAndMakesTextStickers() {
        FirePhotoTextSticker_Palladium_CropActivity.croppedBitmap = quadrants(200, 100);
        FirePhotoTextSticker_Palladium_EditActivity edit = Robolectric.buildActivity(FirePhotoTextSticker_Palladium_EditActivity.class).setup().get();
        FrameLayout frame = edit.imageFrame;

        // Sticker tab: lists the built-in stickers; a tap adds one, a drag moves it, its delete handle removes it.
        StickerView sticker = addFromTab(edit, edit.stickerLayout, edit.stickerRecycler, ApiUrls.STICKER_NAMES.size());
        int colour = 0xFFE53935; // sticker1.png
        // The sticker's ink is found by its colour in a rendering of the sticker view alone.
        Rect before = bounds(render(sticker), colour);
        // Dragging through the frame from the ink's centre by (30, 20) must shift the ink by
        // exactly that much.
        drag(frame, before.exactCenterX(), before.exactCenterY(), before.exactCenterX() + 30, before.exactCenterY() + 20);
        Rect after = bounds(render(sticker), colour);
        assertEquals(before.left + 30, after.left);
        assertEquals(before.top + 20, after.top);
        // A touch with no movement on the ink's top-left corner hits the delete handle. It must
        // remove the sticker both from the frame and from the editor's sticker list.
        drag(frame, after.left, after.top, after.left, after.top);
        assertEquals(-1, frame.indexOfChild(sticker));
        assertFalse(edit.textStickerViews.contains(sticker));

        // Text-sticker tab: the same for the built-in text stickers.
        addFromTab(edit, edit.textStickerLayout, edit.textStickerRecycler, ApiUrls.TEXT_STICKER_NAMES.size());

        // Text dialog: empty text is refused; each font row applies its own font; a colour row colours the text.
        edit.textEditorButton.performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Done with empty text shows a toast and keeps the dialog open.
        dialog.findViewById(R.id.done_btn).performClick();
        assertEquals("First Create The Text Sticker", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.edt_txt)).setText("Fire");
        TextView preview = dialog.findViewById(R.id.sticker_txt);
        RecyclerView fonts = dialog.findViewById(R.id.style_recyclerview);
        assertEquals(29, fonts.getAdapter().getItemCount());
        for (int i = 0; i < 29; i++) {
            TextView row = (TextView) tapRow(fonts, i);
            // Each font is checked by the measured width of a sample line: after a row is tapped,
            // the preview's font must measure the same as the row's, within 0.01 px.
            assertEquals("font row " + i, width(row.getTypeface()), width(preview.getTypeface()), 0.01f);
        }
        // Colour row 2 sets the preview text to 0xFFF44336.
        tapRow(dialog.findViewById(R.id.color_recyclerview), 2);
        assertEquals(0xFFF44336, preview.getCurrentTextColor());
        // The new text sticker is appended, so it becomes the frame's child at the old child
        // count.
        int children = frame.getChildCount();
        dialog.findViewById(R.id.done_btn).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(children + 1, frame.getChildCount());
        View text = frame.getChildAt(children);
        assertTrue(text instanceof TextStickerView);
        Rect ink = bounds(render(text), 0xFFF44336);
        // The text-colour ink must span more than 20 x 10 px, which shows the text was actually
        // drawn.
        assertTrue(ink.width() > 20 && ink.height() > 10);
    }

    @Test
    public void editorFlipsFadesSwapsPhotoAndConfirmsExit() throws Exception {
        // setUp cleared the crop field, so no picture is handed over, and both flips refuse with a
        // toast.
        FirePhotoTextSticker_Palladium_EditActivity edit = Robolectric.buildActivity(FirePhotoTextSticker_Palladium_EditActivity.class).setup().get();
        edit.verticalFlipLayout.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Gallery Image are Not Selected"));
        // Clearing the toasts makes the second check see the horizontal flip's toast, not the
        // first one.
        ShadowToast.reset();
        edit.horizontalFlipLayout.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Gallery Image are Not Selected"));

        // Gallery tab: the pick becomes the photo.
        edit.galleryLayout.performClick();
        IntentForResult chooser = started(edit);
        assertEquals(123, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Bitmap photo = quadrants(40, 20);
        // The picked 40 x 20 picture replaces the shown photo.
        shadowOf(edit).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(pngUri(photo, "swap.png")));
        assertTrue(photo.sameAs(shown(edit)));

        // A vertical flip of the 40 x 20 picture moves bottom-left blue to (0, 0) and top-left red
        // to (0, 19). The horizontal flip then brings yellow to (0, 0) and blue to (39, 0).
        edit.verticalFlipLayout.performClick();
        assertEquals(BLUE, shown(edit).getPixel(0, 0));
        assertEquals(RED, shown(edit).getPixel(0, 19));
        edit.horizontalFlipLayout.performClick();
        assertEquals(YELLOW, shown(edit).getPixel(0, 0));
        assertEquals(BLUE, shown(edit).getPixel(39, 0));
        // The static field holds the very bitmap that is shown, so later screens get the flipped
        // picture.
        assertSame(FirePhotoTextSticker_Palladium_EditActivity.editBitmap, shown(edit));

        edit.opacityLayout.performClick();
        assertEquals(View.VISIBLE, edit.opacitySeekBar.getVisibility());
        // The image alpha follows progress / 255, so 51 / 255 = 0.2.
        edit.opacitySeekBar.setProgress(51);
        assertEquals(0.2f, edit.displayImage.getAlpha(), 0.001f);

        // Back asks first: No stays, Yes clears the static bitmaps and closes.
        edit.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure to exit?", shadowOf(ask).getMessage().toString());
        // No dismisses the dialog and leaves the editor open.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(edit.isFinishing());
        // Filling the crop field here lets the Yes branch show that it clears the field.
        FirePhotoTextSticker_Palladium_CropActivity.croppedBitmap = photo;
        // The on-screen back button asks the same question as the system back key.
        edit.backLayout.performClick();
        ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure to exit?", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Yes finishes the editor and nulls both static bitmaps.
        assertTrue(edit.isFinishing());
        assertNull(FirePhotoTextSticker_Palladium_EditActivity.editBitmap);
        assertNull(FirePhotoTextSticker_Palladium_CropActivity.croppedBitmap);
    }

    /** Follows the main screen to the crop screen it opened and returns the bitmap the crop view shows. */
    private static Bitmap cropShown(Activity main) {
        // The main screen must start the crop screen and finish itself. The crop screen built from
        // that intent shows the bitmap it received.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FirePhotoTextSticker_Palladium_CropActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        FirePhotoTextSticker_Palladium_CropActivity crop = Robolectric.buildActivity(FirePhotoTextSticker_Palladium_CropActivity.class, next).setup().get();
        return ((BitmapDrawable) crop.cropImageView.getDrawable()).getBitmap();
    }

    /** The activity started for a result (taken off both of Robolectric's started-activity lists). */
    private static IntentForResult started(Activity activity) {
        // Robolectric records a start for result on both of its lists. Taking it from both means a
        // later getNextStartedActivity returns only later starts, which the cancel check relies
        // on.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(started.intent.getAction(), shadowOf(activity).getNextStartedActivity().getAction());
        return started;
    }

    private static Bitmap shown(FirePhotoTextSticker_Palladium_EditActivity edit) {
        return ((BitmapDrawable) edit.displayImage.getDrawable()).getBitmap();
    }

    /** Opens a sticker tab, checks its list, taps the first row and returns the sticker it added. */
    private static StickerView addFromTab(FirePhotoTextSticker_Palladium_EditActivity edit, View tab, RecyclerView list, int count) {
        tab.performClick();
        idle();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(count, list.getAdapter().getItemCount());
        // Row 0 is laid out once the tab's list shows, so its view holder exists.
        ImageView first = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img1);
        assertNotNull(first.getDrawable());
        int children = edit.imageFrame.getChildCount();
        first.performClick();
        idle();
        // The new sticker is appended to the frame and is also listed in the editor's
        // textStickerViews.
        assertEquals(children + 1, edit.imageFrame.getChildCount());
        View added = edit.imageFrame.getChildAt(children);
        assertTrue(added instanceof StickerView);
        assertTrue(edit.textStickerViews.contains(added));
        return (StickerView) added;
    }

    /** Scrolls the row into view and taps it the way a finger does; returns the row. */
    private static View tapRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // Row bounds are in the list's coordinates, so the row centre can be sent straight to the
        // list.
        float x = (row.getLeft() + row.getRight()) / 2f, y = (row.getTop() + row.getBottom()) / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_UP, x, y);
        idle();
        return row;
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        // A midpoint move before the end point gives the view two move events, as a finger drag
        // would.
        touch(view, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
        // Draining the looper lets anything the gesture posted run before the test checks the
        // result.
        idle();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Width of a sample line in the given font. */
    private static float width(android.graphics.Typeface typeface) {
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        // A 100 px text size magnifies the width differences between fonts.
        paint.setTextSize(100);
        return paint.measureText("The quick brown fox 0123");
    }

    private static Bitmap render(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Bounding box of the pixels of one colour (right/bottom exclusive). */
    private static Rect bounds(Bitmap bitmap, int colour) {
        Rect box = new Rect();
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) == colour) {
                    // A union with an empty Rect just sets it, so the first match starts the box.
                    // For example, matches at (3, 4) and (7, 9) give left 3, top 4, right 8 and
                    // bottom 10.
                    box.union(x, y, x + 1, y + 1);
                }
            }
        }
        // Fails the test if the colour does not appear at all.
        assertFalse("no pixels of the colour", box.isEmpty());
        return box;
    }

    /** Red, green / blue, yellow quadrants. */
    private static Bitmap quadrants(int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        int[] colours = {RED, GREEN, BLUE, YELLOW};
        for (int i = 0; i < 4; i++) {
            paint.setColor(colours[i]);
            // Integer division picks each quadrant: i % 2 chooses the column and i / 2 the row.
            // For a 60 x 40 picture, yellow (i = 3) fills (30, 20) to (60, 40).
            canvas.drawRect(i % 2 * w / 2, i / 2 * h / 2, (i % 2 + 1) * w / 2, (i / 2 + 1) * h / 2, paint);
        }
        return bitmap;
    }

    private static Uri pngUri(Bitmap bitmap, String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG keeps every pixel, so a decoded copy can be compared with sameAs.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }
}
