/*
 * Stores and reads campaign message rows, phonebook contacts and client records in one local
 * SQLite database through a single instance returned by getUserServiceInstance. The Context given
 * on the first call is kept in a static field and later used by createDatabaseHelper to build the
 * shared DatabaseHelper. Each public method ensures the helper exists, opens a database into the
 * sdb field, and then either inserts a row built from a DTO or runs a raw query and copies each
 * cursor row into new DTOs. Every string bound into a row or query passes through
 * DatabaseValueHelper.updateString first, so stored and searched values are treated the same way.
 * getUserServiceInstance must run before any other method; otherwise the static context is still
 * null.
 */
package com.lanvemex.android.userService;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lanvemex.android.dbHandler.DatabaseHelper;
import com.lanvemex.android.dbHandler.DatabaseValueHelper;
import com.lanvemex.android.dtos.CampaignDto;
import com.lanvemex.android.dtos.ClientListDto;
import com.lanvemex.android.dtos.MessageDto;
import com.lanvemex.android.dtos.PhonebookDto;
import com.lanvemex.android.dtos.PhonebookGroupDto;

import java.util.ArrayList;

/**
 * Single shared gateway to the SQLite tables campaigns, phonebook and clients. Every public method
 * calls createDatabaseHelper first, so the helper exists before any database is opened.
 */
public class UserService {
    /**
     * Holds the database opened by the most recent call; every method reassigns it before use, so
     * no method relies on a value left by an earlier one.
     */
    SQLiteDatabase sdb;
    /**
     * Created on the first getUserServiceInstance call and returned unchanged after that.
     */
    static UserService userservice = null;
    /**
     * createDatabaseHelper reads this to resolve the package and build the helper, so it must be
     * set by getUserServiceInstance before any method here runs.
     */
    static Context context = null;
    /**
     * Built once by createDatabaseHelper and shared by all methods and instances; it is never
     * reset, so the version passed on that first build is the only one used.
     */
    static DatabaseHelper dbH = null;

    /**
     * Assigns the static context, so the Context of whichever call first creates the instance
     * becomes the one used for the helper.
     */
    private UserService(Context context) {
        this.context = context;
    }

