/*
 * Entry screen that gets a picture from a gallery picker or the camera, stores it in the static
 * sharedBitmap, then opens the crop screen and finishes. Request code 123 marks a gallery pick and
 * 12 a camera capture; onActivityResult uses them to choose how to decode the result. A banner ad
 * loads only when the network is up, and onDestroy destroys and clears the static ad objects held
 * by PromoManager.
 */
package com.valvolix.fire.photo.text.sticker;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import dorvonia.PromoManager;
import screen.transition.anim.TransitionAnimator;

public class FirePhotoTextSticker_Palladium_MainActivity extends AppCompatActivity{


    Button galleryButton,cameraButton;
    TextView toolbarText;
    LinearLayout backButton;

    /**
     * Static hand-off to the crop screen. It is set only in onActivityResult, just before that
     * screen starts.
     */
    static Bitmap sharedBitmap;
    Uri selectedImageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firephototextsticker_palladium_activity_main);

        bindViews();

        toolbarText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_size));

        Animation buttonAnimation = AnimationUtils.loadAnimation(this, R.anim.button_animation);
        galleryButton.startAnimation(buttonAnimation);
        cameraButton.startAnimation(buttonAnimation);


        toolbarText.setText(R.string.app_name);

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = createPickImageIntent();
                startActivityForResult(intent, 123);
                TransitionAnimator.animate(FirePhotoTextSticker_Palladium_MainActivity.this,"fadein-to-fadeout");
            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                // No output file is given, so the camera returns only a small thumbnail bitmap in
                // the result's extras, read below as "data".
                startActivityForResult(intent, 12);
                TransitionAnimator.animate(FirePhotoTextSticker_Palladium_MainActivity.this,"fadein-to-fadeout");

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });




        // Ad loading is skipped offline, and any exception from it is swallowed so the screen
        // still works without an ad.
        if(PromoManager.isNetworkAvailable(this)) {
            try {
                PromoManager.loadBannerAd(this);
            }
            catch(Exception e) {

            }
        }
    }

    public void bindViews() {

        cameraButton = (Button) findViewById(R.id.camera);
        galleryButton = (Button) findViewById(R.id.gallery);
        toolbarText=(TextView)findViewById(R.id.toolbar_txt);
        backButton = (LinearLayout) findViewById(R.id.btn_back);
    }


    @Override
    public void onBackPressed() {
        finish();
    }

    // request code 123: gallery pick, 12: camera capture
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Intent intent;
        // A failed decode is told like a cancel and opens no crop screen.
        if (requestCode == 123 && resultCode == RESULT_OK && null != data && null != data.getData()) {

            selectedImageUri = data.getData();
            try {
                sharedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "Image Not Selected", Toast.LENGTH_SHORT).show();
                return;
            }
            intent = new Intent(FirePhotoTextSticker_Palladium_MainActivity.this, FirePhotoTextSticker_Palladium_CropActivity.class);

        }

        else if (requestCode == 12 && resultCode == RESULT_OK && null != data && null != data.getExtras()) {
            // This is the camera thumbnail, which is much smaller than a full-resolution photo.
            sharedBitmap = (Bitmap) data.getExtras().get("data");
            intent = new Intent(FirePhotoTextSticker_Palladium_MainActivity.this, FirePhotoTextSticker_Palladium_CropActivity.class);
        }
        else {
            Toast.makeText(this, "Image Not Selected", Toast.LENGTH_SHORT).show();
            return;
        }
        // Both accepted branches set intent and every other path has already returned. Finishing
        // keeps back on the crop screen from returning here.
        startActivity(intent);
        finish();
    }

    public Intent createPickImageIntent() {
        List<Intent> pickIntents = new ArrayList<Intent>();

        PackageManager packageManager = getPackageManager();
        Intent pickImageIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickImageIntent.setType("image/*");
        List<ResolveInfo> pickers = packageManager.queryIntentActivities(pickImageIntent, 0);
        for (ResolveInfo res : pickers) {
            // Each copy is pinned to one handler's package. For example, pickers A, B and C give
            // three intents; C's becomes the main entry and A and B are offered as extras.
            Intent intent = new Intent(pickImageIntent);
            intent.setPackage(res.activityInfo.packageName);
            pickIntents.add(intent);
        }

        // the last handler becomes the chooser's main entry, the rest are offered alongside; with
        // none the chooser gets the plain pick intent
        Intent mainIntent = pickIntents.isEmpty() ? pickImageIntent : pickIntents.get(pickIntents.size() - 1);
        // Intent does not override equals, so this removes that exact object only; with no
        // handlers it removes nothing and the extras array is empty.
        pickIntents.remove(mainIntent);

        Intent chooserIntent = Intent.createChooser(mainIntent, "Select Picture");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, pickIntents.toArray(new Parcelable[pickIntents.size()]));
        return chooserIntent;
    }


    @Override
    public void onDestroy() {
        // Each ad is destroyed and then nulled, so a later null check does not reuse or destroy an
        // ad that is already gone.
        if(PromoManager.interstitialAd != null) {
            PromoManager.interstitialAd.destroy();
            PromoManager.interstitialAd = null;
        }

        if(PromoManager.bannerAd != null) {
            PromoManager.bannerAd.destroy();
            PromoManager.bannerAd = null;
        }

        super.onDestroy();
    }

}
