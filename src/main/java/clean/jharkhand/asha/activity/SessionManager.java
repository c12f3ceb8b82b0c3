/*
 * Wraps the "MyPrefsFile" preferences. createLoginSession writes the number and the logged-in flag
 * together, isLoggedIn reads the flag, and logout clears the file and opens the login screen.
 */
package clean.jharkhand.asha.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Keeps the session in "MyPrefsFile", where the screens read the "mobile" number.
 */
public class SessionManager {
    Context context;
    SharedPreferences prefs;

    public SessionManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
    }

    public void createLoginSession(String mobile) {
        // One edit commits both keys, so the flag is never set without a number; apply updates
        // memory at once and writes to disk later.
        prefs.edit().putString("mobile", mobile).putBoolean("isLoggedIn", true).apply();
    }

    public boolean isLoggedIn() {
        return prefs.getBoolean("isLoggedIn", false);
    }

    /**
     * Clears the session and opens the login screen. The caller finishes itself.
     */
    public void logout() {
        // Removes every key in the file, the stored number included.
        prefs.edit().clear().apply();
        context.startActivity(new Intent(context, LoginActivity.class));
    }
}
