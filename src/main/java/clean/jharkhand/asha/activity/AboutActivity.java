/*
 * Fetches the app's about text from a remote endpoint and shows it in a TextView. onCreate binds
 * the view and starts LoadAboutTask. The task shows a progress dialog in onPreExecute and
 * downloads the response body on a background thread in doInBackground through fetchAboutText. In
 * onPostExecute it dismisses the dialog and sets the text through showAboutText.
 */
package clean.jharkhand.asha.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.Toast;

import clean.jharkhand.asha.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AboutActivity extends AppCompatActivity {
    TextView aboutText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        aboutText = (TextView)findViewById(R.id.about);
        // The empty String array becomes the task's params array itself, which is why the String[]
        // cast in doInBackground succeeds; the fetch never reads the params.
        new LoadAboutTask().execute(new String[0]);
    }


    class  LoadAboutTask extends  AsyncTask
    {
        /**
         * Created with the task, shown in onPreExecute and dismissed only in showAboutText, so the
         * dialog closes once onPostExecute runs.
         */
        final ProgressDialog progressDialog = new ProgressDialog(AboutActivity.this);


        protected String fetchAboutText(String... params)
        {
            ByteArrayOutputStream byteArrayOutputStream =null ;

            try
            {
                URL url = new URL("https://api.example/social_app/aboutAPI.php?");

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
               byteArrayOutputStream = new ByteArrayOutputStream();
                // Copies the body one byte at a time until read returns -1 at end of stream;
                // toString later decodes the collected bytes with the platform default charset.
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
                        Toast.makeText(AboutActivity.this,"Server not found",Toast.LENGTH_SHORT).show();
                    }
                });
                byteArrayOutputStream = null;
            }
            // This is null when the connection or the read failed, so no partial text is shown.
            if (byteArrayOutputStream == null)
            {
                return null;
            }
            return byteArrayOutputStream.toString();
        }

        protected void showAboutText(String about)
        {
            progressDialog.dismiss();

            // After a failed fetch, about is null here, and the dialog has already been dismissed
            // above.
            aboutText.setText(about);



        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchAboutText((String[]) params);
        }

        @Override
        protected void onPostExecute(Object s) {
            showAboutText((String)s);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("please wait ....");
            progressDialog.show();
        }
    }


}
