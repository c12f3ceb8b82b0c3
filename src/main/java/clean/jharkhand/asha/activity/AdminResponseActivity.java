/*
 * Shows the admin's reply to one complaint from the intent extras message, id and images. The
 * image view is hidden when images is the literal text "null"; otherwise that URL is loaded into
 * it through ImageLoader.
 */
package clean.jharkhand.asha.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import clean.jharkhand.asha.R;
import clean.jharkhand.asha.imageloader.ImageLoader;

public class AdminResponseActivity extends AppCompatActivity {

    TextView responseText;
    String complaintId;

    String defaultMessage = "null";
    String defaultImages = "null";
    String imageUrl = null;

    @Override
    public void onBackPressed() {

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_response);

        responseText = (TextView)findViewById(R.id.response_text);
        ImageView admin = (ImageView)findViewById(R.id.imagecapture);

        String message = getIntent().getExtras().getString("message");
        complaintId = getIntent().getExtras().getString("id");

        // ComplaintDetailActivity sends the text "null" here when the feedback JSON had no images
        // key.
        imageUrl= getIntent().getExtras().getString("images");


        if(imageUrl.equals("null"))
        {
            admin.setVisibility(View.GONE);
        }

        else
        {

            ImageLoader imageLoader = new ImageLoader(this);
            imageLoader.displayImage(imageUrl,R.drawable.loading,admin);
        }





        // A missing description already arrives as "No Response Yet", so this branch covers a
        // message that is literally the text "null".
        if(message.equals("null"))
        {
            responseText.setText("No Response Yet");
        }

          else

          {
              responseText.setText(message);
          }


    }
}
