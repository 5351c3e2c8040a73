// Plain stand-in for the Facebook Audience Network SDK's com.facebook.ads.AdSize; it never loads or shows an ad.
package com.facebook.ads;

/**
 * Banner heights of 50 and 90 dp; the stand-in banner stays empty whichever is asked for.
 */
public class AdSize {
    /**
     * Unlike the SDK's sizes, these carry no width or height.
     */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
    public static final AdSize BANNER_HEIGHT_90 = new AdSize();

    private AdSize() {
    }
}
