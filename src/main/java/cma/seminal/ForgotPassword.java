/*
 * Lets a user ask for a forgotten password by mobile or by email. onCreate reads the mobile number
 * and email from the launching intent and starts in email mode (flag 2), showing the email
 * read-only. The email radio button's listener switches flag between 1 (mobile) and 2 (email). The
 * send button first checks registration through the KIOSK service and then runs
 * SentPasswordBasedOnReceiveType, whose result leads either to a toast and LogInUsingMobileNo or
 * to an error dialog. The fields flag, MOBILENO, ReceiveType and et carry state from the UI thread
 * into the background tasks.
 */
package cma.seminal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class ForgotPassword extends Activity {
	/**
	 * Activity reference kept for the nested tasks, which build their progress and alert dialogs
	 * on it.
	 */
	final Context context = this;
	public RadioButton RadioMobile = null;
	public RadioButton RadioEmail = null;
	EditText et;
	int state = 0;
	Button BtnMenu;
	String MobileNo, MOBILENO, password, FullName, Pwd, msg, CityID, EmailID,
			EMAILID;
	ProgressDialog pd;
	/**
	 * Delivery mode: 1 means mobile and 2 means email. It is read by validateInput, the send
	 * button, SendSMSEMAIL and the receive-type task's onPostExecute.
	 */
	int flag = 0;
	Button BtnSendNow, btnBack;
	KIOSK WebService = new KIOSK();
	/**
	 * Set to MOBILE or EMAIL just before the task starts, and sent as the second web service
	 * parameter.
	 */
	String ReceiveType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_forgot_password);
		try {

			Intent intent = getIntent();
			// Either extra is null if the caller omits it, and MOBILENO is dereferenced later in
			// validateInput and in the receive-type task.
			MOBILENO = intent.getStringExtra("MobileNo");
			EMAILID = intent.getStringExtra("EmailId");
			// Email mode is the default, which matches the email text put into the field below.
			flag = 2;
			RadioMobile = (RadioButton) findViewById(R.id.radio0);
			RadioEmail = (RadioButton) findViewById(R.id.radio1);
			et = (EditText) findViewById(R.id.editText1);
			final TextView tv = (TextView) findViewById(R.id.textView1);
			BtnSendNow = (Button) findViewById(R.id.button2);
			btnBack = (Button) findViewById(R.id.ImgBtnBackFP);

			btnBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent i = new Intent(ForgotPassword.this,
							LogInUsingMobileNo.class);
					startActivity(i);

				}
			});

			// The field is for display only here, because the registration check and the request
			// both use MOBILENO rather than this text.
			et.setText(EMAILID);
			tv.setText("");
			et.setEnabled(false);

			RadioEmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Checking email asks for confirmation first, and flag only becomes 2 when OK
					// is pressed.
					if (isChecked) {

						AlertDialog.Builder alertDialog = new AlertDialog.Builder(
								ForgotPassword.this);
						alertDialog.setTitle("Caution ..!");
						alertDialog
								.setMessage("Password will be sent to your registered email id");
						alertDialog.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										flag = 2;

										// Restores email mode with a 100-character limit, the
										// stored email, a locked field and any icon cleared.
										et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
												100) });
										et.setText(EMAILID);
										et.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
										et.setEnabled(false);
										et.setCompoundDrawablesWithIntrinsicBounds(
												null, null, null, null);

									}
								});

						alertDialog.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

										// Declining moves the selection back to mobile, and this
										// handler does not set flag itself.
										RadioMobile.setChecked(true);
										et.setCompoundDrawablesWithIntrinsicBounds(
												null, null, null, null);
										tv.setText("");
										dialog.cancel();
									}
								});

						AlertDialog alertDialog1 = alertDialog.create();
						alertDialog1.show();
					} else {
						// Unchecking email, for example by selecting mobile, switches to mobile
						// mode.
						flag = 1;
					}
				}
			});

			BtnSendNow.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// The registration check runs synchronously here, and only the password
					// request itself runs in the background task.
					if (validateInput(et.getText().toString())) {

						// Any flag other than 1 maps to EMAIL.
						if(flag==1)
						{
							ReceiveType="MOBILE";
						}
						else
						{
							ReceiveType="EMAIL";
						}
						
						new SentPasswordBasedOnReceiveType().execute();

					} else {
						// Both branches ask for the mobile number, because validation checks
						// MOBILENO in either mode.
						if (flag == 1) {
							Toast.makeText(getApplicationContext(),
									"Enter registered mobile no",
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(getApplicationContext(),
									"Enter registered Mobile No",
									Toast.LENGTH_LONG).show();
						}
					}
				}

			});
		} catch (Exception ex) {
			// Only exceptions thrown during setup are shown here, since exceptions raised later
			// inside the listeners are outside this block.
			Toast.makeText(context, "" + ex, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Synchronous variant of the tasks. Mode 1 fetches the password and texts it from the device,
	 * mode 2 asks the service to mail it, and both then open the login screen.
	 */
	public void SendSMSEMAIL() {
		if (flag == 1) {
			// The type and the 10-character filter are set before reading, but the value passed to
			// GetPassword is whatever text the field already holds.
			et.setInputType(InputType.TYPE_CLASS_NUMBER);
			et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
			String Pwd = WebService.GetPassword(et.getText().toString(), "");
			SmsManager smsman = SmsManager.getDefault();
			msg = ("Hi, " + FullName + " your Password is :  " + Pwd);
			// The SMS goes to MobileNo with FullName in the greeting, and because no sent or
			// delivery intents are passed, no delivery result comes back.
			smsman.sendTextMessage(MobileNo, null, msg, null, null);
			Toast.makeText(getApplicationContext(),
					"You will get your password in few seconds to your mobile no.. PLZ Wait...",
					Toast.LENGTH_LONG).show();
			startActivity(new Intent(getApplicationContext(),
					LogInUsingMobileNo.class));

		} else if (flag == 2) {

			// A single name/value pair that sends the field's text as EmailID.
			String[][] Prm = new String[1][2];

			Prm[0][0] = "EmailID";
			Prm[0][1] = et.getText().toString();
			WebService.ExecuteWebService(WebService.METHOD_SendMail,
					WebService.SOAP_ACTION_SendMail, Prm);
			Toast.makeText(
					getApplicationContext(),
					"You will get your password in few minutes to your mail.. PLZ Wait...",
					Toast.LENGTH_LONG).show();
			startActivity(new Intent(getApplicationContext(),
					LogInUsingMobileNo.class));

		}
	}

	// Both modes check registration by the mobile number passed in the intent
	protected boolean validateInput(String input) {
		// Throws NullPointerException when the MobileNo extra was absent. The input argument is
		// never consulted.
		String Mob = MOBILENO.toString();
		if (flag == 1) {
			String Result = WebService.CheckRegister(Mob, "");

			if (Result.equals("1")) {
				return true;
			} else {
				return false;
			}
		} else if (flag == 2) {
			String Result = WebService.CheckRegister(Mob, "");

			if (Result.equals("1")) {
				return true;
			} else {
				return false;
			}
		}

		// Any flag other than 1 or 2 counts as invalid.
		return false;

	}

	@Override
	public void onBackPressed() {
		// Back opens LogInUsingMobileNo instead of calling the default handler, so this activity
		// is not finished.
		Intent i = new Intent(ForgotPassword.this, LogInUsingMobileNo.class);
		startActivity(i);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.forgot_password, menu);
		return true;
	}

	/**
	 * Background email request through SendMail that uses the field's text as EmailID, and on
	 * failure offers to reopen this screen.
	 */
	private class SentPasswordToEmail extends
			AsyncTask<Void, Void, Boolean> {

		/**
		 * Shown in onPreExecute and dismissed at the end of onPostExecute for both outcomes.
		 */
		private final ProgressDialog Pdialog = new ProgressDialog(context);
		boolean FLAG = false;
		SoapObject result = new SoapObject();
		SoapObject namesObject = new SoapObject();
		final ArrayList<MatchIDByString> valuesList = new ArrayList<MatchIDByString>();

		String[][] Prm = new String[2][2];

		@Override
		protected void onPreExecute() {
			this.Pdialog
					.setMessage("Password is sending.. Please wait...");
			this.Pdialog.setCanceledOnTouchOutside(false);
			this.Pdialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			String[][] Prm = new String[1][2];

			Prm[0][0] = "EmailID";
			Prm[0][1] = et.getText().toString();

			result = WebService.ExecuteWebService1(
					WebService.METHOD_SendMail,
					WebService.SOAP_ACTION_SendMail, Prm);

			if (result != null) {
				// The parsed value is overwritten on the next line, so any non-null response
				// counts as success.
				FLAG = Boolean.parseBoolean(result.getProperty(
						"SendMailResult").toString());
				FLAG = true;

				return FLAG;
			}
			// A null response yields false, which leads to the error dialog.
			return FLAG;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {

				Toast.makeText(
						getApplicationContext(),
						"You will get your password in few minutes to your mail.. PLZ Wait...",
						Toast.LENGTH_LONG).show();

				Intent i = new Intent(getApplicationContext(),
						LogInUsingMobileNo.class);
				startActivity(i);

			} else {

				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						context);

				alertDialog
						.setMessage(
								"Problem in sending Email.. Please Try Again....!")
						.setCancelable(false)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
										// OK relaunches ForgotPassword as a new activity without
										// the MobileNo and EmailId extras.
										Intent intent = new Intent(context,
												ForgotPassword.class);
										context.startActivity(intent);
									}
								});

				AlertDialog alert = alertDialog.create();
				alert.show();
			}

			if (this.Pdialog.isShowing()) {
				this.Pdialog.dismiss();
			}
		}
	}
	
	
	/**
	 * Background request to ForgotPassword that uses the field's text as MobileNo.
	 */
	private class SentPasswordToMobile extends
	AsyncTask<Void, Void, Boolean> {

private final ProgressDialog Pdialog = new ProgressDialog(context);
boolean FLAG = false;
SoapObject result = new SoapObject();
SoapObject namesObject = new SoapObject();
final ArrayList<MatchIDByString> valuesList = new ArrayList<MatchIDByString>();

@Override
protected void onPreExecute() {
	this.Pdialog
			.setMessage("Password is sending.. Please wait...");
	this.Pdialog.setCanceledOnTouchOutside(false);
	this.Pdialog.show();
}

@Override
protected Boolean doInBackground(Void... arg0) {
	String[][] Prm = new String[1][2];

	Prm[0][0] = "MobileNo";
	Prm[0][1] = et.getText().toString();

	result = WebService.ExecuteWebService1(
			WebService.METHOD_ForgotPassword,
			WebService.SOAP_ACTION_ForgotPassword, Prm);

	if (result != null) {
		// Success unless the result text is exactly false. For example, "true" or any other string
		// gives true, while "false" gives false.
		if(!result.getProperty("ForgotPasswordResult").toString().equals("false"))
		{
			FLAG = Boolean.parseBoolean(result.getProperty(
					"ForgotPasswordResult").toString());
			FLAG = true;

			return FLAG;	
		}
		else
		{
			return FLAG;
		}
		
	}
	return FLAG;

}

@Override
protected void onPostExecute(Boolean result) {
	if (result) {

		Toast.makeText(
				getApplicationContext(),
				"You will get your password in few seconds to your mobile no.. PLZ Wait...",
				Toast.LENGTH_LONG).show();

		Intent i = new Intent(getApplicationContext(),
				LogInUsingMobileNo.class);
		startActivity(i);

	} else {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				context);

		alertDialog
				.setMessage(
						"Your password is not sent.. Please try again...")
				.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								// On failure the dialog only closes, which leaves the user on this
								// screen to retry.
								dialog.cancel();
							}
						});

		AlertDialog alert = alertDialog.create();
		alert.show();
	}

	if (this.Pdialog.isShowing()) {
		this.Pdialog.dismiss();
	}
}
}
	
