/*
 * Complaint form. onCreate takes the position from the launching intent's extras, and the send
 * button checks the text and starts SendComplaintTask. The task encodes the stored number, the
 * message and the address into the add request and shows a progress dialog while it runs. On any
 * response it returns to the global list. Both Back and a successful send go through
 * openComplaints, since no earlier screen stays on the stack.
 */
package clean.jharkhand.asha.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import clean.jharkhand.asha.R;
import clean.jharkhand.asha.common.NetworkUtils;

import java.net.URLEncoder;

/**
 * Files a new complaint at the position that the global list read through GPSTracker.
 */
public class NewComplaintActivity extends AppCompatActivity {
    EditText complaintText;
    EditText addressText;
    double latitude;
    double longitude;

    @Override
    public void onBackPressed() {
        // Replaces the default finish, so the user lands on a fresh global list.
        openComplaints();
    }

    private void openComplaints() {
        // The global list finished itself when it opened this screen.
        startActivity(new Intent(this, GlobalComplaintListActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_complaint);
        // Missing extras give 0, which is then sent as the position.
        latitude = getIntent().getDoubleExtra("latitude", 0);
        longitude = getIntent().getDoubleExtra("longitude", 0);
        complaintText = (EditText)findViewById(R.id.comp);
        addressText = (EditText)findViewById(R.id.address);
        Button send = (Button)findViewById(R.id.send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A complaint of only spaces is refused, but the untrimmed text is what gets sent.
                if (complaintText.getText().toString().trim().isEmpty()) {
                    Toast.makeText(NewComplaintActivity.this, "Please write your complaint", Toast.LENGTH_SHORT).show();
                }
                else {
                    // params[0] is the message and params[1] the address, in the order
                    // doInBackground reads them.
                    new SendComplaintTask().execute(complaintText.getText().toString(), addressText.getText().toString());
                }
            }
        });
    }

    class SendComplaintTask extends AsyncTask{
        /**
         * Built when the task object is created in onClick, on the UI thread, so each send gets
         * its own dialog.
         */
        final ProgressDialog progressDialog = new ProgressDialog(NewComplaintActivity.this);

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                String mobile = getSharedPreferences("MyPrefsFile", MODE_PRIVATE).getString("mobile", null);
                return NetworkUtils.fetch("https://www.complaint-portal.example/social_app/add_complaint.php?mobile_no="
                        + URLEncoder.encode(String.valueOf(mobile), "UTF-8")
                        + "&complaint_message=" + URLEncoder.encode((String)params[0], "UTF-8")
                        + "&address=" + URLEncoder.encode((String)params[1], "UTF-8")
                        + "&latitude=" + latitude + "&longitude=" + longitude);
            }
            catch (Exception e) {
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
            // Any body that is not null counts as sent, whatever it contains, while null covers
            // both a failed request and a failed encoding.
            if (o != null) {
                Toast.makeText(NewComplaintActivity.this, "Complaint sent", Toast.LENGTH_SHORT).show();
                openComplaints();
            }
            else {
                // The form stays open with its text, so the user can send again.
                Toast.makeText(NewComplaintActivity.this, "Server not found", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
