/*
 * Drives ForgotPassword from the sign-in screen of a freshly registered user. Through what the
 * kiosk service prints, it checks whether the password goes out by mail or by SMS. The email radio
 * button (radio1) is the default; choosing it again raises a caution dialog, and declining that
 * leaves mobile (radio0) checked. After a send, and on Back, the screen opens the app's start.
 */
package cma.seminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest extends AppTest {

    /** ForgotPassword as UserLogoutActivity opens it. */
    private static ForgotPassword forgotPassword(UserLogoutActivity screen) {
        // textView2 is the sign-in screen's forgot-password link; open builds ForgotPassword from
        // the intent that the click started.
        screen.findViewById(R.id.textView2).performClick();
        return open(ForgotPassword.class, next(screen));
    }

    /** Presses Send Now; what the web service's stand-in printed meanwhile. */
    private static String sendNow(ForgotPassword screen) {
        // The service prints each mail or SMS it sends to System.out, so console captures that
        // while the click and its queued work run.
        return console(() -> {
            screen.findViewById(R.id.button2).performClick();
            idle();
        });
    }

    @Test
    public void emailIsShownLockedAndDecliningTheEmailCautionSendsByMobile() {
        ForgotPassword screen = forgotPassword(signInScreen());
        UserDetailEntity user = new DatabaseHelper(screen).getUSER_DETAIL();
        EditText email = screen.findViewById(R.id.editText1);
        assertEquals(user.EmailID, email.getText().toString());
        assertFalse(email.isEnabled());
        assertTrue(((RadioButton) screen.findViewById(R.id.radio1)).isChecked());

        screen.findViewById(R.id.radio0).performClick();
        // Going to mobile and then back to email shows the caution, and its negative button
        // declines it.
        screen.findViewById(R.id.radio1).performClick();
        AlertDialog caution = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Password will be sent to your registered email id", shadowOf(caution).getMessage().toString());
        caution.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // Declining keeps mobile, so the SMS goes to the stored number.
        assertTrue(((RadioButton) screen.findViewById(R.id.radio0)).isChecked());
        String printed = sendNow(screen);
        assertTrue(printed, printed.contains("SMS to " + user.MOBILENO));
        assertEquals("You will get your password in few seconds to your mobile no.. Please Wait...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendNowSendsTheRegisteredUsersPasswordElseRefuses() {
        ForgotPassword screen = forgotPassword(signInScreen());
        String printed = sendNow(screen);
        UserDetailEntity user = new DatabaseHelper(screen).getUSER_DETAIL();
        assertTrue(printed, printed.contains("MAIL to " + user.EmailID + ": Hi, Asha Rao your Password is : secret1"));
        assertEquals("You will get your password in few minutes to your mail.. Please Wait...", ShadowToast.getTextOfLatestToast());
        assertEquals(LogInUsingMobileNo.class.getName(), nextScreen(screen));

        // A number nobody has registered is stored, then carried by the start into a new sign-in
        // screen, so ForgotPassword asks for an unknown user.
        user.MOBILENO = newMobileNo();
        new DatabaseHelper(RuntimeEnvironment.getApplication()).updateUSER_DETAIL(user);
        ForgotPassword unknown = forgotPassword(open(UserLogoutActivity.class, startApp()));
        sendNow(unknown);
        assertEquals("Enter registered Mobile No", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backButtonAndBackOpenTheStart() {
        ForgotPassword screen = forgotPassword(signInScreen());
        screen.findViewById(R.id.ImgBtnBackFP).performClick();
        assertEquals(LogInUsingMobileNo.class.getName(), nextScreen(screen));
        screen.onBackPressed();
        assertEquals(LogInUsingMobileNo.class.getName(), nextScreen(screen));
    }

    @Test
    public void sendSmsEmailInEmailModeAsksTheServiceToMail() {
        ForgotPassword screen = forgotPassword(signInScreen());
        // Calling SendSMSEMAIL directly in the default email mode gives the same mail as pressing
        // Send Now.
        String printed = console(screen::SendSMSEMAIL);
        assertTrue(printed, printed.contains("MAIL to " + new DatabaseHelper(screen).getUSER_DETAIL().EmailID));
        assertEquals(LogInUsingMobileNo.class.getName(), nextScreen(screen));
    }
}
