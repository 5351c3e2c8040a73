// Plain stand-in for the Facebook Audience Network SDK's com.facebook.ads.AdError; it never loads or shows an ad.
package com.facebook.ads;

public class AdError {
    /** The only error this stand-in reports: no ad is ever available. */
    public static final AdError NO_FILL = new AdError("No fill");

    private final String message;

    private AdError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
