/*
 * Verifies a phone number with the SendOTP library and then logs the user in. Number, country code
 * and tokens come from the launching intent, and verification starts at once. A 30 s countdown
 * gates a voice-call resend, and a typed code is submitted through onSubmitClicked. Results arrive
 * in onSendOtpResponse. On success, VerificationAllAsyncTask posts the number, tokens and native
 * getDetails() value, stores the returned company data in Prefs, registers an Android account with
 * sync, clears the app lock and restarts at SplashScreen. The isDirect and resendReady fields
 * carry state between these steps.
 */
package com.lanvemex.android.ui;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.github.omadahealth.lollipin.lib.managers.LockManager;
import com.lanvemex.android.R;
import com.lanvemex.android.commonUtility.CommonClass;
import com.lanvemex.android.commonUtility.Constants;
import com.lanvemex.android.commonUtility.Prefs;
import com.lanvemex.android.networkcommunication.ApisClass;
import com.lanvemex.android.util.DataManager;
import com.lanvemex.android.util.Msg91Anaytics;
import com.lanvemex.sendotpandroid.library.internal.SendOTP;
import com.lanvemex.sendotpandroid.library.listners.VerificationListener;
import com.lanvemex.sendotpandroid.library.roots.RetryType;
import com.lanvemex.sendotpandroid.library.roots.SendOTPConfigBuilder;
import com.lanvemex.sendotpandroid.library.roots.SendOTPResponseCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends AccountAuthenticatorActivity so the bundle set in finishLogin is handed back to the
 * AccountManager caller, and implements VerificationListener so SendOTP reports results to
 * onSendOtpResponse.
 */
