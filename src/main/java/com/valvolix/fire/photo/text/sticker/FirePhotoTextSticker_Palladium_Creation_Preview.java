package com.valvolix.fire.photo.text.sticker;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows one saved creation full size; the "path" extra is the image file's full path.
 */
public class FirePhotoTextSticker_Palladium_Creation_Preview extends AppCompatActivity {

    ImageView previewImage;
    TextView toolbarTitle;
    LinearLayout backLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firephototextsticker_palladium_activity_creation_preview);
        previewImage = (ImageView) findViewById(R.id.preview_image);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_txt);
        backLayout = (LinearLayout) findViewById(R.id.btn_back);
        toolbarTitle.setText("Preview");
        // getDimension already returns pixels, so the size is set in COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        toolbarTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_size));
        // Without the extra, the screen opens with an empty image.
        String path = getIntent().getStringExtra("path");
        // decodeFile returns null for a missing or unreadable file, which leaves the view empty.
        if (path != null) {
            previewImage.setImageBitmap(BitmapFactory.decodeFile(path));
        }
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
