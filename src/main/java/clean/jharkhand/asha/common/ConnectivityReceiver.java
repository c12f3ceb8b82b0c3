/*
 * Forwards connectivity broadcasts to a single static listener that MyApplication sets, and
 * ignores a broadcast when no listener is set. The static isConnected asks NetworkUtils about the
 * application instance, so it works only after MyApplication.onCreate has run.
 */
package clean.jharkhand.asha.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells the current listener whether the device is connected whenever connectivity changes.
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    /**
     * Set only through MyApplication.setConnectivityListener, where a new listener replaces the
     * old one.
     */
    static ConnectivityListener connectivityListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (connectivityListener != null) {
            connectivityListener.onConnectivityChanged(NetworkUtils.isConnected(context));
        }
    }

    public static boolean isConnected() {
        return NetworkUtils.isConnected(MyApplication.getInstance());
    }

    public interface ConnectivityListener {
        void onConnectivityChanged(boolean isConnected);
    }
}
