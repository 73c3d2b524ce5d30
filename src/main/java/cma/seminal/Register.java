/*
 * Runs the self-registration screen for new users. On creation it takes a device position from
 * GPS, falling back to the network provider, reverse-geocodes it to a locality, and loads the
 * district list in the background. It also pre-fills the form from the launching intent and the
 * device's Google account. Picking a district in CitySpinner loads that district's cities into
 * DistrictSpinner, whose choice sets CityID. The register button asks the service whether the
 * mobile number or email is taken, validates the form, then runs RegisterTask and, on success,
 * LoginTask, which stores the new user locally and opens the home screen. The photo pickers,
 * onActivityResult and RegisterAccount share CameraUploadFlag, flag, bmp and strBase64 to carry
 * the profile picture.
 */
package cma.seminal;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ksoap2.serialization.SoapObject;

public class Register extends FragmentActivity {
    /**
     * Copied from the login screen when this activity is built; it is passed to the version lookup
     * and stored as the user's current version.
     */
    String Currentversion = LogInUsingMobileNo.Currentversion;
    String resultofmethod = null;
    String IMEI = null;
    /**
     * Records which picker the last photo request went to: 1 for camera, 2 for gallery, 0 while
     * none has been opened. onActivityResult branches on this value rather than on the request
     * code alone.
     */
    int CameraUploadFlag = 0;
    /**
     * Replaced by the JPEG bytes of a gallery image once one is picked.
     */
    byte[] FileData = new byte[100];
    public Bitmap bmp;
    Button Cancel, BtnRegister;
    EditText ETFullName, ETEmailID, ETPassword, ETConfirmPassword, ETMobileNo;
    String RegistrationID = null, FullName = null, EmailID = null, PASSWORD = null, MOBILENO = null;
    static final int CAMERA_RESULT = 0;
    /**
     * Set to 1 when the current picture is a camera thumbnail still held only in bmp, so
     * RegisterAccount must encode it. Set to 0 after a gallery pick, whose Base64 text is already
     * in strBase64.
     */
    int flag = 0;
    private String imagepath = null;
    String FileName = null, FileExtension = null, Data = null;
    ImageButton ImgBtnCapture;
    ImageView ImgViewProfilePic;

    /**
     * Static, so these values outlive this activity; LoginTask assigns the URL fields that other
     * screens read.
     */
    public static String UGDURL = "", WTAXURL = "";
    public static ArrayList<String> PTAXWards, OthersWards, WTAXWards, LoadModules;
    String PTWARDS, WTWARDS, OWARDS, WWARDS, UGDTWARDS, PWARDS;
    Spinner CitySpinner, DistrictSpinner;

    /**
     * Alias of this activity, used where inner listeners and tasks need a Context.
     */
    final Context context = this;
    KIOSK WS = new KIOSK();
    SoapObject result = new SoapObject();
    /**
     * Holds the StringID of the row chosen in DistrictSpinner, which lists cities. It is kept as
     * text, and "-1" marks the placeholder row.
     */
    String CityID = null;
    /**
     * Holds the StringID of the row chosen in CitySpinner, which lists districts. "-1" marks the
     * placeholder row.
     */
    String DistrictID = null;

    SoapObject namesObject;
    String CV, LV, GetVersion;
    public static String OasisURL = "", ImageAURL = "";
    String MODULES, PURL, WURL, UURL, IURL, OURL, AURL, PLURL, IOURL, ProfileImage;

    AppLocationService appLocationService;
    LocationManager locationManager = null;
    GPSTracker gps;
    /**
     * Both start at 0.0, which the fallback check in onCreate reads as "no position yet".
     */
    Double Latitude = 0.0, Longitude = 0.0;
    Geocoder geocoder;
    String GPSCity;
    public static String CityName = "";

    public static String ApplicationURL = "", GRIURL = "", OTHERSURL = "", OPSURL = "";
    public static String AllINONEGrievanceAndOthersURL = "";
    public static String ID;
    String MobileNumber;

    String WTAXCityURL, PTAXCityURL, UGDCityURL, PaymentLocationURL, OthersCityURL, INWARDURL, HELPURL;
    PopUpClass PUC = new PopUpClass(this);

