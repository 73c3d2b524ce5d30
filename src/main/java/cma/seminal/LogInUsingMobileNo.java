package cma.seminal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** The start: a new device registers, a known user signs in again. */
public class LogInUsingMobileNo extends Activity {
    /** The app's version, as the manifest's versionName gives it. */
    public static String Currentversion = "1.0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserDetailEntity user = new DatabaseHelper(this).getUSER_DETAIL();
        Intent intent;
        if (user == null || "true".equalsIgnoreCase(user.NewUser)) {
            intent = new Intent(this, Register.class);
        } else {
            intent = new Intent(this, UserLogoutActivity.class);
            intent.putExtra("MobileNo", user.MOBILENO);
            intent.putExtra("EmailId", user.EmailID);
        }
        startActivity(intent);
        finish();
    }
}
