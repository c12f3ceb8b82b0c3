/*
 * Full-size view of one complaint image: onCreate reads the "complaint_image" URL extra and hands
 * it to a new ImageLoader.
 */
package clean.jharkhand.asha.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import clean.jharkhand.asha.R;
import clean.jharkhand.asha.imageloader.ImageLoader;

/**
 * Shows the complaint's image full size.
 */
public class ShowImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);
        ImageView imageView = (ImageView)findViewById(R.id.image);
        // The loading drawable stays in place until the download finishes, and for good if the URL
        // is empty or the download fails.
        new ImageLoader(this).displayImage(getIntent().getExtras().getString("complaint_image"), R.drawable.loading, imageView);
    }
}
