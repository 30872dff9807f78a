/*
 * Drives the phonebook screens against the server object from AppTestBase, starting after synced
 * has loaded a user's data. Each test acts through real views (the group list on the third pager
 * page, ContactListActivity, AddContactActivity, AccountActivity) and then checks both sides: the
 * server JSON through serverGroup and serverContacts, and the local store through UserService via
 * groups and contacts. Asynchronous work is awaited with waitUntil on a toast, a count or the
 * activity finishing before any assertion reads state. The selection helpers depend on order: act
 * reads the list's contextual action mode after its item clicks, and pick reads the dialog that
 * action opened.
 */
package com.lanvemex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanvemex.android.dtos.PhonebookDto;
import com.lanvemex.android.dtos.PhonebookGroupDto;
import com.lanvemex.android.syncadapter.StubProvider;
import com.lanvemex.android.ui.AccountActivity;
import com.lanvemex.android.ui.AddContactActivity;
import com.lanvemex.android.ui.ContactListActivity;
import com.lanvemex.android.ui.MainActivity;
import com.lanvemex.android.userService.UserService;
import com.lanvemex.android.view.LoadMoreListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

public class PhonebookTest extends AppTestBase {

    /**
     * Reads the groups from the local store through the UserService singleton, so assertions see
     * what the app persisted rather than what a view shows.
     */
    private List<PhonebookGroupDto> groups() {
        return UserService.getUserServiceInstance(context).getAllGroups();
    }

    /**
     * Local contacts of one group id; tests compare its size with server counts, for example 20
     * for group 701 right after sync and 25 after loading more.
     */
    private List<PhonebookDto> contacts(String groupId) {
        return UserService.getUserServiceInstance(context).getContactListOfGroup(groupId);
    }

    /**
     * Scans the groups array of the first company in the server's JSON for an exact name match and
     * returns the first match, or null when there is none.
     */
    private JSONObject serverGroup(String name) {
        try {
            JSONArray all = server.data().getJSONArray("companies").getJSONObject(0).getJSONArray("groups");
            for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getString("name").equals(name)) return all.getJSONObject(i);
            return null;
        } catch (JSONException e) {
            // A JSONException becomes an AssertionError, so a malformed fixture fails the test and
            // callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    /** How many contacts the server's group holds, -1 without the group. */
    private int serverContacts(String name) {
        // The group is looked up twice; the null check on the first lookup keeps the second from
        // being dereferenced for a missing group, which yields -1.
        return serverGroup(name) == null ? -1 : serverGroup(name).optJSONArray("contacts").length();
    }

    /**
     * Runs MainActivity through its full lifecycle and then switches the pager to index 2, the
     * page holding the group list, the fab and the inline new-group field.
     */
    private MainActivity phonebookPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        return main;
    }

    @Test
    public void groupsAreListedWithTheirCountsAndOpenTheirContacts() {
        synced("ravi", "K101ravitraders");
        MainActivity main = phonebookPage();
        RecyclerView list = main.findViewById(R.id.pb_group_list);
        // Layout is needed before findViewHolderForAdapterPosition, which returns null for rows
        // that were never laid out.
        layout(list);
        // The synced user has three groups, and row 0 is Customers.
        assertEquals(3, list.getAdapter().getItemCount());
        View customers = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Customers", ((TextView) customers.findViewById(android.R.id.text1)).getText().toString());
        // Uses contains rather than equals because only the count 25 matters, not the wording
        // around it.
        assertTrue(((TextView) customers.findViewById(android.R.id.text2)).getText().toString().contains("25"));
        customers.performClick();
        // getNextStartedActivity returns the intent the click launched; it must target
        // ContactListActivity and carry group id 701.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("701", open.getStringExtra("groupId"));
    }

