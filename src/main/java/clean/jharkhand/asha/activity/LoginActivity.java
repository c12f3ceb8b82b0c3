/*
 * Entry screen. onCreate asks SessionManager for a stored login and, if there is one, jumps to the
 * global list without inflating the layout. Otherwise the login button saves the trimmed number
 * and opens the same list. openComplaints finishes this screen, so Back from the list does not
 * return here.
 */
package clean.jharkhand.asha.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import clean.jharkhand.asha.R;

/**
 * Launcher. Stores the mobile number as the session and opens the global list; a stored session
 * goes straight to the list.
 */
public class LoginActivity extends AppCompatActivity {
    SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new SessionManager(this);
        if (session.isLoggedIn()) {
            openComplaints();
            // The return stops onCreate before setContentView, since this activity is already
            // finishing.
            return;
        }
        setContentView(R.layout.activity_login);
        final EditText mobile = (EditText)findViewById(R.id.mobile);
        Button login = (Button)findViewById(R.id.login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String number = mobile.getText().toString().trim();
                // Only an empty or all-space entry is refused, and any other text is stored as the
                // number.
                if (number.isEmpty()) {
                    Toast.makeText(LoginActivity.this, "Please enter your mobile number", Toast.LENGTH_SHORT).show();
                    return;
                }
                session.createLoginSession(number);
                openComplaints();
            }
        });
    }

    private void openComplaints() {
        startActivity(new Intent(this, GlobalComplaintListActivity.class));
        finish();
    }
}