    /**
     * Base64 JPEG sent as the ProfileImage parameter. It stays empty when neither picker produced
     * an image.
     */
    String strBase64 = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_register);
        try {

            locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Toast.makeText(this, "GPS Is Enabled in Your Device", Toast.LENGTH_SHORT).show();
                gps = new GPSTracker(Register.this);
                if (gps.canGetLocation()) {
                    Latitude = gps.getLatitude();
                    Longitude = gps.getLongitude();

                }
                // Fall back to the network provider when GPS gave no position
                if (String.valueOf(Latitude).equalsIgnoreCase("0.0")
                        || String.valueOf(Longitude).equalsIgnoreCase("0.0")) {
                    // String.valueOf(0.0) is "0.0", so either coordinate being exactly zero
                    // triggers this network-provider lookup. A null Location leaves both
                    // coordinates at 0.0.
                    appLocationService = new AppLocationService(Register.this);
                    Location gpsLocation = appLocationService.getLocation(LocationManager.NETWORK_PROVIDER);
                    if (gpsLocation != null) {
                        Latitude = gpsLocation.getLatitude();
                        Longitude = gpsLocation.getLongitude();

                    }

                }
            } else {
                // With GPS off no position is attempted at all, so the geocoder below is queried
                // at (0.0, 0.0).
                showGPSDisabledAlertToUser();
            }
            // The task's onPostExecute runs on the UI thread after onCreate returns, so
            // CitySpinner is bound by Initialize before the adapter is set.
            new LoadDistrictTask().execute();
            try {
                geocoder = new Geocoder(this, Locale.getDefault());

                // If no address is found, GPSCity stays null; equalsIgnoreCase(null) is false, so
                // LoadCityTask then preselects nothing.
                List<Address> addresses = geocoder.getFromLocation(Latitude, Longitude, 1);
                if (!addresses.isEmpty()) {
                    GPSCity = addresses.get(0).getLocality();
                    Toast.makeText(this, "Your Location is :" + GPSCity, Toast.LENGTH_LONG).show();

                }
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                // Without phone-state permission this throws SecurityException, which the catch
                // below logs. IMEI then stays null and is sent that way at registration.
                IMEI = telephonyManager.getDeviceId();
            } catch (IOException | SecurityException ex) {
                Log.i("Exception", "Exception:" + ex);
            }
            // Initialize must run before any widget field is touched; everything above uses only
            // location services and the background task.
            Initialize();

            // A number handed over by the launching screen is shown and locked, so registration
            // uses exactly that number.
            MobileNumber = getIntent().getStringExtra("MobileNumber");
            if (MobileNumber != null) {
                ETMobileNo.setText(MobileNumber);
                ETMobileNo.setEnabled(false);
            }
            // Runs after the mobile-number step and may overwrite the email field with an account
            // name.
            GetEmailID();

            DistrictSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // DistrictSpinner is filled with cities by LoadCityTask, so the chosen row's
                    // id becomes CityID; the placeholder row gives "-1".
                    MatchIDByString mi = (MatchIDByString) adapterView.getItemAtPosition(position);
                    CityID = mi.StringID + "";
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            CitySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // CitySpinner holds districts. The placeholder at index 0 is the initial
                    // selection, so DistrictID reads "-1" until the user picks a district. A real
                    // district starts LoadCityTask; the placeholder empties the city spinner.
                    MatchIDByString mi = (MatchIDByString) adapterView.getItemAtPosition(position);
                    DistrictID = mi.StringID + "";
                    if (!DistrictID.equalsIgnoreCase("-1"))
                        new LoadCityTask().execute();
                    else
                        DistrictSpinner.setAdapter(null);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            ImgBtnCapture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                        // Setting Dialog Title
                        alertDialog.setTitle("Gallery / Camera");
                        // Setting Dialog Message
                        alertDialog.setMessage("Do you want to take image/photo from GALLERY or start CAMERA ?");

                        // Camera button
                        alertDialog.setPositiveButton("Start Camera", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Without an output URI, ACTION_IMAGE_CAPTURE returns only a small
                                // thumbnail bitmap under the "data" extra. onActivityResult reads
                                // that thumbnail.
                                Intent camera = new Intent(
                                        android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                                // The flag is set before launching because the result arrives
                                // later in onActivityResult, which relies on it.
                                CameraUploadFlag = 1;
                                startActivityForResult(camera, CAMERA_RESULT);
                            }
                        });

                        // Gallery button
                        alertDialog.setNegativeButton("Open Gallery", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                intent.setType("*/*");
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                CameraUploadFlag = 2;
                                // Request code 1 is the only code the gallery branch of
                                // onActivityResult accepts.
                                startActivityForResult(intent, 1);
                            }
                        });

                        // Showing Alert Message
                        AlertDialog dialogue1 = alertDialog.create();
                        // The icon is set on the built dialog, just before show.
                        dialogue1.setIcon(R.drawable.cameraandgalleryicon1);
                        dialogue1.show();

                    } catch (Exception ex) {
                        // Any failure while building or showing the dialog falls back to the popup
                        // helper's retry message.
                        PUC.PleaseTryAgain();
                    }
                }
            });

            BtnRegister.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    try {
                        String password = ETPassword.getText().toString();
                        String confirmPwd = ETConfirmPassword.getText().toString();
                        // The duplicate check runs before local validation. The error texts below
                        // show the meaning of each reply: "0" neither is taken, "1" the mobile
                        // number, "2" the email, "3" both. Any other reply changes nothing on
                        // screen.
                        String RegistrationCheck = WS.CheckRegister(ETMobileNo.getText().toString(),
                                ETEmailID.getText().toString());
                        if (RegistrationCheck.equals("0")) {
                            // Every text field must be non-empty, a city must be chosen (CityID
                            // not null and not "-1"), and a district must be chosen (DistrictID
                            // not "-1").
                            if (ETFullName.getText().length() == 0 || ETEmailID.getText().length() == 0
                                    || ETPassword.getText().length() == 0
                                    || ETConfirmPassword.getText().length() == 0
                                    || ETMobileNo.getText().length() == 0 || CityID == null || CityID.equalsIgnoreCase("-1") || DistrictID.equalsIgnoreCase("-1")) {

                                Toast.makeText(getApplicationContext(),
                                        "All fields are mandatory..", Toast.LENGTH_LONG).show();
                            } else {
                                // Checks run in this order: passwords equal, email pattern, mobile
                                // length of exactly 10 characters. The first failure puts an error
                                // on its field and stops; for example, "98765" has length 5 and is
                                // rejected.
                                if (password.equals(confirmPwd)) {

                                    if (validateEmailAddress(ETEmailID.getText().toString())) {

                                        if (ETMobileNo.getText().length() == 10) {

                                            // Registration and the login that follows it run on
                                            // background threads, each behind its own progress
                                            // dialog.
                                            new RegisterTask().execute();

                                        } else {
                                            ETMobileNo.setError("Enter 10 digits mobile no");
                                        }

                                    } else {
                                        ETEmailID.setError("Enter Email ID  properly..");
                                    }

                                } else {

                                    ETConfirmPassword
                                            .setError("Password & Confirm Password should be same.");
                                }
                            }

                        } else if (RegistrationCheck.equals("1")) {
                            ETMobileNo.setError("This mobile no is already registered..!");
                        } else if (RegistrationCheck.equals("2")) {
                            ETEmailID.setError("This Email ID  is already registered..!");
                        } else if (RegistrationCheck.equals("3")) {
                            ETMobileNo.setError("This mobile no is already registered..!");
                            ETEmailID.setError("This Email ID  is already registered..!");
                        }

                    } catch (Exception ex) {
                        // Any exception in the handler is shown to the user as its raw text.
                        Toast.makeText(getApplicationContext(), "" + ex, Toast.LENGTH_LONG)
                                .show();
                    }

                }

            });

            Cancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the login screen without finishing this one, so this activity stays on
                    // the back stack.
                    Intent in = new Intent(Register.this,
                            LogInUsingMobileNo.class);
                    startActivity(in);

                }
            });

        } catch (Exception ex) {

            Toast.makeText(getApplicationContext(), "" + ex, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * The dialog cannot be dismissed by Back. Returning from the settings page does not repeat the
     * location lookup, because that happens only in onCreate.
     */
    private void showGPSDisabledAlertToUser() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder
                .setMessage("GPS is disabled in your device. enable it !!")
                .setCancelable(false)
                .setPositiveButton("Goto Settings Page To Enable GPS",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                Intent callGPSSettingIntent = new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(callGPSSettingIntent);
                            }
                        }
                );
        alertDialogBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * spinner1 becomes CitySpinner and spinner2 becomes DistrictSpinner; the listeners and tasks
     * rely on this pairing.
     */
    public void Initialize() {
        ETFullName = (EditText) findViewById(R.id.editText1);
        ETEmailID = (EditText) findViewById(R.id.editText2);
        ETPassword = (EditText) findViewById(R.id.editText3);
        ETConfirmPassword = (EditText) findViewById(R.id.editText4);
        ETMobileNo = (EditText) findViewById(R.id.editText5);
        Cancel = (Button) findViewById(R.id.btnClose);
        BtnRegister = (Button) findViewById(R.id.button2);
        CitySpinner = (Spinner) findViewById(R.id.spinner1);
        ImgBtnCapture = (ImageButton) findViewById(R.id.ImgBtnPic);
        ImgViewProfilePic = (ImageView) findViewById(R.id.ImgViewProfile);
        DistrictSpinner = (Spinner) findViewById(R.id.spinner2);

    }

    String possibleEmail = null;

    /**
     * Reads Google-type accounts from AccountManager. The loop keeps the last account name, so
     * with several accounts the last one returned wins, and with none the field is left untouched.
     * Failures are only logged.
     */
    public void GetEmailID() {
        try {

            Account[] accounts = AccountManager.get(this).getAccountsByType(
                    "com.google");
            for (Account account : accounts) {
                possibleEmail = account.name;
            }
            if (possibleEmail != null) {
                ETEmailID.setText("" + possibleEmail);
            }
        } catch (Exception ex) {
            Log.i("Exception", "Exception:" + ex);
        }
    }

    /**
     * Calls the LoadCities service directly and fills CitySpinner. Each top-level reply property
     * adds one placeholder row followed by its children, so a reply with two groups yields two "-
     * - Select City - -" rows.
     */
    public void LoadCitySpinner() {
        try {
            result = WS.ExecuteWebService2(WS.METHOD_LoadCities,
                    WS.SOAP_ACTION_LoadCities);
            final ArrayList<MatchIDByString> Values = new ArrayList<MatchIDByString>();
            for (int i = 0; i < result.getPropertyCount(); i++) {
                namesObject = (SoapObject) result.getProperty(i);

                Values.add(new MatchIDByString("- - Select City - -", -1));
                for (int j = 0; j < namesObject.getPropertyCount(); j++) {
                    SoapObject TempSoapObject = (SoapObject) namesObject
                            .getProperty(j);

                    // Each child must carry CityName and a numeric CityId; "12" parses to 12. A
                    // non-numeric id throws NumberFormatException, which the generic catch shows
                    // as a toast.
                    Values.add(new MatchIDByString(TempSoapObject.getProperty("CityName").toString(),
                            Integer.parseInt(TempSoapObject.getProperty("CityId").toString())));

                }
            }
            ArrayAdapter<MatchIDByString> CityAdapter = new ArrayAdapter<MatchIDByString>(
                    this, android.R.layout.simple_spinner_item, Values);
            CityAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            CitySpinner.setAdapter(CityAdapter);
        } catch (NullPointerException e) {

        } catch (Exception e) {
            e.printStackTrace();
            Toast ToastMessage6 = Toast.makeText(getApplicationContext(),
                    "" + e, Toast.LENGTH_LONG);
            ToastMessage6.show();
        }
    }

    /**
     * Branches on CameraUploadFlag. A cancelled pick (resultCode not RESULT_OK) leaves the
     * previous picture and encoding state as they were.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {
            if (CameraUploadFlag == 1) {
                super.onActivityResult(requestCode, resultCode, data);
                if (resultCode == Activity.RESULT_OK) {
                    Bundle ext = data.getExtras();
                    // The camera thumbnail is only displayed here. flag = 1 defers encoding to
                    // RegisterAccount, which compresses it at quality 60.
                    bmp = (Bitmap) ext.get("data");

                    ImgViewProfilePic.setImageBitmap(bmp);
                    flag = 1 ;
                }
            } else if(CameraUploadFlag ==2){
                if (requestCode == 1) {
                    if (resultCode == Activity.RESULT_OK) {
                        // The content URI is resolved to a file path through the MediaStore DATA
                        // column, and that path is decoded.
                        imagepath = getPath(data.getData());
                        Bitmap selectedImage = BitmapFactory.decodeFile(imagepath);
                        ImgViewProfilePic.setImageBitmap(selectedImage);
                        FileName = imagepath;
                        // The extension runs from the first dot in the whole path, so
                        // "/x/pic.one.jpg" gives ".one.jpg". A path with no dot makes indexOf
                        // return -1, so substring throws and the catch shows it as a toast.
                        FileExtension = imagepath.substring(imagepath.indexOf("."),
                                imagepath.length());

                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // The gallery image is always re-encoded as JPEG at quality 100, whatever
                        // its original format. flag = 0 tells RegisterAccount to send this string
                        // unchanged.
                        selectedImage.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        FileData = stream.toByteArray();
                        strBase64 = Base64.encodeToString(FileData, Base64.DEFAULT);
                        flag = 0;
                    }
                }
            }else{
                // Reached only when no picker was opened from the photo dialog.
                Toast.makeText(getApplicationContext(),"CameraUploadFlag == 0",Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "3" + e, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens the login screen instead of finishing this activity.
        startActivity(new Intent(this.context, LogInUsingMobileNo.class));
    }

    private boolean validateEmailAddress(CharSequence target) {
        Pattern emailPattern = Pattern
                .compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
        final Matcher matchEmail = emailPattern.matcher(target);
        return matchEmail.matches();
    }

    public boolean RegisterAccount() {
        // A camera photo is re-encoded here; a gallery image was encoded when picked
        if(flag == 1){
            // Runs only for a camera thumbnail. If neither picker was used, strBase64 is still ""
            // and is sent empty.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 60, stream);
            strBase64 = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);

        }


        // Builds eight name/value pairs for the insert operation. CityId is the DistrictSpinner
        // choice, and IMEI may be null when the device id could not be read.
        String[][] Param = new String[8][2];
        Param[0][0] = "FullName";
        Param[0][1] = ETFullName.getText().toString();
        Param[1][0] = "EmailID";
        Param[1][1] = ETEmailID.getText().toString();
        Param[2][0] = "Password";
        Param[2][1] = ETPassword.getText().toString();
        Param[3][0] = "ConfirmPassword";
        Param[3][1] = ETConfirmPassword.getText().toString();
        Param[4][0] = "CityId";
        Param[4][1] = CityID;
        Param[5][0] = "MobileNo";
        Param[5][1] = ETMobileNo.getText().toString();
        Param[6][0] = "IMEI";
        Param[6][1] = IMEI;
        Param[7][0] = "ProfileImage";
        Param[7][1] = strBase64;

        result = WS.ExecuteWebService1(
                WS.METHOD_InsertRegistrationDetailsFromMobile,
                WS.SOAP_ACTION_InsertRegistrationDetailsFromMobile, Param);

        // Success requires a non-null reply with properties, and a ShowRegID in the insert result
        // other than "-1" or "0". A ShowRegID of "57" returns true; any other case returns false.
        if (result != null) {
            if (result.getPropertyCount() > 0) {
                SoapObject RegistrationResult = (SoapObject) result
                        .getProperty("InsertRegistrationDetailsFromMobileResult");

                if (!RegistrationResult.getProperty("ShowRegID").toString().equals("-1")
                        && !RegistrationResult.getProperty("ShowRegID").toString().equals("0")) {
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * getActiveNetworkInfo returns null when there is no default network, which counts as offline
     * here.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Returns the DATA column of the first row for the URI. managedQuery ties the cursor to this
     * activity's lifecycle. A URI whose provider lacks that column makes getColumnIndexOrThrow
     * throw, and the caller catches it.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.register, menu);
        return true;
    }

    /**
     * Shows a progress dialog that cannot be dismissed, runs RegisterAccount on a worker thread,
     * and reports the outcome. RetFlag is written in doInBackground and read in onPostExecute;
     * AsyncTask runs these two in that order.
     */
    private class RegisterTask extends AsyncTask<Void, Void, Void> {

        private final ProgressDialog dialog = new ProgressDialog(
                Register.this);
        boolean RetFlag;

        // can use UI thread here
        protected void onPreExecute() {
            dialog.setMessage("Registering your account...");
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            this.dialog.show();
        }

        // automatically done on worker thread (separate from UI thread)
        protected Void doInBackground(final Void... args) {
            RetFlag = RegisterAccount();

            return null;
        }

        protected void onPostExecute(final Void result) {
            // can use UI thread here
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            if (RetFlag) {
                // A successful registration is followed at once by a login with the same mobile
                // number, so the new user's details can be stored locally.
                new LoginTask().execute();
                Toast ToastMessage6 = Toast.makeText(getApplicationContext(),
                        "Registration completed successfully..", Toast.LENGTH_LONG);
                ToastMessage6.show();
            } else {
                Toast ToastMessage6 = Toast.makeText(getApplicationContext(),
                        "Registration failed", Toast.LENGTH_LONG);
                ToastMessage6.show();
            }
        }
    }

    /**
     * Loads the cities of DistrictID into DistrictSpinner. Its result and namesObject fields hide
     * the activity's fields of the same names, so the activity's copies are not changed.
     */
    private class LoadCityTask extends AsyncTask<Void, Void, Void> {
        private final ProgressDialog Pdialog = new ProgressDialog(
                Register.this.context);
        SoapObject result = new SoapObject();
        SoapObject namesObject = new SoapObject();
        boolean FLAG = false;

        final ArrayList<MatchIDByString> valuesList = new ArrayList<MatchIDByString>();

        @Override
        protected void onPreExecute() {
            Pdialog.setMessage("Cities are loading.. Please wait...");
            Pdialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String[][] Param = new String[1][2];

            Param[0][0] = "DistrictId";
            Param[0][1] = DistrictID;
            result = WS.ExecuteWebService1(WS.METHOD_GetAllCitiesByDistrictId,
                    WS.SOAP_ACTION_GetAllCitiesByDistrictId, Param);

            // FLAG becomes true for any non-null reply, even one with no properties; that case
            // leaves an empty adapter.
            if (result != null) {
                FLAG = true;
                for (int i = 0; i < result.getPropertyCount(); i++) {
                    namesObject = (SoapObject) result.getProperty(i);

                    // As in LoadCitySpinner, every top-level group adds its own placeholder row
                    // before its cities.
                    valuesList.add(new MatchIDByString("-- Select City --", -1));

                    for (int j = 0; j < namesObject.getPropertyCount(); j++) {
                        SoapObject TempSoapObject = (SoapObject) namesObject
                                .getProperty(j);

                        valuesList
                                .add(new MatchIDByString(TempSoapObject
                                        .getProperty("CityName").toString(),
                                        Integer.parseInt(TempSoapObject
                                                .getProperty("CityId")
                                                .toString())));
                    }
                }
            } else {
                FLAG = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (Pdialog.isShowing()) {
                Pdialog.dismiss();
            }
            if (FLAG == true) {
                ArrayAdapter<MatchIDByString> CityAdapter = new ArrayAdapter<MatchIDByString>(
                        Register.this.context,
                        android.R.layout.simple_spinner_item, valuesList);
                CityAdapter
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                DistrictSpinner.setAdapter(CityAdapter);

                // Preselect the city reported by the geocoder
                if (valuesList.size() > 0) {
                    for (int i = 0; i < valuesList.size(); i++) {

                        if (valuesList.get(i).StringItem.equalsIgnoreCase(GPSCity)) {
                            DistrictSpinner.setSelection(i);
                            break;
                        }
                    }
                }

            } else {
                Toast ToastMessage = Toast
                        .makeText(
                                Register.this.getApplicationContext(),
                                "Problem in loading city.. Contact your administrator..!",
                                Toast.LENGTH_LONG);
                ToastMessage.show();
            }
        }
    }

    /**
     * Fetches every district with no parameters and fills CitySpinner with a placeholder row per
     * group plus each DistrictName and DistrictId. On a null reply it shows the same failure text
     * as the city loader.
     */
    private class LoadDistrictTask extends AsyncTask<Void, Void, Void> {
        private final ProgressDialog Pdialog = new ProgressDialog(
                Register.this.context);
        SoapObject result = new SoapObject();
        SoapObject namesObject = new SoapObject();
        boolean FLAG = false;

        final ArrayList<MatchIDByString> valuesList = new ArrayList<MatchIDByString>();

        @Override
        protected void onPreExecute() {
            Pdialog.setMessage("Districts are loading.. Please wait...");
            Pdialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            result = WS.ExecuteWebService2(WS.METHOD_GetAllDistricts,
                    WS.SOAP_ACTION_GetAllDistricts);


            if (result != null) {
                FLAG = true;
                for (int i = 0; i < result.getPropertyCount(); i++) {
                    namesObject = (SoapObject) result.getProperty(i);

                    valuesList.add(new MatchIDByString("-- Select District --", -1));

                    for (int j = 0; j < namesObject.getPropertyCount(); j++) {
                        SoapObject TempSoapObject = (SoapObject) namesObject
                                .getProperty(j);

                        valuesList
                                .add(new MatchIDByString(TempSoapObject
                                        .getProperty("DistrictName").toString(),
                                        Integer.parseInt(TempSoapObject
                                                .getProperty("DistrictId")
                                                .toString())));
                    }
                }
            } else {
                FLAG = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (Pdialog.isShowing()) {
                Pdialog.dismiss();
            }
            if (FLAG == true) {
                ArrayAdapter<MatchIDByString> DistrictAdapter = new ArrayAdapter<MatchIDByString>(
                        Register.this.context,
                        android.R.layout.simple_spinner_item, valuesList);
                DistrictAdapter
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                CitySpinner.setAdapter(DistrictAdapter);
            } else {
                Toast ToastMessage = Toast
                        .makeText(
                                Register.this.getApplicationContext(),
                                "Problem in loading city.. Contact your administrator..!",
                                Toast.LENGTH_LONG);
                ToastMessage.show();
            }
        }
    }

    /**
     * Fetches the newly registered user by mobile number, resolves that user's city-specific
     * service URLs and the latest version, and saves the user in the local database. Uflag tells
     * onPostExecute whether to open the home screen.
     */
    private class LoginTask extends AsyncTask<Void, Void, Void> {
        private final ProgressDialog dialog = new ProgressDialog(
                Register.this);
        boolean Uflag = false;
        KIOSK WebService = new KIOSK();
        SoapObject SoapResult = new SoapObject();

        protected void onPreExecute() {
            this.dialog.setMessage("Logging in...");
            this.dialog.setCanceledOnTouchOutside(false);
            this.dialog.setCancelable(false);
            this.dialog.show();
        }

        protected Void doInBackground(final Void... args) {
            try {
                DatabaseHelper db = new DatabaseHelper(getApplicationContext());
                if (isOnline()) {

                    String[][] Param = new String[1][2];

                    Param[0][0] = "MobileNo";
                    Param[0][1] = ETMobileNo.getText().toString();
                    SoapResult = WebService.ExecuteWebService(WebService.METHOD_GetUserDetailsByMobileNo,
                            WebService.SOAP_ACTION_GetUserDetailsByMobileNo,
                            Param);

                    // A RegistrationID of "0" means no user exists for the number. Any other value
                    // starts the lookups for the CityId in the reply, which also overwrites the
                    // activity's CityID.
                    if ((SoapResult != null) && (!SoapResult.getProperty("RegistrationID").toString().equals("0"))) {
                        CityID = SoapResult.getProperty("CityId").toString();
                        WTAXCityURL = WS.GetCityURLByModuleName(CityID, "WATER CHARGE");
                        PTAXCityURL = WS.GetCityURLByModuleName(CityID, "PROPERTY TAX");
                        UGDCityURL = WS.GetCityURLByModuleName(CityID, "UGD CHARGE");
                        OthersCityURL = WS.GetCityURLByModuleName(CityID, "OTHERS");
                        INWARDURL = WS.GetCityURLByModuleName(CityID, "INWARD APP. STATUS");
                        HELPURL = WS.GetCityURLByModuleName(CityID, "EMERGENCY HELPLINE");

                        AllINONEGrievanceAndOthersURL = WS.GetCityURLByModuleName(CityID, "OTHERS");

                        // The "OTHERS" entry is a comma separated list of service URLs
                        String[] ARRAYAURL = AllINONEGrievanceAndOthersURL.split(",");

                        for (String AUrl : ARRAYAURL) {

                            if (AUrl.contains("kiosk")) {
                                ApplicationURL = AUrl;
                            } else if (AUrl.contains("GrievanceImages")) {
                                ImageAURL = AUrl;
                            } else if (AUrl.contains("mobilestaticInformation")) {
                                OTHERSURL = AUrl;
                            }

                        }
                        GetVersion = WS.GetVersion(Currentversion);

                        UserDetailEntity user = new UserDetailEntity();
                        // The new record is saved marked as not logged in.
                        user.hasLoggedIn = "false";
                        user.RegistrationID = Integer.parseInt(SoapResult.getProperty("RegistrationID").toString());
                        user.PASSWORD = SoapResult.getProperty("Password").toString();
                        user.FullName = SoapResult.getProperty("FullName").toString();
                        user.EmailID = SoapResult.getProperty("EmailID").toString();
                        user.MOBILENO = SoapResult.getProperty("MobileNo").toString();
                        user.CityID = SoapResult.getProperty("CityId").toString();
                        user.CityName = SoapResult.getProperty("CityName").toString();
                        user.ProfileImage = SoapResult.getProperty("ProfileImage").toString();
                        user.AURL = ApplicationURL;
                        user.IURL = ImageAURL;
                        user.OURL = OTHERSURL;
                        user.LV = GetVersion;
                        user.CV = Currentversion;
                        user.WURL = WTAXCityURL;
                        user.PURL = PTAXCityURL;
                        user.UURL = UGDCityURL;
                        user.PLURL = PaymentLocationURL;
                        user.IOURL = INWARDURL;
                        user.EHURL = HELPURL;
                        UserDetailEntity stored = db.getUSER_DETAIL();
                        if (stored != null) {
                            // Reconciles with the stored user. When the city differs, whatever the
                            // id, local data is wiped and re-seeded with default rows before the
                            // insert. When the city matches, only the user row is updated (same
                            // id) or replaced (new id). With no stored user the record is simply
                            // inserted.
                            if (user.RegistrationID == stored.RegistrationID && user.CityID.equalsIgnoreCase(stored.CityID)) {
                                db.updateUSER_DETAIL(user);
                            } else if (user.RegistrationID == stored.RegistrationID && !user.CityID.equalsIgnoreCase(stored.CityID)) {
                                // Notifications are cleared before the wipe.
                                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                notificationManager.cancelAll();
                                db.deleteAllData();
                                db.insertDefaultRecordsForTABLE_DB_STATUS();
                                db.insertDefaultRecordsForTABLE_STATUSTable();
                                db.insertDefaultRecordsForSYNC_HISTORYTable();
                                db.insertUSER_DETAIL(user);
                            } else if (user.RegistrationID != stored.RegistrationID && user.CityID.equalsIgnoreCase(stored.CityID)) {
                                db.deleteUSER_DETAIL();
                                db.insertUSER_DETAIL(user);
                            } else if (user.RegistrationID != stored.RegistrationID && !user.CityID.equalsIgnoreCase(stored.CityID)) {
                                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                notificationManager.cancelAll();
                                db.deleteAllData();
                                db.insertDefaultRecordsForTABLE_DB_STATUS();
                                db.insertDefaultRecordsForTABLE_STATUSTable();
                                db.insertDefaultRecordsForSYNC_HISTORYTable();
                                db.insertUSER_DETAIL(user);
                            }
                        } else {
                            db.insertUSER_DETAIL(user);
                        }
                        Uflag = true;
                    } else if ((SoapResult != null) && (SoapResult.getProperty("RegistrationID").toString().equals("0"))) {
                        Uflag = false;
                    }

                }
            } catch (Exception e) {
                // An exception leaves Uflag false, so onPostExecute reports failure if the reply
                // had properties.
                Log.d("User Details Exception", "User Details Exception:" + e);
            }
            return null;
        }

        protected void onPostExecute(final Void result) {
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            // Connectivity is checked again here. SoapResult starts as an empty SoapObject, so if
            // the background step skipped the call because it was offline, a connection present
            // now leads to the server-error toast.
            if (!isOnline()) {
                Toast.makeText(Register.this, "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
            } else if ((SoapResult != null) && (SoapResult.getPropertyCount() != 0)) {
                if (Uflag) {
                    Intent in = new Intent(getApplicationContext(), NewHome.class);
                    startActivity(in);
                } else {
                    Toast.makeText(getApplicationContext(), "Regstration Failed", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(Register.this, "Server Error Please Try Again!!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
