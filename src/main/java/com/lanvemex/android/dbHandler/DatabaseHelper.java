/*
 * Defines the schema of a local SQLite database with three tables (phonebook contacts, message
 * campaigns and client accounts) and opens it through Android's SQLiteOpenHelper. Public constants
 * hold the table and column names, and the CREATE TABLE statements are built from them. Callers
 * construct the helper with a context, an optional cursor factory and a schema version. The
 * platform calls onCreate the first time the database file is opened, and calls onUpgrade when the
 * version passed in is higher than the stored one.
 */
package com.lanvemex.android.dbHandler;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper{

    /**
     * Column names for the phonebook table; "_id" is the name Android's CursorAdapter requires for
     * a row id.
     */
    public static  final  String PHONEBOOK_TABLE  = "phonebook" ;
    public static  final  String P_CONTACT_NAME   = "contact_name";
    public static  final  String P_CONTACTID      = "contact_id";
    public static  final  String P_GROUPNAME      = "group_name";
    public static  final  String P_CONTACT_NUMBER = "contact_number";
    public static  final  String P_GROUPCOUNT     = "group_count";
    public static  final  String P_GROUPID        = "group_id";
    public static  final  String P_ID             = "_id";


    /**
     * Column names for the campaigns table; they match the fields of MessageDto except dlt_id,
     * which has no column here.
     */
    public static  final  String CAMPAIGN_TABLE     = "campaigns";
    public static  final  String C_CAMPAIGN_NAME    = "campaign_name";
    public static  final  String C_GROUP_NAME_LIST  = "group_name_list";
    public static  final  String C_GROUP_ID_LIST    = "group_id_list";
    public static  final  String C_NUMBER_LIST      = "number_list";
    public static  final  String C_SENDER_ID        = "sender_id";
    public static  final  String C_ROUTE            = "route";
    public static  final  String C_REQUEST_ID       = "request_id";
    public static  final  String C_MESSAGE_TEXT     = "message_text";
    public static  final  String C_TYPE_OF_MESSAGE  = "type_of_message";
    public static  final  String C_SCHEDULE_TIME    = "schedule_time";
    public static  final  String C_TIME             = "time";
    public static  final  String C_ID               = "_id";


    /**
     * Column names for the clients table, which has no "_id" column and is keyed by user_id
     * instead.
     */
    public static  final  String CLIENT_TABLE  = "clients" ;
    public static  final  String CL_USER_ID             = "user_id";
    public static  final  String CL_FIRST_NAME          = "f_name";
    public static  final  String CL_LAST_NAME           = "l_name";
    public static  final  String CL_USER_NAME           = "u_name";
    public static  final  String CL_MOBILE_NUMBER       = "mobile_number";
    public static  final  String CL_INDUSTRY            = "industry";
    public static  final  String CL_COMPANY             = "company";
    public static  final  String CL_COUNTRY             = "country";
    public static  final  String CL_EXPIRY              = "expiry";
    public static  final  String CL_EMAIL               = "email";
    public static  final  String CL_TYPE                = "type";
    public static  final  String CL_DATE                = "date";
    public static  final  String CL_STATUS              = "status";
    public static  final  String CL_ADDRESS             = "address";
    public static  final  String CL_PROMO_BALANCE       = "promo_bal";
    public static  final  String CL_TRANS_BALANCE       = "trans_bal";
    public static  final  String CL_LAST_LOGIN          = "last_login";

    /**
     * Every data column is TEXT, so ids and counts are stored as strings, and AUTOINCREMENT stops
     * SQLite from reusing the _id of a deleted row.
     */
    String CREATE_PHONEBOOK_TABLE = " CREATE TABLE " + PHONEBOOK_TABLE  + "("
            +P_CONTACT_NAME +" TEXT,"
            +P_CONTACTID +" TEXT,"
            +P_GROUPNAME +" TEXT,"
            +P_CONTACT_NUMBER +" TEXT,"
            +P_GROUPCOUNT +" TEXT,"
            +P_GROUPID +" TEXT,"
            +P_ID +" INTEGER PRIMARY KEY AUTOINCREMENT)" + ";";

    String CREATE_CAMPAIGN_TABLE = " CREATE TABLE " + CAMPAIGN_TABLE  + "("
            +C_CAMPAIGN_NAME + " TEXT,"
            +C_GROUP_NAME_LIST +" TEXT,"
            +C_GROUP_ID_LIST +" TEXT,"
            +C_NUMBER_LIST +" TEXT,"
            +C_SENDER_ID +" TEXT,"
            +C_ROUTE +" TEXT,"
            +C_REQUEST_ID +" TEXT,"
            +C_MESSAGE_TEXT +" TEXT,"
            +C_TYPE_OF_MESSAGE +" TEXT,"
            +C_SCHEDULE_TIME +" TEXT,"
            +C_TIME +" TEXT,"
            +C_ID + " INTEGER PRIMARY KEY AUTOINCREMENT)" + ";";

    /**
     * user_id is a TEXT primary key, so a second insert with the same user_id fails unless the
     * caller asks for a replace on conflict.
     */
    String CREATE_CLIENT_TABLE = " CREATE TABLE " + CLIENT_TABLE  + "("
            +CL_USER_ID + " TEXT PRIMARY KEY,"
            +CL_FIRST_NAME +" TEXT,"
            +CL_LAST_NAME +" TEXT,"
            +CL_USER_NAME +" TEXT,"
            +CL_MOBILE_NUMBER +" TEXT,"
            +CL_INDUSTRY +" TEXT,"
            +CL_COMPANY +" TEXT,"
            +CL_COUNTRY +" TEXT,"
            +CL_EXPIRY +" TEXT,"
            +CL_EMAIL + " TEXT,"
            +CL_TYPE + " TEXT,"
            +CL_DATE + " TEXT,"
            +CL_STATUS + " TEXT,"
            +CL_ADDRESS + " TEXT,"
            +CL_PROMO_BALANCE + " TEXT,"
            +CL_TRANS_BALANCE + " TEXT,"
            +CL_LAST_LOGIN + " TEXT)" + ";";





    /**
     * File name under the app's database directory; the same name and version always open the same
     * stored data.
     */
    public static final String DATABASE_NAME = "_msg91Database";

    /**
     * The version must be at least 1; raising it on a later run makes the platform call onUpgrade
     * instead of onCreate.
     */
    public DatabaseHelper(Context context, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DATABASE_NAME, factory, version);
    }

    /**
     * Runs only when the database file does not exist yet; the platform wraps it in a transaction,
     * so if one statement throws, none of the three tables is kept.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(CREATE_PHONEBOOK_TABLE);
        db.execSQL(CREATE_CAMPAIGN_TABLE);
        db.execSQL(CREATE_CLIENT_TABLE);

    }

    /**
     * Has no statements, so raising the version records the new number but leaves the existing
     * tables and their columns as they were.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {


    }

}
