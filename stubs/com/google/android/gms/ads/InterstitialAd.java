// Plain stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.InterstitialAd; it never loads or shows an ad.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * An interstitial that never loads: isLoaded stays false, so callers take their no-ad branch.
 */
public class InterstitialAd {
    private String adUnitId;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Never calls the listener, unlike the SDK.
     */
    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }
}
