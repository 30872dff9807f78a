/*
 * Presents a login screen with four ways in: username and password, an emailed link, a mobile
 * number checked by OTP, and Google sign-in. Each path checks its input on the UI thread and runs
 * its network call in an AsyncTask, through ApisClass or GoogleLoginModel. On success the password
 * and Google paths store the name, password or token, auth token and session id in Prefs.
 * finishLogin then registers one device account with AccountManager, and resetPin restarts the app
 * at SplashScreen. The mobile path instead passes a server token to VerificationActivity. onCreate
 * must run first: it binds the views, clears or removes stale account state, and reads the auth
 * key from the native library loaded in the static block.
 */
package com.lanvemex.android.ui;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.github.omadahealth.lollipin.lib.managers.LockManager;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.lanvemex.android.R;
import com.lanvemex.android.commonUtility.CommonClass;
import com.lanvemex.android.commonUtility.Constants;
import com.lanvemex.android.commonUtility.Prefs;
import com.lanvemex.android.networkcommunication.ApisClass;
import com.lanvemex.android.remote.GoogleLoginModel;
import com.lanvemex.android.userService.UserService;
import com.lanvemex.android.util.AnalyticsLogsHelper;
import com.lanvemex.android.util.DataManager;
import com.lanvemex.android.util.IntentKeys;
import com.lanvemex.android.util.Msg91Anaytics;
import com.lanvemex.android.view.CountrySpinner;
import com.lanvemex.sendotpandroid.library.internal.Iso2Phone;
import com.lanvemex.sendotpandroid.library.utils.PhoneNumberUtils;
import com.sociallogin.SmartLogin;
import com.sociallogin.SmartLoginCallbacks;
import com.sociallogin.SmartLoginConfig;
import com.sociallogin.users.SmartFacebookUser;
import com.sociallogin.users.SmartGoogleUser;
import com.sociallogin.users.SmartLinkdinUser;
import com.sociallogin.users.SmartTwitterUser;
import com.sociallogin.util.SmartLoginException;
import com.sociallogin.util.UserUtil;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * As an AccountAuthenticatorActivity, it returns the bundle set in finishLogin to whoever asked
 * AccountManager to add an account. Of the SmartLoginCallbacks, only the Google one does any work.
 */
public class RegisterActivity extends AccountAuthenticatorActivity implements SmartLoginCallbacks {

    /**
     * Consts for API for registry process
     */
    public static final String INTENT_PHONENUMBER = "phonenumber";
    /**
     * Extra keys that openActivity uses when it hands the checked number and its tokens to
     * VerificationActivity.
     */
    public static final String INTENT_COUNTRY_CODE = "code";
    public static final String INTENT_AUTH_KEY = "authKey";
    public static final String INTENT_TOKEN = "token";
    public static final String INTENT_TOKEN2 = "token2";

    /**
     * Status Types
     */
    public static final String typeResentOTP = "resentOTP";
    /**
     * Passed to SendMobileAsyncTask to choose its progress text. onCreate passes typeValidate, and
     * typeResentOTP selects the re-send message.
     */
    public static final String typeValidate = "validate";

    public static final String PARAM_USERNAME = "username";
    /**
     * Debug ID
     */
    private static final String TAG = "Register Activity";
    /**
     * Set in onCreate when at least one account of Constants.ACCOUNT_TYPE already exists on the
     * device.
     */
    public boolean checkAccount = false;
    /**
     * These view fields are static but are bound again by init on every onCreate. The inner tasks
     * and listeners read them.
     */
    static EditText user_name_ed;
    static EditText password_ed;
    static EditText user_email;
    static EditText user_mobile;
    static TextView login_btn, magic_link_button, mobile_login_button;

    TextView signUpButton, forgotButton;
    Typeface calibri;
    ProgressDialog pdialog;
    /**
     * The activity itself, used as the Context for toasts, dialogs, Prefs and services.
     */
    Context context = this;
    String userName, password, userEmail, userMobile, authToken;
    private AccountManager mAccountManager;
    private String mgToken;
    /**
     * The name finishLogin registers. It comes from an existing account, the typed username, or
     * the Google email.
     */
    String account_name;

    SmartLoginConfig config;
    SmartLogin smartLogin;
    GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code that onActivityResult matches to recognise the Google sign-in result.
     */
    private final int RC_SIGN_IN = 9001;


