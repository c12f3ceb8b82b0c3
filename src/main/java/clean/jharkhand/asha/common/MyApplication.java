/*
 * onCreate stores the static instance and registers the receiver before any activity starts.
 * setConnectivityListener is the one way to set ConnectivityReceiver's listener.
 */
package clean.jharkhand.asha.common;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Keeps the app's instance for ConnectivityReceiver.isConnected() and registers the receiver at
 * runtime, since a receiver declared in the manifest gets no connectivity broadcasts.
 */
public class MyApplication extends Application {
    /**
     * Null until onCreate runs.
     */
    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The receiver stays registered for the life of the process.
        registerReceiver(new ConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public void setConnectivityListener(ConnectivityReceiver.ConnectivityListener listener) {
        ConnectivityReceiver.connectivityListener = listener;
    }
}
