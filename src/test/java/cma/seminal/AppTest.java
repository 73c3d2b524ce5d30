package cma.seminal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.BindException;
import java.util.concurrent.atomic.AtomicLong;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import kiosk.KioskService;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Runs the app from its start against the web service's stand-in, which it starts once. */
abstract class AppTest {
    private static final AtomicLong NUMBERS = new AtomicLong(System.currentTimeMillis() % 100000000L);

    static {
        try {
            KioskService.start(KioskService.PORT, KioskService.DATA);
        } catch (BindException alreadyServing) {
            // started by an earlier test sandbox
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void runTasksInTurn() {
        // AsyncTasks run their background work at once, on the test's thread
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A mobile no that nobody has registered yet. */
    static String newMobileNo() {
        return String.format("9%09d", NUMBERS.incrementAndGet());
    }

    /** Opens the app at its start and follows it to the screen it opens. */
    static Intent startApp() {
        return shadowOf(Robolectric.setupActivity(LogInUsingMobileNo.class)).getNextStartedActivity();
    }

    /** The next screen that the activity started. */
    static Intent next(Activity screen) {
        return shadowOf(screen).getNextStartedActivity();
    }

    static String nextScreen(Activity screen) {
        return next(screen).getComponent().getClassName();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void choose(Activity screen, int spinnerId, int position) {
        ((Spinner) screen.findViewById(spinnerId)).setSelection(position);
        idle();
    }

    /** Fills Register's form, chooses Riverside's Riverton (city 4) and presses Register. */
    static void submit(Register register, String fullName, String email, String password, String confirm, String mobileNo) {
        type(register, R.id.editText1, fullName);
        type(register, R.id.editText2, email);
        type(register, R.id.editText3, password);
        type(register, R.id.editText4, confirm);
        type(register, R.id.editText5, mobileNo);
        choose(register, R.id.spinner1, 1);
        choose(register, R.id.spinner2, 1);
        register.findViewById(R.id.button2).performClick();
        idle();
    }

    /** Registers a new user (password "secret1") from the app's start; the app then keeps it. Its mobile no. */
    static String registerUser() {
        String mobileNo = newMobileNo();
        Register register = open(Register.class, startApp());
        submit(register, "Asha Rao", "asha" + mobileNo + "@example.com", "secret1", "secret1", mobileNo);
        next(register); // NewHome
        return mobileNo;
    }

    /** UserLogoutActivity as the app opens it once a user has registered. */
    static UserLogoutActivity signInScreen() {
        registerUser();
        return open(UserLogoutActivity.class, startApp());
    }

    /** Riverton's OTHERS entry split at its commas, and the latest version, as a sign-in stores them. */
    static void assertOthersSplitAndVersion(UserDetailEntity user) {
        assertEquals("http://localhost/riverton/kiosk/Default.aspx", user.AURL);
        assertEquals("http://localhost/riverton/GrievanceImages/", user.IURL);
        assertEquals("http://localhost/riverton/mobilestaticInformation/Default.aspx", user.OURL);
        assertEquals("1.1", user.LV);
    }

    /** What the web service's stand-in prints on its console while the action runs. */
    static String console(Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }
}
