/*
 * Lists the companies saved for the signed-in user and switches the app's active company when one
 * is tapped. onCreate builds the list from the cached company JSON in Prefs, and the selected row
 * is drawn with its own layout. A tap while online saves the new company, clears the cached
 * campaigns, contacts, clients and transaction table, and then calls performSync. performSync runs
 * the fetch methods one after another on a background AsyncTask, and each writes its result to
 * Prefs, UserService or analytics. When the first sync task ends, MainActivity is opened and this
 * screen is closed.
 */
package com.lanvemex.android.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvemex.android.R;
import com.lanvemex.android.adapter.CompanyViewHolder;
import com.lanvemex.android.commonUtility.CommonClass;
import com.lanvemex.android.commonUtility.Prefs;
import com.lanvemex.android.dtos.ClientListDto;
import com.lanvemex.android.dtos.CompanyDto;
import com.lanvemex.android.dtos.PhonebookDto;
import com.lanvemex.android.networkcommunication.ApisClass;
import com.lanvemex.android.roomdb.AppDatabase;
import com.lanvemex.android.userService.UserService;
import com.lanvemex.android.util.AnalyticsLogsHelper;
import com.lanvemex.android.util.Msg91Anaytics;
import com.lanvemex.android.util.Msg91Intercom;
import com.lanvemex.android.view.GenericAdapter;
import com.lanvemex.android.view.GenericListner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SwitchAccount extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView mRecyclerViewCompanyList;
    private ProgressBar mProgressBar;
    private TextView mTextViewSwitchingAccount;
    /**
     * Set to this activity in onCreate; each fetch method uses it for Prefs, ApisClass and
     * UserService calls.
     */
    private Context context;
    private Msg91Intercom mIntercom;
    /**
     * Holds the most recent sync task, so performSync can tell whether one was ever started and
     * whether it is still running.
     */
    private AsyncTask asyncTask;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_switch_account);
        mIntercom = Msg91Intercom.getIntecom();
        mRecyclerViewCompanyList = findViewById(R.id.company_list);
        mProgressBar = findViewById(R.id.pro);
        mTextViewSwitchingAccount = findViewById(R.id.account_switch);
        mRecyclerViewCompanyList.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration itemDecor = new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL);
        itemDecor.setDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.divider_v1));
        mRecyclerViewCompanyList.addItemDecoration(itemDecor);
        // The home button opens MainActivity without finishing this screen and without starting a
        // sync.
        findViewById(android.R.id.home).setOnClickListener(this);
        // The list is filled only from the cached company JSON; onCreate makes no network call.
        fetchCompanyList();
    }

    /**
     * Puts the screen in the switching state: the list is hidden and the spinner and status text
     * are shown in its place.
     */
    private void show() {
        mProgressBar.setVisibility(View.VISIBLE);
        mRecyclerViewCompanyList.setVisibility(View.GONE);
        mTextViewSwitchingAccount.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses show(), bringing the list back and hiding the spinner and status text.
     */
    private void hide() {
        mProgressBar.setVisibility(View.GONE);
        mRecyclerViewCompanyList.setVisibility(View.VISIBLE);
        mTextViewSwitchingAccount.setVisibility(View.GONE);
    }

    private void fetchCompanyList() {
        String json = Prefs.getListOfCompanies(this);
        // With no cached companies the method returns before any adapter is set, so the list stays
        // empty.
        if (json == null) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            List<CompanyDto> companyDtos = new ArrayList<>();
            // A "msg" key that holds something other than an array makes getJSONArray throw, and
            // the catch then reads "company_list" instead. If "msg" is simply missing, no
            // exception is thrown and the list stays empty.
            try {
                if (jsonObject.has("msg") && jsonObject.getJSONArray("msg").length() > 0) {
                    JSONArray jsonArray = jsonObject.getJSONArray("msg");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        CompanyDto dto = new CompanyDto(jsonArray.getJSONObject(i));
                        companyDtos.add(dto);
                    }
                }
            } catch (JSONException e) {
                // If "company_list" is missing too, this throws to the outer catch, and no adapter
                // is set at all.
                JSONArray jsonArray = jsonObject.getJSONArray("company_list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    CompanyDto dto = new CompanyDto(jsonArray.getJSONObject(i));
                    companyDtos.add(dto);
                }
            }

            // The adapter holds the same companyDtos list that was filled above, so the positions
            // used in getItemViewType match the rows on screen.
            GenericAdapter<CompanyDto, CompanyViewHolder> adapter = new GenericAdapter<CompanyDto, CompanyViewHolder>(companyDtos, this) {
                @NonNull
                @Override
                public CompanyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    // The view type is a layout resource id returned by getItemViewType, so it is
                    // inflated directly with no mapping step.
                    View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
                    return new CompanyViewHolder(view);
                }

                @Override
                public int getItemViewType(int position) {
                    // The selected company is read from Prefs on every call, so rows that are
                    // bound again show the latest saved selection.
                    CompanyDto selectedCompanyDto = new CompanyDto(Prefs.getSelectedCompany(getApplicationContext()));
                    CompanyDto dto = companyDtos.get(position);
                    if (dto != null) {
                        // For example, if the saved selection and this row share a company id, the
                        // row gets the selected layout; every other row gets the plain one.
                        if (dto.getCompanyId().equals(selectedCompanyDto.getCompanyId())) {
                            return R.layout.company_item_new_selected;
                        } else {
                            return R.layout.company_item_new;
                        }
                    }
                    return R.layout.company_item_new;
                }
            };

            mRecyclerViewCompanyList.setAdapter(adapter);
            adapter.setOnPostionClick(new GenericListner<CompanyDto>() {
                @Override
                public void onClick(CompanyDto item) {
                    // Online, the new selection is written before the cached campaigns, contacts,
                    // clients and transaction table are cleared, and all of this happens before
                    // performSync starts. Offline, nothing changes and performSync says so.
                    if (CommonClass.isNetworkAvailable(context)) {
                        Prefs.setUserFullName(SwitchAccount.this, item.getCompanyName());
                        // The whole DTO string is stored, and getItemViewType later turns it back
                        // into a CompanyDto to compare ids.
                        Prefs.setSelectedCompany(SwitchAccount.this, item.toString());
                        UserService.getUserServiceInstance(context).deleteAllCampaigns();
                        UserService.getUserServiceInstance(context).deleteAllContacts();
                        UserService.getUserServiceInstance(context).deleteAllClients();
                        // The transaction table is cleared directly through the Room DAO, unlike
                        // the other caches, which are cleared through UserService.
                        AppDatabase.getAppDatabase(getApplication().getApplicationContext()).transectionDbDao().nukeTable();
                        // The text is set before performSync, and the task's onPreExecute then
                        // calls show() so that it becomes visible.
                        mTextViewSwitchingAccount.setText("Switching to " + item.getCompanyName());
                    }
                    performSync();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The only view registered with this listener is the home button set up in onCreate.
        callHomeActivity();
    }



    /**
     * Offline, only a toast is shown and this screen stays open.
     */
    public void performSync() {
        // There are three online cases. With no earlier task, the full task runs with show/hide
        // and navigation. If an earlier task has ended, a task runs that only refreshes data. If
        // one is still running, nothing happens.
        if (CommonClass.isNetworkAvailable(context)) {

            if (asyncTask == null ) {
                asyncTask = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        // The auth key is fetched first, so any later fetch that reads the token
                        // from Prefs sees the new one.
                        fetchAuthkey();
                        fetchClientList();
                        fetchPhoneBook();
                        fetchUserDetails();
                        fetchUserBalance();
                        fetchSenderIdSettings();
                        fetchExecutiveSummary();
                        fetchDeliveryReports();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);

                        // The order here is open MainActivity, finish this screen, then hide the
                        // spinner on the finishing activity.
                        callHomeActivity();
                        SwitchAccount.this.finish();
                        hide();
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        show();
                    }
                }.execute();
            } else if (asyncTask != null && asyncTask.getStatus() != AsyncTask.Status.RUNNING) {
                // This task repeats the fetches, with balance and user details in swapped order,
                // but it has no onPreExecute. Its onPostExecute only calls super, so the screen is
                // neither changed nor closed.
                asyncTask = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        fetchAuthkey();
                        fetchClientList();
                        fetchPhoneBook();
                        fetchUserBalance();
                        fetchUserDetails();
                        fetchSenderIdSettings();
                        fetchExecutiveSummary();
                        fetchDeliveryReports();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                    }
                }.execute();
            }
        } else {
            CommonClass.showSuperToast(context, "Offline mode");
        }

    }


    private void callHomeActivity() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    void fetchExecutiveSummary() {
        // JodaTimeAndroid is initialised before LocalDate.now() is used; the call is repeated on
        // every run.
        JodaTimeAndroid.init(context);
        LocalDate date = LocalDate.now();
        LocalDate previousDay = date.minusDays(1);
        LocalDate weekStartDay = date.minusDays(7);
        // All ranges end today and count back by whole days. For example, if today is the 10th,
        // yesterday's range is the 9th to the 9th, the week range runs from the 3rd to the 10th,
        // and the month range starts 30 days earlier.
        LocalDate monthStartDay = date.minusDays(30);
        // The four requests run one after another on the calling thread, which is the background
        // thread when called from the sync tasks.
        String currentDaySummry = ApisClass.getInstance(context).executiveSummary(date.toString(), date.toString());
        String preDaySummry = ApisClass.getInstance(context).executiveSummary(previousDay.toString(), previousDay.toString());
        String weekSummary = ApisClass.getInstance(context).executiveSummary(weekStartDay.toString(), date.toString());
        String monthSummry = ApisClass.getInstance(context).executiveSummary(monthStartDay.toString(), date.toString());


        // A null response for any range leaves that range's saved summary as it was, and the other
        // ranges are still saved.
        if (currentDaySummry != null) {

            Prefs.setTodaySummary(context, currentDaySummry);
        }
        if (preDaySummry != null) {
            Prefs.setYesterdaySummary(context, preDaySummry);
        }
        if (weekSummary != null) {
            Prefs.setWeekSummary(context, weekSummary);
        }

        if (monthSummry != null) {
            Prefs.setMonthSummary(context, monthSummry);
        }

    }

    void fetchDeliveryReports() {

        HashMap<String, HashMap<String, String>> report = new HashMap<>();
        // The stored report maps a message key to its counts; when none is stored, the empty map
        // makes the loop below do nothing.
        if (Prefs.getDeliveryReport(context) != null) {
            report = Prefs.getDeliveryReport(context);
        }


        if (report != null && report.size() > 0) {
            for (String key : report.keySet()) {
                HashMap<String, String> subReport = report.get(key);
                // A report is complete when its "Delivered" count equals "total", as with total
                // "5" and Delivered "5". With total "5" and Delivered "3", the report is fetched
                // again.
                if (subReport.containsKey("Delivered") && subReport.get("total").equals(subReport.get("Delivered"))) {
                    Log.d("key: " + key, " report already complete");
                } else if (subReport.containsKey("failedApi")) {
                    Log.d("key: " + key, " " + subReport.get(key));
                } else if (subReport.containsKey("NDNC Number") && subReport.keySet().size() == 2) {
                    Log.d("key: " + key, " " + subReport.get(key));
                } else {
                    // Only reports that match none of the checks above are requested from the
                    // server.
                    String response = ApisClass.getInstance(context).getMessageReport(key);
                    if (response != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Iterator<String> iterator = jsonObject.keys();
                            while (iterator.hasNext()) {
                                String key1 = iterator.next();
                                // Every key in the response except "failedApi" is merged into the
                                // existing sub-report as a string, and matching keys are
                                // overwritten. A non-integer value makes getInt throw, and that
                                // report is then left unsaved.
                                if (!key1.equals("failedApi")) {
                                    subReport.put(key1, String.valueOf(jsonObject.getInt(key1)));
                                }
                            }
                            report.put(key, subReport);
                            // The whole map is written back after each updated report, so reports
                            // updated before a later failure stay saved.
                            Prefs.setDeliveryReport(context, report);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }
    }

    public void fetchAuthkey() {
        String response = ApisClass.getInstance(context).getAuthkey();
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A response without "authKey" is sent to crash analytics, and the stored token is
                // left as it was.
                Prefs.setToken(context, jsonObject.getString("authKey"));
            } catch (JSONException e) {
                AnalyticsLogsHelper.getInstance().crashesDetect(e);
                e.printStackTrace();
            }
        }
    }

    public void fetchClientList() {

        String json = ApisClass.getInstance(context).getClientList();
        if (json != null) {

            try {
                // Existing clients are deleted only after the response parses as an array, so a
                // response of any other shape keeps the current list.
                JSONArray array = new JSONArray(json);
                // If an entry later throws, the clients added before it remain, and the rest of
                // the array is skipped.
                UserService.getUserServiceInstance(context).deleteAllClients();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    String clientfName = "";
                    String clientLname = "";
                    String clientUname = "";
                    String clientMobile = "";
                    String clientEmail = "";
                    String clientBalance1Route = "0", clientBalance4Route = "0";

                    if (jsonObject.has("user_fname")) {
                        clientfName = jsonObject.getString("user_fname");
                    }
                    if (jsonObject.has("user_lname")) {
                        clientLname = jsonObject.getString("user_lname");
                    }
                    if (jsonObject.has("user_uname")) {
                        clientUname = jsonObject.getString("user_uname");
                    }
                    if (jsonObject.has("user_mobno")) {
                        clientMobile = jsonObject.getString("user_mobno");
                    }
                    if (jsonObject.has("user_email")) {
                        clientEmail = jsonObject.getString("user_email");
                    }

                    String userType = jsonObject.has("user_type") ? jsonObject.getString("user_type") : null;
                    String userDate = jsonObject.has("user_date") ? jsonObject.getString("user_date") : null;

                    if (jsonObject.has("1_bal")) {
                        String val = jsonObject.getString("1_bal");
                        // Everything from the last dot onward is cut off, so "120.75" becomes
                        // "120" and a value with no dot is kept whole.
                        int indexVal = val.lastIndexOf(".");
                        if (indexVal != -1) {
                            val = val.substring(0, indexVal);
                        }
                        clientBalance1Route = val;
                    }


                    if (jsonObject.has("4_bal")) {
                        String val = jsonObject.getString("4_bal");
                        int indexVal = val.lastIndexOf(".");
                        if (indexVal != -1) {
                            val = val.substring(0, indexVal);
                        }
                        clientBalance4Route = val;
                    }


                    // optString gives an empty string when the parent id or status is missing,
                    // where the name fields use explicit has checks.
                    String clientType = jsonObject.optString("user_pid");
                    String clientStatus = jsonObject.optString("user_status");
                    // Each detail that is absent stays a single space.
                    String industry = " ";
                    String company = " ", address = " ", country = " ";
                    if (jsonObject.has("user_company")) {
                        company = jsonObject.getString("user_company");
                    }
                    if (jsonObject.has("user_industry")) {
                        industry = jsonObject.getString("user_industry");
                    }
                    if (jsonObject.has("user_address")) {
                        address = jsonObject.getString("user_address");
                    }

                    if (jsonObject.has("user_country")) {
                        country = jsonObject.getString("user_country");
                    }


                    // Clients with no "last_login" field get this placeholder text.
                    String lastLogin = "Never logged in";
                    if (jsonObject.has("last_login")) {
                        lastLogin = jsonObject.getString("last_login");
                    }

                    ClientListDto clientListDto = new ClientListDto(clientType, clientfName, clientLname, clientUname, clientMobile, company, industry, address, country, null, clientEmail, userType, userDate, clientStatus, clientBalance1Route, clientBalance4Route, lastLogin);
                    UserService.getUserServiceInstance(context).addClient(clientListDto);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //---------------------get phone-book-----------------//
    void fetchPhoneBook() {
        String json = ApisClass.getInstance(context).getGroupList();
        Log.e("PhonebookSync", "fetchPhoneBook: " + json);
        if (json != null) {
            try {
                // nextValue shows whether the response is an object or an array without parsing it
                // twice; only the array form holds phonebook groups.
                Object jsonObject = new JSONTokener(json).nextValue();
                if (jsonObject instanceof JSONObject) {
                    JSONObject object = new JSONObject(jsonObject.toString());
                    // An object response never clears or changes the stored contacts; an error
                    // message is logged locally, and any other object is sent to analytics.
                    if (object.has("msgType") && object.getString("msgType").equals("error")) {
                        Log.e("PhonebookCheck", "fetchPhoneBook: no phonebook data");
                    } else {
                        AnalyticsLogsHelper.getInstance().simpleLog("unexpected response " + json);
                    }
                } else {
                    JSONArray array = new JSONArray(json);
                    // Contacts are cleared only once the response is a group array, and they are
                    // then rebuilt group by group.
                    UserService.getUserServiceInstance(context).deleteAllContacts();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject1 = array.getJSONObject(i);
                        String name = jsonObject1.getString("name");
                        String group_id = jsonObject1.getString("id");
                        // The count goes through getInt and back to a string, so a count sent as
                        // number or text gives the same value for the "0" check below.
                        String group_count = String.valueOf(jsonObject1.getInt("count"));
                        String group_data = ApisClass.getInstance(context).getContactList(jsonObject1.getString("id"), "20");
                        // When the contact request for a group returns null, that group is left
                        // out entirely, even as an empty placeholder.
                        if (group_data != null) {
                            if (group_count.equals("0")) {
                                // An empty group is still stored as one row with null contact
                                // fields, so the group name and count are kept.
                                PhonebookDto phonebooDto = new PhonebookDto(null, null
                                        , null, group_id, name, group_count);
                                UserService.getUserServiceInstance(context).addContact(phonebooDto);
                            } else {
                                try {
                                    JSONArray dataArray = new JSONArray(group_data);
                                    for (int j = 0; j < dataArray.length(); j++) {
                                        JSONObject data = dataArray.getJSONObject(j);
                                        // Entries without a "name" are skipped, but they still
                                        // count toward the cut-off below.
                                        if (data.has("name")) {
                                            String contactName = data.getString("name");
                                            // The number is kept as the text it came as.
                                            String number = data.getString("number");
                                            String contactID = data.getString("contactid");
                                            PhonebookDto phonebooDto = new PhonebookDto(contactID, contactName
                                                    , number, group_id, name, group_count);
                                            UserService.getUserServiceInstance(context).addContact(phonebooDto);
                                        }
                                        // After index 21 the index jumps to the array length, so
                                        // at most 22 entries per group, indexes 0 to 21, are
                                        // looked at.
                                        if (j > 20) {
                                            j = dataArray.length();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //---------------------get Sender-Id-settings-----------------//
    void fetchSenderIdSettings() {
        String response = ApisClass.getInstance(context).fetchSenderIdSettings();
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Settings for routes "1" and "4" are each stored as raw JSON text; a route
                // missing from the response keeps its earlier saved value.
                if (jsonObject.has("1")) {
                    JSONObject senderId1 = jsonObject.getJSONObject("1");
                    Prefs.setRoute1Settings(context, senderId1.toString());
                }
                if (jsonObject.has("4")) {
                    JSONObject senderId4 = jsonObject.getJSONObject("4");
                    Prefs.setRoute4Settings(context, senderId4.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    //---------------------get User-Balance-----------------//
    public void fetchUserBalance() {
        // The returned value is not used here.
        ApisClass.getInstance(context).getUserBalance();
    }


    public void fetchUserDetails() {
        String response = ApisClass.getInstance(context).getUserDetails();
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Each getString throws when its key is missing, which skips every later step.
                // Values saved before that point stay written.
                String userFullName = jsonObject.getString("user_fname") + " " + jsonObject.getString("user_lname");
                Prefs.setUserFullName(context, userFullName);
                // A plus sign is put in front of the stored mobile number, so "919..." is saved as
                // "+919...". The reseller number below gets the same prefix.
                String userMobileNo = "+" + jsonObject.getString("user_mobno");
                Prefs.setUserNumber(context, userMobileNo);
                String userEmailId = jsonObject.getString("user_email");
                Prefs.setUserEmail(context, userEmailId);
                JSONArray routes = jsonObject.getJSONArray("routes");
                for (int i = 0; i < routes.length(); i++) {
                    JSONObject object = routes.getJSONObject(i);
                    // Route 1 times are saved only when the entry's id is "1" and its
                    // "time_settings" is "1"; other routes are passed over.
                    if (object.getString("id").equals("1") && object.getString("time_settings").equals("1")) {
                        Prefs.setRoute1StartTime(context, object.getString("start_time"));
                        Prefs.setRoute1EndTime(context, object.getString("end_time"));
                    }
                }
                String resellerFullName = jsonObject.getString("resName");
                Prefs.setResellerFullName(context, resellerFullName);
                String resellerMobileNo = "+" + jsonObject.getString("resMobileNo");
                Prefs.setResellerNumber(context, resellerMobileNo);
                String resellerEmail = jsonObject.getString("resEmail");
                Prefs.setResellerEmail(context, resellerEmail);
                // The account manager fields are read only when "accMngName" is present, and then
                // the number and email must be present too.
                if (jsonObject.has("accMngName")) {
                    String accManagerFullName = jsonObject.getString("accMngName");
                    Prefs.setAccountManagerFullName(context, accManagerFullName);
                    String accManagerNumber = jsonObject.getString("accMngMobileNo");
                    Prefs.setAccountManagerNumber(context, accManagerNumber);
                    String accManagerEmailId = jsonObject.getString("accMngEmail");
                    Prefs.setAccountManagerEmail(context, accManagerEmailId);
                }
                String userType = jsonObject.getString("user_type");
                Prefs.setUserType(context, userType);
                String userLastLogin = jsonObject.getString("lastLogin");
                Prefs.setLastLogin(context, userLastLogin);

                final HashMap<String, String> map = new HashMap<>();
                // The map is read back from Prefs rather than taken from the local variables, so
                // it holds the values that were just saved.
                map.put("name", Prefs.getUserFullName(getApplicationContext()));
                map.put("mobileNo", Prefs.getUserNumber(getApplicationContext()));
                map.put("emailId", Prefs.getUserEmail(getApplicationContext()));
                mIntercom.userRegistration(map);
                // Intercom registration and the analytics login event happen only when every
                // required field above parsed, since any earlier exception skips both.
                Msg91Anaytics.getmAnaytics(SwitchAccount.this).login();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
