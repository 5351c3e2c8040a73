package dorvonia;

import android.content.Context;

/**
 * Answers whether the device has a network connection, for the splash screen.
 */
public class NetworkGuard {

    private Context context;

    public NetworkGuard(Context context) {
        this.context = context;
    }

    public boolean isConnected() {
        // Keeps no result of its own; each call asks PromoManager again.
        return PromoManager.isNetworkAvailable(context);
    }
}