public class VerificationActivity extends AccountAuthenticatorActivity implements ActivityCompat.OnRequestPermissionsResultCallback,
		VerificationListener {

	/**
	 * Implemented in the library loaded by the static block below; its return value is passed as
	 * the second argument of conformOTPGetDetails in doInBackground.
	 */
	public native String getDetails();

	private static final String TAG = VerificationActivity.class.getSimpleName();

	// Native library that provides getDetails()
	static {
		// Runs once when the class is initialised, so the native method is bound before any
		// background task calls it.
		System.loadLibrary("native-lib");
	}

	/**
	 * The length of the code, for the input field and the verification.
	 */
	private static final int OTP_LNGTH = 4;

	/**
	 * These five values are read from intent extras in initiateVerification and are null when an
	 * extra is absent.
	 */
	private String phoneNumber;
	private String countryCode;
	private String token , authKey , token2;
	private OtpEditText mOtpEditText;
	/**
	 * Stays true unless onSubmitClicked runs, so a success reported without a typed code shows the
	 * magic icon and the Invisible OTP text.
	 */
	private boolean isDirect=true;
	/**
	 * Set false by startTimer and true in onFinish; enableInputField reads it so showing the input
	 * again cannot make resend clickable mid-countdown.
	 */
	private boolean resendReady;
	private Activity mActivity;

	private AccountManager mAccountManager;
	/**
	 * Defaults used by finishLogin; onPostExecute replaces both with company_email and authkey,
	 * but only when company_list has at least one entry.
	 */
	private String userEmail = "test@test.test";
	private String password = "";
	TextView resend_timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verification);
		mActivity = this;

		mAccountManager = AccountManager.get(this);

		resend_timer = findViewById(R.id.resend_timer);
		resend_timer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				resendCode();
			}
		});
		startTimer();
		mOtpEditText = findViewById(R.id.inputCode);
		mOtpEditText.setMaxLength(OTP_LNGTH);
		enableInputField(true);
		initiateVerification();
	}

	/**
	 * Integer.parseInt throws NumberFormatException if countryCode is null or not numeric; "1"
	 * becomes 1. The built config registers this activity for both auto verification and result
	 * callbacks.
	 */
	void createVerification(String mobileNumber, String countryCode) {
		new SendOTPConfigBuilder()
				.setCountryCode(Integer.parseInt(countryCode))
				.setMobileNumber(mobileNumber)
				.setVerifyWithoutOtp(true)
				.setAutoVerification(this)
				.setSenderId("DSHOTP")
				.setMessage("##OTP## is Your verification digits.")
				.setOtpLength(OTP_LNGTH)
				.setVerificationCallBack(this).build();

		// Starts sending with the configuration just built, so it must follow build().
		SendOTP.getInstance().getTrigger().initiate();
	}

	void initiateVerification() {
		final Intent intent = getIntent();
		if (intent != null) {
			DataManager.getInstance().showProgressMessage(this, "Check Auto Verification,\nPlease wait...");
			phoneNumber = intent.getStringExtra("phonenumber");
			countryCode = intent.getStringExtra("code");
			token = intent.getStringExtra("token");
			authKey = intent.getStringExtra("authKey");
			token2 = intent.getStringExtra("token2");

			((TextView) findViewById(R.id.numberText)).setText("+" + countryCode + phoneNumber);
			createVerification(phoneNumber, countryCode);
		}
	}

	/**
	 * Resend is only clickable after the previous countdown's onFinish, so a new 30 s timer starts
	 * before the voice retry is requested.
	 */
	public void resendCode() {
		startTimer();
		SendOTP.getInstance().getTrigger().resend(RetryType.VOICE);
	}

	public void onSubmitClicked(View view) {

		// An empty input does nothing. Otherwise isDirect is cleared before verify so the success
		// path shows the manual-verification text and checkmark.
		final String otp = mOtpEditText.getText().toString();
		if (!otp.isEmpty()) {
			hideKeypad();
			isDirect = false;
			SendOTP.getInstance().getTrigger().verify(otp);
			DataManager.getInstance().showProgressMessage(this, "");
			((TextView) findViewById(R.id.textView)).setText("Verification in progress");
			enableInputField(false);
		}
	}

	void enableInputField(boolean enable){
		View container = findViewById(R.id.inputContainer);
		if (enable) {
			container.setVisibility(View.VISIBLE);
			mOtpEditText.requestFocus();
		} else {
			container.setVisibility(View.GONE);
		}
		// Resend is clickable again with the input only once the timer has finished.
		resend_timer.setClickable(enable && resendReady);

	}

	void hideProgressBarAndShowMessage(final int stringId) {
		((TextView) findViewById(R.id.textView)).setText(stringId);
	}


	void showProgress() {
		final View view = findViewById(R.id.progressIndicator);
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * Runs only from the success branch of onSendOtpResponse. It sends countryCode + phoneNumber
	 * without a plus sign, e.g. "1" and "5550100" give "15550100".
	 */
	void showCompleted() {
		final ImageView checkMark = findViewById(R.id.checkmarkImage);

		if(isDirect){
			checkMark.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_magic));
		}else{
			checkMark.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_checkmark));
		}
		checkMark.setVisibility(View.VISIBLE);
		DataManager.getInstance().hideProgressMessage();
		new VerificationAllAsyncTask(countryCode + phoneNumber, authKey, token, token2).execute();
	}

	private void startTimer() {
		resendReady = false;
		resend_timer.setClickable(false);
		resend_timer.setTextColor(ContextCompat.getColor(this, R.color.white));
		// The timer runs 30000 ms with 1000 ms ticks. Resend stays unclickable until onFinish, and
		// each resendCode call starts another timer.
		new CountDownTimer(30000, 1000) {

			// Starts at 0 so the first tick always writes the label.
			int secondsLeft = 0;

			// Rounds to the nearest second and rewrites the text only when that changes; a tick at
			// 28996 ms gives 28.996, which rounds to 29.
			public void onTick(long ms) {
				float time = ms / 1000.0f;
				if (Math.round(time) != secondsLeft) {
					secondsLeft = Math.round(time);
					resend_timer.setText("Resend via call ( " + secondsLeft + " )");
				}
			}

			// Only here does resend become clickable again and the label turn from white to the
			// blue colour.
			public void onFinish() {
				resendReady = true;
				resend_timer.setClickable(true);
				resend_timer.setText("Resend via call");
				resend_timer.setTextColor(ContextCompat.getColor(VerificationActivity.this, R.color.send_otp_blue));
			}
		}.start();
	}

	private void hideKeypad() {
		View currentV = getCurrentFocus();
		if (currentV != null) {
			InputMethodManager keyboard = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			keyboard.hideSoftInputFromWindow(currentV.getWindowToken(), 0);
		}
	}

	/**
	 * Stops the SendOTP trigger started by createVerification when the activity goes away.
	 */
	protected void onDestroy() {
		super.onDestroy();
		SendOTP.getInstance().getTrigger().stop();
	}

	private void showToast(final String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Clears the PIN lock configuration, sets its logo, then opens SplashScreen and finishes this
	 * activity, ending the flow.
	 */
	void resetPin() {

		final LockManager lockManager = LockManager.getInstance();
		lockManager.getAppLock().disableAndRemoveConfiguration();

		lockManager.getAppLock().setLogoId(R.drawable.logo);
		startActivity(new Intent(mActivity, SplashScreen.class));
		finish();
	}
	public void onAuthenticationResult() {
		finishLogin();
	}

	/**
	 * Must run after onPostExecute has assigned userEmail and password, since those become the
	 * account name and password.
	 */
	private void finishLogin() {
		Log.i(TAG, "finishLogin()");

		final Account account = new Account(userEmail, Constants.ACCOUNT_TYPE);
		mAccountManager.addAccountExplicitly(account, password, null);

		final Intent intent = new Intent();

		intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, userEmail);
		intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, Constants.ACCOUNT_TYPE);
		// The same name and type extras go both to the authenticator response and to setResult
		// with RESULT_OK.
		setAccountAuthenticatorResult(intent.getExtras());
		setResult(RESULT_OK, intent);

		// Turns on automatic sync for the new account on Constants.AUTHORITY and marks it
		// syncable.
		ContentResolver.setSyncAutomatically(account, Constants.AUTHORITY, true);
		ContentResolver.setIsSyncable(account, Constants.AUTHORITY, 1);
	}

	@Override
	public void onSendOtpResponse(final SendOTPResponseCode status, final String message) {

		VerificationActivity.this.runOnUiThread(new Runnable() {
			public void run() {

				DataManager.getInstance().hideProgressMessage();

				// Either a direct (no-code) verification or a verified typed code counts as
				// success; both hide the input and start showCompleted.
				if (status == SendOTPResponseCode.DIRECT_VERIFICATION_SUCCESSFUL_FOR_NUMBER || status == SendOTPResponseCode.OTP_VERIFIED) {

					VerificationActivity.this.runOnUiThread(new Runnable() {
						public void run() {

							enableInputField(false);
							hideKeypad();
							final TextView inviTop = findViewById(R.id.textView2);
							final TextView subText = findViewById(R.id.textView1);
							final TextView bodyText = findViewById(R.id.textView);
							final ImageView toolbar = findViewById(R.id.topImg);
							final TextView numText = findViewById(R.id.numberText);
							final RelativeLayout topLayout = findViewById(R.id.topLayout);
							topLayout.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.gradient_bg_white));
							bodyText.setVisibility(View.GONE);
							numText.setVisibility(View.GONE);
							toolbar.setVisibility(View.INVISIBLE);
							subText.setVisibility(View.VISIBLE);
							inviTop.setVisibility(View.VISIBLE);

							if(isDirect){
								inviTop.setText("Mobile verified using Invisible OTP.");
							}else{
								inviTop.setText("Your Mobile number has been successfully verified.");
							}

							hideProgressBarAndShowMessage(R.string.verified);
							showCompleted();
						}
					});
				} else if(status == SendOTPResponseCode.READ_OTP_SUCCESS){
					VerificationActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							if(mOtpEditText!=null){
								mOtpEditText.setText(message);
							}
						}
					});
				}else {
					VerificationActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							hideKeypad();
							hideProgressBarAndShowMessage(R.string.failed);
							enableInputField(true);
						}
					});
				}
			}
		});
	}

	@SuppressLint("StaticFieldLeak")
	class VerificationAllAsyncTask extends AsyncTask<Void, Void, Void> {
		/**
		 * response stays null until doInBackground assigns it; onPostExecute treats null as a
		 * network error.
		 */
		String mobile, authKey, token, token2, response;

		public VerificationAllAsyncTask(String mobile, String authKey, String token, String token2) {
			this.mobile = mobile;
			this.authKey = authKey;
			this.token = token;
			this.token2 = token2;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (response != null) {

				try {
					JSONObject object = new JSONObject(response);
					if (object.optString("msg_type").equals("error")) {
						CommonClass.showSuperToast(mActivity,object.optString("msg"));
					} else {
						if (object.has("company_list")) {
							Prefs.setListOfCompanies(mActivity, response);
							Prefs.setSesstionId(mActivity, object.optString("id"));
							JSONArray jsonArray = object.getJSONArray("company_list");
							if (jsonArray.length() > 0) {
								// The first company becomes the selected one; its authkey doubles
								// as password and token.
								String selectedCompanyJson = jsonArray.getJSONObject(0).toString();
								Prefs.setSelectedCompany(mActivity, selectedCompanyJson);
								// Assigns the task's own authKey field, not the activity's, while
								// userEmail and password below are the activity's fields.
								authKey = jsonArray.getJSONObject(0).getString("authkey");
								String company_name = jsonArray.getJSONObject(0).getString("company_name");
								userEmail = jsonArray.getJSONObject(0).getString("company_email");
								password = authKey;
								Prefs.setName(mActivity, userEmail);
								Prefs.setPassword(mActivity, password);
								Prefs.setToken(mActivity, authKey);
								Prefs.setUserFullName(mActivity, company_name);
							}
							// Order matters: the account is created from the values just stored,
							// and resetPin comes last because it finishes this activity.
							Msg91Anaytics.getmAnaytics(getApplicationContext()).login();
							onAuthenticationResult();
							resetPin();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				CommonClass.showSuperToast(mActivity, "Network Error");
			}
			CommonClass.dismiss();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Hides the soft keyboard before the request, using the code input's window token.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mOtpEditText.getWindowToken(), 0);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread; the raw reply is kept in response for onPostExecute to
			// parse.
			response = ApisClass.getInstance(getApplicationContext()).conformOTPGetDetails(mobile, getDetails(), authKey, token, token2);
			return null;
		}
	}


}
