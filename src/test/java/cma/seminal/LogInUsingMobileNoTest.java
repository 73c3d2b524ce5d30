/*
 * Checks the start screen's choice: Register for an empty database, and for a stored user who is
 * not new, the sign-in screen with the stored number and email as extras.
 */
package cma.seminal;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogInUsingMobileNoTest extends AppTest {

    @Test
    public void noStoredUserOpensRegister() {
        assertEquals(Register.class.getName(), startApp().getComponent().getClassName());
    }

    @Test
    public void storedUserOpensUserLogoutActivityWithItsNumberAndEmail() {
        UserDetailEntity user = new UserDetailEntity();
        user.RegistrationID = 7;
        user.MOBILENO = "9876543210";
        user.EmailID = "asha@example.com";
        // NewUser stays null, which counts as not new, so the start opens the sign-in screen.
        new DatabaseHelper(RuntimeEnvironment.getApplication()).insertUSER_DETAIL(user);

        Intent next = startApp();
        assertEquals(UserLogoutActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9876543210", next.getStringExtra("MobileNo"));
        assertEquals("asha@example.com", next.getStringExtra("EmailId"));
    }
}
