/*
 * Shows a form for creating a client, fills in a default expiry date, and submits the form to the
 * server. On submit it checks for a network connection and that every field except industry is
 * filled, then an AsyncTask posts the details through ApisClass while a progress dialog is shown.
 * The server's reply decides the toast text; on success a second AsyncTask reloads the whole
 * client list into local storage through UserService before the screen is closed with
 * onBackPressed. The expiry field is shared by init, the date picker callback and the submit
 * check, so clearing it in onDateSet blocks submission.
 */
package com.lanvemex.android.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.lanvemex.android.R;
import com.lanvemex.android.commonUtility.CommonClass;
import com.lanvemex.android.dtos.ClientListDto;
import com.lanvemex.android.networkcommunication.ApisClass;
import com.lanvemex.android.userService.UserService;
import com.lanvemex.android.util.AnalyticsLogsHelper;
import com.lanvemex.android.util.JsonHeloper;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the date picker's listener, so the dialog created in init reports the chosen
 * date to onDateSet.
 */
public class AddClientActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {
    Context context;
    TextView expiry, actionBarTitle;
    DatePickerDialog datePickerDialog;
    EditText fullName, uName, countryCode, mobileNumber, companyName, industry, eMail;
    ImageButton doneButtom;
    /**
     * Set in init with a GMT+05:30 zone and read when the expiry picker opens to get the first
     * selectable year.
     */
    Calendar calendar;
    public static final String DATEPICKER_TAG = "datepicker";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_new_client);
        context = this;

        // init must run after setContentView, since it looks the views up in that layout, and
        // before the listeners below, which use the fields it sets.
        init();

        findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogsHelper.getInstance().simpleLog("Back pressed");

                onBackPressed();
            }
        });

        expiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Years from the current year up to 2036, the picker's last year, can be picked.
                datePickerDialog.setYearRange(calendar.get(Calendar.YEAR), 2036);
                datePickerDialog.setCloseOnSingleTapDay(false);
                datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
            }
        });

        doneButtom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check comes first, so with no connection the toast asks for internet
                // even when fields are empty.
                if (CommonClass.isNetworkAvailable(context)) {
                    // Every field but industry must be non-empty; industry may be blank and is
                    // still sent as it is.
                    if (fullName.getText().toString() != null && !fullName.getText().toString().equals("") &&
                            uName.getText().toString() != null && !uName.getText().toString().equals("") &&
                            countryCode.getText().toString() != null && !countryCode.getText().toString().equals("") &&
                            mobileNumber.getText().toString() != null && !mobileNumber.getText().toString().equals("") &&
                            eMail.getText().toString() != null && !eMail.getText().toString().equals("") &&
                            expiry.getText().toString() != null && !expiry.getText().toString().equals("") &&
                            companyName.getText().toString() != null && !companyName.getText().toString().equals("")) {

                        // The request runs off the main thread; doExit and message carry the
                        // outcome from doInBackground to onPostExecute.
                        new AsyncTask<Void, Void, Void>() {
                            String addClientResponse = null, message = null;
                            Boolean doExit = false;

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();

                                CommonClass.show_PDialog(context, "Creating client profile..");
                            }

                            @Override
                            protected Void doInBackground(Void... params) {
                                addClientResponse = ApisClass.getInstance(context).addClient(fullName.getText().toString(), uName.getText().toString(),
                                        eMail.getText().toString(), countryCode.getText().toString(), mobileNumber.getText().toString(),
                                        companyName.getText().toString(), industry.getText().toString(), expiry.getText().toString());

                                // If the response is null or parsing fails, doExit stays false.
                                // message is then null, or "Network Error" if parsing failed, and
                                // that is what the toast shows.
                                if (addClientResponse != null) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(addClientResponse);
                                        // msg_arr is read before msg_type, so a reply without a
                                        // msg_arr object throws and shows "Network Error" even if
                                        // msg_type is success.
                                        message = jsonObject.getJSONObject("msg_arr").toString();

                                        if (jsonObject.getString("msg_type").equals("success")) {
                                            message = "success";

                                            doExit = true;
                                        } else {
                                            // On failure the toast shows the first value
                                            // JsonHeloper.getValues returns for the msg_arr text.
                                            message = (String) JsonHeloper.getValues(message).get(0);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        message = "Network Error";
                                    }
                                }

                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);

                                CommonClass.showSuperToast(context, message);
                                // The progress dialog from onPreExecute is dismissed here whatever
                                // the outcome, after the toast is shown.
                                CommonClass.dismiss();

                                if (doExit) {
                                    // The client list reload is network work, so it runs in its
                                    // own background task; onBackPressed is called only after
                                    // fetchClientList has returned.
                                    new AsyncTask<Void, Void, Void>() {
                                        @Override
                                        protected Void doInBackground(Void... voids) {
                                            fetchClientList();

                                            return null;
                                        }

                                        @Override
                                        protected void onPostExecute(Void aVoid) {
                                            super.onPostExecute(aVoid);

                                            AnalyticsLogsHelper.getInstance().simpleLog("Client Added");

                                            onBackPressed();
                                        }
                                    }.execute();
                                }
                            }
                        }.execute();
                    } else {
                        CommonClass.showSuperToast(context, "Please fill all details");
                    }
                } else {
                    CommonClass.showSuperToast(context, "Internet connection required");
                }
            }
        });
    }

    /**
     * Looks up the form views, applies the font from fonts/calibri.ttf to each of them, and
     * prepares the date picker with a default expiry.
     */
    void init() {
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/calibri.ttf");

        actionBarTitle = findViewById(R.id.action_bar_title);
        expiry = findViewById(R.id.expiry);
        fullName = findViewById(R.id.full_name);
        uName = findViewById(R.id.user_name);
        countryCode = findViewById(R.id.user_country_code);
        mobileNumber = findViewById(R.id.mob_no);
        eMail = findViewById(R.id.user_email);
        companyName = findViewById(R.id.user_company_name);
        industry = findViewById(R.id.user_industry);
        doneButtom = findViewById(R.id.done_button);

        actionBarTitle.setTypeface(font);
        expiry.setTypeface(font);
        fullName.setTypeface(font);
        uName.setTypeface(font);
        countryCode.setTypeface(font);
        mobileNumber.setTypeface(font);
        companyName.setTypeface(font);
        industry.setTypeface(font);
        eMail.setTypeface(font);

        calendar = Calendar.getInstance();
        // The clock is read in the GMT+05:30 zone, so the default date and the picker's first year
        // follow that zone rather than the device's.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+0530"));
        // Default expiry is six months from today
        Calendar defaultExpiry = (Calendar) calendar.clone();
        // Calendar.add clamps the day when the target month is shorter, so day 31 moved six months
        // into a 30-day month becomes day 30.
        defaultExpiry.add(Calendar.MONTH, 6);
        // The picker opens on the default expiry; Calendar months are 0-based and are passed as
        // they are.
        datePickerDialog = DatePickerDialog.newInstance(this, defaultExpiry.get(Calendar.YEAR), defaultExpiry.get(Calendar.MONTH), defaultExpiry.get(Calendar.DAY_OF_MONTH), false);
        // The shown text adds 1 to the 0-based month and does not pad it, so month index 7 and day
        // 4 display as "8/4/" followed by the year.
        expiry.setText((defaultExpiry.get(Calendar.MONTH) + 1) + "/" + defaultExpiry.get(Calendar.DAY_OF_MONTH) + "/" + defaultExpiry.get(Calendar.YEAR));
    }

    /**
     * Accepts only a date after today: both values are local-time midnights, so picking today
     * itself is rejected, the toast is shown and the expiry text is cleared.
     */
    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        // Taken before the fields change, since the same Calendar object is then reused for the
        // selected date.
        Date now = today.getTime();

        today.set(Calendar.YEAR, year);
        today.set(Calendar.MONTH, monthOfYear);
        today.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        Date selectedDate = today.getTime();

        if (selectedDate.before(now) || selectedDate.equals(now)) {
            CommonClass.showSuperToast(context,"No one can change past!\n Please select a future expiry date.");

            expiry.setText("");
        } else {
            String date = null;

            // Only the month is zero-padded, so monthOfYear 2 and dayOfMonth 5 give "03/5/"
            // followed by the year, while monthOfYear 11 gives "12/5/" followed by the year.
            if ((monthOfYear + 1) < 10) {
                date = "0" + (monthOfYear + 1) + "/" + dayOfMonth + "/" + year;
            } else {
                date = (monthOfYear + 1) + "/" + dayOfMonth + "/" + year;
            }

            if (date != null) {
                expiry.setText(date);
            }
        }
    }

    /**
     * Replaces the locally stored clients with the server's list; it does network work through
     * ApisClass and is called here from a background task.
     */
    public void fetchClientList() {
        String response = ApisClass.getInstance(context).getClientList();

        if (response != null) {
            try {
                JSONArray clientArray = new JSONArray(response);

                // Stored clients are cleared only once the reply parses as a JSON array, so a null
                // or unparsable reply leaves the old list; an exception later in the loop keeps
                // the clients added so far.
                UserService.getUserServiceInstance(context).deleteAllClients();

                for (int i = 0; i < clientArray.length(); i++) {
                    JSONObject jsonObject = clientArray.getJSONObject(i);

                    // user_pid, user_status and user_type are required: if any is missing,
                    // getString throws and the catch below ends the loop.
                    String uid = jsonObject.getString("user_pid");
                    String status = jsonObject.getString("user_status");

                    String clientType = jsonObject.getString("user_type");
                    String signUpDate = null;
                    if (jsonObject.has("user_date")) {
                        signUpDate = jsonObject.getString("user_date");
                    }

                    // Each balance that is missing stays "0"; a present one such as "12.75" is cut
                    // at its last dot to "12".
                    String promoBalance = "0";
                    if (jsonObject.has("1_bal")) {
                        promoBalance = jsonObject.getString("1_bal");

                        // Drop the fractional part of the balance
                        int index = promoBalance.lastIndexOf(".");
                        if (index != -1) {
                            promoBalance = promoBalance.substring(0, index);
                        }
                    }

                    String transBalance = "0";
                    if (jsonObject.has("4_bal")) {
                        transBalance = jsonObject.getString("4_bal");

                        // Drop the fractional part of the balance
                        int index = transBalance.lastIndexOf(".");
                        if (index != -1) {
                            transBalance = transBalance.substring(0, index);
                        }
                    }

                    // Each detail that is absent stays a single space.
                    String company = " ", industry = " ", address = " ", country = " ";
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

                    String fname = "";
                    if (jsonObject.has("user_fname")) {
                        fname = jsonObject.getString("user_fname");
                    }
                    String lname = "";
                    if (jsonObject.has("user_lname")) {
                        lname = jsonObject.getString("user_lname");
                    }
                    String uname = "";
                    if (jsonObject.has("user_uname")) {
                        uname = jsonObject.getString("user_uname");
                    }
                    String mobileNo = "";
                    if (jsonObject.has("user_mobno")) {
                        mobileNo = jsonObject.getString("user_mobno");
                    }
                    String email = "";
                    if (jsonObject.has("user_email")) {
                        email = jsonObject.getString("user_email");
                    }

                    // A client with no last_login value is stored with the text "Never logged in".
                    String lastLogin = "Never logged in";
                    if (jsonObject.has("last_login")) {
                        lastLogin = jsonObject.getString("last_login");
                    }

                    ClientListDto clientListDto = new ClientListDto(uid, fname, lname, uname, mobileNo, company, industry, address, country, null, email, clientType, signUpDate, status, promoBalance, transBalance, lastLogin);

                    // Each parsed client is added through UserService in the order of the server's
                    // array.
                    UserService.getUserServiceInstance(context).addClient(clientListDto);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