    @Test
    public void newGroupIsCreatedFromTheInlineFieldAndBackHidesIt() throws Exception {
        synced("ravi", "K101ravitraders");
        MainActivity main = phonebookPage();
        View field = main.findViewById(R.id.new_entry_layout);
        View fab = ((View) field.getParent()).findViewById(R.id.fab);
        // The fab reveals the inline field, and back must hide it and be consumed there, so the
        // activity keeps running.
        fab.performClick();
        assertEquals(View.VISIBLE, field.getVisibility());
        main.onBackPressed();
        assertEquals(View.GONE, field.getVisibility());
        assertFalse(main.isFinishing());

        fab.performClick();
        EditText name = main.findViewById(R.id.new_group_ed);
        name.setText("Friends");
        // onEditorAction(0) submits the field the way the keyboard's action key does.
        name.onEditorAction(0);
        // The expected toast includes its leading space; waiting for it covers the round trip to
        // the server.
        waitUntil("the new group", () -> " Group created".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(serverGroup("Friends") != null);
        // The new group is appended after the three synced ones, so it sits at index 3 and the
        // adapter grows to 4 rows.
        assertEquals("Friends", groups().get(3).getGroupName());
        assertEquals(4, ((RecyclerView) main.findViewById(R.id.pb_group_list)).getAdapter().getItemCount());
    }

    @Test
    public void groupIsDeletedAfterConfirmation() throws Exception {
        synced("ravi", "K101ravitraders");
        MainActivity main = phonebookPage();
        RecyclerView list = main.findViewById(R.id.pb_group_list);
        layout(list);
        // Position 2 is Vendors; a long press asks for confirmation, and the ok button of that
        // dialog sends the deletion.
        list.findViewHolderForAdapterPosition(2).itemView.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        waitUntil("the deletion", () -> " Group deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(serverGroup("Vendors"));
        // With Vendors gone, the three local groups drop to two.
        assertEquals(2, groups().size());
    }

    /**
     * Starts ContactListActivity with the group's id, name and count as string extras, the same
     * keys the group list's intent carries.
     */
    private ContactListActivity contactList(String id, String name, String count) {
        return Robolectric.buildActivity(ContactListActivity.class, new Intent(context, ContactListActivity.class)
                .putExtra("groupId", id).putExtra("groupName", name).putExtra("groupCount", count)).setup().get();
    }

    @Test
    public void contactsLoadMoreFromTheServerAndALongPressCalls() {
        synced("ravi", "K101ravitraders");
        // Sync stores only the first 20 of the group's 25 contacts; onLoadMore fetches the
        // remaining 5, and they land in the local store too.
        assertEquals(20, contacts("701").size());
        ContactListActivity activity = contactList("701", "Customers", "25");
        assertEquals("Customers", activity.getSupportActionBar().getTitle().toString());
        LoadMoreListView list = activity.findViewById(R.id.list);
        list.onLoadMore();
        waitUntil("the rest", () -> list.getAdapter().getCount() >= 25);
        assertEquals(25, contacts("701").size());

        // A long press on row 0 opens an options dialog: text1 places an ACTION_CALL and text2
        // starts a second intent for the same number, both writing a plus sign before the stored
        // digits.
        longPress(list, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(android.R.id.text1).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+" + contacts("701").get(0).getContactNumber(), call.getDataString());
        // A fresh long press produces a new dialog, which is read again through getLatestDialog.
        longPress(list, 0);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.text2).performClick();
        assertEquals("+" + contacts("701").get(0).getContactNumber(), shadowOf(activity).getNextStartedActivity().getData().getSchemeSpecificPart());
    }

    @Test
    public void contactIsAddedToTheGroupOnTheServer() throws Exception {
        synced("ravi", "K101ravitraders");
        // Group 703 is Vendors, which the synced data leaves empty, so the new contact becomes
        // element 0 both on the server and locally.
        AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class,
                new Intent(context, AddContactActivity.class).putExtra("groupId", "703")).setup().get();
        // Submitting with empty fields is refused with a toast before anything is sent.
        add.findViewById(R.id.action_approve).performClick();
        assertEquals(" Number cannot be empty", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.name)).setText("Kumar Supplies");
        ((EditText) add.findViewById(R.id.number)).setText("09811122233");
        add.findViewById(R.id.action_approve).performClick();
        // The wait on isFinishing marks the end of the save.
        waitUntil("the contact", add::isFinishing);
        assertEquals("Kumar Supplies", serverGroup("Vendors").getJSONArray("contacts").getJSONObject(0).getString("name"));
        assertEquals("Kumar Supplies", contacts("703").get(0).getContactName());
        // The number is stored as typed, with its leading zero and no country code added.
        assertEquals("09811122233", contacts("703").get(0).getContactNumber());
    }

