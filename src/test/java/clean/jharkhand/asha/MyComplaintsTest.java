/*
 * Tests the user's own complaint list against the portal. A number with two complaints lists only
 * those, and a row opens its detail with the complaint's id and then the admin-response screen. A
 * number with none gets the empty-list message over an adapter with no rows.
 */
package clean.jharkhand.asha;

import static clean.jharkhand.asha.TestSupport.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import clean.jharkhand.asha.activity.AdminResponseActivity;
import clean.jharkhand.asha.activity.ComplaintDetailActivity;
import clean.jharkhand.asha.activity.ComplaintsListActivity;

/** My complaints, their detail and the admin's (missing) response. */
@RunWith(RobolectricTestRunner.class)
public class MyComplaintsTest {

    @Test
    public void onlyTheLoggedInNumbersComplaintsAreListed() {
        login("9431000001");
        ComplaintsListActivity list = start(ComplaintsListActivity.class, null);
        RecyclerView rows = rows(list);
        // Number 9431000001 has complaints 1 and 3 on the portal, in that order.
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("1", text(rows.getChildAt(0), R.id.id));
        View row = rows.getChildAt(1);
        assertEquals("Street light broken", text(row, R.id.complaint_text));

        row.performClick();
        Intent intent = next(list, ComplaintDetailActivity.class);
        // The row passes the complaint's id to the detail screen, not its list position.
        assertEquals("3", intent.getExtras().getString("complaint_id"));
        ComplaintDetailActivity detail = start(ComplaintDetailActivity.class, intent);
        assertEquals("Lake Road, Ranchi", ((TextView) detail.findViewById(R.id.address)).getText().toString());
        assertEquals("pending", ((TextView) detail.findViewById(R.id.status)).getText().toString());

        detail.findViewById(R.id.admin_response).performClick();
        AdminResponseActivity response = start(AdminResponseActivity.class, next(detail, AdminResponseActivity.class));
        // Complaint 3 has no admin response yet, so the screen shows the default text and hides
        // the image view.
        assertEquals("No Response Yet", ((TextView) response.findViewById(R.id.response_text)).getText().toString());
        assertEquals(View.GONE, response.findViewById(R.id.imagecapture).getVisibility());
    }

    @Test
    public void aNumberWithNoComplaintsGetsTheMessage() {
        login("9431000000");
        ComplaintsListActivity list = start(ComplaintsListActivity.class, null);
        waitFor("message", () -> "No Complaint Found".equals(ShadowToast.getTextOfLatestToast()));
        // The adapter is set even for an empty answer, so its count is 0 rather than the adapter
        // being missing.
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.recycleView)).getAdapter().getItemCount());
    }
}
