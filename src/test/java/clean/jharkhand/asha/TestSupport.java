/*
 * Gives the Robolectric tests their shared steps: creating a session, building activities, and
 * waiting for work that finishes on other threads. waitFor is the core of it: it alternates
 * advancing the main looper's clock with real sleeps, so that both background threads and the
 * callbacks they post back can make progress. rows and next are built on waitFor, and settle runs
 * the same loop with no condition.
 */
package clean.jharkhand.asha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import clean.jharkhand.asha.activity.GlobalComplaintListActivity;
import clean.jharkhand.asha.activity.SessionManager;

/** Waits for the app's background work against the portal stand-in, which stubs/with-portal.sh starts. */
final class TestSupport {
    static void idle() {
        // Moves the main looper's clock forward 100 ms and runs everything due by then, including
        // delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static void waitFor(String what, BooleanSupplier done) {
        // The worked numbers: 150 rounds mean at least 150 × 50 ms = 7.5 s of real sleep and 15 s
        // of looper time before the wait fails.
        for (int i = 0; i < 150; i++) {
            idle();
            // The check comes after idling, so results that background work posted to the main
            // thread are already applied.
            if (done.getAsBoolean()) {
                return;
            }
            try {
                // Real sleep lets other threads run; advancing the looper clock alone does not
                // move them forward.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Idles for a while to give background work that should change nothing its chance to. */
    static void settle() {
        // 40 rounds are about 2 s of real sleep and 4 s of looper time, and this never fails.
        for (int i = 0; i < 40; i++) {
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void login(String mobile) {
        // Writes the session directly through SessionManager, bypassing the login screen.
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession(mobile);
    }

    static GlobalComplaintListActivity loggedInList(String mobile) {
        login(mobile);
        return start(GlobalComplaintListActivity.class, null);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start, resume and making it visible, so its
        // views are attached and laid out before the test touches them.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    /** Waits for the list to show at least one row. */
    static RecyclerView rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recycleView);
        // getChildCount counts the rows the RecyclerView has laid out, so this waits until rows
        // are actually on screen, not merely until an adapter is set.
        waitFor("rows", () -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    static String text(View row, int id) {
        // Throws if id is missing from row or is not a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Waits for the activity to start another of the app's screens, and checks which. */
    static Intent next(Activity activity, Class<?> expected) {
        // The one-element array lets the lambda keep the intent it saw. getNextStartedActivity
        // removes each intent it returns, so an intent with no component is used up and polling
        // moves on to the next one.
        Intent[] started = new Intent[1];
        // permission requests start the system's permission screen, which has no component here
        waitFor(expected.getSimpleName(), () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null
                && started[0].getComponent() != null);
        // The started intent's string is the failure message, so a wrong target shows what was
        // actually launched.
        assertEquals(started[0].toString(), new ComponentName(RuntimeEnvironment.getApplication(), expected), started[0].getComponent());
        return started[0];
    }
}
