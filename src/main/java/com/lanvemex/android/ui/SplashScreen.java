/*
 * Acts as the launch screen that picks where the user goes next and, for a logged-in user,
 * refreshes local data before opening MainActivity. On start it may wipe stored data, matches the
 * saved name with the device account, then routes: no session id opens the intro video after two
 * seconds, a session with no name opens registration, and otherwise it checks the network and
 * starts a background sync. The sync runs the fetch methods one after another, storing results in
 * Prefs or through UserService and moving the progress bar from 5 to 100. Any fetch that gets a
 * null response cancels the running task through the shared asyncTask field and shows a retry
 * banner; tapping it runs checkNetwork again.
 */
package com.lanvemex.android.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvemex.android.R;
import com.lanvemex.android.commonUtility.CommonClass;
import com.lanvemex.android.commonUtility.Constants;
import com.lanvemex.android.commonUtility.Prefs;
import com.lanvemex.android.dbHandler.DatabaseHelper;
import com.lanvemex.android.dtos.ClientListDto;
import com.lanvemex.android.dtos.PhonebookDto;
import com.lanvemex.android.networkcommunication.ApisClass;
import com.lanvemex.android.roomdb.AppDatabase;
import com.lanvemex.android.userService.UserService;
import com.lanvemex.android.util.AnalyticsLogsHelper;