    /**
     * ISO code of the chosen country. It starts as the device default in loginWithMobileNumber and
     * changes with the spinner. It supplies the dialing prefix and the rules for number checks.
     */
    private String mCountryIso;
    /**
     * Kept so the current formatter can be removed before a new one replaces it.
     */
    private TextWatcher mNumberTextWatcher;
    /**
     * Read once from native code in onCreate. It is sent with the mobile-number check and
     * forwarded to VerificationActivity.
     */
    private String authKey;

    static {
        // Loads the native library behind getValidateAuthKey, isMobileNumberExist and getSalt. It
        // must run before any of them is called, which the static block ensures.
        System.loadLibrary("native-lib");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_screen);
        // The permission request is not waited on; permissionlistener ignores the outcome, so the
        // screen is built either way.
        askPermissions();
        // init must run before the signup text and the listeners below, because it binds the views
        // they use.
        init();

        signUpButton.setText(Html.fromHtml("I don't have an account. <u><font color='#0000ff'>SignUp</font></u>."),
                TextView.BufferType.SPANNABLE);

        mAccountManager = AccountManager.get(this);

        // With more than one account of this type, only the first is looked at.
        Account accounts[] = mAccountManager.getAccountsByType(Constants.ACCOUNT_TYPE);


        if (accounts.length > 0) {
            checkAccount = true;
        }

        if (checkAccount)
            account_name = accounts[0].name;

        // A stored name plus an existing account means a user is already set up, so the screen
        // closes. finish() only schedules closing, so the rest of onCreate still runs.
        if (!Prefs.getName(context).equals("") && checkAccount) {
            finish();
            CommonClass.showSuperToast(context, "Only one account can be added");
        }

        // Without an account, any stored name and password are blanked so they cannot outlive the
        // account.
        if (!checkAccount) {
            Prefs.setPassword(RegisterActivity.this, "");
            Prefs.setName(RegisterActivity.this, "");
        }
        // An account without a stored name is removed with no callback, leaving the user to log in
        // again from scratch.
        if (Prefs.getName(context).equals("") && checkAccount) {
            mAccountManager.removeAccount(accounts[0], null, null);
        }

