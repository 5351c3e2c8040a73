/*
 * Reads both the bitmap and the saved file from static fields of the filter screen, so that screen
 * must have set them before this one starts. The bitmap is shown at once. The share button sends
 * the file as the stream, plus text with a store link built from this app's package name, through
 * a system chooser.
 */
package com.valvolix.fire.photo.text.sticker;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows the picture the filter screen just saved and shares it with the app's share text.
 */
public class FirePhotoTextSticker_Palladium_ShareActivity extends AppCompatActivity {

    ImageView sharedImage;
    Button shareButton;
    TextView toolbarTitle;
    LinearLayout backLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firephototextsticker_palladium_activity_share);
        sharedImage = (ImageView) findViewById(R.id.share_image);
        shareButton = (Button) findViewById(R.id.btn_share_image);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_txt);
        backLayout = (LinearLayout) findViewById(R.id.btn_back);
        toolbarTitle.setText("Share");
        toolbarTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_size));
        // A null bitmap leaves the view empty.
        sharedImage.setImageBitmap(FirePhotoTextSticker_Palladium_FilterActivity.sharedBitmap);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_share_text) + " : " + getString(R.string.app_name) + " ( https://play.google.com/store/apps/details?id=" + getPackageName() + " )");
                // The shared stream is the saved file itself, given as a file URI, not the bitmap
                // shown above.
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(FirePhotoTextSticker_Palladium_FilterActivity.savedFile));
                // The chooser makes the system ask for a target app each time rather than use a
                // default.
                startActivity(Intent.createChooser(shareIntent, "Share Image"));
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
