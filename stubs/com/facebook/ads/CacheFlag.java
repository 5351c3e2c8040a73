// Plain stand-in for the Facebook Audience Network SDK's com.facebook.ads.CacheFlag; it never loads or shows an ad.
package com.facebook.ads;

public enum CacheFlag {
    VIDEO
}
