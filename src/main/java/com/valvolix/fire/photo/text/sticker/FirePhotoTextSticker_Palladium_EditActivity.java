/*
 * Runs the photo editing screen. The screen opens on the crop screen's static croppedBitmap in
 * displayImage, inside imageFrame, and lets the user add image stickers, text stickers and a
 * Picasso-loaded background frame on top, flip or fade the photo, replace it from the gallery, and
 * erase parts of it in a full-screen dialog with undo and redo. The tab click listeners wired in
 * onCreate hide the other panels, toggle their own recycler, swap the icons and light one of ten
 * tab labels. Online stickers and backgrounds come from JSON fetched by AsyncTasks, which fill a
 * private list in the background and append it to the adapter's shared list on the UI thread. The
 * eraser keeps its bitmaps and its parallel path and width stacks in fields shared by
 * DrawTouchListener and the undo and redo helpers. Next snapshots imageFrame into the static
 * editBitmap and then starts the filter screen.
 */
package com.valvolix.fire.photo.text.sticker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.valvolix.fire.photo.text.sticker.Class.ApiUrls;
import com.valvolix.fire.photo.text.sticker.Class.BackgroundCategory;
import com.valvolix.fire.photo.text.sticker.Class.BackgroundImage;
import com.valvolix.fire.photo.text.sticker.Class.FirePhotoTextSticker_Palladium_BrushImageView;
import com.valvolix.fire.photo.text.sticker.Class.FirePhotoTextSticker_Palladium_NetworkChangeReceiver;
import com.valvolix.fire.photo.text.sticker.Class.FirePhotoTextSticker_Palladium_TouchImageView;
import com.valvolix.fire.photo.text.sticker.Class.OnlineSticker;
import com.valvolix.fire.photo.text.sticker.Class.RecyclerItemClickListener;
import com.valvolix.fire.photo.text.sticker.Class.StickerView;
import com.valvolix.fire.photo.text.sticker.Class.TextStickerView;
import com.valvolix.fire.photo.text.sticker.Class.UrlTextLoader;
import com.valvolix.fire.photo.text.sticker.adapter.BackgroundAdapter;
import com.valvolix.fire.photo.text.sticker.adapter.ClickableStickerAdapter;
import com.valvolix.fire.photo.text.sticker.adapter.LocalStickerAdapter;
import com.valvolix.fire.photo.text.sticker.adapter.StickerRecyclerAdapter;
import com.valvolix.fire.photo.text.sticker.listener.IdleTouchListener;
import screen.transition.anim.TransitionAnimator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dorvonia.PromoManager;

/**
 * Holds all editor state in fields, so tab handlers, dialogs, touch listeners and AsyncTasks all
 * read and write the same stickers, lists and eraser bitmaps; every one of them runs on the UI
 * thread except the doInBackground bodies.
 */
public class FirePhotoTextSticker_Palladium_EditActivity extends AppCompatActivity {
    /**
     * The photo shown in displayImage. onCreate takes it from the crop screen, and it is then
     * replaced by gallery or camera results, by each flip, by eraser Done and by the imageFrame
     * snapshot taken on Next; both exit confirmations set it to null. The flip and eraser tabs
     * test it for null before they touch the image.
     */
    public static Bitmap editBitmap;
    /**
     * Bound in bindViews. Receives the background image that Picasso loads from the "bg_pass"
     * extra. Tab handlers give it touch listeners that switch off the active sticker's edit mode.
     */
    public static ImageView selectedFrame;
    /**
     * Vertical list of background categories, backed by backgroundCategories through
     * backgroundAdapter.
     */
    public static RecyclerView backgroundRecycler;
    /**
     * viewBitmap is the last result of captureView and is replaced on every call; textBitmap holds
     * the trimmed bitmap of the most recent text sticker.
     */
    public static Bitmap viewBitmap, textBitmap;
    /**
     * Canvas over viewBitmap, recreated by each captureView call.
     */
    private static Canvas viewCanvas;
    Uri selectedUri;
    ImageView displayImage, stickerButton, textStickerButton, verticalFlipButton, horizontalFlipButton, eraserButton, galleryButton, textEditorButton, opacityButton;
    LinearLayout backLayout, nextLayout;
    FrameLayout imageFrame;
    RecyclerView frameRecycler, stickerRecycler, textStickerRecycler, onlineStickerRecycler;
    TextView tabLabel1, tabLabel2, tabLabel3, tabLabel4, tabLabel5, tabLabel6, tabLabel7, tabLabel8, tabLabel9, tabLabel10;
    TextView toolbarTitle;
    LinearLayout stickerLayout, textStickerLayout, galleryLayout, horizontalFlipLayout, verticalFlipLayout, eraserLayout, opacityLayout;
    SeekBar opacitySeekBar;
    BackgroundAdapter backgroundAdapter;
    RelativeLayout imageContainer;
    StickerRecyclerAdapter onlineStickerAdapter;
    LocalStickerAdapter localStickerAdapter;
    /**
     * The same list instance is handed to every new BackgroundAdapter, so clearing it or appending
     * to it changes what the adapter shows; BackgroundLoadTask appends its results in
     * onPostExecute and then calls notifyDataSetChanged.
     */
    ArrayList<BackgroundCategory> backgroundCategories = new ArrayList<>();
    /**
     * Shared in the same way with each new StickerRecyclerAdapter; OnlineStickerLoadTask appends
     * parsed packs to it on the UI thread.
     */
    ArrayList<OnlineSticker> onlineStickers = new ArrayList<>();
    /**
     * The typeface loaded most recently. A font tap sets it, and so does every FontAdapter bind,
     * so it holds whichever of the two ran last.
     */
    Typeface fontTypeface;
    /**
     * The image sticker in edit mode. setActiveImageSticker and the onEdit callbacks assign it;
     * background taps and Next switch its edit mode off. No code in this class assigns it null.
     */
    private StickerView activeImageSticker;
    /**
     * The text sticker in edit mode, handled the same way for TextStickerView instances.
     */
    private TextStickerView activeTextSticker;
    private BroadcastReceiver networkChangeReceiver;
    /**
     * Despite its name it collects the StickerView instances added by addImageSticker and
     * addBitmapSticker, which each remove their own entry on delete; text stickers are not added
     * to it.
     */
    ArrayList<View> textStickerViews = new ArrayList<>();
    TextView displayText;

