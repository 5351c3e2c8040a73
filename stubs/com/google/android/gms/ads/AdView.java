// Plain stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.AdView; it never loads or shows an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * An empty banner: loadAd finds nothing, so the view stays blank and takes no room.
 */
public class AdView extends View {
    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Unlike the SDK, no check that size and unit id are set.
     */
    public void loadAd(AdRequest request) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }
}
