// Plain stand-in for the Facebook Audience Network SDK's com.facebook.ads.InterstitialAd; it never loads or shows an ad.
package com.facebook.ads;

import android.content.Context;

import java.util.EnumSet;

/**
 * An interstitial that never fills: loadAd reports onError at once, so the caller's no-ad branch runs.
 */
public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Reports onError inside loadAd; the SDK calls back later.
     */
    public void loadAd(EnumSet<CacheFlag> flags) {
        if (listener != null) {
            listener.onError(this, AdError.NO_FILL);
        }
    }

    public boolean show() {
        return false;
    }

    @Override
    public void destroy() {
        listener = null;
    }
}
