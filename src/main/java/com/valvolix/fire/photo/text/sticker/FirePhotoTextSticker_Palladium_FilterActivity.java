/*
 * Shows the image from the edit screen in filterImg and lets the user layer a colour filter on it,
 * an overlay image in overlayImg and a tinted image in pixelImg, then flattens frameImg into a
 * JPEG and opens the share screen. Four tab rows each hide the other strips and toggle their own
 * horizontal RecyclerView, swapping icons and labels so the tapped tab is highlighted. Overlay and
 * pixel taps index straight into ApiUrls.overlays and ApiUrls.pixels, while applyFilter maps a
 * filter index to one ImageFilters call. pixelColor links the colour picker to the pixelImg tint,
 * and saveImage leaves its results in the static sharedBitmap and savedFile.
 */
package com.valvolix.fire.photo.text.sticker;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvolix.fire.photo.text.sticker.Class.ApiUrls;
import com.valvolix.fire.photo.text.sticker.Class.ImageFilters;
import com.valvolix.fire.photo.text.sticker.Class.RecyclerItemClickListener;
import com.valvolix.fire.photo.text.sticker.adapter.FilterAdapter;
import com.valvolix.fire.photo.text.sticker.adapter.IntResourceAdapter;
import com.valvolix.fire.photo.text.sticker.adapter.IntResourceListAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

import yuku.ambilwarna.AmbilWarnaDialog;

public class FirePhotoTextSticker_Palladium_FilterActivity extends AppCompatActivity {

   /**
    * filterImg carries the base picture and the ImageFilters effects; overlayImg and pixelImg are
    * the two layers whose resources the strips set.
    */
   ImageView filterImg,overlayImg,pixelImg;

    /**
     * The view saveImage flattens, so whatever it draws at capture time is what lands in the JPEG.
     */
    FrameLayout frameImg;

    LinearLayout nextButton,backButton,overlayLayout,filterLayout,pixelLayout,colorPickerLayout,clearEffectLayout;
    TextView toolbarText,filterLabel,overlayLabel,pixelLabel,colorLabel;
    ImageView filterIcon,overlayIcon,pixelIcon,colorPickerIcon;

    RecyclerView filterRecycler,overlayRecycler,pixelRecycler;

    /**
     * After a successful save this holds the bitmap decoded back from the written JPEG, not the
     * on-screen capture; being static, it stays readable after this activity finishes.
     */
    static Bitmap sharedBitmap;
    /**
     * The JPEG that saveImage last wrote, for the share screen.
     */
    static File savedFile;
    /**
     * Starting colour of the picker and the tint on pixelImg; it keeps the last confirmed colour,
     * so the picker reopens on it.
     */
    int pixelColor = Color.YELLOW;

    /**
     * Flattens the given view into a JPEG under external storage in a folder named after the app;
     * returns false, after printing the failure, when it could not be saved.
     */
    private boolean saveImage(View view) {

        Date now = new Date();
        // The file name is the formatted date, with no spaces or colons, which some storage refuses.
        String name = DateFormat.format("yyyy-MM-dd_HH-mm-ss", now).toString();

        try {
            File mainDir = new File(Environment.getExternalStorageDirectory().toString() + "/" + this.getString(R.string.app_name));
            mainDir.mkdirs();
            String path = mainDir + "/" + name;

            // snapshot of the composed frame
            view.setDrawingCacheEnabled(true);
            // The capture is copied before the cache is turned off, because disabling the drawing
            // cache destroys the cache bitmap.
            sharedBitmap = Bitmap.createBitmap(view.getDrawingCache());
            view.setDrawingCacheEnabled(false);

            File file = new File(path + ".jpeg");
            OutputStream fOut = new FileOutputStream(file);

            // Quality 100 keeps as much detail as JPEG allows, at the cost of file size.
            // A write error, such as a full disk, makes compress return false.
            if (!sharedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut)) {
                throw new IOException("Image not written");
            }
            fOut.flush();
            fOut.close();
            // Reloading from disk makes sharedBitmap match the file as compressed, rather than the
            // full-quality capture.
            sharedBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            savedFile = file;

        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firephototextsticker_palladium_activity_filter);

