/*
 * Builds an account screen from values saved in preferences and the local store: profile fields, a
 * horizontal list of route balances, client and this-month signup counts, and the contact details
 * of an account manager or, failing that, a reseller. Its buttons dial or mail that contact, open
 * a web page whose address the server supplies, request balance on a chosen route, log out, and
 * sync the device's phone contacts. The sync runs createMyAndroid, then createCSV, exportCSV,
 * postFileThroughUtilities and fetchPhoneBook in that order on one background thread. Network and
 * database work runs in AsyncTask background steps, while dialogs and toasts are handled in the
 * pre and post steps on the main thread.
 */
package com.lanvemex.android.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanvemex.android.R;
import com.lanvemex.android.adapter.BalanceListAdapter;
import com.lanvemex.android.adapter.RouteSpinnerAdapter;
import com.lanvemex.android.commonUtility.CommonClass;
import com.lanvemex.android.commonUtility.Prefs;
import com.lanvemex.android.dtos.BalanceDto;
import com.lanvemex.android.dtos.ClientListDto;
import com.lanvemex.android.dtos.PhonebookDto;
import com.lanvemex.android.networkcommunication.ApisClass;
import com.lanvemex.android.roomdb.AppDatabase;
import com.lanvemex.android.userService.UserService;
import com.lanvemex.android.util.AnalyticsLogsHelper;
import com.lanvemex.android.util.CSVWriter;
import com.lanvemex.android.util.Msg91Anaytics;
import com.lanvemex.android.util.MultipartUtility;
import com.lanvemex.android.view.SmoothCheckBox;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Single activity that owns all the view references and the small shared state (balanceList,
 * routeName, csv_status) which its click handlers and background tasks read and write.
 */
public class AccountActivity extends AppCompatActivity {
    Context context;

    TextView actionBarTitle, userName, fullName, tvTotalClients, tvMonthlySignUP, buyButton, logoutButton, userNumber, userEmail, accName, accNumber, accEmail, accLabel, view_transactions;
    RelativeLayout rlClientsCountLayout;
    SmoothCheckBox pinCheck;
    private FrameLayout flViewMore;
    RecyclerView rvBalanceList;
    /**
     * Parsed in onCreate from the balance JSON kept in preferences; it stays null if that parse
     * fails, and the request-balance handler checks for null or empty before using it.
     */
    List<BalanceDto> balanceList;
    Button syncContacts, btnRequestBalance;
    /**
     * Route sent with a balance request; the spinner callback writes it on the main thread and the
     * background task reads it when the request is sent.
     */
    String routeName = "";

