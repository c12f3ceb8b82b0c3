/*
 * Network helpers shared by the screens. isConnected answers from the active network, and
 * showMessage posts a toast to an activity's UI thread. fetch performs a blocking GET and returns
 * the whole body as a string, or null. The activities call fetch from doInBackground, since it
 * blocks until the whole body is read.
 */
package clean.jharkhand.asha.common;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtils {

    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives false rather than an exception.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Also called from background threads, so the toast is posted to the UI thread.
     */
    public static void showMessage(final String message, final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reads the whole answer of a portal URL; null when the connection or the read failed.
     */
    public static String fetch(String address) {
        ByteArrayOutputStream outputStream = null;
        try {
            URL url = new URL(address);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // HttpURLConnection throws here for an error status such as 404, so such answers also
            // give null.
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            outputStream = new ByteArrayOutputStream();
            // Copies one byte at a time, and the buffered stream keeps this from reading the
            // network once per byte.
            int result = in.read();
            while (result != -1) {
                outputStream.write(result);
                result = in.read();
            }
        }
        catch (Exception e) {
            // Drops any bytes already read, so a broken read returns null rather than a cut-off
            // body.
            outputStream = null;
        }
        // toString decodes with the platform's default charset.
        return outputStream != null ? outputStream.toString() : null;
    }
}
