/*
 * Shows the splash layout full screen, creates a folder named after the app on external storage,
 * and makes sure storage and camera permissions are held before going on. initAndNavigate then
 * either starts PromoManager.registerUser when online, leaving the next screen to its response
 * callbacks, or copies cached settings from MyPREFERENCES into PromoManager's static fields and
 * opens the start screen after two seconds. A disabled app gets the upgrade dialog instead.
 * Refused permissions are asked for again after 1.7 seconds.
 */
package dorvonia;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.Toast;

import com.valvolix.fire.photo.text.sticker.FirePhotoTextSticker_Palladium_StartActivity;
import com.valvolix.fire.photo.text.sticker.R;

import java.io.File;

public class FirePhotoTextSticker_Palladium_SplashActivity extends AppCompatActivity {
    NetworkGuard networkGuard;
    /**
     * Kept in this order: onRequestPermissionsResult checks the first three grant results, which
     * follow the requested order.
     */
    public String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    /**
     * Runs only once all three permissions are held. The offline branch reads the same keys as
     * PromoManager.loadPreferences except accountPrivacyUrl, then waits before navigating.
     */
    void initAndNavigate() {
        if (this.networkGuard.isConnected()) {
            // Returns at once, leaving this activity on screen; the request's callbacks later cast
            // it to Activity to show the upgrade dialog or open the start screen.
            PromoManager.registerUser(this, "");
            return;
        }
        SharedPreferences sp = getSharedPreferences("MyPREFERENCES", MODE_PRIVATE);
        PromoManager.sharingText = sp.getString("sharingText", "");
        PromoManager.adsEnabled = sp.getBoolean("adsStatus", true);
        PromoManager.appEnabled = sp.getBoolean("appStatus", true);
        PromoManager.newAppLink = sp.getString("newAppLink", "");
        PromoManager.backgroundUrl = sp.getString("background", "");
        PromoManager.stickerUrl = sp.getString("sticker", "");
        if (sp.getBoolean("changeAdsStatus", false)) {
            PromoManager.bannerAdId = sp.getString("bannerAds", "");
            PromoManager.fullAdId = sp.getString("fullAds", "");
            PromoManager.nativeAdId = sp.getString("nativeAds", "");
            PromoManager.accountIdAds = sp.getString("accountIdAds", "");
        }
        if (!PromoManager.appEnabled) {
            PromoManager.showUpgradeDialog(this, PromoManager.sharingText, PromoManager.newAppLink);
        } else {
            // Calling finish after starting the next screen keeps Back from returning to the
            // splash.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(getApplicationContext(), FirePhotoTextSticker_Palladium_StartActivity.class));
                    finish();
                }
            }, 2000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firephototextsticker_palladium_activity_splash);
        new File(Environment.getExternalStorageDirectory().toString() + "/" + getString(R.string.app_name)).mkdir();
        this.networkGuard = new NetworkGuard(getApplicationContext());
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Devices at API 22 or lower grant these at install, and the short-circuit keeps
        // checkSelfPermission, added in API 23, from being called there.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 || (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
            initAndNavigate();
        } else {
            // The answer arrives in onRequestPermissionsResult, which does not check this request
            // code of 1.
            requestPermissions(this.permissions, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, int[] grantResults) {
        // The length check covers an interrupted request, which delivers empty results.
        if (grantResults.length >= 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
            initAndNavigate();
            return;
        }
        Toast.makeText(getApplicationContext(), "Please Give Permission To Use Application", Toast.LENGTH_SHORT).show();
        // A permission refused with "never ask again" is refused at once on every request, so asking
        // again would loop; the splash closes instead.
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED && !shouldShowRequestPermissionRationale(permission)) {
                finish();
                return;
            }
        }
        // Same permissions and code again after 1700 ms, so the toast shows first; this repeats
        // until all are granted.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                requestPermissions(permissions, requestCode);
            }
        }, 1700);
    }
}