/**
 * Task started by the send button, which posts MOBILENO and ReceiveType to
 * ForgotPasswordByMobileNoAndReceiveType.
 */
private class SentPasswordBasedOnReceiveType extends
AsyncTask<Void, Void, Boolean> {

private final ProgressDialog Pdialog = new ProgressDialog(context);
boolean FLAG = false;
SoapObject result = new SoapObject();
SoapObject namesObject = new SoapObject();
final ArrayList<MatchIDByString> valuesList = new ArrayList<MatchIDByString>();

@Override
protected void onPreExecute() {
	this.Pdialog
			.setMessage("Password is sending.. Please wait...");
	this.Pdialog.setCanceledOnTouchOutside(false);
	this.Pdialog.show();
}

@Override
protected Boolean doInBackground(Void... arg0) {
	String[][] Prm = new String[2][2];

	Prm[0][0] = "MobileNo";
	// Uses the intent's mobile number in both modes, not the field text.
	Prm[0][1] = MOBILENO.toString();
	// The key string is sent exactly as written as the second parameter name.
	Prm[1][0] = "ReceiveTpe";
	Prm[1][1] = ReceiveType;

	result = WebService.ExecuteWebService1(
			WebService.METHOD_ForgotPasswordByMobileNoAndReceiveType,
			WebService.SOAP_ACTION_ForgotPasswordByMobileNoAndReceiveType, Prm);

	if (result != null) {
		// Same rule as the mobile task: only the literal result false counts as failure, and a
		// null response also fails.
		if(!result.getProperty("ForgotPasswordByMobileNoAndReceiveTypeResult").toString().equals("false"))
		{
			FLAG = Boolean.parseBoolean(result.getProperty(
					"ForgotPasswordByMobileNoAndReceiveTypeResult").toString());
			FLAG = true;

			return FLAG;	
		}
		else
		{
			return FLAG;
		}
		
	}
	return FLAG;

}

@Override
protected void onPostExecute(Boolean result) {
	if (result) {

		// The message follows flag as it stands when the task completes, not the ReceiveType
		// captured when it started.
		if(flag==1)
		{
			Toast.makeText(
					getApplicationContext(),
					"You will get your password in few seconds to your mobile no.. Please Wait...",
					Toast.LENGTH_LONG).show();
			Intent i = new Intent(getApplicationContext(),
					LogInUsingMobileNo.class);
			startActivity(i); 
		}
		else
		{
			Toast.makeText(
					getApplicationContext(),
					"You will get your password in few minutes to your mail.. Please Wait...",
					Toast.LENGTH_LONG).show();
			Intent i = new Intent(getApplicationContext(),
					LogInUsingMobileNo.class);
			startActivity(i); 
		}

	} else {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				context);

		alertDialog
				.setMessage(
						"Your password is not sent.. Please try again...")
				.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								dialog.cancel();
							}
						});

		AlertDialog alert = alertDialog.create();
		alert.show();
	}

	// Dismissed after the navigation or the error dialog, whichever outcome occurred.
	if (this.Pdialog.isShowing()) {
		this.Pdialog.dismiss();
	}
}
}
	

}
