/*
 * Shows the About screen: a fixed toolbar title, the app's versionName read from the package
 * manager, a privacy-policy label that answers taps with a toast, and a back control that closes
 * the screen.
 */
package com.valvolix.fire.photo.text.sticker;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class FirePhotoTextSticker_Palladium_About_Activity extends AppCompatActivity {

    TextView versionText;
    TextView privacyPolicyText;
    TextView toolbarTitle;
    LinearLayout backLayout;

    private void findViews() {
        versionText = (TextView) findViewById(R.id.version_txt);
        privacyPolicyText = (TextView) findViewById(R.id.privacy_policy);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_txt);
        backLayout = (LinearLayout) findViewById(R.id.btn_back);
    }

    /**
     * The back key and the toolbar back layout both just finish this activity, returning to
     * whichever screen started it.
     */
    @Override
    public void onBackPressed() {
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firephototextsticker_palldium_activity_about);
        findViews();
        toolbarTitle.setText("About");
        toolbarTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_size));
        try{
            // Looking up this app's own package with flags 0 gives its PackageInfo; on
            // NameNotFoundException the version text keeps whatever the layout sets.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionText.setText(version);

        } catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        privacyPolicyText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A tap only shows a short toast with this text.
                Toast.makeText(FirePhotoTextSticker_Palladium_About_Activity.this,"Privacy Policy",Toast.LENGTH_SHORT).show();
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
