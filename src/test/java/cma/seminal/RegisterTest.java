/*
 * Runs Register against the kiosk service from the app's start. It covers the district and city
 * spinners, location from GPS or the network, the mobile number and email the screen fills in, a
 * camera photo, and registration with good, bad and taken input. Two Geocoder shadows, chosen per
 * test with @Config, fix what the city lookup finds: one locality for every position, or an
 * IOException. Each registration uses a fresh number from newMobileNo, since the service keeps
 * registered users for as long as it runs.
 */
package cma.seminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AppTest {

    /** The device's geocoder, placing every position in Stonebridge. */
    @Implements(Geocoder.class)
    public static class StonebridgeGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.getDefault());
            address.setLocality("Stonebridge");
            return Collections.singletonList(address);
        }
    }

    /** A device whose geocoder has no service to ask. */
    @Implements(Geocoder.class)
    public static class OfflineGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            // The IOException that Geocoder throws when it cannot reach a geocoding service.
            throw new IOException("Service not Available");
        }
    }

    private static String items(Spinner spinner) {
        StringBuilder all = new StringBuilder();
        // The adapter is checked on every pass, so a spinner with no adapter gives "" rather than
        // throwing; items appear as their toString, joined with commas.
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            all.append(i == 0 ? "" : ",").append(spinner.getAdapter().getItem(i));
        }
        return all.toString();
    }

    @Test
    public void districtsLoadOnOpening() {
        Register register = open(Register.class, startApp());
        // The prompt comes first, then each district in the order the service returned them.
        assertEquals("-- Select District --,Riverside,Highland", items(register.findViewById(R.id.spinner1)));
    }

    @Test
    @Config(shadows = StonebridgeGeocoder.class)
    public void aDistrictLoadsItsCitiesWithTheGeocodersCitySelected() {
        Register register = open(Register.class, startApp());
        Spinner cities = register.findViewById(R.id.spinner2);

        // Position 2 is Highland; its cities load with Stonebridge, the geocoder's locality,
        // already selected at position 2, which gives CityID "31".
        choose(register, R.id.spinner1, 2);
        assertEquals("-- Select City --,Hillcrest,Stonebridge", items(cities));
        assertEquals(2, cities.getSelectedItemPosition());
        assertEquals("31", register.CityID);

        // Choosing Hillcrest by hand overrides that choice, and CityID becomes "30".
        choose(register, R.id.spinner2, 1);
        assertEquals("30", register.CityID);
        choose(register, R.id.spinner1, 0);
        // Going back to the district prompt removes the city adapter, so no stale cities stay.
        assertNull(cities.getAdapter());
    }

    @Test
    @Config(shadows = OfflineGeocoder.class)
    public void withoutAGeocoderDistrictsStillLoadTheirCities() {
        Register register = open(Register.class, startApp());
        choose(register, R.id.spinner1, 1);
        // Position 1 is Riverside; the geocoder's IOException does not stop its cities from
        // loading.
        assertEquals("-- Select City --,Riverton,Bayview", items(register.findViewById(R.id.spinner2)));
    }

    @Test
    public void locationComesFromGpsElseTheNetworkAndGpsOffOffersItsSettings() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(12.5);
        gps.setLongitude(76.25);
        // Only a GPS fix is given; GPS counts as enabled without the test enabling it, as the
        // toast shows.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
        Register register = open(Register.class, startApp());
        assertTrue(ShadowToast.showedToast("GPS Is Enabled in Your Device"));
        assertEquals(12.5, register.Latitude, 0);
        assertEquals(76.25, register.Longitude, 0);

        Location network = new Location(LocationManager.NETWORK_PROVIDER);
        network.setLatitude(13.0);
        network.setLongitude(77.5);
        // GPS stays on but has no fix, so Register falls back to the network provider, which is
        // enabled here with its own fix.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);
        register = open(Register.class, startApp());
        assertEquals(13.0, register.Latitude, 0);
        assertEquals(77.5, register.Longitude, 0);

        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        register = open(Register.class, startApp());
        AlertDialog alert = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // ProgressDialog extends AlertDialog, so the loop skips the progress dialogs and keeps
            // the last other shown dialog, the GPS alert.
            alert = shown instanceof ProgressDialog ? alert : (AlertDialog) shown;
        }
        assertEquals("GPS is disabled in your device. enable it !!", shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button sends the user to the system's location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, next(register).getAction());
    }

    @Test
    public void mobileNoComesLockedFromTheExtraAndEmailFromTheAccount() {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("asha@example.com", "com.google"));
        // The MobileNumber extra is added to the start's intent; Register fills and locks the
        // mobile field with it and takes the email from the device account added above.
        Register register = open(Register.class, startApp().putExtra("MobileNumber", "9876543210"));
        EditText mobileNo = register.findViewById(R.id.editText5);
        assertEquals("9876543210", mobileNo.getText().toString());
        assertFalse(mobileNo.isEnabled());
        assertEquals("asha@example.com", ((EditText) register.findViewById(R.id.editText2)).getText().toString());
    }

    @Test
    public void cameraPhotoIsShownAndSentWithTheRegistration() {
        Register register = open(Register.class, startApp());
        register.findViewById(R.id.ImgBtnPic).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent camera = shadowOf(register).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // A camera returns its small picture as a Bitmap under the "data" extra, and the test
        // feeds one back as the result of that request.
        shadowOf(register).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        ImageView shown = register.findViewById(R.id.ImgViewProfile);
        assertEquals(photo, ((BitmapDrawable) shown.getDrawable()).getBitmap());

        String mobileNo = newMobileNo();
        submit(register, "Asha Rao", "photo" + mobileNo + "@example.com", "secret1", "secret1", mobileNo);
        UserDetailEntity stored = new DatabaseHelper(register).getUSER_DETAIL();
        // The photo goes into strBase64 as Base64 text, and the same string is stored as the
        // user's ProfileImage.
        assertFalse(register.strBase64.isEmpty());
        assertEquals(register.strBase64, stored.ProfileImage);
    }

    @Test
    public void goodInputRegistersSignsInStoresTheUserAndOpensNewHome() {
        Register register = open(Register.class, startApp());
        String mobileNo = newMobileNo();
        // submit picks position 1 in both spinners, Riverside and then Riverton, whose id 4
        // becomes CityID.
        submit(register, "Asha Rao", "asha" + mobileNo + "@example.com", "secret1", "secret1", mobileNo);

        assertTrue(ShadowToast.showedToast("Registration completed successfully.."));
        assertEquals(NewHome.class.getName(), nextScreen(register));
        UserDetailEntity user = new DatabaseHelper(register).getUSER_DETAIL();
        assertEquals(mobileNo, user.MOBILENO);
        assertEquals("secret1", user.PASSWORD);
        assertEquals("4", user.CityID);
        assertEquals("Riverton", user.CityName);
        // Each module URL comes from the service's answer for the chosen city.
        assertEquals("http://localhost/riverton/WaterCharge.aspx", user.WURL);
        assertOthersSplitAndVersion(user);
        // CV holds the app's own version, while LV holds the service's latest.
        assertEquals(LogInUsingMobileNo.Currentversion, user.CV);
    }

    @Test
    public void badOrTakenInputIsRefusedWithItsMessage() {
        // registerUser leaves this number and "asha<number>@example.com" registered with the
        // service and stored on the device.
        String taken = registerUser();
        String takenEmail = "asha" + taken + "@example.com";
        String mobileNo = newMobileNo();
        String email = "new" + mobileNo + "@example.com";
        Register register = open(Register.class, startApp());
        EditText emailField = register.findViewById(R.id.editText2);
        EditText mobileField = register.findViewById(R.id.editText5);

        // The same form is reused: each submit overwrites every field and spinner, and each
        // refusal is checked before the next step.
        submit(register, "", email, "secret1", "secret1", mobileNo);
        assertEquals("All fields are mandatory..", ShadowToast.getTextOfLatestToast());
        submit(register, "Ravi", email, "secret1", "secret2", mobileNo);
        assertEquals("Password & Confirm Password should be same.",
                ((EditText) register.findViewById(R.id.editText4)).getError().toString());
        submit(register, "Ravi", "ravi@example", "secret1", "secret1", mobileNo);
        assertEquals("Enter Email ID  properly..", emailField.getError().toString());
        submit(register, "Ravi", email, "secret1", "secret1", "98765");
        assertEquals("Enter 10 digits mobile no", mobileField.getError().toString());
        // setText does not clear an error, so the email error left by an earlier step is cleared
        // here for the null check below.
        emailField.setError(null);
        submit(register, "Ravi", email, "secret1", "secret1", taken);
        assertEquals("This mobile no is already registered..!", mobileField.getError().toString());
        assertNull(emailField.getError());
        mobileField.setError(null);
        submit(register, "Ravi", takenEmail, "secret1", "secret1", mobileNo);
        assertEquals("This Email ID  is already registered..!", emailField.getError().toString());
        assertNull(mobileField.getError());
        // With both taken, the mobile no is the one reported.
        submit(register, "Ravi", takenEmail, "secret1", "secret1", taken);
        assertEquals("This mobile no is already registered..!", mobileField.getError().toString());

        // No refused submit started a screen, and the device still holds the user who was
        // registered first.
        assertNull(next(register));
        assertEquals(taken, new DatabaseHelper(register).getUSER_DETAIL().MOBILENO);
    }

    @Test
    public void cancelAndBackOpenTheStartAndTheMenuInflates() {
        Register register = open(Register.class, startApp());
        register.findViewById(R.id.btnClose).performClick();
        assertEquals(LogInUsingMobileNo.class.getName(), nextScreen(register));
        register.onBackPressed();
        assertEquals(LogInUsingMobileNo.class.getName(), nextScreen(register));
        // RoboMenu gives onCreateOptionsMenu a menu to inflate into without a real window.
        assertTrue(register.onCreateOptionsMenu(new RoboMenu(register)));
    }

    @Test
    public void loadCitySpinnerListsEveryCity() {
        Register register = open(Register.class, startApp());
        // LoadCitySpinner fills spinner1, the district spinner, with every city of both districts
        // after its own prompt.
        register.LoadCitySpinner();
        assertEquals("- - Select City - -,Riverton,Bayview,Hillcrest,Stonebridge", items(register.findViewById(R.id.spinner1)));
    }
}
