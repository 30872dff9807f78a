/*
 * Shows the contacts of one phonebook group named by the intent extras, and lets the user call,
 * text, copy, move or delete them. Each onResume reads the group's stored contacts through
 * UserService and rebuilds the adapter. When the store holds fewer rows than the group count,
 * scrolling to the end fetches the full group from ApisClass and stores the missing contacts. A
 * tap switches the list to modal multi-choice mode. The chosen action runs one of three
 * AsyncTasks, which call the server for each selected contact and then rebuild the whole local
 * store with fetchPhoneBook.
 */
package com.lanvemex.android.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melnykov.fab.FloatingActionButton;
import com.lanvemex.android.R;
import com.lanvemex.android.adapter.ContactListAdapter;
import com.lanvemex.android.commonUtility.CommonClass;
import com.lanvemex.android.dtos.PhonebookDto;
import com.lanvemex.android.dtos.PhonebookGroupDto;
import com.lanvemex.android.networkcommunication.ApisClass;
import com.lanvemex.android.userService.UserService;
import com.lanvemex.android.util.AnalyticsLogsHelper;
import com.lanvemex.android.util.CalibriTypefaceSpan;
import com.lanvemex.android.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactListActivity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate, and used wherever an inner listener or task needs a
     * Context.
     */
    Context context;
    LoadMoreListView list;
    ArrayList<PhonebookDto> contactList;
    ArrayList<PhonebookGroupDto> groupList;
    FloatingActionButton fab;
    /**
     * All three are read from the intent extras. groupName becomes the action bar title, and
     * groupCount is parsed as an int to decide whether more contacts remain to load.
     */
    String groupId, groupName, groupCount;
    TextView empty;
    ContactListAdapter adapter;
    /**
     * Kept in step with the checked rows by the action-mode listener, and read by the delete, move
     * and copy tasks on their worker thread.
     */
    ArrayList<PhonebookDto> selectedContactList;
    /**
     * Group names in the same order as groupList, so a position picked in the group dialog indexes
     * groupList directly.
     */
    List<String> values;
    /**
     * Written by the group dialog just before CopyContacts or MoveContacts starts, and read by
     * that task in doInBackground.
     */
    String targetGroupId;
    /**
     * Non-null while a load-more request runs, which blocks a second request until onPostExecute
     * sets it back to null.
     */
    AsyncTask loadingTask = null;
     @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_list_activity);
        context = this;
        // The extras must be read before init, because init uses groupName for the title.
        groupId = getIntent().getStringExtra("groupId");
        groupName = getIntent().getStringExtra("groupName");
        groupCount = getIntent().getStringExtra("groupCount");
        init();
    }

    private void setContentOfGroup() {
        // Reads the group from the local store that fetchPhoneBook fills. Nothing here calls the
        // server until the list is scrolled to its end.
        contactList = UserService.getUserServiceInstance(context).getContactListOfGroup(groupId);
        if (contactList != null && contactList.size() > 0) {
            // fetchPhoneBook stores a group whose count is 0 as a single row with null contact
            // fields, so a null id on the first row means the group is empty.
            if(contactList.get(0).getContactId() == null) {
                empty.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
                list.setEnabled(false);
            } else {
                loadList();
                // fetchPhoneBook stores at most 22 contacts per group, so a larger group starts
                // short. For example, a groupCount of 50 with 22 stored rows attaches the
                // load-more listener, while 22 of 22 only hides the footer.
                if(contactList.size() < Integer.parseInt(groupCount))
                    list.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
                        public void onLoadMore() {
                            if(loadingTask != null) return;
                            AnalyticsLogsHelper.getInstance().simpleLog("Load All Contacts scroll");
                            // Do the work to load more items at the end of list
                            loadingTask = new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected Void doInBackground(Void... params) {
                                    // Fetches the whole group from the server, not only the next
                                    // part; the rows already stored are filtered out below.
                                    String contactsJson = ApisClass.getInstance(context).getContactList(groupId);
                                    if (contactsJson != null) {
                                        try {
                                            JSONArray contactListJsonArray = new JSONArray(contactsJson);
                                            for (int j = 0; j < contactListJsonArray.length(); j++) {
                                                JSONObject contactJsonObject = contactListJsonArray.getJSONObject(j);
                                                if (contactJsonObject.has("name")) {
                                                    String contactName = contactJsonObject.getString("name");
                                                    // The number is kept as the text it came as, so
                                                    // leading zeros stay. The dialogs below put the
                                                    // "+" in front.
                                                    String contactNumber = contactJsonObject
                                                            .getString("number");
                                                    String contactId = contactJsonObject
                                                            .getString("contactid");
                                                    boolean flag = true;
                                                    // Each incoming id is compared against every stored
                                                    // row, so only ids not yet stored are added. A reply
                                                    // of 50 contacts checked against 22 stored ones adds
                                                    // 28.
                                                    for(PhonebookDto item : contactList) {
                                                        if(item.getContactId().equals(contactId)) {
                                                            flag = false;
                                                            break;
                                                        }
                                                    }
                                                    if(flag) {
                                                        PhonebookDto contact = new PhonebookDto(contactId,
                                                                contactName, contactNumber, groupId, groupName, groupCount);
                                                        UserService.getUserServiceInstance(context).addContact(contact);
                                                    }
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void result) {
                                    super.onPostExecute(result);
                                    // Reloads from the store instead of appending, so the new
                                    // adapter gets every stored row of the group.
                                    contactList = UserService.getUserServiceInstance(context).getContactListOfGroup(groupId);
                                    loadList();
                                    list.onLoadMoreComplete();
                                    list.hideFooterLayout();
                                    // Cleared last, so the next scroll to the end can start a new
                                    // request.
                                    loadingTask = null;
                                }
                            }.execute();
                        }
                    });
                else list.hideFooterLayout();
                // Lets the button react to the list's scrolling. This only happens when the group
                // has real contacts.
                fab.attachToListView(list);
            }
        }
    }

    /**
     * Shows the list, binds a new adapter to the current contactList and installs the tap,
     * long-press and action-mode listeners. It runs again after each load, and every call replaces
     * the earlier adapter and listeners.
     */
    void loadList() {
        empty.setVisibility(View.GONE);
        list.setVisibility(View.VISIBLE);
        list.setEnabled(true);
        adapter = new ContactListAdapter(contactList, context);
        list.setAdapter(adapter);
        // Modal multi-choice mode, in which checking an item opens the contextual action bar,
        // starts with the first tap; until then a long press reaches the call/message dialog.
        list.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                list.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
                // Checking the row starts the action mode, whose callbacks are in the listener set
                // below.
                list.setItemChecked(position, true);
            }
        });

        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
                                           long id) {
                // Builds a dialog for the pressed row, with its name as the title and separate
                // call and message choices.
                View layout = View.inflate(context, R.layout.client_contact_dialog, null);
                final AlertDialog contactDialog = new AlertDialog.Builder(context).create();
                contactDialog.setView(layout);
                TextView title = layout.findViewById(R.id.dialog_title);
                TextView callView = layout.findViewById(android.R.id.text1);
                TextView messageView = layout.findViewById(android.R.id.text2);
                title.setText(contactList.get(position).getContactName());
                callView.setText("Call +" + contactList.get(position).getContactNumber());
                messageView.setText("Message +" + contactList.get(position).getContactNumber());
                layout.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        contactDialog.dismiss();
                    }
                });
                callView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AnalyticsLogsHelper.getInstance().simpleLog("Calling Client");
                        contactDialog.dismiss();
                        String sNumber = contactList.get(position).getContactNumber();
                        sNumber = "tel:+" + sNumber;

                        // ACTION_CALL places the call directly instead of opening the dialer, and
                        // on Android it needs the CALL_PHONE permission.
                        Intent intentsend = new Intent(Intent.ACTION_CALL).
                                setData(Uri.parse(sNumber));
                        startActivity(intentsend);
                    }
                });
                messageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsLogsHelper.getInstance().simpleLog("Message Client");
                        contactDialog.dismiss();
                        // An sms URI opens a messaging app addressed to the contact's number.
                        Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", "+" + contactList.get(position).getContactNumber(), null));
                        startActivity(smsIntent);
                    }
                });
                // show throws BadTokenException when the activity's window is no longer valid. The
                // error is only printed and the dialog is not shown.
                try {
                    contactDialog.show();
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                // Consuming the long press keeps it from also being handled as a tap.
                return true;
            }
        });
        list.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

            @Override
            public void onItemCheckedStateChanged(final ActionMode mode, final int position,
                                                  long id, boolean checked) {
                // The title counts the list's checked items; for example, three checked rows give
                // "3 Selected".
                mode.setTitle(list.getCheckedItemCount() + " Selected");
                // The adapter highlight and selectedContactList are changed for the same position,
                // so they stay in step.
                adapter.toggleSelection(position);
                if (checked)
                    selectedContactList.add(contactList.get(position));
                else
                    selectedContactList.remove(contactList.get(position));
            }

            @Override
            public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
                // The group picker lists every group by name from values. Copy and move show it;
                // delete does not.
                View layout = View.inflate(context, R.layout.group_select_dialog, null);
                final AlertDialog groupDialog = new AlertDialog.Builder(context).create();
                groupDialog.setView(layout);
                ListView listView = layout.findViewById(R.id.list);

                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                        context,
                        R.layout.group_list_item,
                        values);
                listView.setAdapter(arrayAdapter);
                switch (item.getItemId()) {

                    case R.id.copy:
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // targetGroupId must be set before the task starts, because the
                                // task reads it on its worker thread.
                                targetGroupId = groupList.get(position).getGroupId();
                                AnalyticsLogsHelper.getInstance().simpleLog("Copying Contacts"
                                        + String.valueOf(selectedContactList.size()) + targetGroupId);

                                new CopyContacts().execute();
                                // Finishing the mode runs onDestroyActionMode, but the selection
                                // stays filled for the task, which clears it in onPostExecute.
                                mode.finish();
                                try {
                                    groupDialog.dismiss();
                                } catch (WindowManager.BadTokenException e) {
                                    e.printStackTrace();
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        layout.findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    groupDialog.dismiss();
                                } catch (WindowManager.BadTokenException e) {
                                    e.printStackTrace();
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        try {
                            groupDialog.show();
                        } catch (WindowManager.BadTokenException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        break;

                    case R.id.cut:
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Same mapping as for copy: values and groupList share their
                                // order, so the position picks the target group.
                                targetGroupId = groupList.get(position).getGroupId();
                                AnalyticsLogsHelper.getInstance().simpleLog("Moving Contacts"
                                        + String.valueOf(selectedContactList.size()) + targetGroupId);

                                new MoveContacts().execute();
                                mode.finish();
                                groupDialog.dismiss();
                            }
                        });
                        layout.findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                groupDialog.dismiss();
                            }
                        });

                        try {
                            groupDialog.show();
                        } catch (WindowManager.BadTokenException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.delete:
                        AnalyticsLogsHelper.getInstance().simpleLog("Deleting Contacts"
                                + String.valueOf(selectedContactList.size()) + groupId);
                        // Acts on the checked contacts of this group directly, without asking for
                        // a target group.
                        new DeleteContacts().execute();
                        mode.finish(); // Action picked, so close the CAB
                        break;
                    default:
                        return false;
                }
                return true;
            }

            @Override
            public boolean onCreateActionMode(final ActionMode mode, Menu menu) {
                // A new selection starts empty, whatever an earlier closed one left.
                selectedContactList.clear();
                MenuInflater mInflater = mode.getMenuInflater();
                mInflater.inflate(R.menu.action_mode_items_contacts, menu);
                return true;
            }

            // Only the adapter highlight is reset here; the selection list is emptied by the task
            // that finishes the action, or when the next selection starts. Once the mode has
            // ended, long presses reach the call/message dialog again.
            @Override
            public void onDestroyActionMode(final ActionMode mode) {
                adapter.removeSelection();
                // Deferred with post, so the choice mode changes after this callback has returned.
                list.post(new Runnable() {
                    @Override
                    public void run() {
                        list.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
                    }
                });
            }

            @Override
            public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
                // The menu is not changed after it is created, so false is returned.
                return false;
            }
        });
    }

    /**
     * setContentView must already have run, because this looks up the list, button and empty view.
     * groupList and values are filled only here, once per activity.
     */
    void init() {
        list = findViewById(R.id.list);
        fab = findViewById(R.id.fab);
        empty = findViewById(android.R.id.empty);
        groupList = new ArrayList<PhonebookGroupDto>();
        contactList = new ArrayList<PhonebookDto>();
        selectedContactList = new ArrayList<PhonebookDto>();

        SpannableString s = new SpannableString(groupName);
        // The span runs from 0 to the title's length, so the whole title is drawn with the
        // calibri.ttf typeface.
        s.setSpan(new CalibriTypefaceSpan(context, "calibri.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        getSupportActionBar().setTitle(s);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the group id is passed. The list reloads in onResume when the user comes
                // back.
                startActivity(new Intent(ContactListActivity.this, AddContactActivity.class).putExtra("groupId", groupId));
            }
        });


        values = new ArrayList<String>();

        // Replaces the empty list created above with the stored groups, in the order that values
        // then copies.
        groupList = UserService.getUserServiceInstance(context).getAllGroups();
        for (PhonebookGroupDto item : groupList) {
            values.add(item.getGroupName());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            AnalyticsLogsHelper.getInstance().simpleLog("Back pressed");
            onBackPressed();
        }
        // Returns true for any item, so every options item counts as handled.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Returning false keeps the options menu from being shown.
        return false;
    }

    /**
     * Shows a progress dialog, deletes each selected contact on the server by id, rebuilds the
     * local store, then clears the selection and reloads the list.
     */
    class DeleteContacts extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonClass.show_PDialog(context, "Deleting..");
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (int i = 0; i < selectedContactList.size(); i++) {
                ApisClass.getInstance(context).deleteContact(selectedContactList.get(i).getContactId());
            }
            // Refreshes every group, not only this one, because fetchPhoneBook clears the whole
            // local contact store first.
            fetchPhoneBook();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            selectedContactList.clear();
            CommonClass.dismiss();
            CommonClass.showSuperToast(context, "Contacts deleted");
            // Calls onResume directly so that setContentOfGroup reloads the list from the rebuilt
            // store.
            onResume();
        }
    }

    /**
     * For each selected contact, deletes it by id and then adds its name and number to
     * targetGroupId, in that order, before rebuilding the store and reloading the list.
     */
    class MoveContacts extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonClass.show_PDialog(context, "Moving..");
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (int i = 0; i < selectedContactList.size(); i++) {
                ApisClass.getInstance(context).deleteContact(selectedContactList.get(i).getContactId());
                ApisClass.getInstance(context).addContact(targetGroupId, selectedContactList.get(i).getContactName(), selectedContactList.get(i).getContactNumber());
            }
            fetchPhoneBook();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            selectedContactList.clear();
            CommonClass.dismiss();
            CommonClass.showSuperToast(context, "Contacts moved");
            onResume();
        }
    }

    /**
     * Adds each selected contact's name and number to targetGroupId and leaves the originals in
     * place. Unlike the other two tasks, it does not reload the shown list afterwards.
     */
    class CopyContacts extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonClass.show_PDialog(context, "Copying..");
        }

        @Override
        protected Void doInBackground(Void... params) {

            for (int i = 0; i < selectedContactList.size(); i++) {
                ApisClass.getInstance(context).addContact(targetGroupId, selectedContactList.get(i).getContactName(), selectedContactList.get(i).getContactNumber());
            }
            fetchPhoneBook();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            selectedContactList.clear();
            CommonClass.dismiss();
            CommonClass.showSuperToast(context, "Contacts copied");
        }
    }

    /**
     * Rebuilds the local contact store from the server. It reads the group list, clears every
     * stored contact, then stores either a placeholder row for an empty group or the group's first
     * contacts. It makes network calls, and the tasks above run it on their worker threads.
     */
    void fetchPhoneBook() {
        String groupsJson = ApisClass.getInstance(context)
                .getGroupList();
        if (groupsJson != null) {
            try {
                JSONArray groupListListJsonArray = new JSONArray(groupsJson);
                // Clearing happens only after the group list has parsed, so a null or malformed
                // response leaves the old store in place.
                UserService.getUserServiceInstance(context).deleteAllContacts();
                for (int i = 0; i < groupListListJsonArray.length(); i++) {
                    JSONObject groupListJsonObject = groupListListJsonArray
                            .getJSONObject(i);
                    String groupname = groupListJsonObject.getString("name");
                    // This local groupId shadows the field, which still names the group on screen.
                    String groupId = groupListJsonObject.getString("id");
                    // The count is read as an int and turned back into text, both for the "0" test
                    // and for storing with each row.
                    String count = String.valueOf(groupListJsonObject.getInt("count"));
                    String contactsJson = ApisClass.getInstance(context)
                            .getContactList(groupListJsonObject.getString("id"));
                    // A group whose contact request returns null gets no row at all, not even the
                    // placeholder.
                    if (contactsJson != null) {
                        if(count.equals("0")) {
                            PhonebookDto contact = new PhonebookDto(null,
                                    null, null, groupId, groupname, count);
                            UserService.getUserServiceInstance(context).addContact(contact);
                        } else {
                            try {
                                JSONArray contactListJsonArray = new JSONArray(contactsJson);
                                for (int j = 0; j < contactListJsonArray.length(); j++) {
                                    JSONObject contactJsonObject = contactListJsonArray.getJSONObject(j);
                                    // Entries without a name are skipped, but they still count
                                    // toward the limit below.
                                    if (contactJsonObject.has("name")) {
                                        String contactName = contactJsonObject.getString("name");
                                        String contactNumber = contactJsonObject
                                                .getString("number");
                                        String contactId = contactJsonObject
                                                .getString("contactid");
                                        PhonebookDto contact = new PhonebookDto(contactId,
                                                contactName, contactNumber, groupId, groupname, count);
                                        UserService.getUserServiceInstance(context).addContact(contact);
                                    }
                                    // At j = 21 the index jumps to the array length and the loop
                                    // ends. At most 22 entries, 0 to 21, are read per group.
                                    if (j > 20)
                                        j = contactListJsonArray.length();
                                }
                            } catch (JSONException e) {
                                // A malformed contact list stops only that group; the outer loop
                                // goes on with the next one.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, including when AddContactActivity returns and when the delete
        // and move tasks call onResume themselves.
        setContentOfGroup();
    }
}
