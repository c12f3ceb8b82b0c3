/*
 * Checks ImageLoader against real portal images by reading the top-left pixel of whatever drawable
 * a view ends up with. The cases are a row of the user's list, the full-size screen, and a view
 * whose downloads are superseded or fail. Native graphics mode makes Robolectric decode real
 * pixels, so the colour tells which image is showing.
 */
package clean.jharkhand.asha;

import static clean.jharkhand.asha.TestSupport.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import clean.jharkhand.asha.activity.ComplaintsListActivity;
import clean.jharkhand.asha.activity.ShowImageActivity;
import clean.jharkhand.asha.imageloader.ImageLoader;

/** Images from the portal, through ImageLoader. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageTest {
    private static final String IMAGES = "https://www.complaint-portal.example/social_app/images/";
    /**
     * Expected top-left colours of the loading drawable and of c1.png.
     */
    private static final int PLACEHOLDER_GREY = 0xFF9E9E9E;
    private static final int C1_RED = 0xFFC62828;

    private static int pixel(ImageView view) {
        // Throws ClassCastException unless the view holds a BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void aRowShowsItsImageFromThePortal() {
        login("9431000001");
        ImageView image = rows(start(ComplaintsListActivity.class, null)).getChildAt(0).findViewById(R.id.image);
        // The download runs on a pool thread, so the test polls until the colour changes.
        waitFor("row image", () -> pixel(image) == C1_RED);
    }

    @Test
    public void aFailedOrSupersededDownloadLeavesThePlaceholder() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        ImageLoader loader = new ImageLoader(RuntimeEnvironment.getApplication());
        loader.displayImage(IMAGES + "c1.png", R.drawable.loading, view);
        // Rebinding the view before the first download finishes makes the c1 result stale, and
        // missing.png then fails to download.
        loader.displayImage(IMAGES + "missing.png", R.drawable.loading, view);
        settle();
        // Neither result may replace the placeholder.
        assertEquals(PLACEHOLDER_GREY, pixel(view));
    }

    @Test
    public void theFullImageScreenShowsTheImage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowImageActivity.class)
                .putExtra("complaint_image", IMAGES + "c1.png");
        ImageView image = start(ShowImageActivity.class, intent).findViewById(R.id.image);
        waitFor("full image", () -> pixel(image) == C1_RED);
    }
}
