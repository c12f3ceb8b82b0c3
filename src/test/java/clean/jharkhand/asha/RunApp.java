/*
 * Drives the login screen and then the global complaint list through Robolectric with native
 * graphics, and for each screen prints the visible text of its view tree and saves a PNG of its
 * decor view. The run chains TestSupport helpers: start builds each activity, next waits for login
 * to launch the list and hands that intent on, and rows and settle wait for background work before
 * the final capture. show relies on print, which walks visible views only.
 */
package clean.jharkhand.asha;

import static clean.jharkhand.asha.TestSupport.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import clean.jharkhand.asha.activity.GlobalComplaintListActivity;
import clean.jharkhand.asha.activity.LoginActivity;

/**
 * The host's part of starting the app (see the README): runs the launcher in Robolectric, logs in
 * and shows the global list, printing each screen and writing it to target/*.png. Not a test of
 * the normal run: its name keeps surefire from picking it up unless asked with -Dtest=RunApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
    @Test
    public void run() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        show(login, "login");
        ((EditText) login.findViewById(R.id.mobile)).setText(System.getProperty("mobile", "9431000001"));
        login.findViewById(R.id.login).performClick();
        // The list is built from the very intent login sent, so it gets whatever extras login put
        // in; next has already checked that the intent targets the list.
        GlobalComplaintListActivity list = start(GlobalComplaintListActivity.class, next(login, GlobalComplaintListActivity.class));
        rows(list);
        // Waiting for the first rows is not enough on its own; settle gives later background
        // updates time to land before the screenshot.
        settle();
        show(list, "complaints");
    }

    private static void show(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName());
        print(decor);
        // createBitmap throws on a zero width or height, so this relies on setup having laid out
        // the decor view.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream fails if target does
        // not exist there.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view) {
        // Returning here skips the whole subtree, so nothing under an invisible or gone view is
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text prints the hint in brackets instead, so an empty input field still shows
            // up in the dump; a null hint prints as "[null]".
            System.out.println("  " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
