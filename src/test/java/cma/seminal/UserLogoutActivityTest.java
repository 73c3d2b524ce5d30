/*
 * Drives the sign-in screen under Robolectric through helpers inherited from AppTest
 * (signInScreen, type, idle, next, nextScreen). Each test acts on the screen's views. It then
 * checks one or more of: the latest toast, the intent the screen starts next, and the stored user
 * row read back through a fresh DatabaseHelper.
 */
package cma.seminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserLogoutActivityTest extends AppTest {

    /**
     * Builds a new DatabaseHelper on each call, so every assertion reads the row as it stands
     * after the preceding action.
     */
    private static UserDetailEntity storedUser() {
        return new DatabaseHelper(RuntimeEnvironment.getApplication()).getUSER_DETAIL();
    }

    /**
     * Clicks btnClose, which submits the typed password. It then calls idle before returning, so
     * callers check toasts and the database only after that.
     */
    private static void logIn(UserLogoutActivity screen, String password) {
        type(screen, R.id.editText2, password);
        screen.findViewById(R.id.btnClose).performClick();
        idle();
    }

    @Test
    public void slideShowFadesInEachPictureInTurn() throws InterruptedException {
        UserLogoutActivity screen = signInScreen();
        ImageView slide = screen.findViewById(R.id.ImgSlideShow);
        int[] pictures = { R.drawable.ss1, R.drawable.ss2, R.drawable.ss3 };
        for (int shown = 0; shown < pictures.length; shown++) {
            int picture = pictures[shown];
            // The slide show runs on real time, so the loop sleeps and calls idle between checks.
            // Each picture gets up to 10000 ms to appear before the assertion below decides.
            long until = System.currentTimeMillis() + 10000;
            while ((slide.getDrawable() == null || shadowOf(slide.getDrawable()).getCreatedFromResId() != picture)
                    && System.currentTimeMillis() < until) {
                Thread.sleep(100);
                idle();
            }
            assertEquals(picture, shadowOf(slide.getDrawable()).getCreatedFromResId());
            List<Animation> fades = shadowOf(slide).getAnimations();
            // Animations accumulate on the ImageView, one per picture shown. For example, on the
            // third picture (shown = 2) three are recorded, and the one at index 2 must be a fade.
            assertEquals(shown + 1, fades.size());
            assertTrue(fades.get(shown) instanceof AlphaAnimation);
        }
    }

    @Test
    public void slideShowStopsWhenTheScreenIsDestroyed() throws InterruptedException {
        registerUser();
        // Built by hand rather than through signInScreen, so the test keeps the ActivityController
        // and can drive the lifecycle. That is also why registerUser is called first.
        ActivityController<UserLogoutActivity> screen = Robolectric.buildActivity(UserLogoutActivity.class, startApp()).setup();
        ImageView slide = screen.get().findViewById(R.id.ImgSlideShow);
        screen.pause().stop().destroy();
        // 1500 ms of real time plus idle would let a slide show that outlived destroy set a
        // picture. A drawable that is still null shows none was set.
        Thread.sleep(1500);
        idle();
        assertNull(slide.getDrawable());
    }

    @Test
    public void logInRefusesAnEmptyOrWrongPasswordAndNoNetwork() {
        UserLogoutActivity screen = signInScreen();
        logIn(screen, "");
        assertEquals("Please Enter Password!!", ShadowToast.getTextOfLatestToast());
        // Only the case differs from the right password "secret1", so the comparison must be
        // case-sensitive to give this toast.
        logIn(screen, "SECRET1");
        assertEquals("Wrong Password,Please Enter Correct Password!!", ShadowToast.getTextOfLatestToast());
        ConnectivityManager network = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is removed only now. The right password then gets past the password checks
        // and stops at the connectivity check.
        shadowOf(network).setActiveNetworkInfo(null);
        logIn(screen, "secret1");
        assertEquals("Please Check Your Internet Connection!!", ShadowToast.getTextOfLatestToast());
        // None of the three refused attempts may mark the stored user as logged in.
        assertEquals("false", storedUser().hasLoggedIn);
    }

    @Test
    public void rightPasswordRefreshesAndStoresTheUserAndOpensNewHome() {
        UserLogoutActivity screen = signInScreen();
        logIn(screen, "secret1");

        assertEquals("Welcome to m-Oasis", ((TextView) screen.findViewById(R.id.textView1)).getText().toString());
        UserDetailEntity user = storedUser();
        // The entity keeps its flags as the strings "true" and "false", not booleans.
        assertEquals("true", user.hasLoggedIn);
        assertEquals("false", user.NewUser);
        assertEquals("http://localhost/riverton/PropertyTax.aspx", user.PURL);
        assertEquals("http://localhost/riverton/Images/", user.ImageURL);
        assertOthersSplitAndVersion(user);
        assertEquals(NewHome.class.getName(), nextScreen(screen));
    }

    @Test
    public void forgotPasswordOpensWithTheUsersNumberAndEmail() {
        UserLogoutActivity screen = signInScreen();
        screen.findViewById(R.id.textView2).performClick();
        Intent next = next(screen);
        assertEquals(ForgotPassword.class.getName(), next.getComponent().getClassName());
        // The extra keys are "MobileNo" and "EmailId". They are spelled differently from the
        // entity fields they carry.
        assertEquals(storedUser().MOBILENO, next.getStringExtra("MobileNo"));
        assertEquals(storedUser().EmailID, next.getStringExtra("EmailId"));
    }

    @Test
    public void newUserMarksTheStoredUserAndTheStartThenOpensRegister() {
        UserLogoutActivity screen = signInScreen();
        screen.findViewById(R.id.newuser).performClick();
        assertEquals("true", storedUser().NewUser);
        assertEquals(LogInUsingMobileNo.class.getName(), nextScreen(screen));
        // After the new-user flag is set, the app's start intent resolves to Register instead of
        // this screen.
        assertEquals(Register.class.getName(), startApp().getComponent().getClassName());
    }

    @Test
    public void backOpensTheHomeScreen() {
        UserLogoutActivity screen = signInScreen();
        screen.onBackPressed();
        Intent home = next(screen);
        // Back leaves for the device home launcher instead of returning to an earlier screen.
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }
}
