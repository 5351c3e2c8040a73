/*
 * Process-wide ad settings kept in public static fields: one shared interstitial reference, a
 * debug switch and the unit id strings, all writable from any class without synchronization.
 */
package dorvonia;

import com.google.android.gms.ads.InterstitialAd;

public class AdConfig {
    public static InterstitialAd adMobInterstitial;

    public static boolean debugFlag = false;

    public static String admobAppId = "YOUR_ADMOB_APP_ID";
    public static String admobBannerUnitId ="YOUR_ADMOB_BANNER_UNIT_ID";
    public static String admobFullUnitId = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
    public static String testBannerId ="ca-app-pub-3940256099942544/6300978111";
    public static String testInterstitialId ="ca-app-pub-3940256099942544/1033173712";
}