        // Must run before anything below, since every listener and setter uses fields that are
        // null until bindViews fills them.
        bindViews();
        toolbarText.setText("Apply Filter");
        // getDimension returns pixels, so setTextSize is told the unit is pixels.
        toolbarText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_size));

        nextButton.setBackgroundResource(R.drawable.firephototextsticker_palldium_btn_save);

        // The base image is read from the edit screen's static bitmap; it is also the image the
        // clear button restores.
        filterImg.setImageBitmap(FirePhotoTextSticker_Palladium_EditActivity.editBitmap);

        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                overlayRecycler.setVisibility(View.GONE);
                pixelRecycler.setVisibility(View.GONE);

                // Tapping the open tab again closes its strip; tapping another tab first hides
                // every other strip, so at most one is visible.
                if (filterRecycler.getVisibility() == View.GONE) {
                    filterRecycler.setVisibility(View.VISIBLE);
                } else {
                    filterRecycler.setVisibility(View.GONE);
                }

                filterLabel.setVisibility(View.VISIBLE);
                overlayLabel.setVisibility(View.GONE);
                pixelLabel.setVisibility(View.GONE);
                colorLabel.setVisibility(View.GONE);

                filterIcon.setImageResource(R.drawable.firephototextsticker_palldium_chnage_filter);
                overlayIcon.setImageResource(R.drawable.firephototextsticker_palldium_icon_overlay);
                pixelIcon.setImageResource(R.drawable.firephototextsticker_palldium_icon_pixel);
                colorPickerIcon.setImageResource(R.drawable.firephototextsticker_palldium_icon_color);

                filterRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));

                // A fresh adapter is built on each tap from ApiUrls.filters; applyFilter below
                // maps a chosen filter's index to its effect.
                filterRecycler.setAdapter(new FilterAdapter(FirePhotoTextSticker_Palladium_FilterActivity.this, ApiUrls.filters));

            }
        });


        overlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                filterRecycler.setVisibility(View.GONE);
                pixelRecycler.setVisibility(View.GONE);

                if (overlayRecycler.getVisibility() == View.GONE) {
                    overlayRecycler.setVisibility(View.VISIBLE);
                } else {
                    overlayRecycler.setVisibility(View.GONE);
                }


                filterIcon.setImageResource(R.drawable.firephototextsticker_palldium_icon_filter);
                overlayIcon.setImageResource(R.drawable.firephototextsticker_palldium_chnage_overlay);
                pixelIcon.setImageResource(R.drawable.firephototextsticker_palldium_icon_pixel);
                colorPickerIcon.setImageResource(R.drawable.firephototextsticker_palldium_icon_color);

                filterLabel.setVisibility(View.GONE);
                overlayLabel.setVisibility(View.VISIBLE);
                pixelLabel.setVisibility(View.GONE);
                colorLabel.setVisibility(View.GONE);

                overlayRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));

                overlayRecycler.setAdapter(new IntResourceAdapter(FirePhotoTextSticker_Palladium_FilterActivity.this, ApiUrls.overlays));


                // The tapped position indexes ApiUrls.overlays directly, so the adapter must list
                // overlays in the same order as that array. For example, position 2 shows
                // overlays[2].
                overlayRecycler.addOnItemTouchListener(new RecyclerItemClickListener(FirePhotoTextSticker_Palladium_FilterActivity.this, overlayRecycler, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        overlayImg.setImageResource(ApiUrls.overlays[position]);
                    }


                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                }));

            }
        });

        pixelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                filterRecycler.setVisibility(View.GONE);
                overlayRecycler.setVisibility(View.GONE);

                if (pixelRecycler.getVisibility() == View.GONE) {
                    pixelRecycler.setVisibility(View.VISIBLE);
                } else {
                    pixelRecycler.setVisibility(View.GONE);
                }


                filterIcon.setImageResource(R.drawable.firephototextsticker_palldium_icon_filter);
                overlayIcon.setImageResource(R.drawable.firephototextsticker_palldium_icon_overlay);
                pixelIcon.setImageResource(R.drawable.firephototextsticker_palldium_change_pixel);
                colorPickerIcon.setImageResource(R.drawable.firephototextsticker_palldium_icon_color);

                filterLabel.setVisibility(View.GONE);
                overlayLabel.setVisibility(View.GONE);
                pixelLabel.setVisibility(View.VISIBLE);
                colorLabel.setVisibility(View.GONE);

                pixelRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));

                pixelRecycler.setAdapter(new IntResourceListAdapter(FirePhotoTextSticker_Palladium_FilterActivity.this, ApiUrls.pixels));

                // As with overlays, position indexes ApiUrls.pixels directly, and
                // IntResourceListAdapter must keep that array's order.
                pixelRecycler.addOnItemTouchListener(new RecyclerItemClickListener(FirePhotoTextSticker_Palladium_FilterActivity.this, pixelRecycler, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Changing the resource keeps the tint, because the colour filter is set
                        // on the ImageView and not on one drawable.
                        pixelImg.setImageResource(ApiUrls.pixels[position]);

                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                }));
            }
        });


        colorPickerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                overlayRecycler.setVisibility(View.GONE);
                filterRecycler.setVisibility(View.GONE);
                pixelRecycler.setVisibility(View.GONE);

                filterIcon.setImageResource(R.drawable.firephototextsticker_palldium_icon_filter);
                overlayIcon.setImageResource(R.drawable.firephototextsticker_palldium_icon_overlay);
                pixelIcon.setImageResource(R.drawable.firephototextsticker_palldium_icon_pixel);
                colorPickerIcon.setImageResource(R.drawable.firephototextsticker_palldium_change_color);

                Dialog dialog = new Dialog(FirePhotoTextSticker_Palladium_FilterActivity.this);
                // Alpha is off, so the chosen colour comes back opaque. show does not block, so
                // the label update below runs at once, before the user picks anything.
                openColorPicker(false);
                dialog.dismiss();

                filterLabel.setVisibility(View.GONE);
                overlayLabel.setVisibility(View.GONE);
                pixelLabel.setVisibility(View.GONE);
                colorLabel.setVisibility(View.VISIBLE);


            }
        });




        clearEffectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(FirePhotoTextSticker_Palladium_FilterActivity.this,"clear",Toast.LENGTH_SHORT).show();
                // Only the base image is reset (its filter is a colour filter on the view); the
                // overlay, the pixel layer and its tint stay as they are.
                ImageFilters.resetFilter(filterImg);
                filterImg.setImageBitmap(FirePhotoTextSticker_Palladium_EditActivity.editBitmap);
            }
        });


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The intent is built up front but started only when the save succeeds.
                Intent intent = new Intent(FirePhotoTextSticker_Palladium_FilterActivity.this, FirePhotoTextSticker_Palladium_ShareActivity.class);

                overlayRecycler.setVisibility(View.GONE);
                filterRecycler.setVisibility(View.GONE);
                pixelRecycler.setVisibility(View.GONE);

                // The strips are hidden first so they are not on screen while frameImg is
                // captured. A failed save stays on this screen and says so.
                if (!saveImage(frameImg)) {
                    Toast.makeText(FirePhotoTextSticker_Palladium_FilterActivity.this, "Image Not Saved", Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(FirePhotoTextSticker_Palladium_FilterActivity.this, "Image Save Successfully", Toast.LENGTH_SHORT).show();
                // Finishing after the start removes this screen from the back stack, so going back
                // from the share screen skips it.
                startActivity(intent);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                finish();
            }
        });


    }


    public void bindViews() {
        filterImg = (ImageView) findViewById(R.id.filter_img);
        overlayImg = (ImageView) findViewById(R.id.overlay_img);

        nextButton = (LinearLayout) findViewById(R.id.btn_next);
        backButton = (LinearLayout) findViewById(R.id.btn_back);

        filterIcon = (ImageView) findViewById(R.id.filter);
        overlayIcon = (ImageView) findViewById(R.id.overlay);
        pixelIcon = (ImageView) findViewById(R.id.piexl);
        pixelImg = (ImageView) findViewById(R.id.pixel_img);
        colorPickerIcon = (ImageView) findViewById(R.id.color_picker);

        frameImg = (FrameLayout) findViewById(R.id.frame_img);

        filterRecycler=(RecyclerView)findViewById(R.id.filter_recycler);
        overlayRecycler=(RecyclerView)findViewById(R.id.recycler_overlay);
        pixelRecycler=(RecyclerView)findViewById(R.id.recycler_pixel);

        overlayLayout=(LinearLayout)findViewById(R.id.overlay_layout);
        filterLayout=(LinearLayout)findViewById(R.id.filter_layout);
        colorPickerLayout=(LinearLayout)findViewById(R.id.color_picker_layout);
        pixelLayout=(LinearLayout)findViewById(R.id.pixel_layout);
        clearEffectLayout=(LinearLayout)findViewById(R.id.clear_effect_layout);

        filterLabel=(TextView)findViewById(R.id.txtview1);
        overlayLabel=(TextView)findViewById(R.id.txtview2);
        pixelLabel=(TextView)findViewById(R.id.txtview3);
        colorLabel=(TextView)findViewById(R.id.txtview4);

        toolbarText=(TextView)findViewById(R.id.toolbar_txt);

    }

    @Override
    public void onBackPressed() {
        finish();
    }


    /**
     * Index 0 removes the effect, 1 to 12 each apply one ImageFilters effect to filterImg only,
     * and any other index does nothing. The overlay and pixelImg layers are never touched here.
     */
    public void applyFilter(int i) {
        switch (i) {
            case 0:
                ImageFilters.resetFilter(filterImg);
                break;
            case 1:
                ImageFilters.applyGrayscale(filterImg);
                break;
            case 2:
                ImageFilters.applyDesaturate(filterImg);
                break;
            case 3:
                ImageFilters.applyExposure(filterImg);
                break;
            case 4:
                ImageFilters.applyContrast(filterImg);
                break;
            case 5:
                ImageFilters.applyBoost(filterImg);
                break;
            case 6:
                ImageFilters.applyCoolTone(filterImg);
                break;
            case 7:
                ImageFilters.applyFade(filterImg);
                break;
            case 8:
                ImageFilters.applyWarm(filterImg);
                break;
            case 9:
                ImageFilters.applyGold(filterImg);
                break;
            case 10:
                ImageFilters.applyMint(filterImg);
                break;
            case 11:
                ImageFilters.applyPink(filterImg);
                break;
            case 12:
                ImageFilters.applyGreenTint(filterImg);
                break;
        }
    }

    /**
     * Cancel leaves pixelColor and the tint unchanged; OK stores the colour first so
     * applyColorFilter reads the new value.
     */
    void openColorPicker(final boolean supportsAlpha) {
        AmbilWarnaDialog colorPicker = new AmbilWarnaDialog(this, pixelColor, supportsAlpha, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
            }

            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                pixelColor = color;

                applyColorFilter();
            }
        });
        colorPicker.show();
    }

    void applyColorFilter() {
        // The single-int setColorFilter uses SRC_ATOP, so pixelImg's opaque pixels take pixelColor
        // while transparent ones stay clear.
        pixelImg.setColorFilter(pixelColor);
    }

}
