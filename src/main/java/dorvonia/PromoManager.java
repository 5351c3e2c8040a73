/*
 * Keeps the app's promotion and ad state in static fields and provides the calls that fill and use
 * it. registerUser posts the device and account codes with Volley; its response listener refreshes
 * the promoted-app lists, caches the remote settings under MyPREFERENCES, and then shows the
 * upgrade dialog or calls loadPreferences, which rereads that cache and opens the start screen. A
 * network error or an answer that fails to parse also ends in loadPreferences. The banner and
 * interstitial loaders read adsEnabled and the ad ids this flow leaves behind, so until it has run
 * they use the field defaults.
 */
package dorvonia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.valvolix.fire.photo.text.sticker.FirePhotoTextSticker_Palladium_StartActivity;
import com.valvolix.fire.photo.text.sticker.R;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PromoManager {
    /**
     * These lists are filled afresh from each registration answer.
     */
    public static List<AppInfo> apps = new ArrayList<>();
    /**
     * Only one banner is held; loadBannerAd destroys the previous one before making another.
     */
    public static AdView bannerAd;
    /**
     * Looked up by id adView in the Activity given to loadBannerAd; each successful load adds a
     * new banner to it.
     */
    public static RelativeLayout adContainer;
    /**
     * Replaced on each online load; the listener compares against it so only the newest ad is
     * shown.
     */
    public static InterstitialAd interstitialAd;
    /**
     * Dismissed by the interstitial listener inside catch-all blocks, so a null dialog only causes
     * a swallowed exception.
     */
    static AlertDialog loadingDialog;
    public static List<AppInfo> specialApps = new ArrayList<>();
    public static List<AppInfo> extraApps = new ArrayList<>();
    public static String sharingText = "";
    /**
     * adsEnabled gates both ad loaders; appEnabled false sends navigation to the upgrade dialog
     * instead of the start screen.
     */
    public static boolean adsEnabled = true;
    public static boolean appEnabled = true;
    public static String newAppLink = "";
    public static String accountLink = "";
    public static String accountPrivacyUrl = "";
    public static String backgroundUrl ="";
    public static String stickerUrl ="";
    public static String accountIdAds = "";
    /**
     * Field defaults, replaced only when an answer or the cache has changeAdsStatus set.
     */
    public static String bannerAdId = "YOUR_FACEBOOK_BANNER_PLACEMENT_ID";
    public static String fullAdId = "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID";
    public static String nativeAdId = "";
    public static String registerUrl = "https://www.app-backend.example/play/admin/json-register-user.php";

    static String tempText = "";
    static String tempLink = "";
    /**
     * Set by getWifiMacAddress and read by getParams when Volley builds the request body.
     */
    static String deviceId = "";
    static String tempStatus = "";
    /**
     * While true, addTestDevice runs before every banner and interstitial load.
     */
    public static boolean testMode = true;

    public static void addTestDevice() {
        if (testMode) {
            AdSettings.addTestDevice("");
        }
    }

    /**
     * Context must be an Activity holding a RelativeLayout with id adView; a failed cast or a
     * missing view throws, and the exception is only printed. Offline, the old banner is still
     * destroyed but no new one is made. Tablets, per R.bool.is_tablate, get the 90 dp banner and
     * others 50 dp.
     */
    public static void loadBannerAd(final Context context) {
        if (adsEnabled) {
            try {
                addTestDevice();
                if (bannerAd != null) {
                    bannerAd.destroy();
                    bannerAd = null;
                }
                adContainer = (RelativeLayout) ((Activity) context).findViewById(R.id.adView);
                if (isNetworkAvailable(context)) {
                    boolean isTab = context.getResources().getBoolean(R.bool.is_tablate);
                    bannerAd = new AdView(context, bannerAdId, isTab ? AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50);
                    adContainer.addView(bannerAd);
                    bannerAd.loadAd();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Enqueues the POST and returns at once; the context must be an Activity, as loadPreferences
     * and showUpgradeDialog, reached from the listeners, both cast it. deviceId is set first
     * because getParams reads it later.
     */
    public static void registerUser(final Context context, String fcmRegisteredId) {
        deviceId = getWifiMacAddress(context);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, registerUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Log the response in 2048-character chunks
                for (int i = 0; i < response.length(); i += 2048) {
                    // Example: a 5000-character answer logs 0–2047, 2048–4095 and 4096–4999;
                    // Math.min keeps the last end inside the string.
                    Log.d("URL_REGISTER_USER", response.substring(i, Math.min(response.length(), i + 2048)));
                }
                SharedPreferences.Editor editor = context.getSharedPreferences("MyPREFERENCES", Context.MODE_PRIVATE).edit();
                try {
                    JSONObject jObj = new JSONObject(response);
                    // success is read first but tested only after the URLs and both lists are
                    // handled, so those are refreshed even when it is false.
                    boolean status = jObj.getBoolean("success");
                    // getString throws when a key is missing, which jumps to the catch with the
                    // earlier edits still pending.
                    backgroundUrl = jObj.getString("fire_background_url");
                    editor.putString("background", backgroundUrl);
                    stickerUrl = jObj.getString("fire_sticker_url");
                    editor.putString("sticker", stickerUrl);
                    JSONArray appList = jObj.getJSONArray("applist");
                    apps.clear();
                    for (int i = 0; i < appList.length(); i++) {
                        JSONObject jApp = appList.getJSONObject(i);
                        apps.add(parseApp(jApp));
                    }
                    JSONArray specialAppList = jObj.getJSONArray("specialapplist");
                    specialApps.clear();
                    for (int i = 0; i < specialAppList.length(); i++) {
                        specialApps.add(parseApp(specialAppList.getJSONObject(i)));
                    }
                    // When success is false nothing more is stored and no screen is opened, so the
                    // caller stays where it is.
                    if (status) {
                        boolean changeAdsStatus;
                        // Outside the inner try, every key read in this block is required; a
                        // missing one leaves through the JSONException catch.
                        String adText = jObj.getString("sharingText");
                        changeAdsStatus = jObj.getBoolean("changeAdsStatus");
                        boolean adsStatus = jObj.getBoolean("adsStatus");
                        String privacyUrl=jObj.getString("privacyurl");
                        boolean bStatus = jObj.getBoolean("status");
                         String link = jObj.getString("newApplink");
                        editor.putString("accountPrivacyUrl",privacyUrl);
                        editor.putBoolean("adsStatus", adsStatus);
                        editor.putBoolean("appStatus", bStatus);
                        editor.putString("newAppLink", link);
                        editor.putBoolean("changeAdsStatus", changeAdsStatus);
                        // An empty sharingText leaves both the cached and the in-memory text as
                        // they were.
                        if (!adText.isEmpty()) {
                            editor.putString("sharingText", adText);
                            sharingText = adText;
                        }
                        if (changeAdsStatus) {
                            // A missing ad key keeps whatever ids were already assigned before it,
                            // and the flag is stored off so that no empty cached ids are loaded.
                            try {
                                bannerAdId = jObj.getString("adsBanner");
                                fullAdId = jObj.getString("adsFull");
                                nativeAdId = jObj.getString("adsNative");
                                accountIdAds = jObj.getString("adsAccountId");
                                // The ids reach the cache only after all four reads succeed, so
                                // the cache never holds a mix of old and new ids.
                                editor.putString("bannerAds", bannerAdId);
                                editor.putString("fullAds", fullAdId);
                                editor.putString("nativeAds", nativeAdId);
                                editor.putString("accountIdAds", accountIdAds);
                            } catch (Exception e) {
                                editor.putBoolean("changeAdsStatus", false);
                            }
                        }
                        // accountLink is cached here but loadPreferences does not restore it, so
                        // in memory it is set only by this answer.
                        accountLink = jObj.getString("accountLink");
                        editor.putString("accountLink", accountLink);
                        // Of the flags, only adsEnabled is set in memory here; the others reach
                        // memory through the branch below or loadPreferences.
                        adsEnabled = adsStatus;
                        // Committed before navigating so that loadPreferences, which reads the
                        // stored file, sees this answer.
                        editor.commit();
                        // A false status shows the upgrade dialog over the current activity and
                        // opens no start screen.
                        if (!bStatus) {
                            appEnabled = bStatus;
                            newAppLink = link;
                            showUpgradeDialog(context, sharingText, newAppLink);
                        } else {
                            loadPreferences(context);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Database Problem!", Toast.LENGTH_LONG).show();
                    // Falls back to the cached settings, as on a network error.
                    loadPreferences(context);
                } finally {
                    // finally runs after the catch, so loadPreferences there reads the cache
                    // before this answer's partial edits are committed; they show up on the next
                    // read.
                    editor.commit();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure, such as no connection, a timeout or an error status, falls
                // back to the cache and navigates.
                loadPreferences(context);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("fcmRegId", fcmRegisteredId);
                params.put("accountCode", "YOUR_ACCOUNT_CODE");
                params.put("applicationCode", "YOUR_APPLICATION_CODE");
                params.put("deviceId", deviceId);
                return params;
            }
        };
        // A new request queue on each call; Volley does the network work off the main thread and
        // calls the listeners on it.
        Volley.newRequestQueue(context).add(stringRequest);
    }


    /**
     * Needs an Activity context for the cast. Tapping outside does not close the dialog, though
     * Back still cancels it. The button tries a market: URI with appUrl as the id first and the
     * https store page second, showing a toast only if neither finds a handler.
     */
    public static void showUpgradeDialog(final Context activity, String adText, final String appUrl) {
        final Dialog d = new Dialog((Activity) activity);
        View v = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.firephototextsticker_palladium_helper_popup, null, false);
        d.setCanceledOnTouchOutside(false);
        d.setContentView(v);
        // A transparent window background so only the inflated layout's own shape shows.
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((TextView) v.findViewById(R.id.txt_info)).setText(adText);
        v.findViewById(R.id.btn_upgrade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + appUrl));
                if (!tryStartActivity(activity, intent)) {
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appUrl));
                    if (!tryStartActivity(activity, intent)) {
                        Toast.makeText(activity, "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        d.show();
    }

    /**
     * All five keys are required; one missing throws and aborts the whole registration parse.
     * Html.fromHtml turns tags and entities in the title into plain text.
     */
    private static final AppInfo parseApp(JSONObject jApp) throws JSONException {
        int appCode = jApp.getInt("code");
        String appTitle = Html.fromHtml(jApp.getString("title")).toString();
        String appPackage = jApp.getString("packagename");
        String appBanner = jApp.getString("imgpath");
        String appColor = jApp.getString("buttoncolor");
        return new AppInfo(appCode, appTitle, appPackage, appBanner, appColor);
    }

    /**
     * Loads a full-screen ad and shows it as soon as it loads. Nothing happens offline or with ads
     * disabled, and the previous ad is destroyed only when online.
     */
    public static void loadInterstitialAd(Context context) {
        if (adsEnabled) {
            try {
                addTestDevice();
                if (isNetworkAvailable(context)) {
                    if (interstitialAd != null) {
                        interstitialAd.destroy();
                        interstitialAd = null;
                    }
                    interstitialAd = new InterstitialAd(context, fullAdId);
                    interstitialAd.setAdListener(new InterstitialAdListener() {
                        public void onInterstitialDisplayed(Ad ad) {
                        }

                        public void onInterstitialDismissed(Ad ad) {
                        }

                        // On failure only the loading dialog is closed; no retry is made.
                        public void onError(Ad ad, AdError error) {
                            try {
                                loadingDialog.dismiss();
                            } catch (Exception e) {
                            }
                        }

                        public void onAdLoaded(Ad ad) {
                            // Ignores a late callback from an ad that a newer load has replaced.
                            if (ad == interstitialAd) {
                                interstitialAd.show();
                                try {
                                    loadingDialog.dismiss();
                                } catch (Exception e) {
                                }
                            }
                        }

                        public void onAdClicked(Ad ad) {
                        }

                        public void onLoggingImpression(Ad ad) {
                        }
                    });
                    Log.d("Faceebook", "run full");
                    // CacheFlag.VIDEO has video assets fetched along with the ad.
                    interstitialAd.loadAd(EnumSet.of(CacheFlag.VIDEO));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only ActivityNotFoundException is turned into false; any other exception propagates to the
     * click handler.
     */
    private static boolean tryStartActivity(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Counts a link still connecting as available, and checks only the device's network state, not
     * whether the backend can be reached.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    // Builds an id from the wlan0 hardware address; "123" if it has none
    public static String getWifiMacAddress(Context context) {
        try {
            // Every interface is scanned; when none is named wlan0, or listing throws, the
            // previous deviceId, initially empty, is returned.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return "123";
                    }
                    StringBuilder macText = new StringBuilder();
                    // b & 255 makes a signed byte unsigned: -1 becomes 255 and prints as ff.
                    // Example: bytes 10 and -1 give 0a:ff: and, after the trim, 0a:ff.
                    for (byte b : macBytes) {
                        // Two hex digits and a separator per byte, so different addresses give
                        // different ids.
                        macText.append(String.format("%02x:", b & 255));
                    }
                    // An empty address skips the trim and yields an empty id, not "123".
                    if (macText.length() > 0) {
                        // Removes the trailing separator.
                        macText.deleteCharAt(macText.length() - 1);
                    }
                    deviceId = macText.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    /**
     * Restores the cached settings, then navigates like the splash screen, but without any delay;
     * context must be an Activity.
     */
    static void loadPreferences(final Context context) {
        Activity activity = (Activity) context;
        SharedPreferences sp = activity.getSharedPreferences("MyPREFERENCES", Context.MODE_PRIVATE);
        sharingText = sp.getString("sharingText", "");
        adsEnabled = sp.getBoolean("adsStatus", true);
        appEnabled = sp.getBoolean("appStatus", true);
        newAppLink = sp.getString("newAppLink", "");
        accountPrivacyUrl = sp.getString("accountPrivacyUrl", "");
        backgroundUrl= sp.getString("background", "");
        stickerUrl= sp.getString("sticker", "");

        // Ad ids come back from the cache only when the last stored answer set changeAdsStatus.
        if (sp.getBoolean("changeAdsStatus", false)) {
            bannerAdId = sp.getString("bannerAds", "");
            fullAdId = sp.getString("fullAds", "");
            nativeAdId = sp.getString("nativeAds", "");
            accountIdAds = sp.getString("accountIdAds", "");
        }
        // finish closes the calling activity so Back does not return to it.
        if (!appEnabled) {
            showUpgradeDialog(activity, sharingText, newAppLink);
        } else {
            activity.startActivity(new Intent(activity, FirePhotoTextSticker_Palladium_StartActivity.class));
            activity.finish();
        }
    }
}
