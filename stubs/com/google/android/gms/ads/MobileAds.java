// Plain stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.MobileAds; it never loads or shows an ad.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String appId) {
        // Nothing to start: no ad is ever requested.
    }
}
