/*
 * Re-login screen for a user whose record is already stored locally. It checks the typed password
 * against that record and marks it logged in, then a background task fetches the user's details
 * from a SOAP service by the stored mobile number. The task also gathers the city's module URLs
 * and the latest version, stores the result and opens the home screen. Meanwhile a Timer posts to
 * a main-thread Handler so the slideshow image changes every eight seconds. The forgot-password
 * and new-user links hand off to other screens.
 */
package cma.seminal;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.ksoap2.serialization.SoapObject;

public class UserLogoutActivity extends Activity {

	TextView title, ForgotPass,NewUser;
	/**
	 * Of these, only AllINONEGrievanceAndOthersURL, OTHERSURL, ApplicationURL and ImageAURL are
	 * written here, in LoginTask. Being static, they keep values from an earlier login whenever a
	 * new OTHERS list has no matching segment.
	 */
	public static String ID,CityName = "",OasisURL = "",GRIURL = "",ApplicationURL  = "",
	WTAXURL  = "",UGDURL = "",OTHERSURL  = "",OPSURL  = "",AllINONEGrievanceAndOthersURL  = "",ImageAURL  = "";
	EditText Password;
	Button LogIn;
	public String MOBILE_NO;
	public String EMAIL_ID;
	public static ArrayList<String> LoadModules;
	public static ArrayList<String> WTAXWards;
	public static ArrayList<String> PTAXWards;
	public static ArrayList<String> OthersWards;
	String MODULES,WWARDS,PWARDS,UGDTWARDS,OWARDS,PTWARDS,WTWARDS,WTAXCityURL,PTAXCityURL,UGDCityURL,OthersCityURL,PaymentLocationURL  ;
	String IOURL  ,HELPURL  ,ImageURL;
	String WURL ,PURL ,UURL,OURL,PLURL,IURL,AURL,ProfileImage;
	String CV ,LV,INWARDURL;
	public int CurrentImageIndex;
	ImageView SlidingImage;
	Timer timer;
	/**
	 * Cycled by AnimatedandSlideShow, which takes the index modulo the array length.
	 */
	private int[] IMAGE_IDS = {
			R.drawable.ss1,R.drawable.ss2,R.drawable.ss3 };
	SoapObject result = new SoapObject();
	/**
	 * Copied once, when the activity is constructed; LoginTask sends it to GetVersion and stores
	 * it as CV.
	 */
	String Currentversion=LogInUsingMobileNo.Currentversion;
	String RegistrationID=null,FullName=null,EmailID=null,CityID=null,PASSWORD=null,MOBILENO=null,GetVersion;
	/**
	 * WebService performs the user-details call, while WS performs the URL and version lookups.
	 */
	KIOSK WebService=new KIOSK();
	KIOSK WS=new KIOSK();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_logout_screen);
		title=(TextView)findViewById(R.id.textView1);
		Password = (EditText) findViewById(R.id.editText2);
		LogIn = (Button) findViewById(R.id.btnClose);
		ForgotPass=(TextView)findViewById(R.id.textView2);
		NewUser=(TextView)findViewById(R.id.newuser);
		Intent in=getIntent();
		EMAIL_ID=in.getStringExtra("EmailId");
		MOBILE_NO=in.getStringExtra("MobileNo");
		// Created on the main thread, so the posted Runnable runs there; the Timer's own thread
		// cannot touch views. The first tick comes after 1000 ms and later ticks come every 8000
		// ms.
		final Handler mHandler = new Handler();
		final Runnable mUpdateResult = new Runnable() {
			public void run() {
				AnimatedandSlideShow();
			}
		};
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() { 
			public void run()   {
				mHandler.post(mUpdateResult);
			}
		}, 1000, 8000);

		LogIn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checks run in order: connectivity, then a non-empty trimmed password, then a
				// match with the stored password, each with its own toast on failure.
				if(isOnline()==true){
					DatabaseHelper helper=new DatabaseHelper(getApplicationContext());
					UserDetailEntity userDetail=helper.getUSER_DETAIL();

					if(Password.getText().toString().trim().length()>0){
						if(userDetail.PASSWORD.equals(Password.getText().toString().trim())){
							// hasLoggedIn is saved before the remote fetch starts, so it stays set
							// even if LoginTask later stores nothing.
							userDetail.hasLoggedIn="true";
							helper.updateUSER_DETAIL(userDetail);
							new LoginTask().execute();
						}	
						else{
							Toast.makeText(UserLogoutActivity.this,"Wrong Password,Please Enter Correct Password!!", Toast.LENGTH_SHORT).show();
						}
					}
					else{
						Toast.makeText(UserLogoutActivity.this,"Please Enter Password!!", Toast.LENGTH_SHORT).show();
					}
				}
				else{
					Toast.makeText(UserLogoutActivity.this, "Please Check Your Internet Connection!!", Toast.LENGTH_SHORT).show();
				}	
			}
		});
		ForgotPass.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserLogoutActivity.this, ForgotPassword.class);
				intent.putExtra("MobileNo", MOBILE_NO);
				intent.putExtra("EmailId",EMAIL_ID);
				startActivity(intent);
				// Finishing removes this screen, so going back from the forgot-password screen
				// does not return here.
				finish();

			}
		});
		NewUser.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				DatabaseHelper helper=new DatabaseHelper(UserLogoutActivity.this);
				UserDetailEntity userDetail=helper.getUSER_DETAIL();
				// When no local record exists, the tap does nothing; otherwise NewUser is saved as
				// "true" and this screen stays open beneath the login screen.
				if(userDetail!=null){
				userDetail.NewUser="true";
				helper.updateUSER_DETAIL(userDetail);
				Intent intent = new Intent(UserLogoutActivity.this, LogInUsingMobileNo.class);
				
				startActivity(intent);
				}
			}

		});

	}
	/**
	 * Returns false when there is no active network. It is called both from the click handler and
	 * from the background thread.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return (networkInfo != null && networkInfo.isConnected());
	}

	// Views may only be touched on the UI thread
	private void showWelcome(final String text) {
		runOnUiThread(new Runnable() {
			public void run() {
				title.setText(text);
			}
		});
	}

	/**
	 * Uflag becomes true only after the user record has been written. When it stays false,
	 * onPostExecute only closes the dialog and the user remains here without a message.
	 */
	private class LoginTask extends AsyncTask<Void, Void, Void> {    	
		private final ProgressDialog dialog = new ProgressDialog(UserLogoutActivity.this);
		boolean Uflag=false;
		SoapObject SoapResult=new SoapObject();
		/**
		 * The dialog cannot be dismissed, so the screen stays blocked until onPostExecute runs.
		 */
		protected void onPreExecute() {
			this.dialog.setMessage("Logging in...");
			this.dialog.setCanceledOnTouchOutside(false);
			this.dialog.setCancelable(false);
			this.dialog.show();
		}
		protected Void doInBackground(Void... args) {
			try{
				DatabaseHelper helper=new DatabaseHelper(getApplicationContext());
				UserDetailEntity userDetails=helper.getUSER_DETAIL();

				// Connectivity is checked again because it may have dropped between the click and
				// this background run.
				if(isOnline()==true){

					String[][] PARAM = new String[1][2];
					PARAM[0][0] = "MobileNo";
					PARAM[0][1] = userDetails.MOBILENO;
					SoapResult=WebService.ExecuteWebService(WebService.METHOD_GetUserDetailsByMobileNo, WebService.SOAP_ACTION_GetUserDetailsByMobileNo, PARAM);
					// A RegistrationID of "0" means the number has no account. A null result
					// matches neither branch, which leaves Uflag false.
					if(SoapResult!=null&&!SoapResult.getProperty("RegistrationID").toString().equals("0")){
						// The title text depends on CityId, and any other id leaves the title
						// unchanged. showWelcome is used because this code runs off the UI thread.
						if(SoapResult.getProperty("CityId").toString().equalsIgnoreCase("4")){
							showWelcome("Welcome to m-Oasis");
						}
						else if(SoapResult.getProperty("CityId").toString().equalsIgnoreCase("27")){
							showWelcome("Welcome to m-Oasis");
						}

						else if(SoapResult.getProperty("CityId").toString().equalsIgnoreCase("30")){
							showWelcome("Welcome to Jana Suvidha");
						}
						else if(SoapResult.getProperty("CityId").toString().equalsIgnoreCase("31")){
							showWelcome("Welcome to Jana Kalyan");
						}
						CityID=SoapResult.getProperty("CityId").toString();
						WTAXCityURL =WS.GetCityURLByModuleName(CityID,"WATER CHARGE");
						PTAXCityURL =WS.GetCityURLByModuleName(CityID,"PROPERTY TAX");
						UGDCityURL=WS.GetCityURLByModuleName(CityID,"UGD CHARGE");
						OthersCityURL =WS.GetCityURLByModuleName(CityID,"OTHERS");
						INWARDURL =WS.GetCityURLByModuleName(CityID,"INWARD APP. STATUS");
						HELPURL =WS.GetCityURLByModuleName(CityID,"EMERGENCY HELPLINE");
						ImageURL=WS.GetCityURLByModuleName(CityID,"IMAGE URL");

						// The OTHERS entry holds several comma-separated URLs
						AllINONEGrievanceAndOthersURL=WS.GetCityURLByModuleName(CityID,"OTHERS");
						// Segments are tested in order against three markers, and the first marker
						// that matches wins. For example, "x/kiosk,y/GrievanceImages" sets
						// ApplicationURL and ImageAURL, while OTHERSURL keeps its earlier value.
						String[] splitURL=AllINONEGrievanceAndOthersURL.split(",");
						for(String URL: splitURL){
							if(URL.contains("mobilestaticInformation")){
								OTHERSURL=URL;
							}
							else if(URL.contains("kiosk")){
								ApplicationURL=URL;
							}
							else if(URL.contains("GrievanceImages")){
								ImageAURL=URL;
							}
						}
						GetVersion=WS.GetVersion(Currentversion);
						// The record is built from the service response rather than from the
						// stored one, with OTPVerification and NewUser reset to "false".
						UserDetailEntity entity=new UserDetailEntity();
						entity.hasLoggedIn="true";
						entity.RegistrationID=Integer.parseInt(SoapResult.getProperty("RegistrationID").toString());
						entity.PASSWORD=SoapResult.getProperty("Password").toString();
						entity.FullName=SoapResult.getProperty("FullName").toString();
						entity.EmailID=SoapResult.getProperty("EmailID").toString();
						entity.MOBILENO=SoapResult.getProperty("MobileNo").toString();
						entity.CityID=SoapResult.getProperty("CityId").toString();
						entity.CityName=SoapResult.getProperty("CityName").toString();
						entity.ProfileImage=SoapResult.getProperty("ProfileImage").toString();
						entity.AURL=ApplicationURL;
						entity.IURL=ImageAURL;
						entity.OURL=OTHERSURL;
						entity.LV=GetVersion;
						entity.CV=Currentversion;
						entity.WURL=WTAXCityURL;
						entity.PURL=PTAXCityURL;
						entity.UURL=UGDCityURL;
						entity.PLURL=PaymentLocationURL;
						entity.IOURL=INWARDURL;
						entity.EHURL=HELPURL;
						entity.OTPVerification="false";
						entity.NewUser="false";
						entity.ImageURL=ImageURL;

						// Four cases depend on whether RegistrationID matches and whether CityID
						// matches without regard to case. With the same user and the same city,
						// the row is updated. A changed city clears notifications, wipes all data
						// and reseeds the default status and sync rows before inserting. A
						// different user in the same city replaces only the user row. For example,
						// a stored record (12, "4") and a new record (12, "27") take the wipe
						// path.
						UserDetailEntity stored=helper.getUSER_DETAIL();
						if(stored!=null){
							if(entity.RegistrationID==stored.RegistrationID&&entity.CityID.equalsIgnoreCase(stored.CityID)){
								helper.updateUSER_DETAIL(entity);
							}
							else if(entity.RegistrationID==stored.RegistrationID&&!entity.CityID.equalsIgnoreCase(stored.CityID)){
								NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
								notificationManager.cancelAll();
								helper.deleteAllData();
								helper.insertDefaultRecordsForTABLE_DB_STATUS();
								helper.insertDefaultRecordsForTABLE_STATUSTable();
								helper.insertDefaultRecordsForSYNC_HISTORYTable();
								helper.insertUSER_DETAIL(entity);
							}
							else if(entity.RegistrationID!=stored.RegistrationID&&entity.CityID.equalsIgnoreCase(stored.CityID)){
								helper.deleteUSER_DETAIL();
								helper.insertUSER_DETAIL(entity);
							}
							else if(entity.RegistrationID!=stored.RegistrationID&&!entity.CityID.equalsIgnoreCase(stored.CityID)){
								NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
								notificationManager.cancelAll();
								helper.deleteAllData();
								helper.insertDefaultRecordsForTABLE_DB_STATUS();
								helper.insertDefaultRecordsForTABLE_STATUSTable();
								helper.insertDefaultRecordsForSYNC_HISTORYTable();
								helper.insertUSER_DETAIL(entity);
							}
							// Set after whichever of the four branches ran.
							Uflag=true;

						}
						else {
							// With no stored record, this is a plain first insert.
							helper.insertUSER_DETAIL(entity);
							Uflag=true;
						}	
					}

					else if(SoapResult!=null&&SoapResult.getProperty("RegistrationID").toString().equals("0")){
						Uflag=false;
					}	
				}
			}
			catch(Exception e){
				Log.d("User Details Exception","User Details Exception:"+e);
			}	
			return null;
		}
		/**
		 * Runs on the UI thread after doInBackground, so it can dismiss the dialog and start the
		 * home screen.
		 */
		protected void onPostExecute(Void result) {
			if (this.dialog.isShowing()) {
				this.dialog.dismiss();

			}
			if(Uflag==true){
				Intent intent = new Intent(UserLogoutActivity.this, NewHome.class);
				
				startActivity(intent);
				finish();
			}

		}
	} 

	/**
	 * The view is looked up on every tick. CurrentImageIndex grows without limit and the modulo
	 * keeps it in range: with three images, index 3 maps to 0, so ss1 shows again.
	 */
	private void AnimatedandSlideShow() {
		SlidingImage = (ImageView) findViewById(R.id.ImgSlideShow);
		SlidingImage.setImageResource(IMAGE_IDS[CurrentImageIndex % IMAGE_IDS.length]);
		CurrentImageIndex++;
		Animation fadeIn = AnimationUtils.loadAnimation(this,R.anim.fade_in);
		SlidingImage.startAnimation(fadeIn);
	}
	@Override
	protected void onDestroy() {
		// Cancelling stops further Timer ticks, so the destroyed activity's views are not updated
		// by new posts.
		timer.cancel();
		super.onDestroy();
	}
	@Override
	public void onBackPressed() {
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(startMain);
	}



}
