package com.valvolix.fire.photo.text.sticker.Class;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dorvonia.PromoManager;

/**
 * On a connectivity change, tells the app's own screens through the "networkStatus" broadcast
 * whether it is now "Online" or "Offline" (extra "msg").
 */
public class FirePhotoTextSticker_Palladium_NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent status = new Intent("networkStatus");
        // Kept inside the app; the edit screen registers for it with context.registerReceiver.
        status.setPackage(context.getPackageName());
        // The state comes from PromoManager.isNetworkAvailable at this moment; the incoming intent
        // itself is never read.
        status.putExtra("msg", PromoManager.isNetworkAvailable(context) ? "Online" : "Offline");
        context.sendBroadcast(status);
    }
}
