package cma.seminal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogInUsingMobileNoTest {

    private static Intent start() {
        return shadowOf(Robolectric.setupActivity(LogInUsingMobileNo.class)).getNextStartedActivity();
    }

    private static DatabaseHelper storeUser(String newUser) {
        UserDetailEntity user = new UserDetailEntity();
        user.RegistrationID = 7;
        user.MOBILENO = "9876543210";
        user.EmailID = "asha@example.com";
        user.NewUser = newUser;
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.insertUSER_DETAIL(user);
        return db;
    }

    @Test
    public void noStoredUserOpensRegister() {
        assertEquals(Register.class.getName(), start().getComponent().getClassName());
    }

    @Test
    public void storedUserOpensUserLogoutActivityWithItsNumberAndEmail() {
        storeUser(null);
        Intent next = start();
        assertEquals(UserLogoutActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9876543210", next.getStringExtra("MobileNo"));
        assertEquals("asha@example.com", next.getStringExtra("EmailId"));
    }

    @Test
    public void userMarkedNewOpensRegister() {
        storeUser("true");
        assertEquals(Register.class.getName(), start().getComponent().getClassName());
    }
}
