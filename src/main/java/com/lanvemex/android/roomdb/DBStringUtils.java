/*
 * Holds the table name, database file name and schema version Room uses.
 */
package com.lanvemex.android.roomdb;

public class DBStringUtils {
    public static final String DATABASE_TABLE_TRANSACTION = "transaction";
    public static String DATABSENAME = "dbmsg91_1";
    public static final int DATABSENAME_VERSION = 1;
}