    // Lazily creates the database helper, versioned by the app's version code.
    public static synchronized void createDatabaseHelper() {
        // Fallback version used when the package lookup below throws NameNotFoundException.
        int versionCode = 1;

        try {
            // The lookup runs on every call, even after dbH exists, and throws
            // NullPointerException if context was never set.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The null check makes later calls reuse the first helper, so a version read on a later
        // call has no effect.
        if (dbH == null) dbH = new DatabaseHelper(context, null, versionCode);
    }

    /**
     * Returns the same object on every call; the context argument only matters on the first call
     * and is ignored afterwards.
     */
    public static UserService getUserServiceInstance(Context context) {
        if (userservice == null) {
            userservice = new UserService(context);
        }
        return userservice;
    }

    /**
     * Writes one campaigns row with eleven columns taken from the DTO. It returns what
     * SQLiteDatabase.insert returns: the new row id, or -1 if the insert fails, for example on a
     * constraint conflict. Unlike addClient, an existing row is never replaced.
     */
    public long addMessage(MessageDto messageDto){
        Log.d("Insertion in database", "Insertion database ");

        createDatabaseHelper();
        sdb = dbH.getWritableDatabase();
        ContentValues Cv = new ContentValues();

        Cv.put("campaign_name", DatabaseValueHelper.updateString(messageDto.getCampaign_name()));
        Cv.put("group_name_list", DatabaseValueHelper.updateString(messageDto.getGroup_name_list()));
        Cv.put("group_id_list", DatabaseValueHelper.updateString(messageDto.getGroup_id_list()));
        Cv.put("number_list", DatabaseValueHelper.updateString(messageDto.getNumber_list()));
        Cv.put("sender_id", DatabaseValueHelper.updateString(messageDto.getSender_id()));
        Cv.put("route", DatabaseValueHelper.updateString(messageDto.getRoute()));
        // request_id is the key that deleteMessage matches on, and getAllCampaignMessages skips
        // rows where it is NULL.
        Cv.put("request_id", DatabaseValueHelper.updateString(messageDto.getRequest_id_()));
        Cv.put("message_text", DatabaseValueHelper.updateString(messageDto.getMessage_text()));
        Cv.put("type_of_message", DatabaseValueHelper.updateString(messageDto.getType_of_message()));
        Cv.put("schedule_time", DatabaseValueHelper.updateString(messageDto.getSchedule_time()));
        Cv.put("time", DatabaseValueHelper.updateString(messageDto.getTime()));

        long temp = sdb.insert("campaigns", null, Cv);
        Log.d("Insertion in database", "Insertion database " + temp);
        return temp;
    }


    /**
     * Stores one phonebook row per contact, with the group's id, name and count repeated on each
     * row. No separate group table is written here; getAllGroups and getGroupIdFromGroupName
     * derive groups from these contact rows.
     */
    public long addContact(PhonebookDto phonebookDto){
        Log.d("Insertion in database", "Insertion database ");

        createDatabaseHelper();
        sdb = dbH.getWritableDatabase();
        ContentValues Cv = new ContentValues();

        Cv.put("contact_id", DatabaseValueHelper.updateString(phonebookDto.getContactId()));
        Cv.put("contact_name", DatabaseValueHelper.updateString(phonebookDto.getContactName()));
        Cv.put("contact_number", DatabaseValueHelper.updateString(phonebookDto.getContactNumber()));
        Cv.put("group_id", DatabaseValueHelper.updateString(phonebookDto.getGroupId()));
        Cv.put("group_name", DatabaseValueHelper.updateString(phonebookDto.getGroupName()));
        // group_count is copied onto each contact row, so the values stored for one group_id
        // decide how many entries getAllGroups reports for that group.
        Cv.put("group_count", DatabaseValueHelper.updateString(phonebookDto.getGroupCount()));

        long temp = sdb.insert("phonebook", null, Cv);
        Log.d("Insertion in database", "Insertion database " + temp);
        return temp;
    }

    /**
     * Writes seventeen client columns from the DTO. Returns the new row id, or -1 on failure.
     */
    public long addClient(ClientListDto clientListDto){
        Log.d("Insertion in database", "Insertion database ");

        createDatabaseHelper();
        sdb = dbH.getWritableDatabase();
        ContentValues Cv = new ContentValues();

        Cv.put("user_id", DatabaseValueHelper.updateString(clientListDto.getUserId()));
        Cv.put("f_name", DatabaseValueHelper.updateString(clientListDto.getFirstName()));
        Cv.put("l_name", DatabaseValueHelper.updateString(clientListDto.getLastName()));
        Cv.put("u_name", DatabaseValueHelper.updateString(clientListDto.getUserName()));
        Cv.put("mobile_number", DatabaseValueHelper.updateString(clientListDto.getMobileNumber()));
        Cv.put("company", DatabaseValueHelper.updateString(clientListDto.getCompany()));
        Cv.put("industry", DatabaseValueHelper.updateString(clientListDto.getIndustry()));
        Cv.put("address", DatabaseValueHelper.updateString(clientListDto.getAddress()));
        Cv.put("country", DatabaseValueHelper.updateString(clientListDto.getCountry()));
        Cv.put("expiry" , DatabaseValueHelper.updateString(clientListDto.getExpiry() ));
        Cv.put("email" , DatabaseValueHelper.updateString(clientListDto.getEmail() ));
        Cv.put("type" , DatabaseValueHelper.updateString(clientListDto.getType() ));
        Cv.put("date" , DatabaseValueHelper.updateString(clientListDto.getDate() ));
        Cv.put("status" , DatabaseValueHelper.updateString(clientListDto.getStatus() ));
        Cv.put("promo_bal" , DatabaseValueHelper.updateString(clientListDto.getPromoBalance() ));
        Cv.put("trans_bal" , DatabaseValueHelper.updateString(clientListDto.getTransBalance() ));
        Cv.put("last_login" , DatabaseValueHelper.updateString(clientListDto.getLastLogin() ));

        // With CONFLICT_REPLACE, a row that breaks a uniqueness constraint of clients first
        // removes the conflicting row and then inserts this one, so adding the same client again
        // overwrites it instead of returning -1.
        long temp = sdb.insertWithOnConflict("clients", null, Cv, SQLiteDatabase.CONFLICT_REPLACE);
        Log.d("Insertion in database", "Insertion database " + temp);
        return temp;
    }


    // The DELETE statements run through rawQuery; getCount() forces their execution.
    public int deleteCampaign(String campaignName){
        createDatabaseHelper();
        int i = 0 ;
        // Removes every row with this campaign_name, whether or not its request_id is set, so rows
        // that getAllCampaignMessages hides are deleted too.
        String str = "DELETE FROM campaigns WHERE campaign_name=?";
        sdb = dbH.getWritableDatabase();
        // The name is bound to the ? placeholder, so its characters are never parsed as SQL. The
        // same pattern is used by every filtered query below.
        Cursor cursor = sdb.rawQuery(str, new String[]{String.valueOf(DatabaseValueHelper.updateString(campaignName))});
        i = cursor.getCount();
        cursor.close();
        return i;
    }

    public int deleteMessage(String messageId){
        createDatabaseHelper();
        int i = 0 ;
        // Matches on request_id, so all campaign rows sharing that id are removed, across
        // campaigns.
        String str = "DELETE FROM campaigns WHERE request_id=?";
        sdb = dbH.getWritableDatabase();
        Cursor cursor = sdb.rawQuery(str, new String[]{String.valueOf(DatabaseValueHelper.updateString(messageId))});
        i = cursor.getCount();
        cursor.close();
        return i;
    }

    public int deleteGroup(String groupId){
        createDatabaseHelper();
        int i = 0 ;
        // Deleting a group's contact rows also makes the group vanish from getAllGroups and
        // getGroupIdFromGroupName, since groups exist only as fields on these rows.
        String str = "DELETE FROM phonebook WHERE group_id=?";
        sdb = dbH.getWritableDatabase();
        Cursor cursor = sdb.rawQuery(str, new String[]{String.valueOf(DatabaseValueHelper.updateString(groupId))});
        i = cursor.getCount();
        cursor.close();
        return i;
    }

    public int deleteAllContacts(){
        createDatabaseHelper();
        int i = 0 ;
        // No WHERE clause: every contact, and with them every group, is removed.
        String str = "DELETE FROM phonebook";
        sdb = dbH.getWritableDatabase();
        Cursor cursor = sdb.rawQuery(str, null);
        i = cursor.getCount();
        cursor.close();
        return i;
    }

    public int deleteAllClients(){
        createDatabaseHelper();
        int i = 0 ;
        // Empties the clients table; getAllClientList then returns an empty list.
        String str = "DELETE FROM clients";
        sdb = dbH.getWritableDatabase();
        Cursor cursor = sdb.rawQuery(str, null);
        i = cursor.getCount();
        cursor.close();
        return i;
    }

    public int deleteAllCampaigns(){
        createDatabaseHelper();
        int i = 0 ;
        // Empties campaigns, which clears the results of all three campaign queries.
        String str = "DELETE FROM campaigns";
        sdb = dbH.getWritableDatabase();
        Cursor cursor = sdb.rawQuery(str, null);
        i = cursor.getCount();
        cursor.close();
        return i;
    }


    /**
     * Returns every message of one campaign in the order the cursor yields them, which is
     * unspecified because there is no ORDER BY. An unknown name or a campaign whose rows all lack
     * request_id gives an empty list, not null.
     */
    public ArrayList<MessageDto> getAllCampaignMessages(String name){
        System.out.println("starting fetch");
        ArrayList<MessageDto> messages = new ArrayList<>();

        String allColls = "SELECT * FROM ";

        createDatabaseHelper();
        sdb = dbH.getReadableDatabase();
        Cursor cursor = null;

        // Rows stored without a request_id, for example through addMessage with a null id, are
        // left out here but still counted by getAllCampaignDetails.
        String que = allColls + "campaigns WHERE campaign_name=? AND request_id IS NOT NULL" ;
        Log.d("queery", "" + que);
        cursor = sdb.rawQuery(que, new String[]{String.valueOf(DatabaseValueHelper.updateString(name))});

        if (cursor != null) {

            if (cursor.moveToFirst()) {
                do {
                    MessageDto one = new MessageDto();

                    // getColumnIndex returns -1 for a column the table lacks, and getString then
                    // throws, so these names must match the campaigns schema. The same holds for
                    // every read below.
                    one.setCampaign_name(cursor.getString(cursor.getColumnIndex("campaign_name")));
                    one.setGroup_name_list(cursor.getString(cursor.getColumnIndex("group_name_list")));
                    one.setGroup_id_list(cursor.getString(cursor.getColumnIndex("group_id_list")));
                    one.setNumber_list(cursor.getString(cursor.getColumnIndex("number_list")));
                    one.setSender_id(cursor.getString(cursor.getColumnIndex("sender_id")));
                    one.setRoute(cursor.getString(cursor.getColumnIndex("route")));
                    one.setRequest_id_(cursor.getString(cursor.getColumnIndex("request_id")));
                    one.setMessage_text(cursor.getString(cursor.getColumnIndex("message_text")));
                    one.setType_of_message(cursor.getString(cursor.getColumnIndex("type_of_message")));
                    one.setSchedule_time(cursor.getString(cursor.getColumnIndex("schedule_time")));
                    one.setTime(cursor.getString(cursor.getColumnIndex("time")));

                    messages.add(one);
                } while (cursor.moveToNext());

            } else {
                Log.d("cursor is null", "cursor is null");
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        System.out.println("stopingfetch");

        return messages;
    }

    /**
     * Answers whether any campaigns row carries this name. With no matching rows, exists stays
     * false.
     */
    public boolean checkIfCampaignExists(String name){
        System.out.println("starting fetch");

        String allColls = "SELECT * FROM ";
        boolean exists = false;
        createDatabaseHelper();
        sdb = dbH.getReadableDatabase();
        Cursor cursor = null;

        String que = allColls + "campaigns WHERE campaign_name = ?";
        cursor = sdb.rawQuery(que, new String[]{String.valueOf(DatabaseValueHelper.updateString(name))});

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {

                    // The loop overwrites exists on each row, so the result reflects the _id of
                    // the last matching row; for rows with ids 4 and 9 it ends true after reading
                    // 9.
                    String cName = cursor.getString(cursor.getColumnIndex("_id"));
                    exists = cName != null;

                } while (cursor.moveToNext());

            }
        }

        if (cursor != null) {
            cursor.close();
        }
        System.out.println("stopingfetch");

        return exists;
    }

    /**
     * Builds one summary per campaign_name, holding its message count plus the route, text, sender
     * and lists of one row from that group.
     */
    public ArrayList<CampaignDto> getAllCampaignDetails(){
        System.out.println("starting fetch");
        ArrayList<CampaignDto> campaigns = new ArrayList<>();

        // COUNT(message_text) counts only non-null texts: a campaign with three rows, one of them
        // with a NULL message_text, gets count "2". The MAX(time) column has no alias, so it is
        // never read by name below.
        String allColls = "SELECT *, COUNT(message_text) AS count, MAX(time) FROM ";

        createDatabaseHelper();
        sdb = dbH.getReadableDatabase();
        Cursor cursor = null;

        // The bare columns pulled in by SELECT * come from a single row SQLite picks for each
        // group. No ORDER BY is given, so the list order is not fixed.
        String que = allColls + "campaigns GROUP BY campaign_name" ;
        Log.d("queery", "" + que);
        cursor = sdb.rawQuery(que, null);

        if (cursor != null) {

            if (cursor.moveToFirst()) {
                do{
                    CampaignDto campaignObject = new CampaignDto();
                    campaignObject.setName(cursor.getString(cursor.getColumnIndex("campaign_name")));
                    campaignObject.setCount(cursor.getString(cursor.getColumnIndex("count")));
                    // Reads the bare time column of the chosen row, not the MAX(time) result
                    // column, whose name is "MAX(time)".
                    campaignObject.setLastMessageTime(cursor.getString(cursor.getColumnIndex("time")));
                    campaignObject.setRoute(cursor.getString(cursor.getColumnIndex("route")));
                    campaignObject.setLastMessage(cursor.getString(cursor.getColumnIndex("message_text")));
                    campaignObject.setSenderId(cursor.getString(cursor.getColumnIndex("sender_id")));
                    campaignObject.setGroupIdList(cursor.getString(cursor.getColumnIndex("group_id_list")));
                    campaignObject.setGroupNameList(cursor.getString(cursor.getColumnIndex("group_name_list")));
                    campaignObject.setNumberList(cursor.getString(cursor.getColumnIndex("number_list")));
                    campaigns.add(campaignObject);
                } while (cursor.moveToNext());

            } else {
                Log.d("cursor is null", "cursor is null");
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        System.out.println("stopingfetch");

        return campaigns;
    }

    /**
     * Returns every clients row as a DTO in unspecified order, or an empty list when the table is
     * empty.
     */
    public ArrayList<ClientListDto> getAllClientList(){
        System.out.println("starting fetch");
        ArrayList<ClientListDto> clients = new ArrayList<>();

        String allColls = "SELECT * FROM ";

        createDatabaseHelper();
        sdb = dbH.getReadableDatabase();
        Cursor cursor = null;

        String que = allColls + "clients";
        Log.d("queery", "" + que);
        cursor = sdb.rawQuery(que, null);

        if (cursor != null) {

            if (cursor.moveToFirst()) {
                do {
                    ClientListDto clientListDto = new ClientListDto();
                    clientListDto.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
                    clientListDto.setFirstName(cursor.getString(cursor.getColumnIndex("f_name")));
                    clientListDto.setLastName(cursor.getString(cursor.getColumnIndex("l_name")));
                    clientListDto.setMobileNumber(cursor.getString(cursor.getColumnIndex("mobile_number")));
                    clientListDto.setUserName(cursor.getString(cursor.getColumnIndex("u_name")));
                    clientListDto.setCompany(cursor.getString(cursor.getColumnIndex("company")));
                    clientListDto.setCountry(cursor.getString(cursor.getColumnIndex("country")));
                    clientListDto.setIndustry(cursor.getString(cursor.getColumnIndex("industry")));
                    clientListDto.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                    clientListDto.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                    clientListDto.setExpiry(cursor.getString(cursor.getColumnIndex("expiry")));
                    clientListDto.setType(cursor.getString(cursor.getColumnIndex("type")));
                    clientListDto.setDate(cursor.getString(cursor.getColumnIndex("date")));
                    clientListDto.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                    clientListDto.setPromoBalance(cursor.getString(cursor.getColumnIndex("promo_bal")));
                    clientListDto.setTransBalance(cursor.getString(cursor.getColumnIndex("trans_bal")));
                    clientListDto.setLastLogin(cursor.getString(cursor.getColumnIndex("last_login")));

                    clients.add(clientListDto);
                } while (cursor.moveToNext());

            } else {
                Log.d("cursor is null", "cursor is null");
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        System.out.println("stopingfetch");

        return clients;
    }

    /**
     * Always returns a new DTO. When no row matches, it comes back with its fields unset rather
     * than as null, so callers must check a field such as the user id to detect a miss.
     */
    public ClientListDto getClientDetails(String clientUserId) {
        System.out.println("starting fetch");

        String allColls = "SELECT * FROM ";
        ClientListDto clientListDto = new ClientListDto();

        createDatabaseHelper();
        sdb = dbH.getReadableDatabase();
        Cursor cursor = null;

        String que = allColls + "clients WHERE user_id=?" ;
        Log.d("queery", "" + que);
        cursor = sdb.rawQuery(que, new String[]{String.valueOf(DatabaseValueHelper.updateString(clientUserId))});

        // Only the first matching row is copied; any further rows with the same user_id are
        // ignored.
        if (cursor.moveToFirst()) {
            clientListDto.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
            clientListDto.setFirstName(cursor.getString(cursor.getColumnIndex("f_name")));
            clientListDto.setLastName(cursor.getString(cursor.getColumnIndex("l_name")));
            clientListDto.setMobileNumber(cursor.getString(cursor.getColumnIndex("mobile_number")));
            clientListDto.setUserName(cursor.getString(cursor.getColumnIndex("u_name")));
            clientListDto.setCompany(cursor.getString(cursor.getColumnIndex("company")));
            clientListDto.setCountry(cursor.getString(cursor.getColumnIndex("country")));
            clientListDto.setIndustry(cursor.getString(cursor.getColumnIndex("industry")));
            clientListDto.setEmail(cursor.getString(cursor.getColumnIndex("email")));
            clientListDto.setAddress(cursor.getString(cursor.getColumnIndex("address")));
            clientListDto.setExpiry(cursor.getString(cursor.getColumnIndex("expiry")));
            clientListDto.setType(cursor.getString(cursor.getColumnIndex("type")));
            clientListDto.setDate(cursor.getString(cursor.getColumnIndex("date")));
            clientListDto.setStatus(cursor.getString(cursor.getColumnIndex("status")));
            clientListDto.setPromoBalance(cursor.getString(cursor.getColumnIndex("promo_bal")));
            clientListDto.setTransBalance(cursor.getString(cursor.getColumnIndex("trans_bal")));
            clientListDto.setLastLogin(cursor.getString(cursor.getColumnIndex("last_login")));

        } else {
            Log.d("cursor is null", "cursor is null");
        }

        cursor.close();
        System.out.println("stopingfetch");

        return clientListDto;
    }

    /**
     * Returns group_id from the first contact row carrying this group name, or null when none
     * does. If two groups share a name, which id comes back is not fixed.
     */
    public String getGroupIdFromGroupName(String groupName){
        System.out.println("starting fetch");

        createDatabaseHelper();
        sdb =  dbH.getReadableDatabase();
        String que = "SELECT * FROM phonebook WHERE group_name=?" ;
        Log.d("queery", "" + que);
        String groupId = null;
        Cursor cursor = sdb.rawQuery(que, new String[]{String.valueOf(DatabaseValueHelper.updateString(groupName))});
        if (cursor.moveToFirst()) {
            groupId = cursor.getString(cursor.getColumnIndex("group_id"));
        } else {
            Log.d("cursor is null", "cursor is null");
        }

        cursor.close();
        System.out.println("stopingfetch");

        return groupId;
    }

    /**
     * Derives the group list from phonebook rows, since no other table holds groups.
     */
    public ArrayList<PhonebookGroupDto> getAllGroups(){
        System.out.println("starting fetch");
        ArrayList<PhonebookGroupDto> groups = new ArrayList<>();

        // DISTINCT applies to all three columns together, so contact rows of group 7 with counts
        // "3", "3" and "4" yield two entries for group 7.
        String allColls = "SELECT DISTINCT group_id AS group_id, group_name, group_count FROM ";

        createDatabaseHelper();
        sdb = dbH.getReadableDatabase();
        Cursor cursor = null;

        String que = allColls + "phonebook";
        Log.d("queery", "" + que);
        cursor = sdb.rawQuery(que, null);

        if (cursor != null) {

            if (cursor.moveToFirst()) {
                do {
                    PhonebookGroupDto one = new PhonebookGroupDto();

                    one.setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
                    one.setGroupName(cursor.getString(cursor.getColumnIndex("group_name")));
                    one.setGroupCount(cursor.getString(cursor.getColumnIndex("group_count")));

                    groups.add(one);
                } while (cursor.moveToNext());

            } else {
                Log.d("cursor is null", "cursor is null");
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        System.out.println("stopingfetch");

        return groups;
    }

    /**
     * Returns every contact row whose group_id equals the argument, or an empty list when there is
     * none. Unlike the other queries, no message is logged for an empty result.
     */
    public ArrayList<PhonebookDto> getContactListOfGroup(String gid){
        System.out.println("starting fetch");
        ArrayList<PhonebookDto> contacts = new ArrayList<>();

        String allColls = "SELECT * FROM ";

        createDatabaseHelper();
        sdb = dbH.getReadableDatabase();
        Cursor cursor = null;

        String que = allColls + "phonebook WHERE group_id = ?";
        Log.d("query", "" + que);
        cursor = sdb.rawQuery(que, new String[]{String.valueOf(DatabaseValueHelper.updateString(gid))});

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    PhonebookDto one = new PhonebookDto();

                    one.setContactId(cursor.getString(cursor.getColumnIndex("contact_id")));
                    one.setContactName(cursor.getString(cursor.getColumnIndex("contact_name")));
                    one.setContactNumber(cursor.getString(cursor.getColumnIndex("contact_number")));
                    one.setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
                    one.setGroupName(cursor.getString(cursor.getColumnIndex("group_name")));
                    // Each contact carries its own stored copy of the group count, not a value
                    // computed from the rows returned here.
                    one.setGroupCount(cursor.getString(cursor.getColumnIndex("group_count")));

                    contacts.add(one);
                } while (cursor.moveToNext());

            }
        }

        if (cursor != null) {
            cursor.close();
        }
        System.out.println("stopingfetch");

        return contacts;
    }


}
