/*
 * Loads complaints from a web endpoint as a JSON array, turns each object into a Complaint2 row,
 * and shows the rows in a vertical RecyclerView whose adapter wraps the activity's shared
 * complaints list. AllComplaintsTask loads all complaints at start-up behind a progress dialog.
 * ComplaintsByMobileTask runs on each swipe refresh and adds the mobile number stored in the
 * "MyPrefsFile" preferences to the query. A new complaint, from the drawer or the floating button,
 * needs the fine-location permission and an available GPSTracker provider; the coordinates then go
 * to NewComplaintActivity, and otherwise the permission or location settings are requested. Losing
 * connectivity cancels the start-up task while it runs.
 */
package clean.jharkhand.asha.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import clean.jharkhand.asha.R;
import clean.jharkhand.asha.adapter.GlobalComplaintListAdapter;
import clean.jharkhand.asha.common.ConnectivityReceiver;
import clean.jharkhand.asha.common.MyApplication;
import clean.jharkhand.asha.common.NetworkUtils;
import clean.jharkhand.asha.model.Complaint2;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalComplaintListActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, ConnectivityReceiver.ConnectivityListener {
    RecyclerView recycleView;
    GlobalComplaintListAdapter adapter;
    /**
     * Shared by both tasks and passed to every adapter built here, so a change to this list shows
     * once the adapter is notified or rebuilt.
     */
    List<Complaint2> complaints = new ArrayList<>();
    String mobile;
    SharedPreferences prefs;
    SwipeRefreshLayout swipeRefresh;
    ProgressDialog progressDialog;
    /**
     * The single start-up task created in onCreate; an AsyncTask instance can be executed only
     * once, so refreshes start new ComplaintsByMobileTask objects instead.
     */
    AllComplaintsTask complaintTask;
    ImageButton fab;
    SessionManager session;
    ImageButton popupButton;
    GPSTracker gpsTracker;
    Context context;
    double latitude;
    double longitude;
    /**
     * Starts false and becomes true only in requestLocationPermission or in
     * onRequestPermissionsResult; both new-complaint paths check it before reading a location.
     */
    boolean  locationPermissionGranted;
    /**
     * Each call makes a new adapter and layout manager over the same complaints list, so after a
     * parse the whole view is rebuilt rather than notified of single changes.
     */
    private void setupRecyclerView(){
        recycleView = (RecyclerView)findViewById(R.id.recycleView);
        adapter=new GlobalComplaintListAdapter(this, complaints);
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycleView.setLayoutManager(layoutManager);
        recycleView.setAdapter(adapter);
    }
    /**
     * Asks the Settings API whether a high-accuracy request with a 10 s interval and a 5 s fastest
     * interval can be met. Only the RESOLUTION_REQUIRED outcome leads to a system dialog; success
     * and the unfixable case are only logged.
     */
    private void requestLocationSettings(Context context){

        GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        mGoogleApiClient.connect();
        LocationRequest mLocationRequest=LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(10000L);
        mLocationRequest.setFastestInterval(5000L);
        LocationSettingsRequest.Builder builder=new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        Log.i("TAG", "All location settings are satisfied.");
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        Log.i("TAG", "Location settings are not satisfied. Show the user a dialog to " +
                                "upgrade location settings ");
                        try {
                            // Request code 3 is the code the system returns with the outcome of
                            // the resolution dialog.
                            status.startResolutionForResult(GlobalComplaintListActivity.this, 3);
                        } catch (IntentSender.SendIntentException e) {
                            Log.i("TAG", "PendingIntent unable to execute request.");
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Log.i("TAG", "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                        break;
                }
            }
        });

    }
    /**
     * If the permission is already held, the flag is set at once; otherwise the system is asked
     * with request code 1, and the flag stays unchanged until onRequestPermissionsResult matches
     * that code.
     */
    private void requestLocationPermission(){
        if(ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED){
            locationPermissionGranted=true;
        }
        else{
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }
    /**
     * Acts only when offline and only on a task whose status is RUNNING; a pending or finished
     * task is left alone.
     */
    private void cancelComplaintTaskIfOffline(){
        if(!ConnectivityReceiver.isConnected())
        {
            if ((complaintTask.getStatus() == AsyncTask.Status.RUNNING))
            {
                complaintTask.cancel(true);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }
    }
    class ComplaintsByMobileTask extends AsyncTask{
        @Override
        protected Object doInBackground(Object[] params) {
            // The cast works because the String[] given to executeOnExecutor becomes this params
            // array itself; the values are not read.
            return fetchComplaints((String[])params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showComplaints((String)o);
        }

        /**
         * Also writes the activity's prefs and mobile fields. A mobile number that was never
         * stored is joined into the URL as the text null, by Java string concatenation.
         */
        protected String fetchComplaints(String... params) {
            prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
            mobile = prefs.getString("mobile", null);
            ByteArrayOutputStream outputStream=null;
            try {
                URL url = new URL("https://www.complaint-portal.example/social_app/get_global_complaint.php?mobile_no="+mobile);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                outputStream = new ByteArrayOutputStream();
                // Reads one byte at a time until read returns -1 at the end of the stream;
                // toString later decodes the bytes with the platform default charset.
                int result = in.read();
                while (result != -1) {
                    outputStream.write(result);
                    result = in.read();
                }
            }
            catch (Exception e) {
                // Discarding the buffer makes a failure in the middle of the read give null, the
                // same result as a failed connection.
                outputStream = null;
            }
            // no response when the connection or the read failed
            return outputStream != null ? outputStream.toString() : null;
        }

        /**
         * A null response leaves the list empty after onPreExecute cleared it, and the view is not
         * rebuilt. Every field must be present; otherwise getString throws, the loop stops, and
         * the rows parsed so far stay in the list without a rebuild. The list is cleared again
         * here, so a refresh that ends after another one replaces its rows.
         */
        protected void showComplaints(String response){
            if (response == null) {
                return;
            }
            try {
                complaints.clear();
                JSONArray jsonArray=new JSONArray(response);
                // For example, "[]" gives an empty list and an empty rebuilt view, and an array of
                // two complete objects gives two rows.
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject object =jsonArray.getJSONObject(i);
                    Complaint2 complaint =new Complaint2();
                    complaint.message=object.getString("complaint_message");
                    complaint.address=object.getString("address");
                    complaint.date=object.getString("date");
                    complaint.imageUrl=object.getString("images");
                    complaint.mobileNumber=object.getString("mobile_no");
                    complaint.status=object.getString("status");
                    complaint.id=object.getString("id");
                    complaints.add(complaint);
                }
                setupRecyclerView();
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing before the background work lets a refresh replace the rows instead of
            // appending to them. The adapter is told, so the view shows no rows that are gone.
            if(complaints!=null){
                complaints.clear();
            }
            if(adapter!=null){
                adapter.notifyDataSetChanged();
            }

        }

    }
    /**
     * Runs the start-up load. Unlike the refresh task, it does not clear the list, so its rows are
     * added to any rows already there.
     */
    class AllComplaintsTask extends AsyncTask{
        @Override
        protected Object doInBackground(Object[] params) {
            return fetchAllComplaints((String[])params);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            progressDialog.dismiss();
        }

        @Override
        protected void onPostExecute(Object o) {
            showAllComplaints((String)o);
        }

        /**
         * The dialog is dismissed first so that it closes on every outcome. A null response shows
         * the "No Complaint Found" toast, but a valid empty array shows an empty list with no
         * toast. A missing field stops the loop, keeps the rows added so far, and skips the
         * rebuild.
         */
        protected void showAllComplaints(String response){


            if(progressDialog != null) {
                progressDialog.dismiss();
            }
            // This brace-less if governs the whole try/catch, and the else below belongs to it, so
            // the toast appears only for a null response.
            if(response!= null)
            try {
                JSONArray jsonArray=new JSONArray(response);
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject object =jsonArray.getJSONObject(i);
                    Complaint2 complaint =new Complaint2();
                    complaint.message=object.getString("complaint_message");
                    complaint.address=object.getString("address");
                    complaint.date=object.getString("date");
                    complaint.imageUrl=object.getString("images");
                    complaint.mobileNumber=object.getString("mobile_no");
                    complaint.status=object.getString("status");
                    complaint.id=object.getString("id");
                    complaints.add(complaint);
                }
                setupRecyclerView();
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            else{
                Toast.makeText( GlobalComplaintListActivity.this,"No Complaint Found",Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Any exception is swallowed, and the result is then null, also for a failure mid-read.
         */
        protected String fetchAllComplaints(String... params) {
            prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
            mobile = prefs.getString("mobile", null);
            ByteArrayOutputStream outputStream=null;
            try {
                // Unlike the refresh request, this URL carries no mobile number parameter.
                URL url = new URL("https://www.complaint-portal.example/social_app/get_global_complaint.php?");
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                outputStream = new ByteArrayOutputStream();
                int result = in.read();
                while (result != -1) {
                    outputStream.write(result);
                    result = in.read();
                }
            }
            catch (Exception e) {
                outputStream = null;
            }
            // no response when the connection or the read failed
            return outputStream != null ? outputStream.toString() : null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("please wait ....");
            // Being cancelable lets the back key close the dialog; that only hides it and does not
            // stop the task.
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }

    /**
     * Handles drawer items through a nested if chain. New complaint follows the same permission,
     * provider and settings steps as the floating button; the global item does nothing; my
     * complaints and about open their screens; logout ends the session and finishes. The drawer is
     * always closed, and returning true marks the item as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id=item.getItemId();
        if(id==R.id.new_complaint){
            if(locationPermissionGranted) {
                // A new tracker is built on every tap. Finishing after starting
                // NewComplaintActivity removes this screen from the back stack.
                gpsTracker = new GPSTracker(context, this);
                if(gpsTracker.isProviderAvailable()) {
                    latitude = gpsTracker.getLatitude();
                    longitude = gpsTracker.getLongitude();
                    Intent intent = new Intent(this, NewComplaintActivity.class);
                    intent.putExtra("latitude", latitude);
                    intent.putExtra("longitude", longitude);
                    startActivity(intent);
                    finish();
                }
                else
                {
                    requestLocationSettings(this);
                }
            }
            else{
                requestLocationPermission();
            }
        }
        else {
            if (id == R.id.global_complaint) {
                // already showing the global complaints
            }
            else {
                if (id == R.id.my_complaint) {
                    Intent intent = new Intent(this, ComplaintsListActivity.class);
                    startActivity(intent);
                } else {
                    if (id == R.id.about) {
                        Intent intent = new Intent(this, AboutActivity.class);
                        startActivity(intent);
                    }
                    else {
                        if (id == R.id.logout) {
                            session.logout();
                            finish();
                        }
                    }
                }
            }
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Called through the listener registered with MyApplication in onCreate. Only the loss of
     * connection is handled, and only the start-up task is tracked, so refresh tasks keep running.
     * cancel(true) interrupts the worker thread, and onCancelled dismisses the dialog too.
     */
    @Override
    public void onConnectivityChanged(boolean isConnected) {
        if(!isConnected){
            if((complaintTask.getStatus()== AsyncTask.Status.RUNNING))
            {

                complaintTask.cancel(true);
                progressDialog.dismiss();
            }
        }
    }
    @Override
    public void onBackPressed() {
        // A logged-in user must confirm. Yes calls finishAffinity, which closes this activity and
        // those below it in the task that share its affinity; No only closes the dialog. Without a
        // session the activity simply finishes.
        if(session.isLoggedIn()) {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setMessage("Are you sure you want to exit?");
            builder1.setPositiveButton("Yes",  new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finishAffinity();

                }
            });
            builder1.setNegativeButton("No",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });
            builder1.show();
        }
        else{
            finish();
        }
    }

    /**
     * The order matters: the progress dialog and the start-up task must exist before the offline
     * check, the listeners and the final execute use them. The load starts last, after every view
     * is wired, so its onPreExecute can show the dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        progressDialog = new ProgressDialog(this);
        complaintTask=new AllComplaintsTask();
        session=new SessionManager(this);
        swipeRefresh=(SwipeRefreshLayout)findViewById(R.id.swipeRefreshLayout);
        popupButton=(ImageButton)findViewById(R.id.popup);
        context=this;
        MyApplication.getInstance().setConnectivityListener(this);
        requestLocationPermission();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar just above makes this action bar non-null.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,drawer,toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // Makes the toolbar's drawer icon match whether the drawer is open or closed.
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        cancelComplaintTaskIfOffline();
        fab = (ImageButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the drawer's new-complaint item: permission first, then the
                // provider check, then coordinates or a settings request.
                if(locationPermissionGranted) {
                    gpsTracker = new GPSTracker(context, GlobalComplaintListActivity.this);
                    if(gpsTracker.isProviderAvailable()) {
                        latitude = gpsTracker.getLatitude();
                        longitude = gpsTracker.getLongitude();
                        Intent intent = new Intent(GlobalComplaintListActivity.this, NewComplaintActivity.class);
                        intent.putExtra("latitude", latitude);
                        intent.putExtra("longitude", longitude);
                        startActivity(intent);
                        finish();
                    }
                    else
                    {
                        requestLocationSettings(GlobalComplaintListActivity.this);
                    }
                }
                else{
                    requestLocationPermission();
                }
            }
        });
        popupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(GlobalComplaintListActivity.this,popupButton);
                popup.getMenuInflater().inflate(R.menu.poupup_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // Only two menu items are handled; any other item is still reported as
                        // consumed by the return below.
                        switch (item.getItemId()) {
                            case R.id.MyComplaints:
                                Intent intent = new Intent(GlobalComplaintListActivity.this, ComplaintsListActivity.class);
                                startActivity(intent);
                                break;
                            case R.id.Logout:
                                session.logout();
                                finish();
                                break;
                        }
                        return true;
                    }
                });

                popup.show();
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The spinner is forced off 500 ms later whether or not the refresh has finished.
                // The network check and task launch run on the UI thread, where onPreExecute
                // clears the list.
                swipeRefresh.setRefreshing(true);
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        // onRefresh already runs on the UI thread, so runOnUiThread runs this at
                        // once instead of queueing it.
                        if (NetworkUtils.isConnected(GlobalComplaintListActivity.this)) {
                            // The initial load is cancelled, so its rows are not added to the
                            // refreshed ones.
                            complaintTask.cancel(true);
                            // A new instance is needed for each refresh because an AsyncTask runs
                            // only once. The thread pool lets it run beside other tasks instead of
                            // waiting on the default serial executor.
                            new ComplaintsByMobileTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                        } else {
                            NetworkUtils.showMessage("Please Check your Internet Connection", GlobalComplaintListActivity.this);
                        }
                    }
                };
                runOnUiThread(r);
                Log.d("Swipe", "Refreshing Number");
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                    }
                }, 500);
            }
        });
        // The start-up load runs only when online; otherwise a message is shown and the list stays
        // empty until a refresh.
        if (NetworkUtils.isConnected(this)) {
            complaintTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } else {
            NetworkUtils.showMessage("Please Check your Internet Connection", this);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Resetting the flag first means any other request code, a denial, or an empty result (an
        // interrupted request) leaves it false. Only the first grant result is checked, because
        // request code 1 asks for a single permission.
        locationPermissionGranted = false;
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    locationPermissionGranted = true;
                }
            }
        }
    }
}
