/*
 * Screen for adding one phonebook contact to the group passed in the "groupId" intent extra.
 * Tapping done, or any editor action on the name field, checks that a number was typed and that a
 * network is available. It then runs an AsyncTask that sends the contact to the server and, on
 * success, rebuilds the whole local phonebook with fetchPhoneBook before going back. init must run
 * before the listeners are attached, since it binds the views they read. The server call and the
 * phonebook reload run on the AsyncTask's worker thread; the dialog, toast and navigation run on
 * the main thread.
 */
package com.lanvemex.android.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvemex.android.R;
import com.lanvemex.android.commonUtility.CommonClass;
import com.lanvemex.android.dtos.PhonebookDto;
import com.lanvemex.android.networkcommunication.ApisClass;
import com.lanvemex.android.userService.UserService;
import com.lanvemex.android.util.AnalyticsLogsHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddContactActivity extends AppCompatActivity {

    EditText name, number;
    ImageButton doneButtom;
    Context context;
    /**
     * Group the new contact is sent to, read once in onCreate and passed unchanged to addContact;
     * getStringExtra gives null if the extra is missing.
     */
    String groupId;
    TextView actionBarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_contact_activity);
        context = this;
        groupId = getIntent().getStringExtra("groupId");
        init();
        findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogsHelper.getInstance().simpleLog("Back pressed");
                onBackPressed();
            }
        });
        doneButtom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty number is rejected; the name may be empty and is sent as typed.
                if (number.getText().toString() != null && !number.getText().toString().equals("")) {
                    // The connection is checked before the task starts, so without one no progress
                    // dialog appears and only the toast below is shown.
                    if (CommonClass.isNetworkAvailable(context)) {
                        new AsyncTask<Void, Void, Void>() {
                            // These fields are written on the worker thread in doInBackground and
                            // read on the main thread in onPostExecute, which runs after it.
                            Boolean isSuccess = false;
                            String msg = null;
                            String addResponse;

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                CommonClass.show_PDialog(context, "Creating contact..");
                            }

                            @Override
                            protected Void doInBackground(Void... voids) {
                                // Blocking server call. A null response leaves isSuccess false and
                                // msg null, so the dialog closes with no toast and the screen
                                // stays open.
                                addResponse = ApisClass.getInstance(context).addContact(groupId, name.getText().toString(), number.getText().toString());
                                if (addResponse != null) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(addResponse);
                                        // msg is read after the success branch, so a success reply
                                        // without "msg" still sets isSuccess and reloads the
                                        // phonebook, then throws; the screen then closes without a
                                        // toast.
                                        if (jsonObject.getString("msg_type").equals("success")) {
                                            isSuccess = true;
                                            // Runs on the worker thread because fetchPhoneBook
                                            // makes its own server calls; the progress dialog
                                            // stays up until the reload ends.
                                            fetchPhoneBook();
                                        }
                                        msg = jsonObject.getString("msg");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                CommonClass.dismiss();
                                if (msg != null) {
                                    CommonClass.showSuperToast(context, msg);
                                }
                                if (isSuccess) {
                                    AnalyticsLogsHelper.getInstance().simpleLog("Contact Added");
                                    // The screen is left only on success and after the toast, so
                                    // on failure the typed values stay for another try.
                                    onBackPressed();
                                }
                            }
                        }.execute();
                    } else {
                        CommonClass.showSuperToast(context, "Internet connection required");
                    }
                } else {
                    CommonClass.showSuperToast(context, "Number cannot be empty");
                }
            }
        });
        // Any editor action on the name field, whatever its action id, acts as a tap on done.
        name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                doneButtom.performClick();
                // Returning true marks the editor action as handled.
                return true;
            }
        });
    }

    void init() {
        Typeface typeface = Typeface.createFromAsset(this.getAssets(), "fonts/calibri.ttf");
        actionBarTitle = findViewById(R.id.action_bar_title);
        name = findViewById(R.id.name);
        number = findViewById(R.id.number);
        doneButtom = findViewById(R.id.action_approve);
        actionBarTitle.setTypeface(typeface);
        name.setTypeface(typeface);
        number.setTypeface(typeface);
        number.setBackgroundResource(R.drawable.bottom_line_light);
        // setPadding takes pixels, so 24 is not scaled by screen density.
        number.setPadding(24, 24, 24, 24);
        name.setBackgroundResource(R.drawable.bottom_line_light);
        name.setPadding(24, 24, 24, 24);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Replaces the locally stored phonebook with the server's copy: one request for the group
     * list, then one request per group for its contacts. Must run off the main thread, since it
     * calls the server directly.
     */
    void fetchPhoneBook() {
        String groupJsonResponse = ApisClass.getInstance(context).getGroupList();
        if (groupJsonResponse != null) {
            try {
                JSONArray jsonArray = new JSONArray(groupJsonResponse);
                // Local contacts are cleared only after the group list has parsed as a JSON array;
                // a failure after this point leaves the store partly refilled.
                UserService.getUserServiceInstance(context).deleteAllContacts();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String groupName = jsonObject.getString("name");
                    // The server's integer is kept as text, e.g. 0 becomes "0", which the
                    // empty-group check below compares against.
                    String count = String.valueOf(jsonObject.getInt("count"));
                    // The group id is stored with every row of the group.
                    String fetchedGroupId = jsonObject.getString("id");
                    String response = ApisClass.getInstance(context).getContactList(jsonObject.getString("id"));
                    // A null contact response skips the group entirely, even one whose count is
                    // zero.
                    if (response != null) {
                        // An empty group is stored as one row with null contact id, name and
                        // number, so the group itself is still stored after the reload.
                        if (count.equals("0")) {
                            PhonebookDto phonebookDto = new PhonebookDto(null, null, null, fetchedGroupId, groupName, count);
                            UserService.getUserServiceInstance(context).addContact(phonebookDto);
                        } else {
                            try {
                                JSONArray jsonArray1 = new JSONArray(response);
                                for (int j = 0; j < jsonArray1.length(); j++) {
                                    JSONObject jsonObject1 = jsonArray1.getJSONObject(j);
                                    // Entries without "name" are skipped; an entry with a name but
                                    // no "number" or "contactid" throws and ends this group's
                                    // loop.
                                    if (jsonObject1.has("name")) {
                                        String contactName = jsonObject1.getString("name");
                                        // The number is kept as the text it came as, so a
                                        // leading zero or a long number stays whole.
                                        String contactNumber = jsonObject1.getString("number");
                                        String contactId = jsonObject1.getString("contactid");
                                        PhonebookDto phonebookDto = new PhonebookDto(contactId, contactName, contactNumber, fetchedGroupId, groupName, count);
                                        UserService.getUserServiceInstance(context).addContact(phonebookDto);
                                    }
                                    // Caps each group: once j passes 20 it jumps to the length and
                                    // the loop ends, so only indices 0 to 21 (22 entries) are
                                    // read. A group of 50 stores at most 22 contacts.
                                    if (j > 20) {
                                        j = jsonArray1.length();
                                    }
                                }

                            } catch (JSONException e) {
                                // A bad contact list ends only this group; the outer loop goes on
                                // with the next one.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // A parse error in the group list ends the reload, keeping whatever groups were
                // stored before it.
                e.printStackTrace();
            }
        }
    }
}
