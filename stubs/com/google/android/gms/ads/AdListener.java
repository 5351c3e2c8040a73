// Plain stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.AdListener; it never loads or shows an ad.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
