// Plain stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.AdSize; it never loads or shows an ad.
package com.google.android.gms.ads;

public class AdSize {
    /** Full width, height chosen by the screen; the stand-in banner stays empty anyway. */
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
