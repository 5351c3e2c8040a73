// Plain stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.AdRequest; it never loads or shows an ad.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
