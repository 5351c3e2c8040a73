/*
 * Lets the user rotate and crop the bitmap held in the static
 * FirePhotoTextSticker_Palladium_MainActivity.sharedBitmap, then passes the result on to the edit
 * screen. onCreate puts that bitmap into a CropImageView. The crop button and the two rotate
 * buttons each switch their own icon to the highlighted drawable, reset the other two, and show
 * one matching hint. Done stores the result in the static croppedBitmap, starts
 * FirePhotoTextSticker_Palladium_EditActivity with a fade and finishes. Bitmaps move between
 * screens through these static fields, not the Intent, so sharedBitmap must be set before this
 * activity starts.
 */
package com.valvolix.fire.photo.text.sticker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.isseiaoki.simplecropview.CropImageView;

public class FirePhotoTextSticker_Palladium_CropActivity extends AppCompatActivity {

    CropImageView cropImageView;
    ImageView rotateRightButton, rotateLeftButton, cropButton, doneButton;
    TextView cropHint, rotateRightHint, rotateLeftHint, toolbarTitle;
    /**
     * Holds the reference taken from sharedBitmap in onCreate; being static, it outlives this
     * activity.
     */
    static Bitmap originalBitmap;
    /**
     * Result for the edit screen; public and static so it can be read after this activity is gone,
     * and overwritten on each Done.
     */
    public static Bitmap croppedBitmap;
    LinearLayout backLayout;

    public void findViews() {
        cropImageView = (CropImageView) findViewById(R.id.crop_img_view);
        rotateRightButton = (ImageView) findViewById(R.id.rotate_right);
        rotateLeftButton = (ImageView) findViewById(R.id.rotate_left);
        cropButton = (ImageView) findViewById(R.id.crop);
        doneButton = (ImageView) findViewById(R.id.done);
        cropHint = (TextView) findViewById(R.id.txt1);
        rotateRightHint = (TextView) findViewById(R.id.txt2);
        rotateLeftHint = (TextView) findViewById(R.id.txt3);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_txt);
        backLayout = (LinearLayout) findViewById(R.id.btn_back);

    }
    @Override
    public void onBackPressed() {
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firephototextsticker_palladium_activity_crop);
        findViews();

        // Both lines read sharedBitmap, so the view shows the same bitmap object that
        // originalBitmap refers to.
        originalBitmap = FirePhotoTextSticker_Palladium_MainActivity.sharedBitmap;
        cropImageView.setImageBitmap(FirePhotoTextSticker_Palladium_MainActivity.sharedBitmap);

        toolbarTitle.setText("Crop Image");
        toolbarTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_size));

        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropHint.setVisibility(View.VISIBLE);
                rotateRightHint.setVisibility(View.GONE);
                rotateLeftHint.setVisibility(View.GONE);
                cropButton.setImageResource(R.drawable.firephototextsticker_palldium_change_btn_crop);
                rotateLeftButton.setImageResource(R.drawable.firephototextsticker_palldium_btn_rotate_left);
                rotateRightButton.setImageResource(R.drawable.firephototextsticker_palldium_btn_rotate_right);

                // The crop mode changes only here; the rotate buttons leave the current frame mode
                // as it is.
                cropImageView.setCropMode(CropImageView.CropMode.CUSTOM);
            }
        });
        rotateLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropHint.setVisibility(View.GONE);
                rotateRightHint.setVisibility(View.GONE);
                rotateLeftHint.setVisibility(View.VISIBLE);
                cropButton.setImageResource(R.drawable.firephototextsticker_palldium_btn_crop);
                rotateLeftButton.setImageResource(R.drawable.firephototextsticker_palldium_change_btn_rotate_left);
                rotateRightButton.setImageResource(R.drawable.firephototextsticker_palldium_btn_rotate_right);

                // Each tap turns the image a further 90 degrees counterclockwise from its current
                // angle, so two taps give 180.
                cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
            }
        });
        rotateRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropButton.setImageResource(R.drawable.firephototextsticker_palldium_btn_crop);
                rotateLeftButton.setImageResource(R.drawable.firephototextsticker_palldium_btn_rotate_left);
                rotateRightButton.setImageResource(R.drawable.firephototextsticker_palldium_change_btn_rotate_right);
                cropHint.setVisibility(View.GONE);
                rotateRightHint.setVisibility(View.VISIBLE);
                rotateLeftHint.setVisibility(View.GONE);
                // This is the clockwise counterpart, so one left tap followed by one right tap
                // returns to the starting angle.
                cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FirePhotoTextSticker_Palladium_CropActivity.this,FirePhotoTextSticker_Palladium_EditActivity.class);
                // Taken before startActivity, so croppedBitmap already holds the framed, rotated
                // result when the edit screen is launched.
                croppedBitmap = cropImageView.getCroppedBitmap();
                startActivity(intent);
                cropHint.setVisibility(View.GONE);
                rotateRightHint.setVisibility(View.GONE);
                rotateLeftHint.setVisibility(View.GONE);
                // Android applies this transition only when it is called right after startActivity
                // or finish, so it must stay next to them.
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                // Finishing removes the crop screen from the back stack, so back from the edit
                // screen does not return here.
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
