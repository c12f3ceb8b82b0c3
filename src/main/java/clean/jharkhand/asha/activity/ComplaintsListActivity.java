/*
 * Lists the complaints filed under the stored mobile number. onCreate creates the progress dialog
 * and starts MyComplaintsTask. The task reads the number from the shared preferences and fetches
 * the portal's JSON array in the background. Back on the UI thread it fills the complaints list
 * and only then attaches the adapter to the recycler view, so the complaints list is the one
 * object that the task and the adapter share.
 */
package clean.jharkhand.asha.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import clean.jharkhand.asha.R;
import clean.jharkhand.asha.adapter.ComplaintListAdapter;
import clean.jharkhand.asha.common.NetworkUtils;
import clean.jharkhand.asha.model.Complaint;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user's own complaints, fetched by the stored mobile number.
 */
public class ComplaintsListActivity extends AppCompatActivity {
    RecyclerView recycleView;
    /**
     * Filled by onPostExecute and handed to the adapter as it is, so the rows shown are the
     * entries added before setupRecyclerView runs.
     */
    List<Complaint> complaints = new ArrayList<>();
    ProgressDialog progressDialog;

    private void setupRecyclerView(){
        recycleView = (RecyclerView)findViewById(R.id.recycleView);
        recycleView.setLayoutManager(new LinearLayoutManager(this));
        recycleView.setAdapter(new ComplaintListAdapter(this, complaints));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaints_list);
        // Must exist before execute, since onPreExecute shows it.
        progressDialog = new ProgressDialog(this);
        new MyComplaintsTask().execute(new String[0]);
    }

    class MyComplaintsTask extends AsyncTask{
        @Override
        protected Object doInBackground(Object[] params) {
            try {
                // A missing number gives null, which String.valueOf turns into the text "null"
                // before encoding.
                String mobile = getSharedPreferences("MyPrefsFile", MODE_PRIVATE).getString("mobile", null);
                return NetworkUtils.fetch("https://www.complaint-portal.example/social_app/get_complaint.php?mobile_no="+URLEncoder.encode(String.valueOf(mobile), "UTF-8"));
            }
            catch (Exception e) {
                // Any failure, including one while encoding, becomes null, which onPostExecute
                // treats as no response.
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("please wait ....");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Object o) {
            progressDialog.dismiss();
            String response = (String)o;
            // Without a response the parse and the adapter setup are skipped, so the recycler view
            // gets no adapter and only the empty-list check follows.
            if(response != null)
            try {
                JSONArray jsonArray=new JSONArray(response);
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject object =jsonArray.getJSONObject(i);
                    Complaint complaint =new Complaint();
                    // Each key must be present, because getString throws JSONException on a
                    // missing key, which ends the loop.
                    complaint.message=object.getString("complaint_message");
                    complaint.address=object.getString("address");
                    complaint.date=object.getString("date");
                    complaint.imageUrl=object.getString("images");
                    complaint.status=object.getString("status");
                    complaint.id=object.getString("id");
                    complaints.add(complaint);
                }
                setupRecyclerView();
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            // Also reached for an empty array such as "[]", where the adapter is set with zero
            // rows and the toast still shows.
            if(complaints.isEmpty()){
                Toast.makeText(ComplaintsListActivity.this,"No Complaint Found",Toast.LENGTH_SHORT).show();
            }
        }
    }
}