    /** Holds a finger on the row until the list takes it as a long press. */
    private static void longPress(ListView list, int row) {
        // Lays the list out so that getChildAt returns a drawn row; the touch lands 10 pixels
        // inside that row's top-left corner.
        layout(list);
        View child = list.getChildAt(row);
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, child.getLeft() + 10, child.getTop() + 10, 0));
        // Only ACTION_DOWN is sent, so the finger stays down; idling the main looper for one
        // second lets the platform's long-press timeout fire.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** The contextual bar that selecting opened. */
    private static ActionMode selection(ListView list) throws Exception {
        // AbsListView keeps the multi-choice action mode in this private field, which is read by
        // reflection so tests can invoke the contextual menu's items directly.
        Field mode = AbsListView.class.getDeclaredField("mChoiceActionMode");
        mode.setAccessible(true);
        return (ActionMode) mode.get(list);
    }

    /** Taps the first two contacts and picks an action of the contextual bar. */
    private void act(ContactListActivity activity, int action) throws Exception {
        LoadMoreListView list = activity.findViewById(R.id.list);
        // Clicking rows 0 and 1 selects them, and the menu action given by id then applies to
        // those two contacts.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        selection(list).getMenu().performIdentifierAction(action, 0);
    }

    /** Taps the group's row in the drawn target dialog. */
    private void pick(String group) {
        // Idling lets the dialog lay out its rows. Only children currently drawn are searched, and
        // nothing is clicked when no row's text equals the name.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView targets = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        for (int i = 0; i < targets.getChildCount(); i++) {
            if (group.equals(((TextView) targets.getChildAt(i)).getText().toString())) targets.performItemClick(targets.getChildAt(i), i, i);
        }
    }

    @Test
    public void selectedContactsAreCopiedMovedAndDeleted() throws Exception {
        synced("ravi", "K101ravitraders");
        // Staff (702) starts with two contacts; copying both to Vendors must leave Staff's server
        // count at 2.
        ContactListActivity staff = contactList("702", "Staff", "2");
        act(staff, R.id.copy);
        pick("Vendors");
        // Waits until the local Vendors group holds both contacts and the first has a contact id,
        // not just until the count matches.
        waitUntil("the copy", () -> contacts("703").size() == 2 && contacts("703").get(0).getContactId() != null);
        assertEquals("Lata Staff", serverGroup("Vendors").getJSONArray("contacts").getJSONObject(1).getString("name"));
        assertEquals(2, serverContacts("Staff"));

        ContactListActivity customers = contactList("701", "Customers", "25");
        LoadMoreListView list = customers.findViewById(R.id.list);
        // The third name is recorded before the cut: once rows 0 and 1 move to Staff it becomes
        // row 0, which is what the wait checks.
        String third = ((PhonebookDto) list.getAdapter().getItem(2)).getContactName();
        act(customers, R.id.cut);
        pick("Staff");
        waitUntil("the move", () -> third.equals(((PhonebookDto) list.getAdapter().getItem(0)).getContactName()));
        // Customers on the server goes from 25 to 23, and the local Staff group from 2 to 4.
        assertEquals(23, serverContacts("Customers"));
        assertEquals(4, contacts("702").size());

        staff = contactList("702", "Staff", "4");
        LoadMoreListView staffList = staff.findViewById(R.id.list);
        // Clicking row 2 and then finishing the action mode clears that selection, so the
        // following act starts empty and deletes only rows 0 and 1.
        staffList.performItemClick(null, 2, 2);
        selection(staffList).finish();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        act(staff, R.id.delete);
        // Deleting two of four leaves 2; rechecking after waitForBackgroundTasks ensures that no
        // task still running changes the count afterwards.
        waitUntil("the deletion", () -> serverContacts("Staff") == 2);
        waitForBackgroundTasks();
        assertEquals(2, serverContacts("Staff"));
    }

    /** The device's address book, as the contacts provider would answer it. */
    public static class DeviceContacts extends StubProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts.HAS_PHONE_NUMBER,
                    ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER});
            cursor.addRow(new Object[]{"1", "Asha Neighbour", "+91 98100 11122"});
            // The middle row has no phone number and an empty number string, so only two of the
            // three rows should be imported.
            cursor.addRow(new Object[]{"0", "No Number", ""});
            cursor.addRow(new Object[]{"1", "Ravi Cousin", "+91 98100-33344"});
            return cursor;
        }
    }

    @Test
    public void phoneContactsAreSyncedIntoMyAndroid() throws Exception {
        synced("ravi", "K101ravitraders");
        // Registered under the contacts authority, so the app's address-book reads reach this
        // class.
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        account.findViewById(R.id.sync_contacts).performClick();
        // The import is awaited separately on the server, where a My Android group must hold 2
        // contacts, and in the local store, where the group id is resolved by name.
        waitUntil("the import", () -> serverContacts("My Android") == 2);
        waitUntil("the new phonebook", () -> {
            String id = UserService.getUserServiceInstance(context).getGroupIdFromGroupName("My Android");
            return id != null && contacts(id).size() == 2;
        });
        String id = UserService.getUserServiceInstance(context).getGroupIdFromGroupName("My Android");
        // Formatting is stripped: the plus sign and spaces of the first row's number are removed,
        // leaving only its digits, country code included.
        assertEquals("919810011122", contacts(id).get(0).getContactNumber());
    }
}
