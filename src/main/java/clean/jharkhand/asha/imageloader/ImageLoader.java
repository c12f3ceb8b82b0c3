/*
 * Loads images off the main thread with no cache, so each call downloads again. displayImage sets
 * the placeholder and tags the view with the URL, and a pool thread downloads and decodes the
 * bitmap. The handler then posts the result to the main looper, where the tag check drops a result
 * for a URL the view no longer wants.
 */
package clean.jharkhand.asha.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows the loader image at once, then the downloaded image, unless the view has been bound to
 * another URL meanwhile. A null, empty or unreachable URL leaves the loader image.
 */
public class ImageLoader {
    private final Handler handler;

    public ImageLoader(Context context) {
        // The main looper makes every posted runnable run on the UI thread, the only thread that
        // may touch the view.
        handler = new Handler(context.getMainLooper());
    }

    public void displayImage(final String url, int loader, final ImageView imageView) {
        imageView.setImageResource(loader);
        // Set before the null check, so a null URL also makes any download still in flight for
        // this view fail the tag check.
        imageView.setTag(url);
        if (url == null || url.isEmpty()) {
            return;
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: displayImage with c1.png and then with missing.png leaves the
                        // tag at missing.png, so the c1 bitmap is dropped, and the missing
                        // download yields null, which leaves the placeholder.
                        if (bitmap != null && url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap download(String url) {
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = urlConnection.getInputStream();
            try {
                // decodeStream returns null for data it cannot decode, which also keeps the
                // placeholder.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
