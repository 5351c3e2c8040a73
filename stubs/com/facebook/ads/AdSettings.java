// Plain stand-in for the Facebook Audience Network SDK's com.facebook.ads.AdSettings; it never loads or shows an ad.
package com.facebook.ads;

public class AdSettings {
    public static void addTestDevice(String deviceIdHash) {
        // Nothing to register: no ad is ever requested.
    }
}
