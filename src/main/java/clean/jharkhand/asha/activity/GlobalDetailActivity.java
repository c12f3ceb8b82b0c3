/*
 * Shows one complaint from the values in the starting intent's extras and loads its image from a
 * URL through ImageLoader. Tapping the image opens ShowImageActivity with the same URL, and a null
 * URL gives a toast instead. The admin-response button starts FeedbackTask, which fetches the
 * feedback JSON for the complaintId set in onCreate. It then opens AdminResponseActivity with the
 * description, the images and the id, using fallback values for missing keys.
 */
package clean.jharkhand.asha.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import clean.jharkhand.asha.R;
import clean.jharkhand.asha.imageloader.ImageLoader;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalDetailActivity extends AppCompatActivity {
    /**
     * response, description and images keep the last feedback result; showFeedback writes them on
     * the UI thread.
     */
    String response;
    String description;
    String images;
    String status;
    String complaintId;
    ImageView imageView;
    String imageUrl;
    @Override
    public void onBackPressed() {
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_global_complaint_details);
        Button send=(Button)findViewById(R.id.send);
        imageView=(ImageView)findViewById(R.id.select_image1);
        // Precondition: the launching intent carries extras, because every getExtras call here
        // uses the bundle without a check.
        imageUrl=getIntent().getExtras().getString("complaint_image");
        ImageLoader imageLoader = new ImageLoader(this);
        imageLoader.displayImage(imageUrl, R.drawable.loading, imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(imageUrl!=null) {
                    Intent i = new Intent(GlobalDetailActivity.this, ShowImageActivity.class);
                    i.putExtra("complaint_image", imageUrl);
                    startActivity(i);
                }
                else{
                    Toast.makeText(GlobalDetailActivity.this,"No image Available",Toast.LENGTH_SHORT).show();
                }
            }
        });
        TextView message=(TextView)findViewById(R.id.comp);
        message.setText(getIntent().getExtras().getString("complaint_message"));
        TextView address=(TextView)findViewById(R.id.address);
        address.setText(getIntent().getExtras().getString("complaint_address"));
        TextView date=(TextView)findViewById(R.id.date);
        date.setText(getIntent().getExtras().getString("complaint_date"));
        TextView id=(TextView)findViewById(R.id.id);
        complaintId=getIntent().getExtras().getString("complaint_id");
        id.setText(complaintId);
        TextView status1=(TextView)findViewById(R.id.status);
        status=getIntent().getExtras().getString("complaint_status");
        status1.setText(status);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Button back=(Button)findViewById(R.id.back);
        Button admin=(Button)findViewById(R.id.admin_response);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen is not finished, so it stays below the list it opens.
                Intent intent=new Intent(GlobalDetailActivity.this,ComplaintsListActivity.class);
                startActivity(intent);
            }
        });
        admin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task is started on each tap, on the default serial executor; the empty
                // array is never read.
                new FeedbackTask().execute(new String[0]);
            }
        });

    }


    class FeedbackTask extends AsyncTask{
        /**
         * Created with the task, so each tap gets its own dialog, which is shown in onPreExecute
         * and dismissed in showFeedback.
         */
        final ProgressDialog progressDialog = new ProgressDialog(GlobalDetailActivity.this);
        @Override
        protected Object doInBackground(Object[] params) {
            return fetchFeedback((String[])params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showFeedback((String)o);
        }

        /**
         * A null response or malformed JSON shows "No result" and opens nothing. A missing key
         * shows its own toast and a fallback value. For example, {"description":"Done"} shows "no
         * image key", then sends message "Done" and images as the four-letter text "null", not as
         * a null extra.
         */
        protected void showFeedback(String response){
            progressDialog.dismiss();
            GlobalDetailActivity.this.response =response;
            if(GlobalDetailActivity.this.response!= null)
            {
                JSONObject jsonObject;

                try {
                    jsonObject=new JSONObject(response);
                    if(jsonObject.has("description")){
                        description=jsonObject.getString("description");
                    }
                    else{
                        description=null;
                        Toast.makeText(GlobalDetailActivity.this,"no message key",Toast.LENGTH_SHORT).show();
                    }
                    if(jsonObject.has("images")){
                        images=jsonObject.getString("images");
                    }
                    else{
                        images=null;
                        Toast.makeText(GlobalDetailActivity.this,"no image key",Toast.LENGTH_SHORT).show();
                    }
                    Intent intent=new Intent(GlobalDetailActivity.this,AdminResponseActivity.class);
                    if(description!= null) {
                        intent.putExtra("message", description);
                    }
                    else{
                        intent.putExtra("message", "No Response Yet");
                    }
                    if(images!=null){
                        intent.putExtra("images", images);
                    }
                    else{
                        intent.putExtra("images", "null");
                    }
                    intent.putExtra("id",complaintId);
                    startActivity(intent);

                } catch (JSONException e) {

                    e.printStackTrace();
                    Toast.makeText(GlobalDetailActivity.this,"No result",Toast.LENGTH_SHORT).show();
                }
            }
            else{
                Toast.makeText(GlobalDetailActivity.this,"No result",Toast.LENGTH_SHORT).show();

            }

        }

        /**
         * The id is joined into the query unencoded. If the connection fails, a toast appears and
         * null is returned. If the read fails after the buffer was created, the bytes read so far
         * are returned as the response.
         */
        protected String fetchFeedback(String... params) {
            ByteArrayOutputStream outputStream=null;
            try {
                URL url = new URL("https://complaint-portal.example/social_app/get_feedback.php?id="+complaintId);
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
                // toasts must be shown from the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(GlobalDetailActivity.this,"Server not found",Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // no response when the connection could not be opened
            return outputStream != null ? outputStream.toString() : null;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("please wait ....");
            progressDialog.show();
        }
    }
}
