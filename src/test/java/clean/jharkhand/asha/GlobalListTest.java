/*
 * Robolectric tests that drive the global complaint list against the portal. They cover a row with
 * its detail and admin-response screens, pull-to-refresh, the about screen, and what happens when
 * the network goes away. TestSupport's helpers log in and open screens, while offline and
 * pullToRefresh here simulate a lost network and a swipe. Two tests replace the AsyncTask executor
 * to hold background work, so they can check what happens before a load finishes.
 */
package clean.jharkhand.asha;

import static clean.jharkhand.asha.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import clean.jharkhand.asha.activity.AboutActivity;
import clean.jharkhand.asha.activity.AdminResponseActivity;
import clean.jharkhand.asha.activity.ComplaintsListActivity;
import clean.jharkhand.asha.activity.GlobalComplaintListActivity;
import clean.jharkhand.asha.activity.GlobalDetailActivity;
import clean.jharkhand.asha.activity.ShowImageActivity;
import clean.jharkhand.asha.common.NetworkUtils;

/** The global list, its detail, the admin's response, about, connectivity. */
@RunWith(RobolectricTestRunner.class)
public class GlobalListTest {
    /**
     * Base of the portal URLs that the tests expect the app to use and also fetch directly.
     */
    private static final String PORTAL = "https://www.complaint-portal.example/social_app/";

