/*
 * Shows one complaint's details from intent extras and, on request, fetches the admin feedback for
 * it. onCreate fills the text views, loads the complaint image and wires three controls: the image
 * opens ShowImageActivity, back starts ComplaintsListActivity, and admin runs FeedbackFetchTask.
 * That task shows a progress dialog and downloads the feedback for complaintId off the UI thread.
 * It then parses the body as JSON in showFeedback and forwards the description and images to
 * AdminResponseActivity. complaintId is written in onCreate and read later by the task.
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
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ComplaintDetailActivity extends AppCompatActivity {


    /**
     * Filled by showFeedback from the feedback JSON; each is null when its key is missing.
     */
    String feedbackMessage, feedbackImages;
    String feedbackJson;
    String status;
    String complaintId;
    String complaintImage;
    ImageView imageView;



    @Override
    public void onBackPressed()
    {

        finish();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint_details);

       Button send = (Button)findViewById(R.id.send);
        imageView = (ImageView)findViewById(R.id.select_image1);

        // Read again on image clicks; the list adapter sends the row's image URL text under this
        // key.
        complaintImage  = getIntent().getExtras().getString("complaint_image");




        ImageLoader imageLoader = new ImageLoader(this);
        imageLoader.displayImage(complaintImage,R.drawable.loading,imageView);


        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only a null extra counts as no image; an empty string still opens
                // ShowImageActivity.
                if(complaintImage!=null)
                {
                    Intent intent = new Intent(ComplaintDetailActivity.this,ShowImageActivity.class);
                    intent.putExtra("complaint_image",complaintImage);
                    startActivity(intent);
                }

                else
                    Toast.makeText(ComplaintDetailActivity.this,"No image Available",Toast.LENGTH_SHORT).show();
            }
        });


        TextView complaint = (TextView)findViewById(R.id.comp);
        complaint.setText(getIntent().getExtras().getString("complaint_message"));

        TextView address = (TextView)findViewById(R.id.address);
        address.setText(getIntent().getExtras().getString("complaint_address"));

        TextView date = (TextView)findViewById(R.id.date);
        date.setText(getIntent().getExtras().getString("complaint_date"));

        TextView id = (TextView)findViewById(R.id.id);
        // Kept in a field because FeedbackFetchTask builds its request from it.
        complaintId = getIntent().getExtras().getString("complaint_id");
        id.setText(complaintId);

        TextView status1 = (TextView)findViewById(R.id.status);
        status = getIntent().getExtras().getString("complaint_status");
        status1.setText(status);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        Button back = (Button)findViewById(R.id.back);
        Button admin = (Button)findViewById(R.id.admin_response);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts ComplaintsListActivity rather than calling finish as onBackPressed does.
                Intent intent = new Intent(ComplaintDetailActivity.this,ComplaintsListActivity.class);
                startActivity(intent);
            }
        });


        admin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh task is needed on every click because an AsyncTask instance can execute
                // only once; the empty String array is what makes the String[] cast in
                // doInBackground hold.
                new FeedbackFetchTask().execute(new String[0]);
            }
        });



    }

    /**
     * Runs one feedback request; its progress dialog is created with the task and lives as long as
     * it.
     */
    class FeedbackFetchTask extends AsyncTask
    {
        final ProgressDialog progressDialog = new ProgressDialog(ComplaintDetailActivity.this);
        protected String fetchFeedback(String... params)
        {

            ByteArrayOutputStream byteArrayOutputStream = null;
            try
            {
                // The id is URL-encoded as UTF-8; String.valueOf turns a null id into the text
                // "null" rather than failing.
                URL url = new URL("https://api.example/social_app/get_feedback.php?id="+URLEncoder.encode(String.valueOf(complaintId), "UTF-8"));

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());

                byteArrayOutputStream = new ByteArrayOutputStream();
                // Reads byte by byte until -1 marks the end of the stream.
                int current = inputStream.read();
                while (current!= -1)
                {
                    byteArrayOutputStream.write(current);
                    current = inputStream.read();
                }


            }

            catch (Exception e)
            {
                // toasts must be shown from the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ComplaintDetailActivity.this,"Server not found",Toast.LENGTH_SHORT).show();
                    }
                });
            }
            if (byteArrayOutputStream == null)
            {
                return null;
            }
            return byteArrayOutputStream.toString();

        }

        protected void showFeedback(String feedBackJson)
        {

            // Dismissed before any branch, so the dialog closes on success, on a parse failure and
            // on a null result alike.
            progressDialog.dismiss();
                // Keeps the raw body of the latest fetch.
                feedbackJson = feedBackJson;


                if(feedbackJson!=null)
                {

                        try {
                            // Throws JSONException when the body is not a JSON object, which lands
                            // in the catch below.
                            JSONObject jsonObject = new JSONObject(feedbackJson);

                            //checking message key

                            if(jsonObject.has("description")){
                                feedbackMessage = jsonObject.getString("description");
                            }else {
                                feedbackMessage = null;
                                // A missing key only produces a toast; the flow still goes on to
                                // the response screen with a default value.
                                Toast.makeText(ComplaintDetailActivity.this,"no message key",Toast.LENGTH_SHORT).show();
                            }

                            //checking images key

                            if(jsonObject.has("images")){
                                feedbackImages = jsonObject.getString("images");
                            }else {
                                feedbackImages = null;
                                Toast.makeText(ComplaintDetailActivity.this,"no image key",Toast.LENGTH_SHORT).show();
                            }




                            // Example: a body {"description":"Cleaned"} gives message "Cleaned"
                            // and images "null", so AdminResponseActivity shows the text and hides
                            // its image.
                            Intent intent = new Intent(ComplaintDetailActivity.this,AdminResponseActivity.class);



                            if(feedbackMessage!=null){
                                intent.putExtra("message",feedbackMessage);
                            }

                            else {
                                intent.putExtra("message","No Response Yet");
                            }
                            if (feedbackImages!=null){
                                intent.putExtra("images",feedbackImages);
                            }
                            else {
                                intent.putExtra("images","null");
                            }

                            intent.putExtra("id",complaintId);

                            startActivity(intent);
                        }
                        catch
                                (JSONException e)
                        {
                            // A parse failure is logged and shown as an API error.
                            e.printStackTrace();
                            Toast.makeText(ComplaintDetailActivity.this,"Api error",Toast.LENGTH_SHORT).show();
                        }
                }

        else {
            // Reached when fetchFeedback returned null, that is when the request failed before the
            // byte buffer was created.
            Toast.makeText(ComplaintDetailActivity.this,"Api error",Toast.LENGTH_SHORT).show();
                }

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchFeedback((String[])params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showFeedback((String)o);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("please wait ....");
            progressDialog.show();
        }
    }


}
