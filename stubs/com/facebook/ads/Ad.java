// Plain stand-in for the Facebook Audience Network SDK's com.facebook.ads.Ad; it never loads or shows an ad.
package com.facebook.ads;

public interface Ad {
    void destroy();
}