    /**
     * Client rows loaded once in onCreate, used only to fill the total and this-month counts.
     */
    private ArrayList<ClientListDto> mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_activity);
        context = this;
        // Must run after setContentView, because every findViewById in init needs the inflated
        // layout, and before any line below that touches the view fields.
        init();
        // The client-count block stays hidden only for user type "3"; any other value makes it
        // visible.
        if (!Prefs.getUserType(context).equals("3"))
            rlClientsCountLayout.setVisibility(View.VISIBLE);

        findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogsHelper.getInstance().simpleLog("Back pressed");
                onBackPressed();
            }
        });
        pinCheck.setChecked(Prefs.getPinCheck(context));
        userName.setText(Prefs.getName(context));
        fullName.setText(Prefs.getUserFullName(context));
        userNumber.setText(Prefs.getUserNumber(context));
        userEmail.setText(Prefs.getUserEmail(context));
        // Gson builds an ArrayList for a List target type, which is what makes the cast for the
        // adapter hold; a null or malformed stored string, or any adapter failure, is only logged,
        // so the list is left without an adapter.
        try {
            Gson gson = new Gson();
            balanceList = gson.fromJson(Prefs.getBalanceJsonArray(context), new TypeToken<List<BalanceDto>>() {
            }.getType());
            rvBalanceList.setAdapter(new BalanceListAdapter((ArrayList<BalanceDto>) balanceList, context));
        } catch (Exception e) {
            Log.e("msg91", "" + e);
        }

        // Both counters are set only when at least one client exists; with an empty or null list
        // the layout's default text stays.
        mList = UserService.getUserServiceInstance(context).getAllClientList();
        if (mList != null && mList.size() > 0) {
            tvTotalClients.setText("" + mList.size());
            int monthlyCount = 0;
            for (ClientListDto clientListDto : mList) {
                if (clientListDto != null) {
                    DateTime dateTime = DateTime.now();
                    DateTimeFormatter format = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");

                    // Dates are parsed with the pattern "yyyy-MM-dd HH:mm:ss"; a non-null date in
                    // any other form makes parseDateTime throw, and nothing here catches it, so
                    // every stored date must follow that pattern.
                    if (clientListDto.getDate() != null) {
                        DateTime date = format.parseDateTime(clientListDto.getDate());
                        // The month and the year must both be this month's.
                        if (date.monthOfYear().equals(dateTime.monthOfYear()) && date.year().equals(dateTime.year()))
                            monthlyCount = monthlyCount + 1;
                    }
                }
            }
            tvMonthlySignUP.setText("" + monthlyCount);
        }

        // A null, empty or single-space manager name counts as no manager, and the reseller's
        // name, number and email are shown instead under the "Reseller" label.
        if (Prefs.getAccountManagerFullName(context) == null || Prefs.getAccountManagerFullName(context).equals("") || Prefs.getAccountManagerFullName(context).equals(" ")) {
            accName.setText(Prefs.getResellerFullName(context));

            // The underline is spread over the whole text so the number and email read as
            // tappable; the click handlers below use the same text.
            SpannableString numberContent = new SpannableString(Prefs.getResellerNumber(context));
            numberContent.setSpan(new UnderlineSpan(), 0, numberContent.length(), 0);
            accNumber.setText(numberContent);

            SpannableString emailContent = new SpannableString(Prefs.getResellerEmail(context));
            emailContent.setSpan(new UnderlineSpan(), 0, emailContent.length(), 0);
            accEmail.setText(emailContent);

            accLabel.setText("Reseller");
        } else {
            accName.setText(Prefs.getAccountManagerFullName(context));

            SpannableString numberContent = new SpannableString(Prefs.getAccountManagerNumber(context));
            numberContent.setSpan(new UnderlineSpan(), 0, numberContent.length(), 0);
            accNumber.setText(numberContent);

            SpannableString emailContent = new SpannableString(Prefs.getAccountManagerEmail(context));
            emailContent.setSpan(new UnderlineSpan(), 0, emailContent.length(), 0);
            accEmail.setText(emailContent);

            accLabel.setText("Account Details");
        }

        accNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogsHelper.getInstance().simpleLog("Account Manager Call");
                // The number shown: the account manager's, or the reseller's in its place.
                String url = "tel:" + accNumber.getText();
                // ACTION_DIAL only opens the dialer with the number filled in, so the user still
                // places the call.
                Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                dialIntent.setData(Uri.parse(url));
                startActivity(dialIntent);
            }
        });

        accEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogsHelper.getInstance().simpleLog("Account Manager Mail");
                // The shown email becomes the mailto recipient, and the chooser lets the user pick
                // which mail app handles it.
                Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", accEmail.getText().toString(), null));
                mailIntent.putExtra(Intent.EXTRA_SUBJECT, "MSG91");
                startActivity(Intent.createChooser(mailIntent, "Send email..."));
            }
        });

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before fetching the page address here, while the
                // view-more tap below skips this check and relies on the one getSSOLogin makes
                // after the fetch.
                if (CommonClass.isNetworkAvailable(context)) {
                    AnalyticsLogsHelper.getInstance().simpleLog("Payment");
                    getSSOLogin();
                } else {
                    CommonClass.showSuperToast(context, "Internet connection required");
                }
            }
        });
        view_transactions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), TransectionLogs.class));
            }
        });
        btnRequestBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no balances there is no route to offer, so the dialog is never built.
                if (balanceList == null || balanceList.isEmpty()) {
                    CommonClass.showSuperToast(context, "No balance found");
                    return;
                }
                // The first route is preset so routeName holds a valid value even if the OK button
                // is pressed before any selection callback arrives.
                routeName = balanceList.get(0).getRoute();
                View dialogView = View.inflate(context, R.layout.request_balance_dialog, null);
                final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.setView(dialogView);
                AppCompatSpinner spinner = dialogView.findViewById(R.id.route_name);
                final EditText amount = dialogView.findViewById(R.id.amount);
                // The spinner and the callback both index balanceList, so the adapter must show
                // routes in the same order as the list.
                spinner.setAdapter(new RouteSpinnerAdapter(context, (ArrayList<BalanceDto>) balanceList));
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The selected position maps straight to a route in balanceList.
                        routeName = balanceList.get(position).getRoute();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                dialogView.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsLogsHelper.getInstance().simpleLog("Logout Cancel");
                        try {
                            alertDialog.dismiss();
                        } catch (WindowManager.BadTokenException e) {
                            AnalyticsLogsHelper.getInstance().crashesDetect(e);
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            AnalyticsLogsHelper.getInstance().crashesDetect(e);
                            e.printStackTrace();
                        }
                    }
                });
                dialogView.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only an empty amount is rejected here; whatever text was typed is passed
                        // on as is to the request.
                        final String amount_text = amount.getText().toString();
                        if (amount_text.isEmpty()) {
                            CommonClass.showSuperToast(context, "Please Fill Amount");
                        } else {
                            AnalyticsLogsHelper.getInstance().simpleLog("Request Balance");
                            // The dialog is dismissed and a progress dialog shown before the
                            // network call, then the progress dialog is closed and a confirmation
                            // toast shown after it returns.
                            new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected void onPreExecute() {
                                    super.onPreExecute();
                                    try {
                                        alertDialog.dismiss();
                                    } catch (WindowManager.BadTokenException e) {
                                        AnalyticsLogsHelper.getInstance().crashesDetect(e);
                                        e.printStackTrace();
                                    } catch (NullPointerException e) {
                                        AnalyticsLogsHelper.getInstance().crashesDetect(e);
                                        e.printStackTrace();
                                    }
                                    CommonClass.show_PDialog(context, "Requesting..");
                                }

                                @Override
                                protected Void doInBackground(Void... voids) {
                                    // Runs on the background thread, reading routeName as the
                                    // spinner last set it.
                                    ApisClass.getInstance(context).requestBalance(routeName, amount_text);
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void aVoid) {
                                    super.onPostExecute(aVoid);
                                    try {
                                        CommonClass.dismiss();
                                        alertDialog.dismiss();
                                    } catch (WindowManager.BadTokenException e) {
                                        AnalyticsLogsHelper.getInstance().crashesDetect(e);
                                        e.printStackTrace();
                                    } catch (NullPointerException e) {
                                        AnalyticsLogsHelper.getInstance().crashesDetect(e);
                                        e.printStackTrace();
                                    }
                                    CommonClass.showSuperToast(context, "Request Sent.");
                                }
                            }.execute();
                        }
                    }
                });
                try {
                    alertDialog.show();
                } catch (WindowManager.BadTokenException e) {
                    AnalyticsLogsHelper.getInstance().crashesDetect(e);
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    AnalyticsLogsHelper.getInstance().crashesDetect(e);
                    e.printStackTrace();
                }
            }
        });
        // Logout shows a confirm dialog; on OK it closes the dialog and signs out of analytics,
        // wipes local data in the background, and then restarts from the splash screen.
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View dialogView = View.inflate(context, R.layout.logout_dialog, null);
                final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.setView(dialogView);
                final CheckBox checkbox = dialogView.findViewById(android.R.id.checkbox);
                dialogView.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsLogsHelper.getInstance().simpleLog("Logout Cancel");
                        try {
                            alertDialog.dismiss();
                        } catch (WindowManager.BadTokenException e) {
                            AnalyticsLogsHelper.getInstance().crashesDetect(e);
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            AnalyticsLogsHelper.getInstance().crashesDetect(e);
                            e.printStackTrace();
                        }
                    }
                });
                dialogView.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkbox.isChecked();
                        AnalyticsLogsHelper.getInstance().simpleLog("Logout OK");
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                try {
                                    alertDialog.dismiss();
                                    Msg91Anaytics.getmAnaytics(getApplicationContext()).logout();
                                } catch (WindowManager.BadTokenException e) {
                                    AnalyticsLogsHelper.getInstance().crashesDetect(e);
                                    e.printStackTrace();
                                } catch (NullPointerException e) {
                                    AnalyticsLogsHelper.getInstance().crashesDetect(e);
                                    e.printStackTrace();
                                }
                                CommonClass.show_PDialog(context, "Logging out..");
                            }

                            @Override
                            protected Void doInBackground(Void... voids) {
                                // Clears every key in the "mypref" preferences file, then empties
                                // the campaign, contact and client tables and the transaction
                                // table, so nothing from the old account remains on the device.
                                SharedPreferences settings = getSharedPreferences("mypref", MODE_PRIVATE);
                                settings.edit().clear().apply();
                                UserService.getUserServiceInstance(context).deleteAllCampaigns();
                                UserService.getUserServiceInstance(context).deleteAllContacts();
                                UserService.getUserServiceInstance(context).deleteAllClients();
                                AppDatabase.getAppDatabase(getApplication().getApplicationContext()).transectionDbDao().nukeTable();
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                CommonClass.dismiss();
                                try {
                                    alertDialog.dismiss();
                                } catch (WindowManager.BadTokenException e) {
                                    AnalyticsLogsHelper.getInstance().crashesDetect(e);
                                    e.printStackTrace();
                                } catch (NullPointerException e) {
                                    AnalyticsLogsHelper.getInstance().crashesDetect(e);
                                    e.printStackTrace();
                                }
                                // NEW_TASK together with CLEAR_TASK drops the whole back stack, so
                                // back cannot return to this screen or any other screen of the
                                // logged-out session.
                                startActivity(new Intent(AccountActivity.this, SplashScreen.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            }
                        }.execute();
                    }
                });
                try {
                    alertDialog.show();
                } catch (WindowManager.BadTokenException e) {
                    AnalyticsLogsHelper.getInstance().crashesDetect(e);
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    AnalyticsLogsHelper.getInstance().crashesDetect(e);
                    e.printStackTrace();
                }

            }
        });
        // The whole contact sync runs inside createMyAndroid on the background thread, with a
        // progress dialog shown for its full length.
        syncContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        CommonClass.show_PDialog(AccountActivity.this, "Creating contacts group..");
                    }

                    @Override
                    protected Void doInBackground(Void... voids) {
                        createMyAndroid();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        try {
                            CommonClass.dismiss();
                        } catch (WindowManager.BadTokenException e) {
                            AnalyticsLogsHelper.getInstance().crashesDetect(e);
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            AnalyticsLogsHelper.getInstance().crashesDetect(e);
                            e.printStackTrace();
                        }
                    }
                }.execute();
            }
        });

        // Opens the same server-supplied page as the buy button, but without checking the network
        // first.
        flViewMore .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSSOLogin();
            }
        });

    }


    /**
     * Fetches a page address from the server on a background thread and opens it in a browser once
     * back on the main thread.
     */
    private void getSSOLogin() {
        new AsyncTask<Void, Void, Void>() {

            // Stays empty when the reply has no "message" key or is not valid JSON.
            String url = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                CommonClass.show_PDialog(context, "making request..");
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // A null reply makes the JSONObject constructor throw; that path is not caught by
                // the JSONException handler below.
                String response = ApisClass.getInstance(context).getViewMoreUrl();
                try {
                    JSONObject responseObj = new JSONObject(response);
                    if (responseObj.has("message")) {
                        url = responseObj.getString("message");
                    }
                } catch (JSONException e) {
                    AnalyticsLogsHelper.getInstance().crashesDetect(e);
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                try {
                    CommonClass.dismiss();
                } catch (WindowManager.BadTokenException e) {
                    AnalyticsLogsHelper.getInstance().crashesDetect(e);
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    AnalyticsLogsHelper.getInstance().crashesDetect(e);
                    e.printStackTrace();
                }
                // Connectivity is checked only after the fetch, so without a network the user sees
                // this toast instead of the browser.
                if (CommonClass.isNetworkAvailable(context)) {
                    AnalyticsLogsHelper.getInstance().simpleLog("ViewMore");
                    try {
                        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + url));
                        startActivity(launchBrowser);
                    } catch (Exception e) {
                        AnalyticsLogsHelper.getInstance().crashesDetect(e);
                        e.printStackTrace();
                    }
                } else {
                    CommonClass.showSuperToast(context, "Internet connection required");
                }
            }
        }.execute();
    }


    /**
     * Binds every view field and styles the balance list and text; later code assumes all of these
     * were found in account_activity.
     */
    void init() {
        actionBarTitle = findViewById(R.id.action_bar_title);
        userName = findViewById(R.id.user_name);
        fullName = findViewById(R.id.full_name);
        tvTotalClients = findViewById(R.id.no_of_clients);
        tvMonthlySignUP = findViewById(R.id.no_of_signup);
        userNumber = findViewById(R.id.user_mobile);
        userEmail = findViewById(R.id.user_email);
        accLabel = findViewById(R.id.acc_label);
        accName = findViewById(R.id.acc_name);
        accNumber = findViewById(R.id.acc_number);
        accEmail = findViewById(R.id.acc_email);
        buyButton = findViewById(R.id.buy_button);
        logoutButton = findViewById(R.id.logout_button);
        view_transactions = findViewById(R.id.view_transactions);
        pinCheck = findViewById(R.id.pin_check);
        flViewMore = findViewById(R.id.view_more);
        syncContacts = findViewById(R.id.sync_contacts);
        rvBalanceList = findViewById(R.id.balance_list);
        btnRequestBalance = findViewById(R.id.request_balance);
        rlClientsCountLayout = findViewById(R.id.clients_count_layout);

        // Balances scroll sideways, one card per route.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        rvBalanceList.setLayoutManager(linearLayoutManager);
        rvBalanceList.setItemAnimator(new DefaultItemAnimator());
        // The font is loaded from the app's assets once and shared by every text view below.
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/calibri.ttf");
        actionBarTitle.setTypeface(typeFace);
        userName.setTypeface(typeFace);
        userNumber.setTypeface(typeFace);
        userEmail.setTypeface(typeFace);
        accLabel.setTypeface(typeFace);
        accName.setTypeface(typeFace);
        accEmail.setTypeface(typeFace);
        accNumber.setTypeface(typeFace);
        syncContacts.setTypeface(typeFace);
        view_transactions.setTypeface(typeFace, Typeface.BOLD);
        buyButton.setTypeface(typeFace, Typeface.BOLD);
        logoutButton.setTypeface(typeFace, Typeface.NORMAL);
    }

    /**
     * Makes sure a server group named "My Android" exists, then uploads the device's phone
     * contacts into it and reloads the local phonebook; it runs on a background thread and makes
     * blocking network calls.
     */
    void createMyAndroid() {
        // The local store is checked first so the group is only created on the server when no
        // local row already carries its name.
        String grpId = UserService.getUserServiceInstance(context).getGroupIdFromGroupName("My Android");
        if (grpId == null) {
            // A null reply or one without "grpId" leaves grpId null, and the sync stops here with
            // nothing uploaded.
            String addGroupResponse = ApisClass.getInstance(context).addGroupAndroid();
            if (addGroupResponse != null) {
                try {
                    JSONObject jsonObject = new JSONObject(addGroupResponse);
                    // The new group is saved locally as a row with no contact fields and a count
                    // of "0", so later lookups by the name "My Android" can find its id.
                    if (jsonObject.has("grpId")) {
                        grpId = jsonObject.getString("grpId");
                        //Adding in database
                        UserService.getUserServiceInstance(context).addContact(new PhonebookDto(null, null, null, grpId, "My Android", "0"));
                    }
                } catch (JSONException e) {
                    AnalyticsLogsHelper.getInstance().crashesDetect(e);
                    e.printStackTrace();
                }
            }
        }
        // The upload runs only when a group id is known and createCSV has just reported at least
        // one contact row.
        if (grpId != null) {
            //Create a csv as my_android.csv
            createCSV();
            if (csv_status) {
                //Export this csv to server
                exportCSV(grpId);
            }
        }
    }

    /**
     * Set by createCSV and read right after by createMyAndroid on the same background thread; true
     * means the contacts query returned at least one row.
     */
    private boolean csv_status = false;

    /**
     * Writes my_android.csv in the app cache with a header row and one row per phone entry that
     * has a number, then sets csv_status to report whether the query returned any rows.
     */
    private void createCSV() {
        CSVWriter writer = null;
        try {
            // If the file cannot be opened, the method returns before writing anything or setting
            // csv_status.
            writer = new CSVWriter(new FileWriter(new File(context.getCacheDir(), "my_android.csv")));
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        writer.writeColumnNames();
        // Queries phone-number rows rather than contacts, so a contact with two numbers yields two
        // rows, each with its own name and number.
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
        final int hasPhoneNumberIndex = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
        final int contactNameIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
        final int contactNumberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
        String hasPhoneNumber, name, phone_number;
        if (cursor.moveToFirst()) {
            do {
                hasPhoneNumber = cursor.getString(hasPhoneNumberIndex);
                name = cursor.getString(contactNameIndex);
                phone_number = cursor.getString(contactNumberIndex);
                // Rows whose has-number flag ends in "0" are skipped; every other row is written.
                if (!hasPhoneNumber.endsWith("0")) {
                    // Every non-digit is stripped from the number, so "+1 (202) 555-0147" is
                    // written as "12025550147".
                    String csvData[] = {name, phone_number.replaceAll("[^0-9]", "")};
                    writer.writeNext(csvData);
                }

            } while (cursor.moveToNext());
            // Set to true as soon as the query had any rows, even if every row was skipped and
            // only the header was written.
            csv_status = true;
        } else {
            csv_status = false;
        }
        // The cursor is closed before the writer so the contacts query is released even if closing
        // the file fails.
        cursor.close();
        try {
            writer.close();
        } catch (Exception e) {
            AnalyticsLogsHelper.getInstance().crashesDetect(e);
            e.printStackTrace();
        }
    }


    /**
     * Uploads the cached CSV, then tells the server to import the uploaded file into the given
     * group, then reloads the phonebook from the server.
     */
    private void exportCSV(String group_id) {
        String fileName = new File(context.getCacheDir(), "my_android.csv").getAbsolutePath();
        // The helper returns an empty string on failure, and parsing an empty string throws a
        // JSONException, so a failed upload skips the import and the reload and ends in the catch
        // below.
        String response = postFileThroughUtilities(new File(fileName));
        if (response != null) {
            try {
                JSONObject object = new JSONObject(response);
                // optString yields an empty string when "filename" is absent, and that empty name
                // is still passed on to the import call.
                String fileWeb = object.optString("filename");
                // The import runs before the reload, so the reloaded groups can include the
                // contacts just uploaded.
                response = ApisClass.getInstance(context).fileUploadResponse(group_id, fileWeb);
                fetchPhoneBook();
                Log.d("", "finalFileResponse: " + response);
            } catch (JSONException e) {
                AnalyticsLogsHelper.getInstance().crashesDetect(e);
                e.printStackTrace();
            }

        }
    }

    /**
     * Replaces the local contact table with the server's groups and, per group, its first
     * contacts; it makes one network call for the group list and one more per group.
     */
    void fetchPhoneBook() {
        String groupResponse = ApisClass.getInstance(context).getGroupList();
        if (groupResponse != null) {
            try {
                // JSONTokener reveals the reply's shape: an object means an error or unexpected
                // reply and is only logged, while an array is the group list.
                Object json = new JSONTokener(groupResponse).nextValue();
                if (json instanceof JSONObject) {
                    JSONObject jsonObject = new JSONObject(json.toString());
                    if (jsonObject.has("msgType") && jsonObject.getString("msgType").equals("error")) {
                        Log.e("Jorvan", "fetchPhoneBook: no phonebook data");
                    } else {
                        AnalyticsLogsHelper.getInstance().simpleLog("unexpected response " + groupResponse);
                    }
                } else {
                    // Local contacts are deleted only once the reply proves to be an array, so an
                    // error reply leaves the old phonebook in place.
                    JSONArray groupArray = new JSONArray(groupResponse);
                    UserService.getUserServiceInstance(context).deleteAllContacts();
                    for (int i = 0; i < groupArray.length(); i++) {
                        JSONObject object = groupArray.getJSONObject(i);
                        String groupName = object.getString("name");
                        String groupId = object.getString("id");
                        String groupCount = String.valueOf(object.getInt("count"));
                        // A group whose contact reply is null is left out of the rebuilt table
                        // entirely, even though its count is known.
                        String contactResponse = ApisClass.getInstance(context).getContactList(object.getString("id"), "20");
                        if (contactResponse != null) {
                            // An empty group is stored as one row with null contact fields, so the
                            // group still shows up locally.
                            if (groupCount.equals("0")) {
                                UserService.getUserServiceInstance(context).addContact(new PhonebookDto(null, null, null, groupId, groupName, groupCount));
                            } else {
                                try {
                                    // A parse error here is caught for this group only, and the
                                    // loop goes on to the next group; a missing "name", "id" or
                                    // "count" on a group instead ends in the outer catch, after
                                    // the old contacts have been deleted.
                                    JSONArray contactArray = new JSONArray(contactResponse);
                                    for (int j = 0; j < contactArray.length(); j++) {
                                        JSONObject contactObject = contactArray.getJSONObject(j);
                                        if (contactObject.has("name")) {
                                            String name = contactObject.getString("name");
                                            // The number is kept as the text it came as, so a
                                            // string value "0987" stays "0987".
                                            String number = contactObject.getString("number");
                                            String contactId = contactObject.getString("contactid");
                                            UserService.getUserServiceInstance(context).addContact(new PhonebookDto(contactId, name, number, groupId, groupName, groupCount));
                                        }
                                        // After index 21 has been handled, j jumps to the array
                                        // length, so at most 22 entries, indices 0 to 21, are
                                        // looked at; entries without "name" still use up a slot.
                                        if (j > 20) {
                                            j = contactArray.length();
                                        }
                                    }
                                } catch (JSONException e) {
                                    AnalyticsLogsHelper.getInstance().crashesDetect(e);
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // Reached when the group list itself cannot be read; whatever groups were already
                // added before the failure stay in the table.
                AnalyticsLogsHelper.getInstance().crashesDetect(e);
                e.printStackTrace();

            }
        }
    }

    /**
     * Posts the file as multipart part "file2" with a blocking Apache HTTP client, reads the
     * uploaded name from the reply's "msg" key, and deletes the local file only when a name came
     * back.
     */
    @Deprecated
    private String postFile(File localAppFile) {
        String fileName = null;
        try {
            String fileWebName = "file2";
            // The auth token and the upload fields travel in the query string, and the part name
            // added below must match the "name=file2" given there.
            String urlString = "https://" + ApisClass.getHostUrl() + "/api/fileUpload.php?authkey=" + Prefs.getToken(context) + "&id=" + fileWebName + "&type=3&name=file2&filename=my_android.csv";

            DefaultHttpClient client = new DefaultHttpClient();
            HttpPost post = new HttpPost(urlString);
            FileBody bin = new FileBody(localAppFile);
            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            reqEntity.addPart("file2", bin);
            post.setEntity(reqEntity);
            HttpResponse response = client.execute(post);
            HttpEntity resEntity = response.getEntity();
            // Any failure, from the request to the JSON parse, is caught below, so the method
            // returns null instead of throwing.
            if (resEntity != null) {
                String responeJson = EntityUtils.toString(resEntity).trim();
                Log.d("", "Upload Response: " + responeJson);
                if (responeJson != null) {
                    JSONObject jsonObj = new JSONObject(responeJson);
                    if (jsonObj.has("msg"))
                        fileName = jsonObj.getString("msg");
                }
            }
        } catch (Exception e) {
            AnalyticsLogsHelper.getInstance().crashesDetect(e);
            e.printStackTrace();
        }
        Log.d("", "fileName:" + fileName);
        // The local file is kept when no name came back, so a later upload attempt can still send
        // it.
        if (fileName != null && localAppFile.exists()) {
            localAppFile.delete();
        }
        return fileName;
    }


    /**
     * Sends the CSV through MultipartUtility and returns the last line of the server's reply, or
     * an empty string when the upload fails or the reply has no lines.
     */
    private String postFileThroughUtilities(File localAppFile) {
        String fileWebName = "file2";
        // Built the same way as in postFile: the token and upload fields sit in the query string,
        // and the multipart part name "file2" must match it.
        String url = "https://" + ApisClass.getHostUrl() + "/api/fileUpload.php?authkey=" + Prefs.getToken(context) + "&id=" + fileWebName + "&type=3&name=file2&filename=my_android.csv";
        String charset = "UTF-8";
        // Starts empty rather than null, so callers get an empty string on failure, which
        // exportCSV's null check lets through to the JSON parse.
        String response = "";
        try {
            MultipartUtility multipart = new MultipartUtility(url, charset);
            multipart.addFilePart("file2", localAppFile);

            // finish sends the request and hands back the reply as lines; an IOException anywhere
            // in the upload is logged and leaves the response empty.
            List<String> responseUploadFile = multipart.finish();
            // the last line of the server reply is kept
            for (String line : responseUploadFile) {
                response = line;
            }
        } catch (IOException ex) {
            AnalyticsLogsHelper.getInstance().crashesDetect(ex);
            ex.printStackTrace();
        }
        return response;
    }
}