    LinearLayout onlineStickerLayout, onlineBgLayout;
    Button backToOfflineButton;
    /**
     * File names listed from the Demo folder on external storage, passed with the folder path to
     * LocalStickerAdapter; cleared before every listing so that repeated calls do not pile up
     * entries.
     */
    final ArrayList<String> localStickerNames = new ArrayList<>();
    /**
     * Registered in onCreate for the "networkStatus" action and unregistered in onDestroy. The
     * sender must put a "msg" string in the extras; when it is missing, getExtras() or getString()
     * yields null and the equals call throws. "Online" rebuilds the online list; any other value
     * shows local files instead.
     */
    BroadcastReceiver networkStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getExtras().getString("msg").equals("Online")) {
                onlineStickers.clear();
                // A fresh adapter over the cleared list is bound before the loader starts, so the
                // loader's onPostExecute notifies the adapter that is actually attached to the
                // recycler.
                LinearLayoutManager horizontalLayout = new LinearLayoutManager(
                        getApplicationContext());
                horizontalLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
                onlineStickerAdapter = new StickerRecyclerAdapter(FirePhotoTextSticker_Palladium_EditActivity.this, onlineStickers);
                onlineStickerRecycler.setAdapter(onlineStickerAdapter);
                onlineStickerRecycler.setLayoutManager(horizontalLayout);
                new OnlineStickerLoadTask().execute();
            } else {
                localStickerNames.clear();

                // Local sticker packs are read from a fixed "Demo" folder at the root of external
                // storage, not from the app-named folder.
                File localStickerDir = new File(Environment.getExternalStorageDirectory().toString() + "/Demo/");
                // When the folder does not exist, the recycler keeps whatever adapter it already
                // had.
                if (localStickerDir.exists()) {
                    List<Integer> localStickerIds = new ArrayList<>();
                    // File.list() returns null when the path is not a readable directory, and the
                    // for-each loop would then throw, so the folder must be a directory the app
                    // can read.
                    for (String s : localStickerDir.list()) {
                        localStickerNames.add(s);
                    }
                    for (int i = 0; i < localStickerIds.size(); i++) {
                        localStickerIds.add(i);
                    }


                    // LocalStickerAdapter gets the names and the absolute folder path separately
                    // and joins them itself.
                    localStickerAdapter = new LocalStickerAdapter(FirePhotoTextSticker_Palladium_EditActivity.this, localStickerNames, localStickerDir.getAbsolutePath());
                    LinearLayoutManager horizontalLayout = new LinearLayoutManager(
                            getApplicationContext());
                    horizontalLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
                    onlineStickerRecycler.setAdapter(localStickerAdapter);
                    onlineStickerRecycler.setLayoutManager(horizontalLayout);
                }
            }
        }

    };
    /**
     * pointCount counts the points of the current stroke up to maxPoints, which is 20; strokeWidth
     * is the brush diameter in bitmap pixels, fixed when a stroke begins; canvasWidth and
     * canvasHeight are the area that scaleBitmapToFit fits the source into.
     */
    int pointCount, strokeWidth, canvasWidth, canvasHeight, maxPoints = 20;
    /**
     * Pixels subtracted from each touch y before it is mapped to the bitmap, so the erased point
     * sits above the finger. The offset seek bar sets it from 0 to 350; it starts at 250.
     */
    int verticalOffset = 250;
    /**
     * brushWidth is the on-screen brush diameter, progress plus 20 on the width seek bar, so it
     * ranges from 20 to 170. The default of 70 appears as progress 50. touchX and touchY keep the
     * last move position.
     */
    float brushWidth = 70, touchX, touchY;
    /**
     * maxPointsReached turns true on a stroke's 20th point, after which a second finger no longer
     * abandons the stroke. drawnInside records whether any point landed inside the bitmap; only
     * such strokes are saved. scaledToFit is set only when scaleBitmapToFit shrinks the source.
     */
    boolean maxPointsReached, drawnInside, scaledToFit;
    /**
     * baseBitmap is the working bitmap shown in drawingView and erased live. originalBitmap is the
     * fitted source that each redraw starts from and into which the oldest strokes are baked.
     * sourceBitmap is the bitmap read back from brushPreview. scaledBitmap is recycled by
     * initEraseCanvas.
     */
    Bitmap baseBitmap, originalBitmap, sourceBitmap, scaledBitmap;
    /**
     * Canvas over baseBitmap; every stroke and redraw paints through it.
     */
    Canvas drawCanvas;
    Point screenSize;
    FirePhotoTextSticker_Palladium_TouchImageView drawingView;
    FirePhotoTextSticker_Palladium_BrushImageView brushView;
    /**
     * The stroke being drawn, in bitmap coordinates. saveUndoStep hands it to undoPaths and
     * replaces it with a new Path.
     */
    Path currentPath;
    LinearLayout topBar;
    /**
     * undoPaths and undoWidths are parallel by index: entry i of undoWidths is the stroke width of
     * path i. Every push and pop touches both lists together so their sizes stay equal; redoPaths
     * and redoWidths follow the same rule.
     */
    ArrayList<Path> undoPaths = new ArrayList<>();
    ArrayList<Path> redoPaths = new ArrayList<>();
    Vector<Integer> undoWidths = new Vector<Integer>();
    Vector<Integer> redoWidths = new Vector<Integer>();
    /**
     * At most 10 strokes are kept for undo. The eleventh save bakes the oldest stroke into
     * originalBitmap, which makes that stroke permanent.
     */
    int historyLimit = 10;
    ImageView undoButton, redoButton, doneButton, brushPreview;
    SeekBar offsetSeekBar, widthSeekBar;
    /**
     * 0 means no gesture, 1 a one-finger erase stroke, and 2 a multi-finger gesture handed to
     * drawingView. Moves only draw while the value is 1.
     */
    int touchState = 0;

    /**
     * Renders a view into a new ARGB_8888 bitmap and also stores it in viewBitmap. A view with a
     * height of zero or less, such as the detached ImageView built in the text dialog, is first
     * measured with WRAP_CONTENT and laid out at the origin so that it has a size to draw at.
     */
    public static Bitmap captureView(View view) {


        if (view.getMeasuredHeight() <= 0) {
            view.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Bitmap.createBitmap throws IllegalArgumentException when the measured width or
            // height is 0, for example when the wrapped image is null.
            viewBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            viewCanvas = new Canvas(viewBitmap);

            // Layout at (0, 0) makes the view draw into the bitmap from its top-left corner.
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        } else {
            viewBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            viewCanvas = new Canvas(viewBitmap);

            // An already laid-out view is laid out again at its current bounds, so capturing it
            // does not move it on screen.
            view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        }
        view.draw(viewCanvas);
        return viewBitmap;
    }

    /**
     * Crops a bitmap to the smallest rectangle that holds every pixel with non-zero alpha,
     * scanning each pixel with getPixel, which costs width times height calls. For example, in a
     * 100x50 bitmap whose only visible pixels lie in x 10 to 19 and y 5 to 9, the result is the
     * 10x5 region that starts at (10, 5). A bitmap with no visible pixel gives null.
     */
    Bitmap cropToContent(Bitmap bitmap) {
        // The minimum bounds start past the far edge and the maximum bounds start at -1, so the
        // first visible pixel sets all four.
        int firstX = bitmap.getWidth();
        int firstY = bitmap.getHeight();
        int lastX = -1;
        int lastY = -1;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Alpha is the top byte of the ARGB int that getPixel returns.
                int alpha = (bitmap.getPixel(x, y) >> 24) & 255;
                if (alpha > 0)   // pixel is not 100% transparent
                {
                    if (x < firstX) firstX = x;
                    if (x > lastX) lastX = x;
                    if (y < firstY) firstY = y;
                    if (y > lastY) lastY = y;
                }
            }
        }
        // When no pixel is visible, lastX stays at -1, which is below firstX, so null is returned;
        // showTextInputDialog passes that null on to setBitmap.
        if ((lastX < firstX) || (lastY < firstY)) return null;
        // Bounds are inclusive, hence the +1: bounds from 10 to 19 give a width of 10.
        return Bitmap.createBitmap(bitmap, firstX, firstY, (lastX - firstX) + 1, (lastY - firstY) + 1);
    }

    /**
     * Moves the brush circle overlay to a screen point and hands it the current offset and radius.
     * The radius is half the diameter, so the default brushWidth of 70 draws a radius of 35.
     */
    public void setBrushPosition(float x, float y) {
        brushView.offset = verticalOffset;
        brushView.centerX = x;
        brushView.centerY = y;
        brushView.radius = brushWidth / 2;
        brushView.invalidate();
    }

    /**
     * Adds a drawable resource as a full-size StickerView on imageFrame, tracks it in
     * textStickerViews and makes it the active image sticker. Its listener removes it from both
     * places on delete and moves edit mode to whichever sticker reports an edit.
     */
    public void addImageSticker(int resource) {
        // Replaces any deselect listener that a tab handler put on displayImage.
        displayImage.setOnTouchListener(new IdleTouchListener());
        final StickerView sticker = new StickerView(FirePhotoTextSticker_Palladium_EditActivity.this);
        sticker.setImageResource(resource);
        // MATCH_PARENT makes the sticker view cover the whole frame, so touches anywhere over the
        // frame reach the topmost sticker first.
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Each new sticker is added on top of earlier ones and of displayImage, because
        // FrameLayout draws its children in the order they were added.
        imageFrame.addView(sticker, layoutParams);
        textStickerViews.add(sticker);
        setActiveImageSticker(sticker);

        sticker.setOperationListener(new StickerView.StickerOperationListener() {
            @Override
            public void onDelete() {
                textStickerViews.remove(sticker);
                imageFrame.removeView(sticker);
                displayImage.setOnTouchListener(new IdleTouchListener());

            }

            @Override
            public void onEdit(StickerView view) {
                // activeImageSticker is non-null here: adding this sticker set it, and nothing in
                // this class resets it to null.
                activeImageSticker.setInEdit(false);
                activeImageSticker = view;
                activeImageSticker.setInEdit(true);

                displayImage.setOnTouchListener(new IdleTouchListener());
            }

            @Override
            public void onTop(StickerView view) {

            }
        });
    }

    /**
     * Same as addImageSticker but takes a decoded Bitmap. onCreate uses it for the file named by
     * the "sticker" extra.
     */
    public void addBitmapSticker(Bitmap resource) {
        displayImage.setOnTouchListener(new IdleTouchListener());
        final StickerView sticker = new StickerView(FirePhotoTextSticker_Palladium_EditActivity.this);
        sticker.setBitmap(resource);
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        imageFrame.addView(sticker, layoutParams);
        textStickerViews.add(sticker);
        setActiveImageSticker(sticker);

        sticker.setOperationListener(new StickerView.StickerOperationListener() {
            @Override
            public void onDelete() {
                displayImage.setOnTouchListener(new IdleTouchListener());
                textStickerViews.remove(sticker);
                imageFrame.removeView(sticker);


            }

            @Override
            public void onEdit(StickerView view) {
                activeImageSticker.setInEdit(false);
                displayImage.setOnTouchListener(new IdleTouchListener());
                activeImageSticker = view;
                activeImageSticker.setInEdit(true);

            }

            @Override
            public void onTop(StickerView view) {

            }
        });
    }

    /**
     * Moves edit mode from the previous image sticker to the given one, so that after each call
     * exactly one image sticker set through here is in edit mode.
     */
    private void setActiveImageSticker(StickerView sticker) {
        if (this.activeImageSticker != null) {
            this.activeImageSticker.setInEdit(false);
        }
        this.activeImageSticker = sticker;
        this.activeImageSticker.setInEdit(true);

    }

    /**
     * The same hand-over for text stickers. It is independent of image stickers, so one image
     * sticker and one text sticker can be in edit mode together.
     */
    private void setActiveTextSticker(TextStickerView textSticker) {
        if (this.activeTextSticker != null) {
            this.activeTextSticker.setInEdit(false);
        }
        this.activeTextSticker = textSticker;
        this.activeTextSticker.setInEdit(true);

    }

    /**
     * Unregisters the network change receiver.
     */
    protected void unregisterNetworkReceiver() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, for instance on a second call. Catching it lets onDestroy go on to
        // unregister networkStatusReceiver.
        try {
            unregisterReceiver(networkChangeReceiver);

        } catch (IllegalArgumentException e) {

            e.printStackTrace();

        }

    }



    /**
     * Opens a full-screen, transparent dialog where the user types text and picks a font and a
     * colour on a preview TextView. Done renders that preview into a bitmap, trims its transparent
     * margin and adds it to imageFrame as an active TextStickerView. Before the dialog opens, the
     * method installs listeners on the four background views that switch off the active text
     * sticker's edit mode.
     */
    void showTextInputDialog() {
        final Dialog textDialog = new Dialog(FirePhotoTextSticker_Palladium_EditActivity.this);
        final View view = getLayoutInflater().inflate(R.layout.firephototextsticker_palladium_edit_text_dialog, null, false);
        textDialog.setContentView(view);
        // The window is set to MATCH_PARENT in both directions so the dialog layout fills the
        // screen rather than wrapping its content.
        textDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        textDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Each of these listeners returns false, so the touch still goes on to the view's normal
        // handling after edit mode is switched off. They replace the image-sticker deselect
        // listeners that the sticker tabs install.
        imageFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (activeTextSticker != null) {
                    activeTextSticker.setInEdit(false);
                }
                return false;
            }
        });
        displayImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (activeTextSticker != null) {
                    activeTextSticker.setInEdit(false);
                }
                return false;
            }
        });
        displayText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (activeTextSticker != null) {
                    activeTextSticker.setInEdit(false);
                }
                return false;
            }
        });
        selectedFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (activeTextSticker != null) {
                    activeTextSticker.setInEdit(false);
                }
                return false;
            }
        });
        final EditText edtxt = (EditText) view.findViewById(R.id.edt_txt);
        Button doneButton = (Button) view.findViewById(R.id.done_btn);
        final TextView sticker_txt = (TextView) view.findViewById(R.id.sticker_txt);
        final RecyclerView fontRecycler = (RecyclerView) view.findViewById(R.id.style_recyclerview);
        final RecyclerView colorRecycler = (RecyclerView) view.findViewById(R.id.color_recyclerview);

        LinearLayoutManager horizontalLayout = new LinearLayoutManager(
                getApplicationContext());
        horizontalLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
        // FontAdapter shows 29 rows, matching cases 0 to 28 of the switch below; the adapter
        // count, its bind switch and this switch must grow together.
        fontRecycler.setAdapter(new FontAdapter());
        fontRecycler.setLayoutManager(horizontalLayout);

        fontRecycler.addOnItemTouchListener(new RecyclerItemClickListener(FirePhotoTextSticker_Palladium_EditActivity.this, fontRecycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Position n loads asset fonts/font(n+1) with that file's own extension, for
                // example position 5 loads font6.TTF. Both the EditText and the preview get the
                // typeface, so the captured preview matches what was typed. Each tap creates a new
                // Typeface, and Typeface.createFromAsset throws when the asset is missing.
                switch (position) {
                    case 0:
                        fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/font1.ttf");
                        edtxt.setTypeface(fontTypeface);
                        sticker_txt.setTypeface(fontTypeface);
                        break;
                    case 1:
                        fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/font2.otf");
                        edtxt.setTypeface(fontTypeface);
                        sticker_txt.setTypeface(fontTypeface);
                        break;
                    case 2:
                        fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/font3.ttf");
                        edtxt.setTypeface(fontTypeface);
                        sticker_txt.setTypeface(fontTypeface);
                        break;
                    case 3:
                        fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/font4.ttf");
                        edtxt.setTypeface(fontTypeface);
                        sticker_txt.setTypeface(fontTypeface);
                        break;
                    case 4:
                        fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/font5.ttf");
                        edtxt.setTypeface(fontTypeface);
                        sticker_txt.setTypeface(fontTypeface);
                        break;
                    case 5:
                        fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/font6.TTF");
                        edtxt.setTypeface(fontTypeface);
                        sticker_txt.setTypeface(fontTypeface);
                        break;
                    case 6:
                        fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/font7.ttf");
                        edtxt.setTypeface(fontTypeface);
                        sticker_txt.setTypeface(fontTypeface);
                        break;
                    case 7:
                        fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/font8.TTF");
                        edtxt.setTypeface(fontTypeface);
                        sticker_txt.setTypeface(fontTypeface);
                        break;
                    case 8:
                        fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/font9.otf");
                        edtxt.setTypeface(fontTypeface);
                        sticker_txt.setTypeface(fontTypeface);
                        break;
                    case 9:
                        fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/font10.ttf");
                        edtxt.setTypeface(fontTypeface);
                        sticker_txt.setTypeface(fontTypeface);
                        break;
                    case 10:
                        fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/font11.ttf");
                        edtxt.setTypeface(fontTypeface);
                        sticker_txt.setTypeface(fontTypeface);
                        break;
                    case 11:
                        fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/font12.TTF");
                        edtxt.setTypeface(fontTypeface);
                        sticker_txt.setTypeface(fontTypeface);
                        break;
                    case 12:
                        fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/font13.ttf");
                        edtxt.setTypeface(fontTypeface);
                        sticker_txt.setTypeface(fontTypeface);
                        break;
                    case 13:
                        fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/font14.ttf");
                        edtxt.setTypeface(fontTypeface);
                        sticker_txt.setTypeface(fontTypeface);
                        break;
                    case 14:
                        fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/font15.ttf");
                        edtxt.setTypeface(fontTypeface);
                        sticker_txt.setTypeface(fontTypeface);
                        break;
                    case 15:
                        fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/font16.ttf");
                        edtxt.setTypeface(fontTypeface);
                        sticker_txt.setTypeface(fontTypeface);
                        break;
                    case 16:
                        fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/font17.TTF");
                        edtxt.setTypeface(fontTypeface);
                        sticker_txt.setTypeface(fontTypeface);
                        break;
                    case 17:
                        fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/font18.ttf");
                        edtxt.setTypeface(fontTypeface);
                        sticker_txt.setTypeface(fontTypeface);
                        break;
                    case 18:
                        fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/font19.ttf");
                        edtxt.setTypeface(fontTypeface);
                        sticker_txt.setTypeface(fontTypeface);
                        break;
                    case 19:
                        fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/font20.ttf");
                        edtxt.setTypeface(fontTypeface);
                        sticker_txt.setTypeface(fontTypeface);
                        break;
                    case 20:
                        fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/font21.TTF");
                        edtxt.setTypeface(fontTypeface);
                        sticker_txt.setTypeface(fontTypeface);
                        break;
                    case 21:
                        fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/font22.ttf");
                        edtxt.setTypeface(fontTypeface);
                        sticker_txt.setTypeface(fontTypeface);
                        break;
                    case 22:
                        fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/font23.ttf");
                        edtxt.setTypeface(fontTypeface);
                        sticker_txt.setTypeface(fontTypeface);
                        break;
                    case 23:
                        fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/font24.ttf");
                        edtxt.setTypeface(fontTypeface);
                        sticker_txt.setTypeface(fontTypeface);
                        break;
                    case 24:
                        fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/font25.ttf");
                        edtxt.setTypeface(fontTypeface);
                        sticker_txt.setTypeface(fontTypeface);
                        break;
                    case 25:
                        fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/font26.TTF");
                        edtxt.setTypeface(fontTypeface);
                        sticker_txt.setTypeface(fontTypeface);
                        break;
                    case 26:
                        fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/font27.ttf");
                        edtxt.setTypeface(fontTypeface);
                        sticker_txt.setTypeface(fontTypeface);
                        break;
                    case 27:
                        fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/font28.ttf");
                        edtxt.setTypeface(fontTypeface);
                        sticker_txt.setTypeface(fontTypeface);
                        break;
                    case 28:
                        fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/font29.ttf");
                        edtxt.setTypeface(fontTypeface);
                        sticker_txt.setTypeface(fontTypeface);
                        break;

                }

            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        LinearLayoutManager horizontalLayout2 = new LinearLayoutManager(
                getApplicationContext());
        horizontalLayout2.setOrientation(LinearLayoutManager.HORIZONTAL);
        colorRecycler.setAdapter(new ColorAdapter());
        colorRecycler.setLayoutManager(horizontalLayout2);
        colorRecycler.addOnItemTouchListener(new RecyclerItemClickListener(FirePhotoTextSticker_Palladium_EditActivity.this, colorRecycler, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Removing any shader makes the solid colour visible. COLORS entries are hex
                // strings without '#', and Color.parseColor throws IllegalArgumentException on a
                // malformed entry.
                edtxt.getPaint().setShader(null);
                edtxt.setTextColor(Color.parseColor("#" + (ApiUrls.COLORS[position])));
                // The colour goes to the preview as well, because only the preview is captured.
                sticker_txt.setTextColor(Color.parseColor("#" + (ApiUrls.COLORS[position])));
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
        // The dialog is shown before Done gets its listener; both run in the same UI-thread call,
        // so no click can arrive before the listener is set.
        textDialog.show();
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the typed text into the preview. Empty text shows a toast and leaves the
                // dialog open.
                sticker_txt.setText(edtxt.getText().toString());
                if (!sticker_txt.getText().toString().isEmpty()) {


                    ImageView iv = new ImageView(FirePhotoTextSticker_Palladium_EditActivity.this);
                    // The preview's drawing cache is wrapped in a new ImageView that is never
                    // attached, so captureView takes its measure-and-layout path to give it a
                    // size.
                    sticker_txt.buildDrawingCache();
                    iv.setImageBitmap(sticker_txt.getDrawingCache());
                    textBitmap = captureView(iv);

                    // Trimming the transparent border makes the sticker bitmap hug the glyphs;
                    // text that renders fully transparent yields null.
                    textBitmap = cropToContent(textBitmap);
                    final TextStickerView textSticker = new TextStickerView(FirePhotoTextSticker_Palladium_EditActivity.this);
                    textSticker.setBitmap(textBitmap);
                    // The text sticker view is centred and fills the frame.
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                    imageFrame.addView(textSticker, layoutParams);
                    // Text stickers are not added to textStickerViews; delete only removes the
                    // view from imageFrame.
                    setActiveTextSticker(textSticker);

                    textSticker.setOperationListener(new TextStickerView.TextOperationListener() {
                        @Override
                        public void onDelete() {
                            imageFrame.removeView(textSticker);

                        }

                        @Override
                        public void onEdit(TextStickerView textStickerView) {
                            // activeTextSticker is non-null, because adding this sticker set it
                            // and no code in this class sets it back to null.
                            activeTextSticker.setInEdit(false);
                            activeTextSticker = textStickerView;
                            activeTextSticker.setInEdit(true);
                        }

                        @Override
                        public void onTop(TextStickerView textStickerView) {

                        }
                    });

                    // The dialog closes only after a sticker has been added; on empty text it
                    // stays open for another try.
                    textDialog.dismiss();
                } else {
                    Toast.makeText(FirePhotoTextSticker_Palladium_EditActivity.this, "First Create The Text Sticker", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Looks up the activity layout's views by id and must run after setContentView. The eraser
     * views are bound separately, from the dialog layout, each time the eraser opens.
     */
    public void bindViews() {
        displayImage = (ImageView) findViewById(R.id.display_img);
        selectedFrame = (ImageView) findViewById(R.id.selected_frame);
        backLayout = (LinearLayout) findViewById(R.id.btn_back);
        nextLayout = (LinearLayout) findViewById(R.id.btn_next);
        textEditorButton = (ImageView) findViewById(R.id.text_editor);
        stickerButton = (ImageView) findViewById(R.id.sticker);
        textStickerButton = (ImageView) findViewById(R.id.text_sticker);
        verticalFlipButton = (ImageView) findViewById(R.id.v_flip);
        horizontalFlipButton = (ImageView) findViewById(R.id.h_flip);
        eraserButton = (ImageView) findViewById(R.id.eraser);
        galleryButton = (ImageView) findViewById(R.id.gallery_img);
        opacityButton = (ImageView) findViewById(R.id.img_opacity);
        tabLabel1 = (TextView) findViewById(R.id.txtview1);
        tabLabel2 = (TextView) findViewById(R.id.txtview2);
        tabLabel3 = (TextView) findViewById(R.id.txtview3);
        tabLabel4 = (TextView) findViewById(R.id.txtview4);
        tabLabel5 = (TextView) findViewById(R.id.txtview5);
        tabLabel6 = (TextView) findViewById(R.id.txtview6);
        tabLabel7 = (TextView) findViewById(R.id.txtview7);
        tabLabel8 = (TextView) findViewById(R.id.txtview8);
        tabLabel9 = (TextView) findViewById(R.id.txtview9);
        tabLabel10 = (TextView) findViewById(R.id.txtview10);
        displayText = (TextView) findViewById(R.id.display_txt);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_txt);
        opacitySeekBar = (SeekBar) findViewById(R.id.seekbar);
        backToOfflineButton = (Button) findViewById(R.id.btn_back_to_offline);
        frameRecycler = (RecyclerView) findViewById(R.id.recycler_frame);
        stickerRecycler = (RecyclerView) findViewById(R.id.recycler_sticker);
        textStickerRecycler = (RecyclerView) findViewById(R.id.recycler_text_sticker);
        onlineStickerRecycler = (RecyclerView) findViewById(R.id.online_sticker_recycler);
        backgroundRecycler = (RecyclerView) findViewById(R.id.background_recyclerMain);
        imageFrame = (FrameLayout) findViewById(R.id.frame_img);
        stickerLayout = (LinearLayout) findViewById(R.id.sticker_layout);
        textStickerLayout = (LinearLayout) findViewById(R.id.text_sticker_layout);
        horizontalFlipLayout = (LinearLayout) findViewById(R.id.horizontal_flip_layout);
        eraserLayout = (LinearLayout) findViewById(R.id.eraser_layout);
        verticalFlipLayout = (LinearLayout) findViewById(R.id.verticle_flip_layout);
        opacityLayout = (LinearLayout) findViewById(R.id.opacity_layout);
        onlineStickerLayout = (LinearLayout) findViewById(R.id.online_sticker_layout);
        galleryLayout = (LinearLayout) findViewById(R.id.gallery_layout);
        onlineBgLayout = (LinearLayout) findViewById(R.id.online_bg_layout);


    }

    public Intent createChooserIntent() {
        List<Intent> intentList = new ArrayList<>();
        PackageManager pm = getPackageManager();
        Intent galleryIntent = new Intent(
                Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");
        List<ResolveInfo> listGallery = pm.queryIntentActivities(galleryIntent, 0);
        for (ResolveInfo res : listGallery) {
            Intent intent = new Intent(galleryIntent);
            intent.setPackage(res.activityInfo.packageName);
            intentList.add(intent);
        }
        Intent main = intentList.get(intentList.size() - 1);
        // The main intent is removed from the list so the chooser does not offer it twice.
        intentList.remove(main);
        Intent chooserIntent = Intent.createChooser(main, "Select Picture");
        chooserIntent.putExtra(
                Intent.EXTRA_INITIAL_INTENTS,
                intentList.toArray(new Parcelable[intentList.size()]));
        return chooserIntent;
    }

    /**
     * Sizes the eraser's image container to the screen height minus the top bar height and records
     * that area as the canvas size. It must run before initEraseCanvas, which fits the image to
     * these numbers. For example, a 1080x1920 screen with a 160 px bar gives a 1080x1760 canvas.
     */
    public void setupBrushControls() {
        imageContainer.getLayoutParams().height = screenSize.y - topBar.getLayoutParams().height;

        canvasWidth = screenSize.x;
        canvasHeight = imageContainer.getLayoutParams().height;
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                undo();
            }
        });
        redoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redo();
            }
        });
        // drawingView's touches go through DrawTouchListener, which decides per event between
        // erasing and handing the event on for pan and zoom.
        drawingView.setOnTouchListener(new DrawTouchListener());
        // Progress 0 to 150 maps to brushWidth 20 to 170 in BrushWidthListener, so the starting
        // progress is brushWidth minus 20.
        widthSeekBar.setMax(150);
        widthSeekBar.setProgress((int) (brushWidth - 20));
        widthSeekBar.setOnSeekBarChangeListener(new BrushWidthListener());
        // The progress of the offset bar is the offset in pixels, from 0 to 350.
        offsetSeekBar.setMax(350);
        offsetSeekBar.setProgress(verticalOffset);
        offsetSeekBar.setOnSeekBarChangeListener(new BrushOffsetListener());
    }

    /**
     * Starts a fresh erase session. It releases the previous bitmaps, builds originalBitmap from
     * sourceBitmap with scaleBitmapToFit, copies it into a new mutable baseBitmap with its own
     * canvas, shows that in drawingView and empties the history. sourceBitmap and the canvas size
     * must already be set.
     */
    public void initEraseCanvas() {
        scaledToFit = false;

        if (scaledBitmap != null) {
            // recycle() frees the old pixel memory at once. Done sets baseBitmap to null, so the
            // bitmap handed over as editBitmap is not recycled here.
            scaledBitmap.recycle();
            scaledBitmap = null;
        }
        if (baseBitmap != null) {
            baseBitmap.recycle();
            baseBitmap = null;
        }
        drawCanvas = null;
        originalBitmap = scaleBitmapToFit();
        // A separate working copy lets redrawHistory rebuild the canvas from originalBitmap after
        // undo, redo or an abandoned stroke.
        baseBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        drawCanvas = new Canvas(baseBitmap);
        drawCanvas.drawBitmap(originalBitmap, 0, 0, null);
        drawingView.setImageBitmap(baseBitmap);
        // Strokes of an earlier session refer to a different bitmap, so the history must start
        // empty.
        clearHistory();
        drawingView.setPan(false);

        brushView.invalidate();
    }

    /**
     * Moves the newest stroke and its width onto the redo stacks and redraws the canvas from
     * originalBitmap with the strokes that remain. Undo is disabled when its last stroke leaves,
     * and redo is enabled. For example, undo [p1, p2] becomes undo [p1] and redo [p2], and the
     * canvas shows the original with only p1 erased. An empty undo stack does nothing.
     */
    public void undo() {
        int undoAmount = undoPaths.size();
        if (undoAmount != 0) {
            if (undoAmount == 1) {
                undoButton.setEnabled(false);
            }

            Path lastPath = undoPaths.remove(undoAmount - 1);
            // An int argument picks Vector.remove(int index), which removes by position; an
            // Integer argument would remove by value instead.
            int lastWidth = undoWidths.remove(undoAmount - 1);

            redoPaths.add(lastPath);
            redoWidths.add(lastWidth);

            if (!redoButton.isEnabled()) {
                redoButton.setEnabled(true);
            }

            // The popped stroke was drawn into baseBitmap, so the whole canvas is rebuilt rather
            // than the stroke alone being taken away.
            redrawHistory();
        }

    }

    /**
     * Request 123 is the gallery chooser started by the gallery tab; its Uri is decoded through
     * MediaStore. Request 12 reads a Bitmap from the "data" extra. Any other outcome, including a
     * cancel, shows a toast and keeps the current image.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (requestCode == 123 && resultCode == RESULT_OK
                && null != data && null != data.getData()) {
            selectedUri = data.getData();

            try {
                // A failed decode keeps the earlier editBitmap and is told like a cancel.
                editBitmap = MediaStore.Images.Media.getBitmap(
                        this.getContentResolver(), selectedUri);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "Image Not Selected", Toast.LENGTH_SHORT).show();
                return;
            }

        } else if (requestCode == 12 && resultCode == RESULT_OK
                && data != null && data.getExtras() != null) {
            // The extras must hold a Bitmap under "data"; any other type fails the cast.
            editBitmap = (Bitmap) data.getExtras().get("data");


        } else {
            Toast.makeText(this, "Image Not Selected", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        // Only the success paths reach this point, since every failure returns earlier.
        displayImage.setImageBitmap(editBitmap);

    }

    /**
     * Replaces the default back action with a confirmation dialog. Yes clears this screen's and
     * the crop screen's static bitmaps and finishes. No only closes the dialog. super is not
     * called, so back never finishes the activity directly.
     */
    @Override
    public void onBackPressed() {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                this);

        alertDialogBuilder.setMessage("Are you sure to exit?");

        // Not cancelable, so back or an outside tap cannot close the dialog; one of the two
        // buttons must be pressed.
        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        FirePhotoTextSticker_Palladium_EditActivity.editBitmap = null;
                        FirePhotoTextSticker_Palladium_CropActivity.croppedBitmap = null;
                        finish();
                    }
                });

        alertDialogBuilder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Sets up the screen in a fixed order: layout, view binding, the two receivers that onDestroy
     * unregisters, an optional sticker from the "sticker" file-path extra, an optional background
     * URL from "bg_pass" loaded into selectedFrame, the cropped photo, and then every tab and
     * toolbar listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firephototextsticker_palladium_activity_edit);
        bindViews();
        toolbarTitle.setText("Edit Image");
        toolbarTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_size));
        nextLayout.setBackgroundResource(R.drawable.firephototextsticker_palldium_btn_next);
        networkChangeReceiver = new FirePhotoTextSticker_Palladium_NetworkChangeReceiver();
        // Listens for the system connectivity broadcast; the networkStatusReceiver below is
        // registered separately for the app's own "networkStatus" action.
        registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        IntentFilter filter = new IntentFilter();
        filter.addAction("networkStatus");
        registerReceiver(networkStatusReceiver, filter);

        File appFolder = new File(Environment
                .getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name) + "/");


        String stickerPath = getIntent().getStringExtra("sticker");
        if (stickerPath == null) {
            displayImage.setOnTouchListener(new IdleTouchListener());
        } else {
            // BitmapFactory.decodeFile returns null for a path it cannot decode, and that null is
            // then passed to setBitmap.
            addBitmapSticker(BitmapFactory.decodeFile(stickerPath));

            displayImage.setOnTouchListener(new IdleTouchListener());
        }

        String url = getIntent().getStringExtra("bg_pass");
        if (url == null) {
            displayImage.setOnTouchListener(new IdleTouchListener());
        } else {
            displayImage.setOnTouchListener(new IdleTouchListener());
            // Picasso loads the URL asynchronously, so selectedFrame fills in after onCreate has
            // returned.
            Picasso.with(FirePhotoTextSticker_Palladium_EditActivity.this)
                    .load(url)
                    .into(selectedFrame);
        }


        // croppedBitmap is null when the crop screen set nothing; displayImage then stays empty,
        // and the flip and eraser tabs show their toast instead of running.
        editBitmap = FirePhotoTextSticker_Palladium_CropActivity.croppedBitmap;
        displayImage.setImageBitmap(editBitmap);
        displayImage.setOnTouchListener(new IdleTouchListener());


        // Sticker tab: hides the other panels, toggles the sticker recycler, highlights its own
        // icon and label, binds a new ClickableStickerAdapter over ApiUrls.STICKER_NAMES on every
        // tap, and installs listeners on the four background views that switch off the active
        // image sticker's edit mode.
        stickerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backToOfflineButton.setVisibility(View.GONE);
                displayImage.setOnTouchListener(new IdleTouchListener());
                Animation animation = AnimationUtils.loadAnimation(FirePhotoTextSticker_Palladium_EditActivity.this, R.anim.fade_in);
                // The fade starts before the visibility toggle, so when the tap hides the list the
                // animation is applied to a list that is then gone.
                stickerRecycler.startAnimation(animation);
                frameRecycler.setVisibility(View.GONE);
                textStickerRecycler.setVisibility(View.GONE);
                onlineStickerRecycler.setVisibility(View.GONE);
                backgroundRecycler.setVisibility(View.GONE);
                opacitySeekBar.setVisibility(View.GONE);

                // A second tap on the same tab hides the list again.
                if (stickerRecycler.getVisibility() == View.GONE) {
                    stickerRecycler.setVisibility(View.VISIBLE);
                } else {
                    stickerRecycler.setVisibility(View.GONE);
                }

                // Each tab shows exactly one of the ten labels under the toolbar as its selection
                // marker; here it is the first.
                tabLabel1.setVisibility(View.VISIBLE);
                tabLabel2.setVisibility(View.GONE);
                tabLabel3.setVisibility(View.GONE);
                tabLabel4.setVisibility(View.GONE);
                tabLabel5.setVisibility(View.GONE);
                tabLabel6.setVisibility(View.GONE);
                tabLabel7.setVisibility(View.GONE);
                tabLabel8.setVisibility(View.GONE);
                tabLabel9.setVisibility(View.GONE);
                tabLabel10.setVisibility(View.GONE);

                // Only the chosen tab's icon uses its "change" drawable; all seven others are
                // reset to their normal icons.
                stickerButton.setImageResource(R.drawable.firephototextsticker_palldium_change_icon_bg);
                galleryButton.setImageResource(R.drawable.firephototextsticker_palldium_icon_gallery);
                textStickerButton.setImageResource(R.drawable.firephototextsticker_palldium_text_sticker);
                textEditorButton.setImageResource(R.drawable.firephototextsticker_palldium_icon_text);
                opacityButton.setImageResource(R.drawable.firephototextsticker_palldium_btn_opacity);
                verticalFlipButton.setImageResource(R.drawable.firephototextsticker_palldium_icon_verical_flip);
                horizontalFlipButton.setImageResource(R.drawable.firephototextsticker_palldium_icon_horizontal_flip);
                eraserButton.setImageResource(R.drawable.firephototextsticker_palldium_icon_eraser);
                LinearLayoutManager horizontalLayout = new LinearLayoutManager(
                        getApplicationContext());
                horizontalLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
                ClickableStickerAdapter stickerAdapter = new ClickableStickerAdapter(FirePhotoTextSticker_Palladium_EditActivity.this, ApiUrls.STICKER_NAMES);
                stickerRecycler.setAdapter(stickerAdapter);
                stickerRecycler.setLayoutManager(horizontalLayout);
                // These listeners replace the text-sticker ones left by the text dialog, so
                // background taps now switch off only the image sticker's edit mode.
                imageFrame.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (activeImageSticker != null) {
                            activeImageSticker.setInEdit(false);
                        }
                        return false;
                    }
                });
                displayImage.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (activeImageSticker != null) {
                            activeImageSticker.setInEdit(false);
                        }
                        return false;
                    }
                });
                displayText.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (activeImageSticker != null) {
                            activeImageSticker.setInEdit(false);
                        }
                        return false;
                    }
                });
                selectedFrame.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (activeImageSticker != null) {
                            activeImageSticker.setInEdit(false);
                        }
                        return false;
                    }
                });


            }


        });

        // Gallery tab: resets the panels and icons and opens the image chooser with request code
        // 123; onActivityResult loads the picked image into displayImage.
        galleryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayImage.setOnTouchListener(new IdleTouchListener());

                stickerButton.setImageResource(R.drawable.firephototextsticker_palldium_icon_bg);
                galleryButton.setImageResource(R.drawable.firephototextsticker_palldium_change_gallery);
                textStickerButton.setImageResource(R.drawable.firephototextsticker_palldium_text_sticker);
                textEditorButton.setImageResource(R.drawable.firephototextsticker_palldium_icon_text);
                opacityButton.setImageResource(R.drawable.firephototextsticker_palldium_btn_opacity);
                verticalFlipButton.setImageResource(R.drawable.firephototextsticker_palldium_icon_verical_flip);
                horizontalFlipButton.setImageResource(R.drawable.firephototextsticker_palldium_icon_horizontal_flip);
                eraserButton.setImageResource(R.drawable.firephototextsticker_palldium_icon_eraser);
                tabLabel1.setVisibility(View.GONE);
                tabLabel2.setVisibility(View.VISIBLE);
                tabLabel3.setVisibility(View.GONE);
                tabLabel4.setVisibility(View.GONE);
                tabLabel5.setVisibility(View.GONE);
                tabLabel6.setVisibility(View.GONE);
                tabLabel7.setVisibility(View.GONE);
                tabLabel8.setVisibility(View.GONE);
                tabLabel9.setVisibility(View.GONE);
                tabLabel10.setVisibility(View.GONE);
                frameRecycler.setVisibility(View.GONE);
                stickerRecycler.setVisibility(View.GONE);
                textStickerRecycler.setVisibility(View.GONE);
                onlineStickerRecycler.setVisibility(View.GONE);
                backgroundRecycler.setVisibility(View.GONE);
                opacitySeekBar.setVisibility(View.GONE);

                startActivityForResult(createChooserIntent(),
                        123
                );
                TransitionAnimator.animate(FirePhotoTextSticker_Palladium_EditActivity.this, "fadein-to-fadeout");

            }
        });


        // Online sticker tab: starts StickerRefreshTask, toggles the sticker list, and binds
        // either a fresh online adapter or, without a network, an adapter over the files in the
        // Demo folder.
        onlineStickerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayImage.setOnTouchListener(new IdleTouchListener());

                tabLabel1.setVisibility(View.GONE);
                tabLabel2.setVisibility(View.GONE);
                tabLabel3.setVisibility(View.VISIBLE);
                tabLabel4.setVisibility(View.GONE);
                tabLabel5.setVisibility(View.GONE);
                tabLabel6.setVisibility(View.GONE);
                tabLabel7.setVisibility(View.GONE);
                tabLabel8.setVisibility(View.GONE);
                tabLabel9.setVisibility(View.GONE);
                tabLabel10.setVisibility(View.GONE);
                backToOfflineButton.setVisibility(View.GONE);
                frameRecycler.setVisibility(View.GONE);
                stickerRecycler.setVisibility(View.GONE);
                textStickerRecycler.setVisibility(View.GONE);
                backgroundRecycler.setVisibility(View.GONE);
                opacitySeekBar.setVisibility(View.GONE);
                stickerButton.setImageResource(R.drawable.firephototextsticker_palldium_icon_bg);
                galleryButton.setImageResource(R.drawable.firephototextsticker_palldium_icon_gallery);
                textStickerButton.setImageResource(R.drawable.firephototextsticker_palldium_text_sticker);
                textEditorButton.setImageResource(R.drawable.firephototextsticker_palldium_icon_text);
                opacityButton.setImageResource(R.drawable.firephototextsticker_palldium_btn_opacity);
                verticalFlipButton.setImageResource(R.drawable.firephototextsticker_palldium_icon_verical_flip);
                horizontalFlipButton.setImageResource(R.drawable.firephototextsticker_palldium_icon_horizontal_flip);
                eraserButton.setImageResource(R.drawable.firephototextsticker_palldium_icon_eraser);


                // One refresh task, with its blocking progress dialog; a second one would load the
                // packs into the list twice.
                new StickerRefreshTask().execute();

                // Toggles the list visibility the same way the other tabs do, even while the
                // refresh task's dialog is up.
                if (onlineStickerRecycler.getVisibility() == View.GONE) {
                    onlineStickerRecycler.setVisibility(View.VISIBLE);
                } else {
                    onlineStickerRecycler.setVisibility(View.GONE);
                }

                // The adapter created here is attached before the loader's onPostExecute can run,
                // because that callback waits for the UI thread, which is still busy in this
                // handler; the loaded packs therefore land in this adapter.
                if (hasNetworkConnection()) {

                    onlineStickers.clear();
                    LinearLayoutManager horizontalLayout = new LinearLayoutManager(
                            getApplicationContext());
                    horizontalLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
                    onlineStickerAdapter = new StickerRecyclerAdapter(FirePhotoTextSticker_Palladium_EditActivity.this, onlineStickers);
                    onlineStickerRecycler.setAdapter(onlineStickerAdapter);
                    onlineStickerRecycler.setLayoutManager(horizontalLayout);
                } else {
                    // Offline, the local list replaces the online one. When the Demo folder is
                    // missing the handler returns and leaves the recycler as it was.
                    backToOfflineButton.setVisibility(View.GONE);

                    localStickerNames.clear();

                    File localStickerDir = new File(Environment.getExternalStorageDirectory().toString() + "/Demo/");
                    if (localStickerDir.exists()) {
                        List<Integer> localStickerIds = new ArrayList<>();
                        for (String s : localStickerDir.list()) {
                            localStickerNames.add(s);
                        }
                        for (int i = 0; i < localStickerIds.size(); i++) {
                            localStickerIds.add(i);
                        }


                        localStickerAdapter = new LocalStickerAdapter(FirePhotoTextSticker_Palladium_EditActivity.this, localStickerNames, localStickerDir.getAbsolutePath());
                        LinearLayoutManager horizontalLayout = new LinearLayoutManager(
                                getApplicationContext());
                        horizontalLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
                        onlineStickerRecycler.setAdapter(localStickerAdapter);
                        onlineStickerRecycler.setLayoutManager(horizontalLayout);

                    } else {
                        return;
                    }
                }

            }
        });

        // Online background tab: clears the categories, starts BackgroundRefreshTask and toggles
        // the background list. With a network it binds a fresh vertical BackgroundAdapter; without
        // one it hides the list and shows backToOfflineButton so the user can retry.
        onlineBgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                frameRecycler.setVisibility(View.GONE);
                textStickerRecycler.setVisibility(View.GONE);
                stickerRecycler.setVisibility(View.GONE);
                opacitySeekBar.setVisibility(View.GONE);
                onlineStickerRecycler.setVisibility(View.GONE);

                displayImage.setOnTouchListener(new IdleTouchListener());

                tabLabel1.setVisibility(View.GONE);
                tabLabel2.setVisibility(View.GONE);
                tabLabel3.setVisibility(View.GONE);
                tabLabel4.setVisibility(View.VISIBLE);
                tabLabel5.setVisibility(View.GONE);
                tabLabel6.setVisibility(View.GONE);
                tabLabel7.setVisibility(View.GONE);
                tabLabel8.setVisibility(View.GONE);
                tabLabel9.setVisibility(View.GONE);
                tabLabel10.setVisibility(View.GONE);

                stickerButton.setImageResource(R.drawable.firephototextsticker_palldium_icon_bg);
                galleryButton.setImageResource(R.drawable.firephototextsticker_palldium_icon_gallery);
                textStickerButton.setImageResource(R.drawable.firephototextsticker_palldium_text_sticker);
                textEditorButton.setImageResource(R.drawable.firephototextsticker_palldium_icon_text);
                opacityButton.setImageResource(R.drawable.firephototextsticker_palldium_btn_opacity);
                verticalFlipButton.setImageResource(R.drawable.firephototextsticker_palldium_icon_verical_flip);
                horizontalFlipButton.setImageResource(R.drawable.firephototextsticker_palldium_icon_horizontal_flip);
                eraserButton.setImageResource(R.drawable.firephototextsticker_palldium_icon_eraser);
                // Cleared here, again in the refresh task's onPreExecute, and again below; each
                // clear comes before any loaded categories are appended.
                backgroundCategories.clear();

                new BackgroundRefreshTask().execute();

                if (backgroundRecycler.getVisibility() == View.GONE) {
                    backgroundRecycler.setVisibility(View.VISIBLE);
                } else {
                    backgroundRecycler.setVisibility(View.GONE);
                }

                if (hasNetworkConnection()) {

                    backgroundCategories.clear();
                    LinearLayoutManager verticalLayout = new LinearLayoutManager(
                            FirePhotoTextSticker_Palladium_EditActivity.this, LinearLayoutManager.VERTICAL, false);
                    backgroundAdapter = new BackgroundAdapter(FirePhotoTextSticker_Palladium_EditActivity.this, backgroundCategories);
                    backgroundRecycler.setAdapter(backgroundAdapter);
                    backgroundRecycler.setLayoutManager(verticalLayout);
                } else {
                    // Offline, the list is hidden whatever the toggle above decided.
                    backToOfflineButton.setVisibility(View.VISIBLE);
                    backgroundRecycler.setVisibility(View.GONE);
                }


            }
        });

        // Retry button for backgrounds. With a network it hides itself, shows the list, binds a
        // new adapter over the cleared categories and starts BackgroundLoadTask directly, without
        // the progress dialog of the refresh task. Offline, it stays visible and the list stays
        // hidden.
        backToOfflineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frameRecycler.setVisibility(View.GONE);
                stickerRecycler.setVisibility(View.GONE);
                textStickerRecycler.setVisibility(View.GONE);
                opacitySeekBar.setVisibility(View.GONE);
                displayImage.setOnTouchListener(new IdleTouchListener());

                if (hasNetworkConnection()) {
                    backToOfflineButton.setVisibility(View.GONE);
                    backgroundRecycler.setVisibility(View.VISIBLE);
                    backgroundCategories.clear();

                    LinearLayoutManager verticalLayout = new LinearLayoutManager(
                            FirePhotoTextSticker_Palladium_EditActivity.this, LinearLayoutManager.VERTICAL, false);
                    backgroundAdapter = new BackgroundAdapter(FirePhotoTextSticker_Palladium_EditActivity.this, backgroundCategories);
                    backgroundRecycler.setAdapter(backgroundAdapter);
                    backgroundRecycler.setLayoutManager(verticalLayout);
                    new BackgroundLoadTask().execute();

                } else {
                    backToOfflineButton.setVisibility(View.VISIBLE);
                    backgroundRecycler.setVisibility(View.GONE);
                }


            }
        });

        // Text sticker tab: works like the sticker tab but lists ApiUrls.TEXT_STICKER_NAMES. Its
        // background listeners also switch off the active image sticker, not a text sticker.
        textStickerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backToOfflineButton.setVisibility(View.GONE);
                displayImage.setOnTouchListener(new IdleTouchListener());
                Animation animation = AnimationUtils.loadAnimation(FirePhotoTextSticker_Palladium_EditActivity.this, R.anim.fade_in);
                textStickerRecycler.startAnimation(animation);
                frameRecycler.setVisibility(View.GONE);
                stickerRecycler.setVisibility(View.GONE);
                onlineStickerRecycler.setVisibility(View.GONE);
                backgroundRecycler.setVisibility(View.GONE);
                opacitySeekBar.setVisibility(View.GONE);

                if (textStickerRecycler.getVisibility() == View.GONE) {
                    textStickerRecycler.setVisibility(View.VISIBLE);
                } else {
                    textStickerRecycler.setVisibility(View.GONE);
                }

                tabLabel1.setVisibility(View.GONE);
                tabLabel2.setVisibility(View.GONE);
                tabLabel3.setVisibility(View.GONE);
                tabLabel4.setVisibility(View.GONE);
                tabLabel5.setVisibility(View.VISIBLE);
                tabLabel6.setVisibility(View.GONE);
                tabLabel7.setVisibility(View.GONE);
                tabLabel8.setVisibility(View.GONE);
                tabLabel9.setVisibility(View.GONE);
                tabLabel10.setVisibility(View.GONE);

                stickerButton.setImageResource(R.drawable.firephototextsticker_palldium_icon_bg);
                galleryButton.setImageResource(R.drawable.firephototextsticker_palldium_icon_gallery);
                textStickerButton.setImageResource(R.drawable.firephototextsticker_palldium_change_text_sticker);
                textEditorButton.setImageResource(R.drawable.firephototextsticker_palldium_icon_text);
                opacityButton.setImageResource(R.drawable.firephototextsticker_palldium_btn_opacity);
                verticalFlipButton.setImageResource(R.drawable.firephototextsticker_palldium_icon_verical_flip);
                horizontalFlipButton.setImageResource(R.drawable.firephototextsticker_palldium_icon_horizontal_flip);
                eraserButton.setImageResource(R.drawable.firephototextsticker_palldium_icon_eraser);
                displayImage.setOnTouchListener(new IdleTouchListener());

                LinearLayoutManager horizontalLayout = new LinearLayoutManager(
                        getApplicationContext());
                horizontalLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
                ClickableStickerAdapter stickerAdapter = new ClickableStickerAdapter(FirePhotoTextSticker_Palladium_EditActivity.this, ApiUrls.TEXT_STICKER_NAMES);
                textStickerRecycler.setAdapter(stickerAdapter);
                textStickerRecycler.setLayoutManager(horizontalLayout);
                imageFrame.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (activeImageSticker != null) {
                            activeImageSticker.setInEdit(false);
                        }
                        return false;
                    }
                });
                displayImage.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (activeImageSticker != null) {
                            activeImageSticker.setInEdit(false);
                        }
                        return false;
                    }
                });
                displayText.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (activeImageSticker != null) {
                            activeImageSticker.setInEdit(false);
                        }
                        return false;
                    }
                });
                selectedFrame.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (activeImageSticker != null) {
                            activeImageSticker.setInEdit(false);
                        }
                        return false;
                    }
                });


            }
        });

        // Text editor tab: opens the text dialog, which installs text-sticker deselect listeners,
        // and only afterwards replaces displayImage's listener with IdleTouchListener. Taps on
        // displayImage therefore no longer deselect the text sticker, while taps on the other
        // three views still do.
        textEditorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backToOfflineButton.setVisibility(View.GONE);
                showTextInputDialog();
                displayImage.setOnTouchListener(new IdleTouchListener());
                tabLabel1.setVisibility(View.GONE);
                tabLabel2.setVisibility(View.GONE);
                tabLabel3.setVisibility(View.GONE);
                tabLabel4.setVisibility(View.GONE);
                tabLabel5.setVisibility(View.GONE);
                tabLabel6.setVisibility(View.VISIBLE);
                tabLabel7.setVisibility(View.GONE);
                tabLabel8.setVisibility(View.GONE);
                tabLabel9.setVisibility(View.GONE);
                tabLabel10.setVisibility(View.GONE);

                stickerButton.setImageResource(R.drawable.firephototextsticker_palldium_icon_bg);
                galleryButton.setImageResource(R.drawable.firephototextsticker_palldium_icon_gallery);
                textStickerButton.setImageResource(R.drawable.firephototextsticker_palldium_text_sticker);
                textEditorButton.setImageResource(R.drawable.firephototextsticker_palldium_change_font);
                opacityButton.setImageResource(R.drawable.firephototextsticker_palldium_btn_opacity);
                verticalFlipButton.setImageResource(R.drawable.firephototextsticker_palldium_icon_verical_flip);
                horizontalFlipButton.setImageResource(R.drawable.firephototextsticker_palldium_icon_horizontal_flip);
                eraserButton.setImageResource(R.drawable.firephototextsticker_palldium_icon_eraser);
                frameRecycler.setVisibility(View.GONE);
                textStickerRecycler.setVisibility(View.GONE);
                stickerRecycler.setVisibility(View.GONE);
                backgroundRecycler.setVisibility(View.GONE);
                onlineStickerRecycler.setVisibility(View.GONE);
                opacitySeekBar.setVisibility(View.GONE);

            }
        });

        // Opacity tab: shows the opacity seek bar and hides every other panel.
        opacityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backToOfflineButton.setVisibility(View.GONE);
                frameRecycler.setVisibility(View.GONE);
                textStickerRecycler.setVisibility(View.GONE);
                stickerRecycler.setVisibility(View.GONE);
                backgroundRecycler.setVisibility(View.GONE);
                onlineStickerRecycler.setVisibility(View.GONE);
                opacitySeekBar.setVisibility(View.VISIBLE);
                displayImage.setOnTouchListener(new IdleTouchListener());
                tabLabel1.setVisibility(View.GONE);
                tabLabel2.setVisibility(View.GONE);
                tabLabel3.setVisibility(View.GONE);
                tabLabel4.setVisibility(View.GONE);
                tabLabel5.setVisibility(View.GONE);
                tabLabel6.setVisibility(View.GONE);
                tabLabel7.setVisibility(View.VISIBLE);
                tabLabel8.setVisibility(View.GONE);
                tabLabel9.setVisibility(View.GONE);
                tabLabel10.setVisibility(View.GONE);

                stickerButton.setImageResource(R.drawable.firephototextsticker_palldium_icon_bg);
                galleryButton.setImageResource(R.drawable.firephototextsticker_palldium_icon_gallery);
                textStickerButton.setImageResource(R.drawable.firephototextsticker_palldium_text_sticker);
                textEditorButton.setImageResource(R.drawable.firephototextsticker_palldium_icon_text);
                opacityButton.setImageResource(R.drawable.firephototextsticker_palldium_change_opacity);
                verticalFlipButton.setImageResource(R.drawable.firephototextsticker_palldium_icon_verical_flip);
                horizontalFlipButton.setImageResource(R.drawable.firephototextsticker_palldium_icon_horizontal_flip);
                eraserButton.setImageResource(R.drawable.firephototextsticker_palldium_icon_eraser);

            }
        });

        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only displayImage fades; stickers and the background frame keep full opacity.
                // Progress 255 gives alpha 1.0, and 128 gives about 0.50.
                displayImage.setAlpha(progress / 255f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        // Vertical flip tab: when an image is loaded, mirrors the bitmap that displayImage
        // currently draws top to bottom and stores the copy as editBitmap.
        verticalFlipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backToOfflineButton.setVisibility(View.GONE);
                displayImage.setOnTouchListener(new IdleTouchListener());
                frameRecycler.setVisibility(View.GONE);
                textStickerRecycler.setVisibility(View.GONE);
                stickerRecycler.setVisibility(View.GONE);
                backgroundRecycler.setVisibility(View.GONE);
                opacitySeekBar.setVisibility(View.GONE);
                onlineStickerRecycler.setVisibility(View.GONE);

                stickerButton.setImageResource(R.drawable.firephototextsticker_palldium_icon_bg);
                galleryButton.setImageResource(R.drawable.firephototextsticker_palldium_icon_gallery);
                textStickerButton.setImageResource(R.drawable.firephototextsticker_palldium_text_sticker);
                textEditorButton.setImageResource(R.drawable.firephototextsticker_palldium_icon_text);
                opacityButton.setImageResource(R.drawable.firephototextsticker_palldium_btn_opacity);
                verticalFlipButton.setImageResource(R.drawable.firephototextsticker_palldium_change_v_flip);
                horizontalFlipButton.setImageResource(R.drawable.firephototextsticker_palldium_icon_horizontal_flip);
                eraserButton.setImageResource(R.drawable.firephototextsticker_palldium_icon_eraser);
                tabLabel1.setVisibility(View.GONE);
                tabLabel2.setVisibility(View.GONE);
                tabLabel3.setVisibility(View.GONE);
                tabLabel4.setVisibility(View.GONE);
                tabLabel5.setVisibility(View.GONE);
                tabLabel6.setVisibility(View.GONE);
                tabLabel7.setVisibility(View.GONE);
                tabLabel8.setVisibility(View.VISIBLE);
                tabLabel9.setVisibility(View.GONE);
                tabLabel10.setVisibility(View.GONE);
                displayImage.setOnTouchListener(new IdleTouchListener());

                // The null test guards the cast below: with no image there is no BitmapDrawable to
                // read.
                if (editBitmap == null) {
                    Toast.makeText(
                            FirePhotoTextSticker_Palladium_EditActivity.this,
                            "Gallery Image are Not Selected,First Select the Gallery Image",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // The bitmap is read from the displayed drawable rather than from editBitmap.
                    // setImageBitmap always installs a BitmapDrawable, so the cast holds.
                    editBitmap = flipVertically(((BitmapDrawable) displayImage
                            .getDrawable()).getBitmap());
                    displayImage.setImageBitmap(editBitmap);

                }
            }

            // Mirrors a bitmap top to bottom into a new bitmap of the same size; a 400x300 image
            // stays 400x300, turned upside down.
            private Bitmap flipVertically(Bitmap bitmap) {
                Matrix matrix = new Matrix();
                // A y scale of -1 alone would map the rows to negative coordinates;
                // Bitmap.createBitmap shifts the transformed bounds back to the origin. Filtering
                // smooths the copy.
                matrix.preScale(1, -1);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
                return bitmap;
            }
        });


        // Horizontal flip tab: mirrors the displayed bitmap left to right, under the same null
        // check as the vertical flip.
        horizontalFlipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToOfflineButton.setVisibility(View.GONE);
                displayImage.setOnTouchListener(new IdleTouchListener());
                frameRecycler.setVisibility(View.GONE);
                textStickerRecycler.setVisibility(View.GONE);
                stickerRecycler.setVisibility(View.GONE);
                backgroundRecycler.setVisibility(View.GONE);
                onlineStickerRecycler.setVisibility(View.GONE);
                opacitySeekBar.setVisibility(View.GONE);

                stickerButton.setImageResource(R.drawable.firephototextsticker_palldium_icon_bg);
                galleryButton.setImageResource(R.drawable.firephototextsticker_palldium_icon_gallery);
                textStickerButton.setImageResource(R.drawable.firephototextsticker_palldium_text_sticker);
                textEditorButton.setImageResource(R.drawable.firephototextsticker_palldium_icon_text);
                opacityButton.setImageResource(R.drawable.firephototextsticker_palldium_btn_opacity);
                verticalFlipButton.setImageResource(R.drawable.firephototextsticker_palldium_icon_verical_flip);
                horizontalFlipButton.setImageResource(R.drawable.firephototextsticker_palldium_change_h_flip);
                eraserButton.setImageResource(R.drawable.firephototextsticker_palldium_icon_eraser);

                tabLabel1.setVisibility(View.GONE);
                tabLabel2.setVisibility(View.GONE);
                tabLabel3.setVisibility(View.GONE);
                tabLabel4.setVisibility(View.GONE);
                tabLabel5.setVisibility(View.GONE);
                tabLabel6.setVisibility(View.GONE);
                tabLabel7.setVisibility(View.GONE);
                tabLabel8.setVisibility(View.GONE);
                tabLabel9.setVisibility(View.VISIBLE);
                tabLabel10.setVisibility(View.GONE);

                displayImage.setOnTouchListener(new IdleTouchListener());


                if (editBitmap == null) {
                    Toast.makeText(
                            FirePhotoTextSticker_Palladium_EditActivity.this,
                            "Gallery Image are Not Selected,First Select the Gallery Image",
                            Toast.LENGTH_SHORT).show();
                } else {
                    editBitmap = flipHorizontally(((BitmapDrawable) displayImage.getDrawable()).getBitmap());
                    displayImage.setImageBitmap(editBitmap);
                }
            }

            // A mirror in x through the same Bitmap.createBitmap call, giving a new bitmap of the
            // same size.
            private Bitmap flipHorizontally(Bitmap bitmap) {
                Matrix matrix = new Matrix();
                matrix.preScale(-1, 1);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
                return bitmap;
            }

        });

        // Eraser tab: opens a full-screen white dialog from the erase layout and binds its views
        // into the eraser fields again each time. It then measures the screen, sizes the canvas,
        // loads editBitmap as the source, starts a fresh session and centres the brush before
        // showing the dialog.
        eraserLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToOfflineButton.setVisibility(View.GONE);
                displayImage.setOnTouchListener(new IdleTouchListener());
                frameRecycler.setVisibility(View.GONE);
                textStickerRecycler.setVisibility(View.GONE);
                stickerRecycler.setVisibility(View.GONE);
                backgroundRecycler.setVisibility(View.GONE);
                opacitySeekBar.setVisibility(View.GONE);
                onlineStickerRecycler.setVisibility(View.GONE);

                stickerButton.setImageResource(R.drawable.firephototextsticker_palldium_icon_bg);
                galleryButton.setImageResource(R.drawable.firephototextsticker_palldium_icon_gallery);
                textStickerButton.setImageResource(R.drawable.firephototextsticker_palldium_text_sticker);
                textEditorButton.setImageResource(R.drawable.firephototextsticker_palldium_icon_text);
                opacityButton.setImageResource(R.drawable.firephototextsticker_palldium_btn_opacity);
                verticalFlipButton.setImageResource(R.drawable.firephototextsticker_palldium_icon_verical_flip);
                horizontalFlipButton.setImageResource(R.drawable.firephototextsticker_palldium_icon_horizontal_flip);
                eraserButton.setImageResource(R.drawable.firephototextsticker_palldium_change_eraser);
                tabLabel1.setVisibility(View.GONE);
                tabLabel2.setVisibility(View.GONE);
                tabLabel3.setVisibility(View.GONE);
                tabLabel4.setVisibility(View.GONE);
                tabLabel5.setVisibility(View.GONE);
                tabLabel6.setVisibility(View.GONE);
                tabLabel7.setVisibility(View.GONE);
                tabLabel8.setVisibility(View.GONE);
                tabLabel9.setVisibility(View.GONE);
                tabLabel10.setVisibility(View.VISIBLE);

                if (editBitmap == null) {
                    Toast.makeText(FirePhotoTextSticker_Palladium_EditActivity.this, "Gallery Image are Not Selected,First Select the Gallery Image", Toast.LENGTH_SHORT).show();
                } else {


                    // The dialog is created again on every tap, so each session works with new
                    // views and a new drawingView.
                    final Dialog dialog = new Dialog(FirePhotoTextSticker_Palladium_EditActivity.this);
                    View view = getLayoutInflater().inflate(R.layout.firephototextsticker_palladium_activity_erase, null, false);
                    dialog.setContentView(view);
                    dialog.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                    drawingView = (FirePhotoTextSticker_Palladium_TouchImageView) view.findViewById(R.id.drawingImageView);
                    brushView = (FirePhotoTextSticker_Palladium_BrushImageView) view.findViewById(R.id.brushContainingView);
                    topBar = (LinearLayout) view.findViewById(R.id.ll_top_bar);
                    imageContainer = (RelativeLayout) view.findViewById(R.id.rlImageViewContainer);
                    undoButton = (ImageView) view.findViewById(R.id.iv_undo);
                    redoButton = (ImageView) view.findViewById(R.id.iv_redo);
                    doneButton = (ImageView) view.findViewById(R.id.iv_done);
                    offsetSeekBar = (SeekBar) view.findViewById(R.id.sb_offset);
                    widthSeekBar = (SeekBar) view.findViewById(R.id.sb_width);
                    brushPreview = (ImageView) view.findViewById(R.id.brush_imgviw);

                    displayImage.setOnTouchListener(new IdleTouchListener());
                    // Each session starts with an empty path, so no stroke carries over from an
                    // earlier session.
                    currentPath = new Path();
                    Display display = getWindowManager().getDefaultDisplay();
                    screenSize = new Point();
                    display.getSize(screenSize);
                    // Must come before initEraseCanvas, because scaleBitmapToFit reads the canvas
                    // size this sets.
                    setupBrushControls();

                    brushPreview.setImageBitmap(editBitmap);
                    Drawable drawable = brushPreview.getDrawable();
                    // The source is read back from brushPreview's drawable, which setImageBitmap
                    // filled from editBitmap.
                    sourceBitmap = ((BitmapDrawable) drawable).getBitmap();
                    initEraseCanvas();
                    // On a 1080x1920 screen the brush starts at (540, 960).
                    setBrushPosition(screenSize.x / 2, screenSize.y / 2);


                    dialog.show();


                    // Closing the dialog with back skips this listener, so the erase is discarded
                    // and editBitmap stays as it was.
                    doneButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Done shows the erased working bitmap and hands it on as editBitmap,
                            // so the next eraser session starts from it; baseBitmap lets go of it so
                            // that the next session does not recycle what the editor shows.
                            editBitmap = baseBitmap;
                            baseBitmap = null;
                            displayImage.setImageBitmap(editBitmap);
                            dialog.dismiss();
                        }
                    });


                }

            }
        });

        // Toolbar back button: shows the same exit confirmation as onBackPressed, with the same
        // static resets on Yes.
        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        FirePhotoTextSticker_Palladium_EditActivity.this);

                alertDialogBuilder.setMessage("Are you sure to exit?");

                alertDialogBuilder.setCancelable(false);

                alertDialogBuilder.setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                FirePhotoTextSticker_Palladium_EditActivity.editBitmap = null;
                                FirePhotoTextSticker_Palladium_CropActivity.croppedBitmap = null;
                                finish();
                            }
                        });

                alertDialogBuilder.setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

            }

        });

        // Next: switches off edit mode on both active stickers and hides every panel before
        // imageFrame is snapshotted into editBitmap, so the snapshot shows the stickers out of
        // edit mode and only then starts the filter screen.
        nextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (activeImageSticker != null) {
                    activeImageSticker.setInEdit(false);
                }
                if (activeTextSticker != null) {
                    activeTextSticker.setInEdit(false);
                }

                frameRecycler.setVisibility(View.GONE);
                stickerRecycler.setVisibility(View.GONE);
                textStickerRecycler.setVisibility(View.GONE);
                onlineStickerRecycler.setVisibility(View.GONE);
                backgroundRecycler.setVisibility(View.GONE);
                backToOfflineButton.setVisibility(View.GONE);
                opacitySeekBar.setVisibility(View.GONE);
                Intent intent = new Intent(
                        FirePhotoTextSticker_Palladium_EditActivity.this,
                        FirePhotoTextSticker_Palladium_FilterActivity.class);

                // The snapshot is taken before startActivity, so editBitmap already holds the
                // composed frame when the next screen starts.
                cacheViewBitmap(imageFrame);
                startActivity(intent);
            }

        });

    }

    /**
     * Unregisters both receivers from onCreate. networkStatusReceiver is registered exactly once
     * there, so its unregister call is not wrapped in a try.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterNetworkReceiver();
        unregisterReceiver(networkStatusReceiver);


    }

    /**
     * Mirror of undo: moves the newest redo stroke back onto the undo stacks, disables redo when
     * it empties, enables undo, and redraws. For example, redo [p2] with undo [p1] gives undo [p1,
     * p2] and an empty redo.
     */
    public void redo() {
        int redoAmount = redoPaths.size();
        if (redoAmount != 0) {
            if (redoAmount == 1) {
                redoButton.setEnabled(false);
            }


            Path lastRedo = redoPaths.remove(redoAmount - 1);
            // Position-based remove, as in undo.
            int lastWidth = redoWidths.remove(redoAmount - 1);

            undoPaths.add(lastRedo);
            undoWidths.add(lastWidth);

            if (!undoButton.isEnabled()) {
                undoButton.setEnabled(true);
            }

            redrawHistory();
        }
    }

    /**
     * Empties all four stacks and disables both buttons. Strokes already baked into originalBitmap
     * stay.
     */
    public void clearHistory() {
        undoButton.setEnabled(false);
        redoButton.setEnabled(false);
        undoPaths.clear();
        undoWidths.clear();
        redoPaths.clear();
        redoWidths.clear();
    }

    /**
     * Fits the source into the canvas, matching the canvas width for landscape images and the
     * canvas height otherwise. If fitting would enlarge the image, an unscaled copy of the source
     * is returned (so baking strokes never touches editBitmap) and scaledToFit stays false. For
     * example, a 2000x1000 source on a 1080-wide canvas
     * becomes 1080x540 at scale 0.54.
     */
    public Bitmap scaleBitmapToFit() {
        float bitmapWidth = sourceBitmap.getWidth();
        float bitmapHeight = sourceBitmap.getHeight();
        float finalWidth, finalHeight;
        // Wider images fit to the canvas width; square and tall images fit to the canvas height.
        // For example, 1000x1000 on a 1080x1760 canvas targets 1760x1760.
        if (bitmapWidth > bitmapHeight) {
            finalWidth = canvasWidth;
            finalHeight = canvasWidth * bitmapHeight / bitmapWidth;
        } else {
            finalHeight = canvasHeight;
            finalWidth = canvasHeight * bitmapWidth / bitmapHeight;
        }
        // Fitting that would enlarge either side returns a full-size copy instead; the 1000x1000
        // case above becomes an unscaled copy. copy(..., true) is mutable, which the Canvas in
        // applyHistoryToBitmap requires.
        if (finalWidth > bitmapWidth || finalHeight > bitmapHeight) {
            return sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        } else {
            // Casting to int truncates, so a fitted height of 540.9 becomes 540.
            Bitmap scaledBitmap = Bitmap.createBitmap((int) finalWidth, (int) finalHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(scaledBitmap);
            // Both branches keep the aspect ratio, so width over width equals the height ratio.
            // For a 1500x3000 source on a 1760-high canvas, the scale is 880/1500, about 0.587,
            // and top is about 0.
            float scale = finalWidth / bitmapWidth;
            float top = (finalHeight - bitmapHeight * scale) / 2;
            Matrix scaleMatrix = new Matrix();
            // Pre-scaling after the post-translate means points are scaled first and then shifted,
            // so top is measured in output pixels.
            scaleMatrix.postTranslate(0, top);
            scaleMatrix.preScale(scale, scale);
            Paint filter = new Paint();
            // Bitmap filtering smooths the downscaled pixels.
            filter.setFilterBitmap(true);
            canvas.drawBitmap(sourceBitmap, scaleMatrix, filter);
            // The flag is set only on this downscaling path.
            scaledToFit = true;
            return scaledBitmap;
        }
    }

    /**
     * Rebuilds the working canvas: clears it to transparent, draws originalBitmap, then replays
     * every undo stroke in order at its saved width. Strokes on the redo stacks, and an abandoned
     * partial stroke, are left out.
     */
    public void redrawHistory() {
        // CLEAR wipes any transparent pixels left by earlier strokes before the original is drawn
        // back.
        drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        drawCanvas.drawBitmap(originalBitmap, 0, 0, null);
        for (int i = 0; i < undoPaths.size(); i++) {
            int curWidth = undoWidths.get(i);
            Paint curPaint = new Paint();
            curPaint.setColor(Color.TRANSPARENT);
            curPaint.setStyle(Paint.Style.STROKE);
            curPaint.setAntiAlias(true);
            curPaint.setStrokeJoin(Paint.Join.ROUND);
            curPaint.setStrokeCap(Paint.Cap.ROUND);
            // SRC with a transparent colour writes transparent pixels, which is what erases them;
            // the default SRC_OVER with a transparent colour would leave the image unchanged.
            curPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            curPaint.setStrokeWidth(curWidth);
            drawCanvas.drawPath(undoPaths.get(i), curPaint);
        }
        drawingView.invalidate();
    }

    /**
     * Sets the overlay circle's radius to half of the new brush diameter and redraws it.
     */
    public void updateBrushWidth() {
        brushView.radius = brushWidth / 2;
        brushView.invalidate();
    }

    /**
     * Moves the circle by the change in offset so it stays lined up with the erase point. For
     * example, an offset change from 250 to 300 moves centerY from 900 to 950.
     */
    public void updateBrushOffset() {
        float offsetDiff = verticalOffset - brushView.offset;
        brushView.centerY = brushView.centerY + offsetDiff;
        brushView.offset = verticalOffset;
        brushView.invalidate();
    }

    /**
     * The zoom factor of drawingView; touch coordinates are divided by it to get bitmap pixels.
     */
    public float getZoomLevel() {
        return drawingView.getCurrentZoom();
    }

    /**
     * A new stroke after an undo discards the redo stacks, so redo cannot bring back a stroke out
     * of order.
     */
    public void clearRedoHistory() {
        redoButton.setEnabled(false);
        redoPaths.clear();
        redoWidths.clear();
    }

    /**
     * The image's screen translation in drawingView, subtracted from touches before dividing by
     * the zoom.
     */
    public PointF getImageTranslation() {
        return drawingView.getTransForm();
    }

    // Bakes the oldest stroke into the original bitmap before it leaves the history.
    public void applyHistoryToBitmap() {
        // Draws straight into originalBitmap, which must be mutable; both ways scaleBitmapToFit
        // builds it give a mutable bitmap.
        Canvas canvas = new Canvas(originalBitmap);
        int curWidth;
        Paint curPaint;
        // The loop runs only for index 0. saveUndoStep calls this only when the history already
        // holds 10 strokes, and removes index 0 right after.
        for (int i = 0; i < 1; i++) {
            curWidth = undoWidths.get(i);
            curPaint = new Paint();
            curPaint.setColor(Color.TRANSPARENT);
            curPaint.setStyle(Paint.Style.STROKE);
            curPaint.setAntiAlias(true);
            curPaint.setStrokeJoin(Paint.Join.ROUND);
            curPaint.setStrokeCap(Paint.Cap.ROUND);
            curPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            curPaint.setStrokeWidth(curWidth);
            canvas.drawPath(undoPaths.get(i), curPaint);
        }
    }

    /**
     * Returns true as soon as any network reported by ConnectivityManager is CONNECTED. A missing
     * service or a null array gives false.
     */
    public final boolean hasNetworkConnection() {
        boolean isActiveNetworkAvailable = false;

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            NetworkInfo[] netInfo = cm.getAllNetworkInfo();
            if (netInfo == null)
                return false;


            for (int i = 0; i < netInfo.length; i++) {
                if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                    isActiveNetworkAvailable = true;
                    return true;
                }

            }

        }
        return isActiveNetworkAvailable;
    }

    /**
     * Shows a non-cancelable progress dialog, then in the background checks the network and, when
     * connected, clears the categories and starts BackgroundLoadTask. doInBackground returns right
     * after starting the loader, so the dialog closes without waiting for the loader's data.
     */
    private class BackgroundRefreshTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... voids) {
            if (hasNetworkConnection()) {
                backgroundCategories.clear();
                new BackgroundLoadTask().execute();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            onBackgroundsRefreshed(aVoid);
        }


        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(FirePhotoTextSticker_Palladium_EditActivity.this);
            progressDialog.setMessage("Data Are Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Clearing here, on the UI thread, empties the list before any loader can append to
            // it.
            backgroundCategories.clear();
        }

        /**
         * Dismisses the progress dialog opened in onPreExecute.
         */
        protected void onBackgroundsRefreshed(Void aVoid) {
            progressDialog.dismiss();
        }
    }

    /**
     * Same pattern for online stickers: a progress dialog, a network check and an
     * OnlineStickerLoadTask start, and a dismissal once doInBackground returns.
     */
    private class StickerRefreshTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... voids) {
            if (hasNetworkConnection()) {
                onlineStickers.clear();
                new OnlineStickerLoadTask().execute();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            onRefreshed(aVoid);
        }


        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(FirePhotoTextSticker_Palladium_EditActivity.this);
            progressDialog.setMessage("Data Are Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Empties the shared sticker list on the UI thread before the loader can append to it.
            onlineStickers.clear();
        }

        /**
         * Dismisses the progress dialog opened in onPreExecute.
         */
        protected void onRefreshed(Void aVoid) {
            progressDialog.dismiss();
        }
    }

    /**
     * Fetches text from PromoManager.backgroundUrl with UrlTextLoader, where null means the fetch
     * failed, and parses {"data":[{"name", "img_data":[{"img_banner","img_thumb"}]}]} into
     * categories. The results are appended to backgroundCategories on the UI thread. For example,
     * two categories of 3 and 5 images give 2 BackgroundCategory objects holding 8 BackgroundImage
     * objects.
     */
    public class BackgroundLoadTask extends AsyncTask<Void, Void, Void> {
        // Filled in the background; backgroundCategories takes them on the UI thread.
        ArrayList<BackgroundCategory> loaded = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Void doInBackground(Void... params) {
            // Network access stays inside doInBackground, off the UI thread.
            String response = new UrlTextLoader().fetchText(PromoManager.backgroundUrl);

            if (response != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray bannerData = jsonObject.getJSONArray("data");
                    // A JSONException partway through keeps the categories already parsed, and
                    // onPostExecute still appends them.
                    for (int i = 0; i < bannerData.length(); i++) {
                        JSONObject item = bannerData.getJSONObject(i);
                        String category = item.getString("name");
                        JSONArray bannerImageData = item.getJSONArray("img_data");
                        ArrayList<BackgroundImage> imageList = new ArrayList<>();
                        for (int j = 0; j < bannerImageData.length(); j++) {

                            JSONObject imageItem = bannerImageData.getJSONObject(j);
                            String banner = imageItem.getString("img_banner");
                            String thumb = imageItem.getString("img_thumb");
                            imageList.add(new BackgroundImage(banner, thumb));
                        }
                        loaded.add(new BackgroundCategory(category, imageList));
                    }
                } catch (JSONException e) {
                    // Toasts must be shown on the UI thread, so both error paths post through
                    // runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(FirePhotoTextSticker_Palladium_EditActivity.this, "Server Busy. Try Again!!!", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(FirePhotoTextSticker_Palladium_EditActivity.this, "Please Check Your Network!!!", Toast.LENGTH_LONG).show();
                    }
                });
            }
            return null;
        }

        /**
         * Runs on the UI thread, where changing the adapter's list is allowed. backgroundAdapter
         * must already exist; both handlers that lead here create it before this runs.
         */
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            backgroundCategories.addAll(loaded);
            backgroundAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fetches PromoManager.stickerUrl and turns each "data" item into an OnlineSticker. The
     * zip_url, img_thumb, img_banner and name fields are passed to the constructor in the order
     * zip, thumb, name, banner. The results are appended to onlineStickers on the UI thread.
     */
    private class OnlineStickerLoadTask extends AsyncTask<Void, Void, Void> {
        // Filled in the background; onlineStickers takes them on the UI thread.
        ArrayList<OnlineSticker> loaded = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... params) {
            String jsonData = new UrlTextLoader().fetchText(PromoManager.stickerUrl);
            if (jsonData != null) {
                try {
                    JSONObject jObjMain = new JSONObject(jsonData);
                    JSONArray jArrMain = jObjMain.getJSONArray("data");
                    for (int i = 0; i < jArrMain.length(); i++) {
                        JSONObject mainItem = jArrMain.getJSONObject(i);
                        String zipUrl = mainItem.getString("zip_url");
                        String thumbUrl = mainItem.getString("img_thumb");
                        String bannerUrl = mainItem.getString("img_banner");
                        String category = mainItem.getString("name");
                        loaded.add(new OnlineSticker(zipUrl, thumbUrl, category, bannerUrl));

                    }
                    // Returns after a full parse; the flow is the same as falling through, since
                    // onPostExecute does the rest.
                    return null;
                } catch (JSONException e) {

                    // Parse errors and fetch failures show different toasts; items parsed before
                    // an error are still appended.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "server is busy.Try Again!!!", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "server not connected ,check after sometime.", Toast.LENGTH_LONG).show();
                    }
                });
            }
            return null;
        }

        /**
         * Appends on the UI thread and notifies onlineStickerAdapter, which the receiver or the
         * online tab set before loading began.
         */
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            onlineStickers.addAll(loaded);
            onlineStickerAdapter.notifyDataSetChanged();
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Copies the offset bar's progress into verticalOffset and moves the brush circle to match.
     */
    private class BrushOffsetListener implements SeekBar.OnSeekBarChangeListener {
        public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
            verticalOffset = progress;
            updateBrushOffset();
        }

        public void onStartTrackingTouch(SeekBar sb) {
        }

        public void onStopTrackingTouch(SeekBar sb) {

        }
    }

    /**
     * Maps progress 0 to 150 onto a brush diameter of 20 to 170 and resizes the circle; progress
     * 50 gives the default of 70.
     */
    public class BrushWidthListener implements SeekBar.OnSeekBarChangeListener {
        public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
            brushWidth = progress + 20;
            updateBrushWidth();
        }

        public void onStartTrackingTouch(SeekBar sb) {
        }

        public void onStopTrackingTouch(SeekBar sb) {

        }
    }

    /**
     * Splits touches between erasing and pan or zoom. A second finger before the stroke reaches 20
     * points abandons the stroke and hands the gesture to drawingView; after that, extra fingers
     * are ignored until the next down. Every event is consumed.
     */
    class DrawTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // getAction() carries the pointer index for secondary pointers, so the checks below
            // match ACTION_POINTER_UP only for the first pointer.
            int action = motionEvent.getAction();
            if (motionEvent.getPointerCount() != 1 && !maxPointsReached) {
                if (pointCount > 0) {

                    // commitStroke had already drawn the partial stroke into baseBitmap, so the
                    // canvas is rebuilt without it and the path is emptied.
                    redrawHistory();
                    currentPath.reset();
                    pointCount = 0;
                }
                // drawingView itself does the pinch and pan; this listener only passes the event
                // on.
                drawingView.onTouchEvent(motionEvent);
                touchState = 2;
            } else if (action == MotionEvent.ACTION_DOWN) {
                drawnInside = false;
                // The down event also goes to drawingView so that a pinch following it starts from
                // a known first finger.
                drawingView.onTouchEvent(motionEvent);

                touchState = 1;
                pointCount = 0;
                maxPointsReached = false;
                // Sets the stroke width for the current zoom and drops any redo history.
                beginStroke(motionEvent.getX(), motionEvent.getY());
                setBrushPosition(motionEvent.getX(), motionEvent.getY());

            } else if (action == MotionEvent.ACTION_MOVE) {
                // Moves after a multi-finger gesture, which set the state to 2, draw nothing until
                // the next down.
                if (touchState == 1) {
                    touchX = motionEvent.getX();
                    touchY = motionEvent.getY();

                    setBrushPosition(touchX, touchY);
                    // The whole path is drawn again on each move. Redrawing earlier segments
                    // changes nothing, because SRC with a transparent colour already wrote
                    // transparent pixels there.
                    extendStroke(baseBitmap, touchX, touchY);
                    commitStroke();
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {

                // Only strokes with at least one point inside the bitmap are saved to undo.
                if (touchState == 1 && drawnInside) {
                    saveUndoStep();
                }
                maxPointsReached = false;

                pointCount = 0;
                touchState = 0;
            }
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
                touchState = 0;
            }
            // Returning true keeps the touches here, so drawingView gets only the events passed to
            // it explicitly above.
            return true;
        }
    }

    /**
     * Draws the whole current path into baseBitmap at the width fixed when the stroke began, with
     * the same transparent SRC paint that redrawHistory uses, then refreshes the view.
     */
    private void commitStroke() {
        Paint curPaint = new Paint();


        curPaint.setStrokeWidth(strokeWidth);
        curPaint.setColor(Color.TRANSPARENT);
        curPaint.setStyle(Paint.Style.STROKE);
        curPaint.setAntiAlias(true);
        curPaint.setStrokeJoin(Paint.Join.ROUND);
        curPaint.setStrokeCap(Paint.Cap.ROUND);
        curPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        drawCanvas.drawPath(currentPath, curPaint);
        drawingView.invalidate();
    }

    /**
     * Saves the finished stroke for undo. When 10 are stored, the oldest is baked into
     * originalBitmap and dropped first; for example, with p1 to p10 stored, p1 is baked and p11 is
     * added, leaving p2 to p11. The first stroke enables undo.
     */
    private void saveUndoStep() {
        if (undoPaths.size() >= historyLimit) {
            applyHistoryToBitmap();
            undoPaths.remove(0);
            undoWidths.remove(0);
        }
        if (undoPaths.size() == 0) {
            undoButton.setEnabled(true);
            // Redo is disabled when the list was empty; beginStroke has already cleared any redo
            // stroke.
            redoButton.setEnabled(false);

        }
        undoWidths.add(strokeWidth);
        undoPaths.add(currentPath);

        // The saved path object is now owned by the history, so later moveTo and lineTo calls need
        // a new one.
        currentPath = new Path();
    }

    /**
     * Counts points up to 20, maps the screen point to bitmap pixels the same way beginStroke
     * does, notes whether it lands inside the bitmap, and extends the path. For example, a touch
     * at (600, 1000) with offset 250, translation (40, 100) and zoom 2 gives (280, 325).
     */
    private void extendStroke(Bitmap curBitmap, float curX, float curY) {

        if (pointCount < maxPoints) {
            pointCount++;
            // The 20th point locks the stroke in, so a second finger no longer abandons it.
            if (pointCount == maxPoints) {
                maxPointsReached = true;
            }
        }
        float zoomLevel = getZoomLevel();
        curY -= verticalOffset;
        PointF translate = getImageTranslation();
        int drawX = (int) (float) ((curX - translate.x) / (double) zoomLevel);
        int drawY = (int) (float) ((curY - translate.y) / (double) zoomLevel);
        if (!drawnInside) {
            // The test is strict, so points in row 0 or column 0 do not count as inside.
            if (drawX > 0 && drawX < curBitmap.getWidth() && drawY > 0 && drawY < curBitmap.getHeight()) {
                drawnInside = true;
            }
        }

        currentPath.lineTo(drawX, drawY);
    }

    /**
     * Starts a stroke at the mapped finger point, drops the redo history, and fixes the stroke
     * width in bitmap pixels as brushWidth divided by zoom, truncated. At zoom 2 the default 70
     * becomes 35; at zoom 0.5 it becomes 140, so the erased band matches the circle on screen.
     */
    private void beginStroke(float curX, float curY) {
        float zoomLevel = getZoomLevel();
        curY = curY - verticalOffset;

        if (redoPaths.size() > 0) {

            clearRedoHistory();
        }
        PointF imageTranslate = getImageTranslation();
        int xPos = (int) (float) ((curX - imageTranslate.x) / (double) zoomLevel);
        int yPos = (int) (float) ((curY - imageTranslate.y) / (double) zoomLevel);
        currentPath.moveTo(xPos, yPos);
        strokeWidth = (int) (brushWidth / zoomLevel);
    }

    /**
     * Snapshots a view through its drawing cache. Bitmap.createBitmap copies the cache so the copy
     * survives when the cache is disabled and destroyed. On any Throwable, including
     * OutOfMemoryError, editBitmap keeps its previous value.
     */
    private void cacheViewBitmap(View v) {
        DateFormat.format("yyyy-MM-dd_hh:mms", new Date());
        try {
            v.setDrawingCacheEnabled(true);
            editBitmap = Bitmap.createBitmap(v.getDrawingCache());
            v.setDrawingCacheEnabled(false);
        } catch (Throwable localThrowable) {
            localThrowable.printStackTrace();
        }
    }

    /**
     * Lists 29 font previews. Each row's text uses the font at the same index as the picker's
     * click switch, so what a row shows is what a tap on it applies.
     */
    private class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {

        @Override
        public int getItemCount() {
            // Must match the 29 cases in both font switches.
            return 29;
        }

        @Override
        public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates the preview row; the second argument is the view type even though the
            // helper names it position.
            return createFontView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(FontViewHolder holder, int position) {
            bindFontView(holder, position);
        }

        /**
         * Loads a new Typeface for the row on every bind and also overwrites the shared
         * fontTypeface field.
         */
        public void bindFontView(FontViewHolder holder, int pos) {
            switch (pos) {
                case 0:
                    fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/font1.ttf");
                    holder.previewText.setTypeface(fontTypeface);
                    break;
                case 1:
                    fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/font2.otf");
                    holder.previewText.setTypeface(fontTypeface);
                    break;
                case 2:
                    fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/font3.ttf");
                    holder.previewText.setTypeface(fontTypeface);
                    break;
                case 3:
                    fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/font4.ttf");
                    holder.previewText.setTypeface(fontTypeface);
                    break;
                case 4:
                    fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/font5.ttf");
                    holder.previewText.setTypeface(fontTypeface);
                    break;
                case 5:
                    fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/font6.TTF");
                    holder.previewText.setTypeface(fontTypeface);
                    break;
                case 6:
                    fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/font7.ttf");
                    holder.previewText.setTypeface(fontTypeface);
                    break;
                case 7:
                    fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/font8.TTF");
                    holder.previewText.setTypeface(fontTypeface);
                    break;
                case 8:
                    fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/font9.otf");
                    holder.previewText.setTypeface(fontTypeface);
                    break;
                case 9:
                    fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/font10.ttf");
                    holder.previewText.setTypeface(fontTypeface);
                    break;
                case 10:
                    fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/font11.ttf");
                    holder.previewText.setTypeface(fontTypeface);
                    break;
                case 11:
                    fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/font12.TTF");
                    holder.previewText.setTypeface(fontTypeface);
                    break;
                case 12:
                    fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/font13.ttf");
                    holder.previewText.setTypeface(fontTypeface);
                    break;
                case 13:
                    fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/font14.ttf");
                    holder.previewText.setTypeface(fontTypeface);
                    break;
                case 14:
                    fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/font15.ttf");
                    holder.previewText.setTypeface(fontTypeface);
                    break;
                case 15:
                    fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/font16.ttf");
                    holder.previewText.setTypeface(fontTypeface);
                    break;
                case 16:
                    fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/font17.TTF");
                    holder.previewText.setTypeface(fontTypeface);
                    break;
                case 17:
                    fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/font18.ttf");
                    holder.previewText.setTypeface(fontTypeface);
                    break;
                case 18:
                    fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/font19.ttf");
                    holder.previewText.setTypeface(fontTypeface);
                    break;
                case 19:
                    fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/font20.ttf");
                    holder.previewText.setTypeface(fontTypeface);
                    break;
                case 20:
                    fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/font21.TTF");
                    holder.previewText.setTypeface(fontTypeface);
                    break;
                case 21:
                    fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/font22.ttf");
                    holder.previewText.setTypeface(fontTypeface);
                    break;
                case 22:
                    fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/font23.ttf");
                    holder.previewText.setTypeface(fontTypeface);
                    break;
                case 23:
                    fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/font24.ttf");
                    holder.previewText.setTypeface(fontTypeface);
                    break;
                case 24:
                    fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/font25.ttf");
                    holder.previewText.setTypeface(fontTypeface);
                    break;
                case 25:
                    fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/font26.TTF");
                    holder.previewText.setTypeface(fontTypeface);
                    break;
                case 26:
                    fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/font27.ttf");
                    holder.previewText.setTypeface(fontTypeface);
                    break;
                case 27:
                    fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/font28.ttf");
                    holder.previewText.setTypeface(fontTypeface);
                    break;
                case 28:
                    fontTypeface = Typeface.createFromAsset(getAssets(), "fonts/font29.ttf");
                    holder.previewText.setTypeface(fontTypeface);
                    break;
            }
        }


        public FontViewHolder createFontView(ViewGroup parent, int position) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.firephototextsticker_palladium_text_style, parent, false);
            return new FontViewHolder(view);
        }


        /**
         * Keeps the row's TextView so that binding does not look it up again.
         */
        public class FontViewHolder extends RecyclerView.ViewHolder {
            TextView previewText;

            public FontViewHolder(final View itemView) {
                super(itemView);
                previewText = (TextView) itemView.findViewById(R.id.text);
            }
        }
    }

    /**
     * Shows one swatch per ApiUrls.COLORS entry. The text dialog's click listener uses the same
     * index to colour the text, so swatch n and the colour applied by tapping it are the same.
     */
    private class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {


        public int getItemCount() {
            return ApiUrls.COLORS.length;
        }

        public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createColorView(parent, viewType);
        }

        public void onBindViewHolder(ColorViewHolder holder, int position) {
            bindColorView(holder, position);
        }

        public void bindColorView(ColorViewHolder holder, int pos) {
            // The swatch is filled with the parsed entry, prefixed with '#'; a malformed entry
            // throws here while binding.
            holder.swatch.setBackgroundColor(Color.parseColor("#" + (ApiUrls.COLORS[pos])));
        }

        public ColorViewHolder createColorView(ViewGroup parent, int position) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.firephototextsticker_palladium_color_img,
                    parent, false);
            return new ColorViewHolder(view);
        }


        /**
         * Keeps the swatch ImageView from the row layout for binding.
         */
        public class ColorViewHolder extends RecyclerView.ViewHolder {
            ImageView swatch;

            public ColorViewHolder(final View itemView) {
                super(itemView);
                swatch = (ImageView) itemView.findViewById(R.id.img1);
            }
        }
    }
}