        getResources().getString(R.string.google_server_client_id);
        // Only the email scope is requested here. The OAuth access token is fetched later, in
        // onActivityResult, through GoogleAuthUtil.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        // Pressing the keyboard action on the username moves focus to the password. Returning
        // false leaves the default handling in place.
        user_name_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                password_ed.requestFocus();
                return false;
            }
        });

        // The keyboard action on the password field runs the same handler as tapping the login
        // button.
        password_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                login_btn.performClick();
                return false;
            }
        });

        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogsHelper.getInstance().simpleLog("Login Button Click");
                // A blank username or password stops here with a toast. Otherwise both values are
                // copied into fields, which LoginAsyncTask reads from its background thread.
                if (CommonClass.isNetworkAvailable(context)) {

                    if (user_name_ed.getText().toString().equals("") || password_ed.getText().toString().equals("")) {
                        CommonClass.showSuperToast(context, "Username or password should not be blank");


                    } else {


                        password = password_ed.getText().toString();

                        userName = user_name_ed.getText().toString();

                        if (CommonClass.isNetworkAvailable(context)) {
                            new LoginAsyncTask().execute(null, null, null);

                        } else {
                            CommonClass.showSuperToast(context, "Not connected to Internet");
                        }


                    }
                } else {
                    CommonClass.showSuperToast(context, "Not connected to Internet");
                }


            }
        });

        magic_link_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogsHelper.getInstance().simpleLog("Login Button Click");
                if (CommonClass.isNetworkAvailable(context)) {

                    if (user_email.getText().toString().equals("")) {
                        CommonClass.showSuperToast(context, "Email should not be blank");
                    } else if (!Patterns.EMAIL_ADDRESS.matcher(user_email.getText().toString()).matches()) {
                        CommonClass.showSuperToast(context, "Enter valid email address.");
                    } else {


                        userEmail = user_email.getText().toString();

                        if (CommonClass.isNetworkAvailable(context)) {
                            new SendMagicLinkAsyncTask().execute(null, null, null);

                        } else {
                            CommonClass.showSuperToast(context, "Not connected to Internet");
                        }

                    }


                } else {


                    CommonClass.showSuperToast(context, "Not connected to Internet");
                }


            }
        });
        // Sets the starting country and the number watcher before the button handler is attached.
        // The watcher enables or disables mobile_login_button as the user types.
        loginWithMobileNumber();
        mobile_login_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogsHelper.getInstance().simpleLog("Login Button Click");
                if (CommonClass.isNetworkAvailable(context)) {

                    // Only emptiness is checked here, because the watcher already disables the
                    // button for impossible numbers. The text keeps the formatter's spaces, which
                    // are stripped later.
                    if (user_mobile.getText().toString().equals("")) {
                        CommonClass.showSuperToast(context, "Mobile should not be blank");
                    } else {


                        userMobile = user_mobile.getText().toString();

                        if (CommonClass.isNetworkAvailable(context)) {
                            new SendMobileAsyncTask(typeValidate).execute(null, null, null);

                        } else {
                            CommonClass.showSuperToast(context, "Not connected to Internet");
                        }

                    }


                } else {


                    CommonClass.showSuperToast(context, "Not connected to Internet");
                }


            }
        });
        forgotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the password recovery page in whatever app handles VIEW intents.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://control.smsportal.example/forgot_password.php"));
                startActivity(intent);

            }
        });

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no app can handle the VIEW intent, the exception is only logged instead of
                // crashing the screen.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://control.smsportal.example/signup/"));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "registration is not working ");
                }
            }
        });
        // The activity is both the host and the callback. onActivityResult later calls
        // config.getCallback(), which routes back to onGoogleLoginSuccess here.
        config = new SmartLoginConfig(this, this);
        config.setFacebookPermissions(null);
        config.setGoogleApiClient(null);
        config.setClient_id("YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com");

        // Must be set before any mobile login, since SendMobileAsyncTask and openActivity both
        // send authKey.
        authKey = getValidateAuthKey();
        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                googleLogin();
            }
        });
    }

    /**
     * Both callbacks are empty, so denied permissions do not change the login flow.
     */
    PermissionListener permissionlistener
            = new PermissionListener() {
        @Override
        public void onPermissionGranted() {}
        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) { }
    };

    /**
     * Records the attempt, passes the email to MagicLinkActivity and closes this screen, so Back
     * does not return to it.
     */
    private void afterMagicLink() {
        AnalyticsLogsHelper.getInstance().spacialCase("try magic link:" + userEmail);
        Intent i = new Intent(getApplicationContext(), MagicLinkActivity.class);
        i.putExtra(IntentKeys.EMAIL_ID.toString(), userEmail);
        startActivity(i);
        finish();
    }

    /**
     * Asks at runtime for the listed permissions. The result goes to permissionlistener.
     */
    private void askPermissions() {
        new TedPermission(this)
                .setPermissionListener(permissionlistener)
                .setPermissions(Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS, Manifest.permission.WAKE_LOCK, Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_SYNC_STATS, Manifest.permission.READ_SYNC_SETTINGS,
                        Manifest.permission.WRITE_SYNC_SETTINGS, Manifest.permission.WRITE_SETTINGS, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.VIBRATE)
                .check();

    }


    /**
     * An inner (non-static) task, so it reads userName and password from the activity and calls
     * its methods. response stays null if loginUser returns null.
     */
    @SuppressLint("StaticFieldLeak")
    class LoginAsyncTask extends AsyncTask<Void, Void, Void> {
        String response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides the keyboard for both fields and shows the shared CommonClass progress dialog.
            // onPostExecute dismisses it on every path, including parse errors.
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(user_name_ed.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(password_ed.getWindowToken(), 0);

            CommonClass.show_PDialog(context, "Verifying..");
        }

        @Override
        protected Void doInBackground(Void... params) {
            ApisClass apisClass = ApisClass.getInstance(context);
            // Runs off the main thread and keeps the raw JSON text for onPostExecute.
            response = apisClass.loginUser(userName, password);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {


            if (response != null) {
                JSONObject jsonObject;
                String valid = null;
                String sessionId = null;
                try {
                    // getString("valid") throws if the key is absent, which leaves valid null and
                    // ends in "Network Error". optString("id") gives "" when the id is missing.
                    jsonObject = new JSONObject(response);
                    valid = jsonObject.getString("valid");
                    sessionId = jsonObject.optString("id");


                    if (jsonObject.has("msg")) {

                        // A company is stored as selected only when exactly one is returned. With
                        // zero or several, the stored selection is left as it was.
                        if (jsonObject.getJSONArray("msg").length() == 1)
                            Prefs.setSelectedCompany(RegisterActivity.this, jsonObject.getJSONArray("msg").getJSONObject(0).toString());
                    }
                    // If authKey is missing, authToken keeps whatever value the field already
                    // held.
                    if (jsonObject.has("authKey")) {
                        authToken = jsonObject.getString("authKey");
                    }


                } catch (JSONException e) {
                    AnalyticsLogsHelper.getInstance().crashesDetect(e);
                    e.printStackTrace();
                }

                if (valid != null) {
                    if (valid.equals("1")) {
                        /**
                         * Checking previous user
                         */
                        if (Prefs.getToken(context) != null && !Prefs.getToken(context).equals("") && !Prefs.getToken(context).equals(authToken)) {

                            // Reached only when a non-empty stored token differs from the new
                            // authToken. A first login, or the same user logging in again, keeps
                            // the existing local data.
                            getSharedPreferences("mypref", Context.MODE_PRIVATE).edit().clear().apply();
                            //deleting the previous account data if new user login is initiated
                            UserService.getUserServiceInstance(context).deleteAllCampaigns();
                            UserService.getUserServiceInstance(context).deleteAllContacts();
                            UserService.getUserServiceInstance(context).deleteAllClients();
                        }
                        // Saves the credentials and the whole response as the company list.
                        // account_name then feeds finishLogin, which must run before resetPin
                        // because resetPin finishes the activity.
                        Prefs.setName(context, userName);
                        Prefs.setPassword(context, password);
                        Prefs.setToken(context, authToken);
                        Prefs.setSesstionId(context, sessionId);
                        Prefs.setListOfCompanies(context, response);

                        account_name = userName;
                        onAuthenticationResult();
                        resetPin();
                    } else {
                        CommonClass.showSuperToast(context, "Invalid username or password");

                    }
                } else {
                    CommonClass.showSuperToast(context, "Network Error");
                }

            } else {
                CommonClass.showSuperToast(context, "Network Error");

            }
            CommonClass.dismiss();

            super.onPostExecute(result);
        }
    }

    /**
     * Asks the server to email a sign-in link. On success it moves to MagicLinkActivity through
     * afterMagicLink.
     */
    @SuppressLint("StaticFieldLeak")
    class SendMagicLinkAsyncTask extends AsyncTask<Void, Void, Void> {
        String response;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(user_email.getWindowToken(), 0);

            CommonClass.show_PDialog(context, "Verifying..");
        }

        @Override
        protected Void doInBackground(Void... params) {
            ApisClass apisClass = ApisClass.getInstance(context);
            response = apisClass.sendMagicLink(userEmail);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {


            if (response != null) {
                JSONObject jsonObject;

                try {
                    jsonObject = new JSONObject(response);
                    Log.e("jsonObject", jsonObject + "");
                    // optString returns "" when msg_type is missing, so any parsed reply not
                    // marked "error" counts as success. A reply that is not JSON is only logged
                    // before the dialog is dismissed.
                    if (jsonObject.optString("msg_type").equals("error")) {
                        CommonClass.showSuperToast(context, jsonObject.optString("msg"));
                    } else {
                        afterMagicLink();
                    }

                } catch (JSONException e) {
                    AnalyticsLogsHelper.getInstance().crashesDetect(e);
                    e.printStackTrace();
                }

            } else {
                CommonClass.showSuperToast(context, "Network Error");

            }
            CommonClass.dismiss();

            super.onPostExecute(result);
        }
    }

    /**
     * Shared entry point for the password and Google paths once the server has accepted the user.
     */
    public void onAuthenticationResult() {
        finishLogin();
    }

    /**
     * Adds the account with the stored password, which for Google is the OAuth token. It then
     * builds the bundle with account name and type that the activity returns.
     */
    private void finishLogin() {
        Log.i(TAG, "finishLogin()");
        final Account account = new Account(account_name, Constants.ACCOUNT_TYPE);

        mAccountManager.addAccountExplicitly(account, password, null);
        final Intent intent = new Intent();
        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, account_name);
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, Constants.ACCOUNT_TYPE);

        // The authenticator response is delivered when the activity finishes, which resetPin does
        // right after.
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);

        // Turns on automatic sync for Constants.AUTHORITY and marks the account as syncable for
        // it.
        ContentResolver.setSyncAutomatically(account, Constants.AUTHORITY, true);
        ContentResolver.setIsSyncable(account, Constants.AUTHORITY, 1);
    }

    /**
     * Binds every view this screen uses, prepares a progress dialog, and applies the calibri font
     * from assets. user_mobile keeps its default font.
     */
    void init() {


        login_btn = findViewById(R.id.register_button);
        magic_link_button = findViewById(R.id.magic_link_button);
        mobile_login_button = findViewById(R.id.mobile_login_button);
        forgotButton = findViewById(R.id.forgot_password);
        signUpButton = findViewById(R.id.signup);
        user_name_ed = findViewById(R.id.user_name);
        password_ed = findViewById(R.id.user_password);
        user_email = findViewById(R.id.user_email);
        user_mobile = findViewById(R.id.user_mobile);
        pdialog = new ProgressDialog(RegisterActivity.this, R.style.Base_Theme_AppCompat_Dialog);
        pdialog.setMessage("Verifying..");
        pdialog.setCancelable(false);

        calibri = Typeface.createFromAsset(getAssets(), "fonts/calibri.ttf");
        login_btn.setTypeface(calibri, Typeface.BOLD);
        magic_link_button.setTypeface(calibri, Typeface.BOLD);
        mobile_login_button.setTypeface(calibri, Typeface.BOLD);
        signUpButton.setTypeface(calibri);
        forgotButton.setTypeface(calibri);
        user_name_ed.setTypeface(calibri);
        password_ed.setTypeface(calibri);
        user_email.setTypeface(calibri);
    }

    /**
     * The progress dialog lives in CommonClass, not in this activity, so it is dismissed here
     * before the window goes away.
     */
    @Override
    protected void onDestroy() {
        if (CommonClass.dialog != null) {
            CommonClass.dismiss();
        }

        super.onDestroy();

    }

    /**
     * Disables and removes the current app-lock setup and sets its logo. It then starts
     * SplashScreen and closes this screen.
     */
    void resetPin() {
        LockManager lockManager = LockManager.getInstance();
        lockManager.getAppLock().disableAndRemoveConfiguration();
        lockManager.getAppLock().setLogoId(R.drawable.logo);
        startActivity(new Intent(context, SplashScreen.class));
        finish();
    }

    /**
     * The Facebook, LinkedIn and Twitter success callbacks are empty; only Google login is
     * handled.
     */
    @Override
    public void onFacebookLoginSuccess(SmartFacebookUser smartFacebookUser) {

    }

    /**
     * Sends the Google token, tagged "gmail", to GoogleLoginModel. On a non-error reply it stores
     * the company list, the first company's authkey (or "" if absent) and company_name, with the
     * Google email as name and the token as password. An empty msg array makes getJSONObject(0)
     * throw, so no credentials are saved in that case.
     */
    @Override
    @SuppressLint("StaticFieldLeak")
    public void onGoogleLoginSuccess(final SmartGoogleUser googleUser) {
        AnalyticsLogsHelper.getInstance().detailedLog(googleUser.toString());
        new GoogleLoginModel(this) {
            @Override
            public void onResult(JSONObject result) {

                Log.e(TAG, "onPostExecute:=== " + result);
                // On error the dialog is dismissed and the email is logged.
                if (result.optString("msg_type").equals("error")) {
                    CommonClass.showSuperToast(RegisterActivity.this, result.optString("msg"));
                    CommonClass.dismiss();
                    AnalyticsLogsHelper.getInstance().spacialCase("error_try===" + googleUser.getEmail());
                } else {
                    Prefs.setListOfCompanies(RegisterActivity.this, result.toString());

                    try {
                        if (result.getJSONArray("msg").length() == 1)
                            Prefs.setSelectedCompany(RegisterActivity.this, result.getJSONArray("msg").getJSONObject(0).toString());
                        String session_id = result.optString("id");
                        String authToken = result.getJSONArray("msg").getJSONObject(0).has("authkey") ? result.getJSONArray("msg").getJSONObject(0).getString("authkey") : "";
                        String userFullName = result.getJSONArray("msg").getJSONObject(0).getString("company_name");

                        account_name = googleUser.getEmail();
                        password = googleUser.getToken();
                        Prefs.setName(RegisterActivity.this, googleUser.getEmail());
                        Prefs.setPassword(RegisterActivity.this, googleUser.getToken());
                        Prefs.setToken(RegisterActivity.this, authToken);
                        Prefs.setSesstionId(RegisterActivity.this, session_id);
                        Prefs.setUserFullName(RegisterActivity.this, userFullName);
                        Msg91Anaytics.getmAnaytics(getApplicationContext()).login();
                        onAuthenticationResult();
                        resetPin();

                    } catch (JSONException e) {
                        AnalyticsLogsHelper.getInstance().crashesDetect(e);
                        e.printStackTrace();
                    }
                }
            }

        }.execute(googleUser.getToken(), "gmail");


    }


    @Override
    public void onLinkedinLoginSuccess(SmartLinkdinUser smartLinkdinUser) {

    }

    @Override
    public void onTwitterLoginSuccess(SmartTwitterUser smartTwitterUser) {

    }


    @Override
    public void onLoginFailure(SmartLoginException e) {
        Log.e(TAG, "onLoginFailure: " + e);
    }


    private void googleLogin() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Only RC_SIGN_IN results are parsed. The access token is fetched in a background task because
     * GoogleAuthUtil.getToken blocks. Whatever the token outcome, the Google client is then signed
     * out and its access revoked.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GoogleSignInResult result = requestCode == RC_SIGN_IN ? Auth.GoogleSignInApi.getSignInResultFromIntent(data) : null;
        if (result != null && result.isSuccess()) {
            final GoogleSignInAccount acct = result.getSignInAccount();
            final SmartGoogleUser googleUser = UserUtil.populateGoogleUser(acct);

            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    // token stays null on IOException or GoogleAuthException, and onPostExecute
                    // then shows "Network Error".
                    String token = null;
                    try {
                        token = GoogleAuthUtil.getToken(
                                config.getActivity().getApplicationContext(),
                                acct.getAccount(),

                                "oauth2:https://www.googleapis.com/auth/plus.login");
                        Log.e("TAG", "onActivityResult: token received");
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (GoogleAuthException e) {
                        e.printStackTrace();
                    }
                    return token;
                }

                @Override
                protected void onPostExecute(String token) {
                    Log.e("tag", "Access token retrieved");
                    if (token != null) {
                        googleUser.setToken(token);
                        // config was built with this activity as callback, so this call lands in
                        // onGoogleLoginSuccess.
                        config.getCallback().onGoogleLoginSuccess(googleUser);
                    } else {
                        CommonClass.showSuperToast(RegisterActivity.this, "Network Error");
                    }
                    signOut();
                    revokeAccess();
                }
            }.execute();
        }

    }

    /**
     * Performs the same server exchange as onGoogleLoginSuccess. However, it signs out and revokes
     * right after starting the request, without waiting for the reply.
     */
    private void handleSignInResult(final SmartGoogleUser googleUser) {
        AnalyticsLogsHelper.getInstance().detailedLog(googleUser.toString());
        new GoogleLoginModel(this) {
            @Override
            public void onResult(JSONObject result) {

                Log.e(TAG, "onPostExecute:=== " + result);
                if (result.optString("msg_type").equals("error")) {
                    CommonClass.showSuperToast(RegisterActivity.this, result.optString("msg"));
                    CommonClass.dismiss();
                    AnalyticsLogsHelper.getInstance().spacialCase("error_try===" + googleUser.getEmail());
                } else {
                    Prefs.setListOfCompanies(RegisterActivity.this, result.toString());

                    try {
                        if (result.getJSONArray("msg").length() == 1)
                            Prefs.setSelectedCompany(RegisterActivity.this, result.getJSONArray("msg").getJSONObject(0).toString());
                        String session_id = result.optString("id");
                        String authToken = result.getJSONArray("msg").getJSONObject(0).has("authkey") ? result.getJSONArray("msg").getJSONObject(0).getString("authkey") : "";
                        String userFullName = result.getJSONArray("msg").getJSONObject(0).getString("company_name");

                        account_name = googleUser.getEmail();
                        password = googleUser.getToken();
                        Prefs.setName(RegisterActivity.this, googleUser.getEmail());
                        Prefs.setPassword(RegisterActivity.this, googleUser.getToken());
                        Prefs.setToken(RegisterActivity.this, authToken);
                        Prefs.setSesstionId(RegisterActivity.this, session_id);
                        Prefs.setUserFullName(RegisterActivity.this, userFullName);
                        Msg91Anaytics.getmAnaytics(getApplicationContext()).login();
                        onAuthenticationResult();
                        resetPin();

                    } catch (JSONException e) {
                        AnalyticsLogsHelper.getInstance().crashesDetect(e);
                        e.printStackTrace();
                    }
                }

            }

        }.execute(googleUser.getToken(), "gmail");
        signOut();
        revokeAccess();
    }

    /**
     * Both Google calls run asynchronously, and their completion listeners are empty, so neither
     * result is checked.
     */
    private void signOut() {
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                    }
                });
    }

    private void revokeAccess() {
        mGoogleSignInClient.revokeAccess()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                    }
                });
    }

    /**
     * Checks with the server whether the typed mobile number exists. On success it opens
     * VerificationActivity with the returned token.
     */
    @SuppressLint("StaticFieldLeak")
    class SendMobileAsyncTask extends AsyncTask<Void, Void, Void> {
        String response, type;

        SendMobileAsyncTask(String type) {
            this.type = type;
        }

        @Override
        protected void onPostExecute(Void result) {

            // A null response, or the literal text "null", is treated as an unknown number.
            if (response != null && !response.equals("null")) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // For "success", the token key must be present, or getString throws and the
                    // "unknown behaviour" toast is shown. Spaces are stripped from the typed
                    // number, so "98765 43210" becomes "9876543210".
                    if (jsonObject.has("msg_type")) {
                        if (jsonObject.getString("msg_type").equals("error")) {
                            if (jsonObject.has("msg")) {
                                String msg = jsonObject.getString("msg");
                                CommonClass.showSuperToast(context, msg);
                            }

                            DataManager.getInstance().hideProgressMessage();
                            AnalyticsLogsHelper.getInstance().spacialCase("error_try===" + userMobile);
                        } else if (jsonObject.getString("msg_type").equals("success")) {

                            DataManager.getInstance().hideProgressMessage();

                            openActivity(userMobile.replace(" ", ""), jsonObject.getString("token"));

                        }
                    }
                    Log.e(TAG, "onPostExecute: " + jsonObject);
                } catch (JSONException e) {
                    AnalyticsLogsHelper.getInstance().crashesDetect(e);
                    e.printStackTrace();
                    DataManager.getInstance().hideProgressMessage();
                    CommonClass.showSuperToast(context, "unknown behaviour No data found");

                }

            } else {
                CommonClass.showSuperToast(context, "Mobile number doesn't Exist");
                DataManager.getInstance().hideProgressMessage();

            }

            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(user_email.getWindowToken(), 0);
            // The type given at construction only selects which progress text is shown.
            if (type.equals(typeResentOTP)) {
                DataManager.getInstance().showProgressMessage(context, "Re-Sending OTP....");
            } else if (type.equals(typeValidate)) {
                DataManager.getInstance().showProgressMessage(context, "Sending OTP..");
            }

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Prefixes the dialing code of mCountryIso, which has no "+", and removes spaces. For
            // example, prefix "91" and typed "98765 43210" give "919876543210". The native
            // isMobileNumberExist value and authKey go with it.
            String number = Iso2Phone.getPhone(mCountryIso) + userMobile;
            ApisClass apisClass = ApisClass.getInstance(context);
            response = apisClass.isMobileNumberExist(number.replace(" ", ""), isMobileNumberExist(), authKey);
            return null;
        }
    }

    /**
     * Implemented in native-lib. Its result becomes authKey in onCreate.
     */
    public native String getValidateAuthKey();


    /**
     * Implemented in native-lib. Its result is passed as the second argument of
     * ApisClass.isMobileNumberExist.
     */
    public native String isMobileNumberExist();

    /**
     * Starts from the device's default country and shows its name through Locale. For example, ISO
     * "IN" displays as "India" in an English locale. Picking a new country updates the code label
     * and rebuilds the watcher.
     */
    private void loginWithMobileNumber() {
        mCountryIso = PhoneNumberUtils.getDefaultCountryIso(this);
        String selectedCountry = new Locale("", mCountryIso).getDisplayName();

        CountrySpinner countrySpinner = findViewById(R.id.spinner);
        countrySpinner.init(selectedCountry);
        countrySpinner.addCountryIsoSelectedListener(new CountrySpinner.CountryIsoSelectedListener() {
            @Override
            public void onCountryIsoSelected(String iso) {
                if (iso != null) {
                    mCountryIso = iso;
                    String countryCodeStr = "+" + Iso2Phone.getPhone(mCountryIso);
                    AppCompatTextView countryCode = findViewById(R.id.countryCode);
                    countryCode.setText(countryCodeStr);

                    resetNumberTextWatcher(mCountryIso);
                    // Re-runs the check on the current text, so the button and the text colour
                    // follow the new country at once.
                    mNumberTextWatcher.afterTextChanged(user_mobile.getText());
                }
            }
        });

        resetNumberTextWatcher(mCountryIso);

    }

    /**
     * Only the mobile login button is toggled; the other buttons stay enabled.
     */
    private void setButtonsEnabled(boolean enabled) {


        mobile_login_button.setEnabled(enabled);


    }

    /**
     * The old watcher is removed first, so only one formatter acts on the field. The new one
     * formats for countryIso. It enables the button with black text for a possible number, and
     * disables it with red text otherwise.
     */
    private void resetNumberTextWatcher(final String countryIso) {
        if (mNumberTextWatcher != null) {
            user_mobile.removeTextChangedListener(mNumberTextWatcher);
        }

        mNumberTextWatcher = new PhoneNumberFormattingTextWatcher(countryIso) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                super.beforeTextChanged(s, start, count, after);
            }

            @Override
            public synchronized void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (isPossiblePhoneNumber()) {
                    setButtonsEnabled(true);
                    user_mobile.setTextColor(Color.BLACK);
                } else {
                    setButtonsEnabled(false);
                    user_mobile.setTextColor(Color.RED);
                }
            }
        };

        user_mobile.addTextChangedListener(mNumberTextWatcher);
    }

    /**
     * Checks the current text against mCountryIso for a plausible length and shape, not whether
     * the number is actually assigned.
     */
    private boolean isPossiblePhoneNumber() {
        String phoneNumber = user_mobile.getText().toString();
        return PhoneNumberUtils.isPossibleNumber(phoneNumber, mCountryIso);
    }

    /**
     * Keeps only the digits of the typed text and adds no country prefix. For example "+91
     * 98765-43210" becomes "919876543210".
     */
    private String getE164Number() {
        String phoneNumberStr = user_mobile.getText().toString();
        phoneNumberStr = phoneNumberStr.replaceAll("\\D", "");   //For Removing anything but 0-9
        phoneNumberStr = phoneNumberStr.trim();
        return (phoneNumberStr);
    }

    /**
     * Passes the number, the dialing code, authKey, the server token, and an MD5 of token + "_" +
     * the native salt, then closes this screen.
     */
    private void openActivity(String number, String token) {
        Intent intent = new Intent(this, VerificationActivity.class);
        intent.putExtra(INTENT_PHONENUMBER, number);
        intent.putExtra(INTENT_COUNTRY_CODE, "" + Iso2Phone.getPhone(mCountryIso));
        intent.putExtra(INTENT_AUTH_KEY, authKey);
        intent.putExtra(INTENT_TOKEN, token);
        intent.putExtra(INTENT_TOKEN2, md5(token + "_" + getSalt()));

        startActivity(intent);
        finish();

    }

    /**
     * Hashes the platform-default bytes of s and writes each byte as two lowercase hex digits.
     * Masking with 0xFF prevents negative values, and padding turns byte 0x0A into "0a" instead of
     * "a", so 16 bytes always give 32 characters. It returns "" if MD5 is unavailable.
     */
    public String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                StringBuilder h = new StringBuilder(Integer.toHexString(0xFF & aMessageDigest));
                while (h.length() < 2)
                    h.insert(0, "0");
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            AnalyticsLogsHelper.getInstance().crashesDetect(e);
            e.printStackTrace();
        }
        return "";
    }

    /**
     * A native method that is implemented by the 'native-lib' native library,
     * which is packaged with this application.
     */
    public native String getSalt();

}