import java.util.HashMap;
import java.util.Map;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SplashScreen extends AppCompatActivity {
    Context context;
    LinearLayout networkError;
    TextView networkErrorText;
    ProgressBar progressBar;
    /**
     * Holds the running sync task so each fetch helper can cancel it from the UI thread; each call
     * to performSync replaces it.
     */
    AsyncTask asyncTask;
    /**
     * True when at least one account of Constants.ACCOUNT_TYPE exists on the device; only the
     * first such account is used.
     */
    public boolean checkAccount=false;
   String  account_name;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The wipe clears the Room table, deletes the SQLite database and clears Prefs, then
        // resets the flag so the next launch skips the wipe.
        if (Prefs.getShouldClearData(getApplicationContext())) {
            AppDatabase.getAppDatabase(this.getApplicationContext())
                    .transectionDbDao()
                    .nukeTable();
            deleteDatabase(DatabaseHelper.DATABASE_NAME);
            Prefs.clean(getApplicationContext());
            Prefs.setShouldClearData(getApplicationContext(), false);
        }
        // Runs after any wipe, so the routing below sees the emptied Prefs.
        createNEw();
    }
    private void createNEw(){
        setContentView(R.layout.activity_splash_scrren);
        context = this;
        networkError = findViewById(R.id.network_error);
        networkErrorText = findViewById(R.id.network_error_text);
        progressBar = findViewById(R.id.progress_bar);
        AccountManager mAccountManager = AccountManager.get(this);
        Account[] accounts = mAccountManager.getAccountsByType(Constants.ACCOUNT_TYPE);
        // With two accounts of this type, only accounts[0] sets account_name.
        checkAccount=accounts.length>0;
        if(checkAccount)
        account_name =accounts[0].name;

        // With no account, the stored password and name are blanked, so the session branch below
        // cannot reach MainActivity without a name.
        if(!checkAccount)
        {
            Prefs.setPassword(this,"");
            Prefs.setName(this,"");
        }
        // An account without a saved name is removed, so the device account and Prefs agree;
        // removeAccount is given no callback and its result is not awaited.
        if(Prefs.getName(context).equals("")&&checkAccount)
        { Account account = new Account(account_name, Constants.ACCOUNT_TYPE);
            mAccountManager.removeAccount(account,null,null);
        }
        networkError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries only while the banner is visible and shows a network message; the
                // progress texts such as "Fetching user details..." never contain "Network", so
                // taps during a sync do nothing here.
                if (networkError.getVisibility() == View.VISIBLE && networkErrorText.getText().toString().contains("Network")) {
                    checkNetwork();
                }
            }
        });
        if (Prefs.getSesstionId(context) != null && !Prefs.getSesstionId(context).equals("")) {
            // Both route settings and a name must be non-empty before the banner is hidden; these
            // route settings are written by fetchSenderIdSettings during an earlier sync.
            if (Prefs.getRoute1Settings(context) != null && !Prefs.getRoute1Settings(context).equals("") && Prefs.getRoute4Settings(context) != null && !Prefs.getRoute4Settings(context).equals("") && Prefs.getName(context) != null && !Prefs.getName(context).equals("")) {

                Log.e("getToken", "*****" + Prefs.getRoute1Settings(context));

                networkError.setVisibility(View.GONE);
                checkNetwork();
            } else if (Prefs.getName(context) != null && !(Prefs.getName(context)).equals("")) {
                Log.e("getToken", "*****" + Prefs.getName(context));
                checkNetwork();
            } else {
                finish();
                // finish is called before the start, so this splash is not left on the back stack
                // behind registration.
                startActivity(new Intent(this, RegisterActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
            }

        } else {
            Log.e("getToken", "no session *****");
            // The no-argument Handler posts to the current thread's looper, here the main thread,
            // so the intro screen opens after a 2000 ms delay.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    finish();
                    startActivity(new Intent(SplashScreen.this, IntroVideoActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                }
            }, 2000);
        }
    }


    /**
     * Returns false and shows the retry banner when offline. Returns true otherwise, but starts a
     * sync only when a name is saved, so true alone does not mean a sync began.
     */
    Boolean checkNetwork() {
        Log.e("checkNetwork","checkNetwork");
        if (!CommonClass.isNetworkAvailable(context)) {
            AnalyticsLogsHelper.getInstance().simpleLog("No network");
            networkError.setVisibility(View.VISIBLE);
            networkError.setEnabled(true);
            networkErrorText.setText("Network not available \n Try Again?");
            return false;
        }
        if (Prefs.getName(context) != null && !Prefs.getName(context).equals("")) {
            // Disabling the banner while a sync runs keeps a second tap from starting another
            // task; the failure handlers enable it again.
            networkError.setEnabled(false);
            performSync();
        }
        return true;
    }

    void performSync() {
        // Called on the UI thread before the background task starts; nothing here reads its
        // result.
        UserService.getUserServiceInstance(context).getAllGroups();
        // doInBackground runs off the main thread, so every view change inside it is posted with
        // runOnUiThread. Progress moves through 5, 20, 40, 60, 80 and 100; for user type "3" the
        // 40 step is skipped.
        asyncTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... objects) {
                Log.d("Sync AsyncTask ", "Syncronizing...");
                AnalyticsLogsHelper.getInstance().simpleLog("Load Start");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(5);
                        networkErrorText.setText("Fetching user details...");
                    }
                });
                // Order matters: fetchUserDetails stores the user type that the check below reads,
                // so it must finish before that check.
                fetchAuthkey();
                fetchUserDetails();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(20);
                    }
                });
                // User type "3" skips the client list. If fetchUserDetails failed before saving a
                // type, the value left from an earlier sync decides this.
                if (!Prefs.getUserType(context).equals("3")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            networkErrorText.setText("Fetching client details...");
                        }
                    });
                    fetchClientList();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(40);
                        }
                    });
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        networkErrorText.setText("Fetching phonebook...");
                    }
                });
                fetchPhoneBook();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(60);
                    }
                });

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        networkErrorText.setText("Fetching sender ID settings...");
                    }
                });

                fetchSenderIdSettings();
                // Its only step is the balance call, and nothing in this file reads what it
                // returns.
                fetchUserBalance();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        networkErrorText.setText("Fetching executive summary...");

                    }
                });
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(80);
                    }
                });
                // The summary step makes four requests, so it comes last before the bar reaches
                // 100.
                fetchExecutiveSummary();
                AnalyticsLogsHelper.getInstance().simpleLog("Load Complete");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(100);
                    }
                });
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // AndroidX AsyncTask calls onCancelled instead of onPostExecute once cancel has
                // been called, so a failed fetch that cancelled the task leaves the user on the
                // retry banner.
                finish();
                startActivity(new Intent(SplashScreen.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }.execute();
    }

    void fetchClientList() {
        String response = ApisClass.getInstance(context).getClientList();
        if (response != null) {
            try {
                // Parsing comes before deleteAllClients, so a response that is not a JSON array
                // throws first and the clients already stored are kept.
                JSONArray jsonArray = new JSONArray(response);
                UserService.getUserServiceInstance(context).deleteAllClients();
                // If a getString throws partway through, the clients added so far stay and the
                // rest are missing; the catch below logs the exception and the sync goes on.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String user_fname = "";
                    if (jsonObject.has("user_fname")) {
                        user_fname = jsonObject.getString("user_fname");
                    }
                    String user_lname = "";
                    if (jsonObject.has("user_lname")) {
                        user_lname = jsonObject.getString("user_lname");
                    }
                    String user_uname = "";
                    if (jsonObject.has("user_uname")) {
                        user_uname = jsonObject.getString("user_uname");
                    }
                    String user_mobno = "";
                    if (jsonObject.has("user_mobno")) {
                        user_mobno = jsonObject.getString("user_mobno");
                    }
                    String user_email = "";
                    if (jsonObject.has("user_email")) {
                        user_email = jsonObject.getString("user_email");
                    }

                    // optString gives an empty string when the key is missing, while a missing
                    // date stays null.
                    String user_type = jsonObject.optString("user_type");
                    String user_date = null;
                    if (jsonObject.has("user_date")) {
                        user_date = jsonObject.getString("user_date");
                    }
                    String user_bal1 = "0";
                    if (jsonObject.has("1_bal")) {
                        user_bal1 = jsonObject.getString("1_bal");
                        // Cuts at the last dot, so "125.50" becomes "125" and "300" stays "300"; a
                        // missing key leaves "0".
                        int index = user_bal1.lastIndexOf(".");
                        if (index != -1) user_bal1 = user_bal1.substring(0, index);
                    }
                    String user_bal4 = "0";
                    if (jsonObject.has("4_bal")) {
                        user_bal4 = jsonObject.getString("4_bal");
                        int index = user_bal4.lastIndexOf(".");
                        if (index != -1) user_bal4 = user_bal4.substring(0, index);
                    }
                    String user_pid = "";
                    if (jsonObject.has("user_pid")) {
                        user_pid = jsonObject.getString("user_pid");
                    }
                    String user_status = "";
                    if (jsonObject.has("user_status")) {
                        user_status = jsonObject.getString("user_status");
                    }
                    // Each detail that is absent stays a single space.
                    String user_company = " ", user_industry = " ", user_address = " ", user_country = " ";
                    if (jsonObject.has("user_company")) user_company = jsonObject.getString("user_company");

                    if (jsonObject.has("user_industry")) {
                        user_industry = jsonObject.getString("user_industry");
                    }
                    if (jsonObject.has("user_address")) {
                        user_address = jsonObject.getString("user_address");
                    }
                    if (jsonObject.has("user_country")) {
                        user_country = jsonObject.getString("user_country");
                    }
                    // A client with no last_login field is stored with this text instead of an
                    // empty value.
                    String last_login = "Never logged in";
                    if (jsonObject.has("last_login")) {
                        last_login = jsonObject.getString("last_login");
                    }
                    ClientListDto clientListDto = new ClientListDto(user_pid, user_fname, user_lname, user_uname, user_mobno, user_company, user_industry, user_address, user_country, null, user_email, user_type, user_date, user_status, user_bal1, user_bal4, last_login);

                    UserService.getUserServiceInstance(context).addClient(clientListDto);

                }

            } catch (Exception e) {
                AnalyticsLogsHelper.getInstance().crashesDetect(e);
                e.printStackTrace();
            }
        } else {
            // A null response is treated as a network failure: the posted runnable cancels the
            // task, logs it, and resets the bar to 0 with a retry banner.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    asyncTask.cancel(true);
                    AnalyticsLogsHelper.getInstance().simpleLog("Network Issues");

                    networkError.setVisibility(View.VISIBLE);
                    networkError.setEnabled(true);
                    networkErrorText.setText("Network issues \n Try Again?");
                    progressBar.setProgress(0);

                }
            });
        }
    }

    void fetchPhoneBook() {
        int j = 0;
        String response = ApisClass.getInstance(context).getGroupList();
        if (response != null) {
            try {
                // nextValue tells an object from an array without a second parse. An object means
                // no list: one with msgType "error" is only logged, and any other object is
                // reported, and in both cases the stored contacts are kept.
                Object json = new JSONTokener(response).nextValue();
                if (json instanceof JSONObject) {
                    JSONObject jsonObject = new JSONObject(json.toString());
                    if (jsonObject.has("msgType") && jsonObject.getString("msgType").equals("error")) {
                        Log.e("PhonebookLog", "fetchPhoneBook: no phonebook data");
                    } else {
                        AnalyticsLogsHelper.getInstance().simpleLog("unexpected response " + response);
                    }
                } else {
                    JSONArray jsonArray = new JSONArray(response);
                    // Contacts are cleared only once an array has arrived, and then rebuilt group
                    // by group.
                    UserService.getUserServiceInstance(context).deleteAllContacts();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // name, id and count are required; a missing one throws to the outer
                        // catch, which stops the remaining groups and keeps the rows already
                        // added.
                        String name = jsonObject.getString("name");
                        String id = jsonObject.getString("id");
                        String count = String.valueOf(jsonObject.getInt("count"));
                        // One extra request per group, passing the group id and the string "20".
                        // If it returns null the group is skipped without a banner.
                        String res = ApisClass.getInstance(context).getContactList(jsonObject.getString("id"), "20");

                        if (res != null) {
                            // An empty group is still stored as one row with null contact fields,
                            // so the group keeps its name and id locally.
                            if (count.equals("0")) {
                                PhonebookDto phonebookDto = new PhonebookDto(null, null, null, id, name, count);
                                UserService.getUserServiceInstance(context).addContact(phonebookDto);
                            } else {
                                try {
                                    JSONArray contactArray = new JSONArray(res);
                                    for (j = 0; j < contactArray.length(); j++) {
                                        JSONObject contactObject = contactArray.getJSONObject(j);
                                        // Entries without a name are skipped, but each one still
                                        // moves j forward.
                                        if (contactObject.has("name")) {
                                            String cName = contactObject.getString("name");
                                            // The number is kept as the text it came as, so a
                                            // leading zero or a non-digit stays.
                                            String cNumber = contactObject.getString("number");
                                            String cId = contactObject.getString("contactid");
                                            PhonebookDto phonebookDto = new PhonebookDto(cId, cName, cNumber, id, name, count);
                                            UserService.getUserServiceInstance(context).addContact(phonebookDto);
                                        }
                                        // Once j passes 20 it jumps to the array length, so after
                                        // index 21 the loop ends and at most 22 contacts per group
                                        // are stored.
                                        if (j > 20) j = contactArray.length();
                                    }
                                } catch (JSONException e) {
                                    AnalyticsLogsHelper.getInstance().crashesDetect(e);
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Adds 2 per group on top of 40, so the tenth group (i = 9) sets 58; this
                        // call runs on the background thread.
                        progressBar.setProgress(40 + (i * 2));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    asyncTask.cancel(true);
                    AnalyticsLogsHelper.getInstance().simpleLog("Network Issues");

                    networkError.setVisibility(View.VISIBLE);
                    networkError.setEnabled(true);
                    networkErrorText.setText("Network issues \n Try Again?");
                    progressBar.setProgress(0);

                }
            });
        }
    }


    //fetch senderId settings
    void fetchSenderIdSettings() {
        String response = ApisClass.getInstance(context).fetchSenderIdSettings();
        if (response != null) {
            try {
                JSONObject routeObject = new JSONObject(response);
                // Routes "1" and "4" are stored as JSON text; a missing key leaves the earlier
                // stored value in place. onCreate checks these two values on later launches.
                if (routeObject.has("1")) {
                    JSONObject route1 = routeObject.getJSONObject("1");
                    Prefs.setRoute1Settings(context, route1.toString());
                }
                if (routeObject.has("4")) {
                    JSONObject route4 = routeObject.getJSONObject("4");
                    Prefs.setRoute4Settings(context, route4.toString());
                }

            } catch (JSONException e) {
                AnalyticsLogsHelper.getInstance().crashesDetect(e);
                e.printStackTrace();
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    asyncTask.cancel(true);
                    AnalyticsLogsHelper.getInstance().simpleLog("Network Issues");

                    networkError.setVisibility(View.VISIBLE);
                    networkError.setEnabled(true);
                    networkErrorText.setText("Network issues \n Try Again?");
                    progressBar.setProgress(0);

                }
            });
        }
    }

    public void fetchUserBalance() {
        // Makes the call and drops any return value; the route balances this file stores come from
        // fetchUserDetails.
        ApisClass.getInstance(context).getUserBalance();

    }


    public void fetchAuthkey() {
        // A null response here is ignored without cancelling the task or showing the banner,
        // unlike the other fetches.
        String response = ApisClass.getInstance(context).getAuthkey();
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A response without authKey throws, so the stored token is left as it was.
                Prefs.setToken(context, jsonObject.getString("authKey"));
            } catch (JSONException e) {
                AnalyticsLogsHelper.getInstance().crashesDetect(e);
                e.printStackTrace();
            }
        }
    }

    public void fetchUserDetails() {
        String response = ApisClass.getInstance(context).getUserDetails();
        if (response != null) {
            try {
                JSONObject userObject = new JSONObject(response);
                // Stores "first last" with one space; the mobile number gets a leading "+", so
                // "15551234" is saved as "+15551234".
                Prefs.setUserFullName(context, userObject.getString("user_fname") + " " + userObject.getString("user_lname"));
                Prefs.setUserNumber(context, "+" + userObject.getString("user_mobno"));
                Prefs.setUserEmail(context, userObject.getString("user_email"));
                // For country code "91" the first routes entry is required; a missing routes array
                // throws and skips every later setter, including the user type the sync relies on.
                if (userObject.has("user_country_code") && userObject.getString("user_country_code").equals("91")) {
                    JSONArray routes = userObject.getJSONArray("routes");
                    JSONObject route1 = routes.getJSONObject(0);
                    Prefs.setRoute1StartTime(context, route1.has("start_time") ? route1.getString("start_time") : "");
                    Prefs.setRoute1EndTime(context, route1.has("end_time") ? route1.getString("end_time") : "");
                }
                // The reseller fields are required, so their absence also ends the update here
                // with the earlier fields already saved.
                Prefs.setResellerFullName(context, userObject.getString("resName"));
                Prefs.setResellerNumber(context, "+" + userObject.getString("resMobileNo"));
                Prefs.setResellerEmail(context, userObject.getString("resEmail"));
                // Account manager details are optional as a group, but once accMngName exists the
                // number and email keys must exist too.
                if (userObject.has("accMngName")) {
                    Prefs.setAccountManagerFullName(context, userObject.getString("accMngName"));
                    Prefs.setAccountManagerNumber(context, userObject.getString("accMngMobileNo"));
                    Prefs.setAccountManagerEmail(context, userObject.getString("accMngEmail"));
                }
                String route1Balance = userObject.getString("route_1");
                String route4Balance = userObject.getString("route_4");

                // Same dot cut as the client balances: "250.75" becomes "250", and a value without
                // a dot is kept whole.
                int index1 = route1Balance.lastIndexOf(".");
                if (index1 != -1) route1Balance = route1Balance.substring(0, index1);
                int index4 = route4Balance.lastIndexOf(".");
                if (index4 != -1) route4Balance = route4Balance.substring(0, index4);

                Prefs.setRoute1Balance(context, route1Balance.replace(".00", ""));
                Prefs.setRoute4Balance(context, route4Balance.replace(".00", ""));
                Prefs.setUserType(context, userObject.getString("user_type"));
                Prefs.setLastLogin(context, userObject.getString("lastLogin"));
                // Reads the three values back from Prefs, so the log shows what was just stored.
                Map<String, String> userDetailsMap = new HashMap<>();
                userDetailsMap.put("name", Prefs.getUserFullName(this));
                userDetailsMap.put("mobileNo", Prefs.getUserNumber(this));
                userDetailsMap.put("emailId", Prefs.getUserEmail(this));
                AnalyticsLogsHelper.getInstance().detailedLog(userDetailsMap.toString());
            } catch (JSONException e) {
                AnalyticsLogsHelper.getInstance().crashesDetect(e);
                e.printStackTrace();
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    asyncTask.cancel(true);
                    AnalyticsLogsHelper.getInstance().simpleLog("Network Issues");

                    networkError.setVisibility(View.VISIBLE);
                    networkError.setEnabled(true);
                    networkErrorText.setText("Network issues \n Try Again?");
                    progressBar.setProgress(0);

                }
            });
        }
    }

    void fetchExecutiveSummary() {
       Log.e("fetchExecutiveSummary","fetchExecutiveSummary");
        // The Joda-Time Android library needs this init to load its time-zone data before
        // LocalDate.now is used.
        JodaTimeAndroid.init(context);
        // LocalDate.toString gives ISO yyyy-MM-dd text. For today D the ranges are D to D, D-1 to
        // D-1, D-7 to D and D-30 to D.
        LocalDate currentDate = LocalDate.now();
        LocalDate yesterday = currentDate.minusDays(1);
        LocalDate sevendayBack = currentDate.minusDays(7);
        LocalDate thirtydayBack = currentDate.minusDays(30);
        // All four requests finish before any result is checked, so one failure does not stop the
        // others.
        String response_today = ApisClass.getInstance(context).executiveSummary(currentDate.toString(), currentDate.toString());
        String response_yesterday = ApisClass.getInstance(context).executiveSummary(yesterday.toString(), yesterday.toString());
        String response_week = ApisClass.getInstance(context).executiveSummary(sevendayBack.toString(), currentDate.toString());
        String response_month = ApisClass.getInstance(context).executiveSummary(thirtydayBack.toString(), currentDate.toString());

        // Each summary is stored as the raw response text, without parsing.
        if (response_today != null) {
            Prefs.setTodaySummary(context, response_today);
        } else {
            // Each null response posts its own cancel and banner, so up to four identical
            // runnables can run.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    asyncTask.cancel(true);
                    AnalyticsLogsHelper.getInstance().simpleLog("Network Issues");

                    networkError.setVisibility(View.VISIBLE);
                    networkError.setEnabled(true);
                    networkErrorText.setText("Network issues \n Try Again?");
                    progressBar.setProgress(0);
                }
            });

        }
        if (response_yesterday != null) {
            Prefs.setYesterdaySummary(context, response_yesterday);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    asyncTask.cancel(true);
                    AnalyticsLogsHelper.getInstance().simpleLog("Network Issues");

                    networkError.setVisibility(View.VISIBLE);
                    networkError.setEnabled(true);
                    networkErrorText.setText("Network issues \n Try Again?");
                    progressBar.setProgress(0);
                }
            });
        }
        if (response_week != null) {
            Prefs.setWeekSummary(context, response_week);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    asyncTask.cancel(true);
                    AnalyticsLogsHelper.getInstance().simpleLog("Network Issues");

                    networkError.setVisibility(View.VISIBLE);
                    networkError.setEnabled(true);
                    networkErrorText.setText("Network issues \n Try Again?");
                    progressBar.setProgress(0);
                }
            });
        }
        if (response_month != null) {
            Prefs.setMonthSummary(context, response_month);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    asyncTask.cancel(true);
                    AnalyticsLogsHelper.getInstance().simpleLog("Network Issues");

                    networkError.setVisibility(View.VISIBLE);
                    networkError.setEnabled(true);
                    networkErrorText.setText("Network issues \n Try Again?");
                    progressBar.setProgress(0);
                }
            });

        }
    }


}
