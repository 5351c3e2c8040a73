// Plain stand-in for the Facebook Audience Network SDK's com.facebook.ads.AdView; it never loads or shows an ad.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * An empty banner: loadAd finds nothing, so the view stays blank and takes no room.
 */
public class AdView extends View implements Ad {

    /**
     * Ignores placementId and adSize, unlike the SDK.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void loadAd() {
    }

    @Override
    public void destroy() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }
}