    private static void offline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes NetworkUtils.isConnected return false for every later check
        // in the test.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    private static void pullToRefresh(GlobalComplaintListActivity list) throws Exception {
        // The support library keeps the refresh listener in a private field, and calling it
        // directly triggers the refresh without a swipe gesture. The field name must match the
        // support library in use.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.findViewById(R.id.swipeRefreshLayout))).onRefresh();
    }

    @Test
    public void aRowOpensItsDetailAndTheAdminResponse() {
        GlobalComplaintListActivity list = loggedInList("9431000001");
        View row = rows(list).getChildAt(0);
        // The first row is complaint 1 as the portal serves it.
        assertEquals("Garbage not collected for a week", text(row, R.id.complaint_text));
        assertEquals("resolved", text(row, R.id.status));
        assertEquals("2026-11-02", text(row, R.id.date));
        assertEquals("Main Road, Ranchi", text(row, R.id.address));
        assertEquals("1", text(row, R.id.id));

        row.performClick();
        Intent detailIntent = next(list, GlobalDetailActivity.class);
        // The row passes the full image URL, not only the file name.
        assertEquals(PORTAL + "images/c1.png", detailIntent.getExtras().getString("complaint_image"));
        GlobalDetailActivity detail = start(GlobalDetailActivity.class, detailIntent);
        assertEquals("Garbage not collected for a week", ((TextView) detail.findViewById(R.id.comp)).getText().toString());
        detail.findViewById(R.id.select_image1).performClick();
        assertEquals(PORTAL + "images/c1.png", next(detail, ShowImageActivity.class).getStringExtra("complaint_image"));
        // Back from the detail opens the user's own list.
        detail.findViewById(R.id.back).performClick();
        next(detail, ComplaintsListActivity.class);

        detail.findViewById(R.id.admin_response).performClick();
        AdminResponseActivity response = start(AdminResponseActivity.class, next(detail, AdminResponseActivity.class));
        assertEquals("The ward team cleared the garbage.", ((TextView) response.findViewById(R.id.response_text)).getText().toString());
        // Complaint 1 has an admin response with an image, so the image view is shown.
        assertEquals(View.VISIBLE, response.findViewById(R.id.imagecapture).getVisibility());
    }

    @Test
    public void pullingToRefreshReplacesTheRows() throws Exception {
        GlobalComplaintListActivity list = loggedInList("9431000001");
        int before = rows(list).getAdapter().getItemCount();
        // Adds a complaint on the portal first, so the refreshed count can be told from the old
        // one.
        NetworkUtils.fetch(PORTAL + "add_complaint.php?mobile_no=9431000009&complaint_message=Refresh&address=Ranchi");
        pullToRefresh(list);
        RecyclerView recycler = list.findViewById(R.id.recycleView);
        // The refresh runs in the background, so the test polls until the count has grown by one.
        waitFor("refreshed rows", () -> recycler.getAdapter().getItemCount() == before + 1);
        settle();
        assertEquals(before + 1, recycler.getAdapter().getItemCount());
    }

    @Test
    public void aFailedRefreshShowsNoStaleRows() throws Exception {
        // the refresh sends the stored number unencoded, so the portal refuses this one; the first load sends none
        GlobalComplaintListActivity list = loggedInList("9431 000001");
        RecyclerView recycler = rows(list);
        pullToRefresh(list);
        settle();
        // Scrolling far makes the recycler lay out any rows it still holds, and none may remain.
        recycler.scrollBy(0, 2000);
        assertEquals(0, recycler.getChildCount());
    }

    @Test
    public void refreshingDuringTheFirstLoadGivesEachRowOnce() throws Exception {
        List<Runnable> held = new ArrayList<>();
        List<Thread> callers = new ArrayList<>();
        // Holds each started task instead of running it, and records the thread that started it.
        ShadowPausedAsyncTask.overrideExecutor(task -> { held.add(task); callers.add(Thread.currentThread()); });
        GlobalComplaintListActivity list = loggedInList("9431000001");
        // Two refreshes while the first load is still held give three pending tasks in all.
        pullToRefresh(list);
        pullToRefresh(list);
        settle();
        // onPreExecute, which clears the shown list, runs on the thread that starts the task
        for (Thread caller : callers) {
            // The first load and both refreshes must each have been started from the main looper's
            // thread.
            assertSame(Looper.getMainLooper().getThread(), caller);
        }
        // Runs a copy, so tasks added while the held ones run do not disturb the loop.
        new ArrayList<>(held).forEach(Runnable::run);
        settle();
        // Fetches the same list the app loaded, so the expected count follows whatever the portal
        // holds and the overlapping loads may not double any row.
        int served = new JSONArray(NetworkUtils.fetch(PORTAL + "get_global_complaint.php")).length();
        assertEquals(served, ((RecyclerView) list.findViewById(R.id.recycleView)).getAdapter().getItemCount());
    }

    @Test
    public void aboutShowsThePortalText() {
        GlobalComplaintListActivity list = loggedInList("9431000001");
        ((NavigationView) list.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.about, 0);
        AboutActivity about = start(AboutActivity.class, next(list, AboutActivity.class));
        TextView text = about.findViewById(R.id.about);
        // The about text arrives in the background, so the test polls for its opening words.
        waitFor("about text", () -> text.getText().toString().startsWith("Clean Jharkhand lets residents report"));
    }

    @Test
    public void offlineAtStartOnlyShowsTheMessage() {
        offline();
        GlobalComplaintListActivity list = loggedInList("9431000001");
        assertEquals("Please Check your Internet Connection", ShadowToast.getTextOfLatestToast());
        // No progress dialog may appear when the load is skipped.
        assertNull(ShadowDialog.getLatestDialog());
        settle();
        // With no load, the recycler never gets an adapter.
        assertNull(((RecyclerView) list.findViewById(R.id.recycleView)).getAdapter());
    }

    @Test
    public void losingTheNetworkCancelsTheFirstLoad() {
        List<Runnable> held = new ArrayList<>();
        // Holds the first load's background work, so the progress dialog is still up when the
        // network goes.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        GlobalComplaintListActivity list = loggedInList("9431000001");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        offline();
        Intent lost = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // Delivers the broadcast to every receiver registered for it, which includes the one
        // MyApplication registers.
        for (BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(lost)) {
            receiver.onReceive(RuntimeEnvironment.getApplication(), lost);
        }
        // The dialog must be gone as soon as the loss is reported.
        assertFalse(progress.isShowing());
        held.forEach(Runnable::run);
        settle();
        // Running the held work afterwards must not fill the list.
        assertNull(((RecyclerView) list.findViewById(R.id.recycleView)).getAdapter());
    }

    @Test
    public void pullingToRefreshOfflineShowsTheMessage() throws Exception {
        GlobalComplaintListActivity list = loggedInList("9431000001");
        // Waits for the first load to finish, so the refresh is the only load left.
        rows(list);
        offline();
        pullToRefresh(list);
        // The message may come after the refresh call returns, so the test waits for it.
        waitFor("offline message", () -> "Please Check your Internet Connection".equals(ShadowToast.getTextOfLatestToast()));
    }
}
