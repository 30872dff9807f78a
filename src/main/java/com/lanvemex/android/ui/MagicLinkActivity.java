/*
 * Signs the user in from either a deep link carrying email, password and token, or a code of six
 * or more characters typed into a panel. It then registers a device account and hands off to the
 * splash screen. onCreate first reconciles the stored login name with the accounts of the app's
 * type, then wires the views and reads the link and the email extra. Both paths fill the shared
 * fields userEmail, password and mgToken before starting VerifyMagicLinkCode. Its onPostExecute
 * stores the server's company list and credentials, adds the account through
 * onAuthenticationResult, and resets the app lock.
 */
package com.lanvemex.android.ui;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.github.omadahealth.lollipin.lib.managers.LockManager;
import com.lanvemex.android.R;
import com.lanvemex.android.commonUtility.CommonClass;
import com.lanvemex.android.commonUtility.Constants;
import com.lanvemex.android.commonUtility.Prefs;
import com.lanvemex.android.networkcommunication.ApisClass;
import com.lanvemex.android.util.AnalyticsLogsHelper;
import com.lanvemex.android.util.IntentKeys;
import com.lanvemex.android.util.Md5Generator;
import com.lanvemex.android.util.Msg91Anaytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MagicLinkActivity extends AccountAuthenticatorActivity implements View.OnClickListener {
    private Activity mActivity;
    private TextView mTextViewClick_otp;
    private TextView mTextViewClick_tryAgain;
    private TextView mTextViewClick_trouble;
    private View mViewPanel_otp;
    private View mViewPanel_contact;
    private TextView mTextViewLogin_btn;
    private EditText mEditText_otp;
    private String userEmail, password, otp;
    private AccountManager mAccountManager;
    /**
     * True when at least one account of the app's type exists on the device.
     */
    public boolean checkAccount = false;
    private String account_name;
    private String mgToken;
    private String companyId;
    private String TAG = MagicLinkActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magic_link);
        mActivity = this;
        //android account manager class
        mAccountManager = AccountManager.get(MagicLinkActivity.this);
        //accounts of this app's account type
        Account[] accounts = mAccountManager.getAccountsByType(Constants.ACCOUNT_TYPE);
        //checking account exist or not
        checkAccount = accounts.length > 0;
        // Only the first account is looked at, even if several exist.
        if (checkAccount) account_name = accounts[0].name;
        //only one account can be login by user at one time
        if (!Prefs.getName(mActivity).equals("")) {
            // A stored login name plus an existing account means a user is already signed in, so
            // the screen closes; the return keeps init and link handling from running.
            if (checkAccount) {
                finish();
                CommonClass.showSuperToast(mActivity, "Only one account can be added");
                return;
            }
        }
        //if no account is found then resetting shared preferences values.
        if (!checkAccount) {
            // Clearing the name here also makes the next check treat any account as a leftover.
            Prefs.setPassword(MagicLinkActivity.this, "");
            Prefs.setName(MagicLinkActivity.this, "");
        }
        //if account is already created but user not login
        if (Prefs.getName(mActivity).equals("")) {
            if (checkAccount) {
                // An account without a stored name is removed so finishLogin can add a fresh one;
                // no callback is passed, so the removal is not awaited.
                mAccountManager.removeAccount(accounts[0], null, null);
            }
        }
        init();
        catchMagicLink();
        // Runs after catchMagicLink, so an email extra, when present, replaces the email taken
        // from the link.
        catchIntent();
    }

    private void catchIntent() {
        if (getIntent().getStringExtra(IntentKeys.EMAIL_ID.toString()) != null) {
            userEmail = getIntent().getStringExtra(IntentKeys.EMAIL_ID.toString());
        }
    }
    /**
     * Only a data URI whose text contains the expected scheme and path starts verification; any
     * other link is ignored and the screen waits for a typed code.
     */
    private void catchMagicLink() {
        if (getIntent() != null && getIntent().getData() != null) {
            final String deepLink = getIntent().getData().toString();
            // verify the magic link with the server
            if (deepLink.contains("msg91://action_layer.php")) {

                // link parameters by name, decoded: token, email, password (a missing one is
                // null, which the server refuses)
                Uri link = getIntent().getData();


                userEmail = link.getQueryParameter("email");
                password = link.getQueryParameter("password");
                mgToken = link.getQueryParameter("token");

                new VerifyMagicLinkCode().execute();
            }
        }
    }

    @SuppressLint("WrongViewCast")
    private void init() {
        mTextViewClick_otp = findViewById(R.id.otp_click);
        mTextViewClick_tryAgain = findViewById(R.id.try_again_click);
        mTextViewClick_trouble = findViewById(R.id.trouble_click);
        mViewPanel_otp = findViewById(R.id.otp_panel);
        mViewPanel_contact = findViewById(R.id.contact_panel);
        mTextViewLogin_btn = findViewById(R.id.login_tv);
        mEditText_otp = findViewById(R.id.opt_et);

        mTextViewClick_otp.setOnClickListener(this);
        mTextViewClick_tryAgain.setOnClickListener(this);
        mTextViewClick_trouble.setOnClickListener(this);

        mTextViewLogin_btn.setOnClickListener(this);

    }

    /**
     * Clears the app-lock configuration so the previous PIN no longer applies, then opens
     * SplashScreen and closes this screen.
     */
    void resetPin() {
        LockManager lockManager = LockManager.getInstance();
        lockManager.getAppLock().disableAndRemoveConfiguration();
        lockManager.getAppLock().setLogoId(R.drawable.logo);
        Intent intent = new Intent(MagicLinkActivity.this, SplashScreen.class);
        startActivity(intent);
        finish();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.otp_click:
                mViewPanel_otp.setVisibility(View.VISIBLE);
                // The link hides itself once the panel is shown, so it can be pressed only once.
                mTextViewClick_otp.setVisibility(View.GONE);
                break;

            case R.id.try_again_click:
                callRegistration();
                break;
            case R.id.trouble_click:
                // Toggles between VISIBLE and INVISIBLE, so the hidden contact panel still keeps
                // its layout space.
                mViewPanel_contact.setVisibility(mViewPanel_contact.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                break;
            case R.id.login_tv:
                loginAPICall();

                break;
            default:
                break;
        }
    }

    private void callRegistration() {
        startActivity(new Intent(MagicLinkActivity.this, RegisterActivity.class));
        finish();
    }

    @SuppressLint("StaticFieldLeak")
    class VerifyMagicLinkCode extends AsyncTask<Void, Void, Void> {
        /**
         * Written on the background thread and read in onPostExecute on the main thread; null
         * means no response came back.
         */
        String response;

        @Override
        protected void onPostExecute(Void aVoid) {
            if (response != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // For example, {"msg_type":"error","msg":"..."} shows the msg text as a toast.
                    // Any other msg_type counts as success, and then "msg" must be an array.
                    if (jsonObject.optString("msg_type").equals("error")) {
                        CommonClass.showSuperToast(mActivity, jsonObject.optString("msg"));
                        CommonClass.dismiss();
                        AnalyticsLogsHelper.getInstance().spacialCase("failed magic link:"+userEmail);

                    } else {

                        // The whole raw response is stored, not just the company array.
                        Prefs.setListOfCompanies(mActivity,response);
                        JSONArray companies = jsonObject.getJSONArray("msg");

                        // A company is auto-selected only when exactly one is returned; with more,
                        // none is selected here.
                        if (companies.length() == 1)
                            Prefs.setSelectedCompany( mActivity,
                                     companies.getJSONObject(0).toString());
                        String sessionId = jsonObject.optString("id");
                        // Token and name always come from the first entry. A missing authkey gives
                        // an empty token. An empty array or a missing company_name throws
                        // JSONException, which ends in the "Network Error" toast.
                        String authKey = companies.getJSONObject(0).has("authkey") ?
                                companies.getJSONObject(0).getString("authkey") : "";
                        String companyName = companies.getJSONObject(0).getString("company_name");

                        Prefs.setName(mActivity, userEmail);
                        Prefs.setPassword(mActivity, password);
                        Prefs.setToken(mActivity, authKey);
                        Prefs.setSesstionId(mActivity, sessionId);
                        Prefs.setUserFullName(mActivity, companyName);

                        Msg91Anaytics.getmAnaytics(getApplicationContext()).login();
                        AnalyticsLogsHelper.getInstance().detailedLog("magic link:"+userEmail);


                        // The account and authenticator result are set before resetPin finishes
                        // the activity, so the result is delivered on finish.
                        onAuthenticationResult();
                        resetPin();
                    }
                } catch (JSONException e) {
                    // A malformed response shows the same toast as a missing one.
                    AnalyticsLogsHelper.getInstance().crashesDetect(e);
                    e.printStackTrace();
                    CommonClass.showSuperToast(mActivity, "Network Error");
                }
            } else {
                CommonClass.showSuperToast(mActivity, "Network Error");
            }
            // Runs on every outcome; the error branch already dismissed once, so the dialog is
            // dismissed twice there.
            CommonClass.dismiss();
            super.onPostExecute(aVoid);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides the soft keyboard while the progress dialog is up.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            CommonClass.show_PDialog(mActivity, "Verifying..");

        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Reads the shared fields when the task runs, so whichever path set them last decides
            // what is sent.
            response = ApisClass.getInstance(mActivity).verifyUserCode(userEmail, password,mgToken);
            return null;
        }
    }
    private void loginAPICall() {
        otp = mEditText_otp.getText().toString();
        if (otp.isEmpty()) {
            CommonClass.showSuperToast(mActivity, "please enter otp");
            return;
        }
        // Example: "12345" is rejected, while "123456" or longer passes; the characters are not
        // checked to be digits.
        if (otp.length() < 6) {
            CommonClass.showSuperToast(mActivity, "please enter opt of at least 6 digit");
            return;
        }
        // The typed code becomes the password, and the token is derived by Md5Generator from email
        // and code, so both paths use the same verify call.
        password = otp;
        mgToken = new Md5Generator().generator(userEmail,password);
        new VerifyMagicLinkCode().execute();
    }
    public void onAuthenticationResult() {

        finishLogin();
    }

    private void finishLogin() {
        Log.i(TAG, "finishLogin()");
        final Account account = new Account(userEmail, Constants.ACCOUNT_TYPE);
        // addAccountExplicitly returns false if the account already exists; that result is ignored
        // here.
        mAccountManager.addAccountExplicitly(account, password, null);
        final Intent intent = new Intent();
        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, userEmail);
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, Constants.ACCOUNT_TYPE);
        // This bundle is handed back to the AccountManager caller when the activity finishes.
        this.setAccountAuthenticatorResult(intent.getExtras());
        this.setResult(RESULT_OK, intent);
        // Turns on automatic sync for the new account under the app's authority and marks it
        // syncable.
        ContentResolver.setSyncAutomatically(account, Constants.AUTHORITY, true);
        ContentResolver.setIsSyncable(account, Constants.AUTHORITY,1);
    }
}
