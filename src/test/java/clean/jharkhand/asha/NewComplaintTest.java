/*
 * Tests the path from the global list's floating button to a filed complaint. Without the location
 * permission the button only requests it. Once the permission is granted, with GPS enabled and a
 * last known fix, the button opens the form carrying that fix and finishes the list. With no
 * provider enabled nothing opens, and a sent complaint must then show at the end of both the
 * global list and the user's own list.
 */
package clean.jharkhand.asha;

import static clean.jharkhand.asha.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import clean.jharkhand.asha.activity.ComplaintsListActivity;
import clean.jharkhand.asha.activity.GlobalComplaintListActivity;
import clean.jharkhand.asha.activity.NewComplaintActivity;

/** A new complaint filed at the device's position. */
@RunWith(RobolectricTestRunner.class)
public class NewComplaintTest {
    /**
     * Logged in by each test, so the form's send carries this number.
     */
    private static final String MOBILE = "9431000007";

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    @Test
    public void theFabAsksPermissionThenOpensTheFormAtThePosition() {
        GlobalComplaintListActivity list = loggedInList(MOBILE);
        list.findViewById(R.id.fab).performClick();
        // The first click must ask for fine location before anything else.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(list).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric records the permission request as a started activity, so every intent
        // started so far must be that request and never the form.
        for (Intent started; (started = shadowOf(list).getNextStartedActivity()) != null; ) {
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started.getAction());
        }

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Reports the grant to the list, as the system would once the user accepts.
        list.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(23.34);
        location.setLongitude(85.31);
        // GPSTracker checks GPS first, so this fix is the one it caches.
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        list.findViewById(R.id.fab).performClick();
        Intent form = next(list, NewComplaintActivity.class);
        assertEquals(23.34, form.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(85.31, form.getDoubleExtra("longitude", 0), 1e-9);
        // The list has finished itself, which is why the form's Back and send open a new list.
        assertTrue(list.isFinishing());
    }

    @Test
    public void withNoProviderTheSettingsCheckRunsInstead() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With both providers off, GPSTracker.isProviderAvailable returns false.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        GlobalComplaintListActivity list = loggedInList(MOBILE);
        list.findViewById(R.id.fab).performClick();
        settle();
        // No form opens and the list does not finish.
        assertNull(shadowOf(list).getNextStartedActivity());
        assertFalse(list.isFinishing());
    }

    @Test
    public void aSentComplaintIsListedEverywhere() {
        login(MOBILE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewComplaintActivity.class)
                .putExtra("latitude", 23.34).putExtra("longitude", 85.31);
        NewComplaintActivity form = start(NewComplaintActivity.class, intent);
        form.findViewById(R.id.send).performClick();
        // Empty text is refused before any task starts, so nothing opens.
        assertEquals("Please write your complaint", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());

        ((EditText) form.findViewById(R.id.comp)).setText("Hand pump broken");
        ((EditText) form.findViewById(R.id.address)).setText("Hill Road, Ranchi");
        form.findViewById(R.id.send).performClick();
        // A successful send opens a new global list, which the test then starts.
        GlobalComplaintListActivity list = start(GlobalComplaintListActivity.class, next(form, GlobalComplaintListActivity.class));
        assertEquals("Complaint sent", ShadowToast.getTextOfLatestToast());
        RecyclerView all = rows(list);
        // The new complaint is expected last, so the test scrolls there and lets layout run before
        // reading the last visible row.
        all.scrollToPosition(all.getAdapter().getItemCount() - 1);
        idle();
        assertEquals("Hand pump broken", text(all.getChildAt(all.getChildCount() - 1), R.id.complaint_text));

        RecyclerView mine = rows(start(ComplaintsListActivity.class, null));
        // The same complaint, with the address typed on the form, ends the user's own list with
        // the status pending.
        assertEquals("Hill Road, Ranchi", text(mine.getChildAt(mine.getChildCount() - 1), R.id.address));
        assertEquals("pending", text(mine.getChildAt(mine.getChildCount() - 1), R.id.status));
    }
}
