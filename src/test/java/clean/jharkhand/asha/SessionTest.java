/*
 * Checks the login session from end to end in Robolectric. Logging in stores the mobile number
 * under "mobile" in MyPrefsFile and opens the global list. Both logout paths clear that number and
 * go back to login. Back on the list asks for confirmation only while a session exists. Most tests
 * create the session directly through TestSupport.loggedInList instead of using the form, and
 * every test reads the stored state back through prefs.
 */
package clean.jharkhand.asha;

import static clean.jharkhand.asha.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import clean.jharkhand.asha.activity.GlobalComplaintListActivity;
import clean.jharkhand.asha.activity.LoginActivity;

/** Log in, log out, confirm exit. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    /**
     * Mode 0 is Context.MODE_PRIVATE; this is the file the assertions check for the "mobile" key.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", 0);
    }

    @Test
    public void logInStoresTheNumberAndOpensTheList() {
        LoginActivity login = start(LoginActivity.class, null);
        // With the field empty, the click must be rejected with a toast: the activity stays open
        // and no activity start is recorded.
        login.findViewById(R.id.login).performClick();
        assertEquals("Please enter your mobile number", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());

        ((EditText) login.findViewById(R.id.mobile)).setText("9431000001");
        login.findViewById(R.id.login).performClick();
        // This is checked straight after the click, with no idling, so the number must be stored
        // synchronously in the click handler; only the navigation below is waited for.
        assertEquals("9431000001", prefs().getString("mobile", null));
        next(login, GlobalComplaintListActivity.class);
        assertTrue(login.isFinishing());

        // A second launch with a number already stored skips the form: login goes straight on to
        // the list and finishes itself.
        LoginActivity again = start(LoginActivity.class, null);
        next(again, GlobalComplaintListActivity.class);
        assertTrue(again.isFinishing());
    }

    @Test
    public void logOutFromTheDrawer() {
        GlobalComplaintListActivity list = loggedInList("9431000001");
        ((NavigationView) list.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.logout, 0);
        assertLoggedOut(list);
    }

    @Test
    public void logOutFromThePopupMenu() {
        GlobalComplaintListActivity list = loggedInList("9431000001");
        // The button opens a popup window; idle lets it show before the latest popup is fetched.
        list.findViewById(R.id.popup).performClick();
        idle();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Checking row 0's title fixes the menu order, so the click at position 1 lands on the
        // entry that has to log out.
        assertEquals("My Complaints", ((TextView) menu.getChildAt(0).findViewById(R.id.title)).getText().toString());
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        assertLoggedOut(list);
    }

    /**
     * Shared by both logout paths: the stored number must be gone, login must be the next screen
     * started, and the list must be finishing.
     */
    private static void assertLoggedOut(GlobalComplaintListActivity list) {
        assertNull(prefs().getString("mobile", null));
        next(list, LoginActivity.class);
        assertTrue(list.isFinishing());
    }

    @Test
    public void exitIsConfirmedOnlyWhenLoggedIn() {
        GlobalComplaintListActivity list = loggedInList("9431000001");
        list.onBackPressed();
        // onBackPressed is expected to show the confirmation, so the most recent dialog is the one
        // to check.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to exit?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // AlertDialog button clicks are posted to the main looper, so idle must run before the
        // activity's state is checked.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(list.isFinishing());
        list.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(list.isFinishing());

        // Removing the stored number ends the session, so a list started afterwards counts as
        // logged out.
        prefs().edit().clear().commit();
        GlobalComplaintListActivity loggedOut = start(GlobalComplaintListActivity.class, null);
        // This forgets the dialog from the first half, so the null below proves that no new dialog
        // was shown.
        ShadowDialog.reset();
        loggedOut.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(loggedOut.isFinishing());
    }
}
