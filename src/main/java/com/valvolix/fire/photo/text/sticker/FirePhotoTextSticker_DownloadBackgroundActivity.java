/*
 * Shows one background image, given by the "image" and "name" extras, and lets the user either
 * save it to external storage or open it in the edit screen. onCreate may first set up a banner
 * ad, then fills the toolbar and checks whether the file already exists under /Background/<name>/.
 * That check decides which of the two buttons is shown before the image loads into the view. The
 * download button loads the image again through a Picasso Target and writes it to that same path,
 * which is the file the existence check finds on a later visit.
 */
package com.valvolix.fire.photo.text.sticker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import dorvonia.AdConfig;
import dorvonia.PromoManager;

public class FirePhotoTextSticker_DownloadBackgroundActivity extends AppCompatActivity {

    ImageView displayImage;
    TextView toolbarTitle;
    Button downloadButton;
    Button useNowButton;
    LinearLayout backLayout;
    /**
     * Image location from the "image" extra, handed to Picasso as is; its last segment becomes the
     * saved file name, and it is passed unchanged to the edit screen.
     */
    private String imagePath;
    private String categoryName;
    /**
     * Stays null unless onCreate builds it, which happens only when ads are enabled and the
     * network check passes; showBannerAd reads it.
     */
    AdRequest adRequest = null;

    private void findViews() {
        displayImage = (ImageView) findViewById(R.id.display_img);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_txt);
        downloadButton = (Button) findViewById(R.id.btn_download);
        useNowButton = (Button) findViewById(R.id.btn_usenow);
        backLayout = (LinearLayout) findViewById(R.id.btn_back);
    }

    /**
     * Makes the adView container visible and adds a new smart-banner AdView, using the test unit
     * id when AdConfig.debugFlag is set; any exception is printed and the screen carries on
     * without a banner.
     */
    public void showBannerAd() {
        try {

            RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.adView);
            adContainer.setVisibility(View.VISIBLE);
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(AdConfig.debugFlag ? AdConfig.testBannerId : AdConfig.admobBannerUnitId);
            adContainer.addView(adView);
            adView.loadAd(adRequest);

        } catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firephototextsticker_palldium_activity_download_background);
        findViews();

        // Ad setup runs only when both checks pass; otherwise the container keeps its layout
        // visibility and no ad is requested.
        if (PromoManager.adsEnabled && PromoManager.isNetworkAvailable(FirePhotoTextSticker_DownloadBackgroundActivity.this)) {
            MobileAds.initialize(FirePhotoTextSticker_DownloadBackgroundActivity.this, AdConfig.admobAppId);
            try {

                adRequest = new AdRequest.Builder().build();

            } catch (Exception e) {}
            showBannerAd();

        }

        imagePath = getIntent().getStringExtra("image");
        categoryName = getIntent().getStringExtra("name");

        toolbarTitle.setText(categoryName);
        // getDimension already returns pixels, so COMPLEX_UNIT_PX applies the resource size
        // without scaling it a second time.
        toolbarTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_size));

        // This must build the same path the download handler writes to, or use-now would never
        // appear on a later visit.
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Background/" + categoryName + "/");
        if (folder.exists()) {
            // Example: for "bg/fire/fire1.png" the last slash gives the name "fire1.png"; with no
            // slash lastIndexOf is -1, plus 1 gives 0, and the whole string is the name.
            String imageFileName = imagePath.substring(imagePath.lastIndexOf('/') + 1);
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Background/" + categoryName + "/" + imageFileName);
            if (file.exists()) {
                useNowButton.setVisibility(View.VISIBLE);
                downloadButton.setVisibility(View.GONE);
            }
        }
        // The preview always comes from imagePath, even when a saved copy exists.
        Picasso.with(FirePhotoTextSticker_DownloadBackgroundActivity.this).load(imagePath).into(displayImage);


        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toast waits until the file is written; a failed load or write says so instead.
                Picasso.with(FirePhotoTextSticker_DownloadBackgroundActivity.this)
                        .load(imagePath)
                        .into(new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                                // Save the loaded bitmap as a JPEG under /Background/<name>/
                                try {
                                    String path = Environment.getExternalStorageDirectory().toString() + "/Background/";

                                    File folder = new File(path);
                                    // mkdir creates /Background/ and mkdirs then creates the
                                    // category folder below it; neither throws when the folder is
                                    // already there.
                                    folder.mkdir();
                                    File categoryFolder = new File(path + categoryName);
                                    if (!categoryFolder.exists()) {
                                        categoryFolder.mkdirs();
                                    }
                                    String imageFileName = imagePath.substring(imagePath.lastIndexOf('/') + 1);
                                    File file = new File(categoryFolder, imageFileName);

                                    // The stream is closed only on success; if compress or flush
                                    // throws, it stays open and the buttons stay unchanged.
                                    FileOutputStream out = new FileOutputStream(file);
                                    // JPEG at quality 90, whatever the original format, while the
                                    // file keeps the source file name and extension. A write
                                    // error, such as a full disk, makes compress return false.
                                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                                        throw new IOException("Image not written");
                                    }

                                    out.flush();
                                    out.close();
                                    // The buttons swap only after close, so any earlier exception
                                    // leaves the screen in the download state.
                                    useNowButton.setVisibility(View.VISIBLE);
                                    downloadButton.setVisibility(View.GONE);
                                    Toast.makeText(FirePhotoTextSticker_DownloadBackgroundActivity.this, "Image Download Succesfully", Toast.LENGTH_SHORT).show();

                                } catch (Exception e) {
                                    Toast.makeText(FirePhotoTextSticker_DownloadBackgroundActivity.this, "Image Download Failed", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {
                                // Picasso could not load imagePath, so nothing is written and the
                                // buttons stay as they were.
                                Toast.makeText(FirePhotoTextSticker_DownloadBackgroundActivity.this, "Image Download Failed", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) { }

                        });
            }

        });

        useNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(FirePhotoTextSticker_DownloadBackgroundActivity.this, FirePhotoTextSticker_Palladium_EditActivity.class);
                // The edit screen gets the original imagePath, not the path of the saved JPEG.
                i.putExtra("bg_pass", imagePath);
                startActivity(i);
                // Finishing after startActivity drops this screen, so back from the edit screen
                // skips it.
                finish();
            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
