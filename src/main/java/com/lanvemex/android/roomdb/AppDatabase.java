/*
 * Declares the Room database that holds the transaction table and hands out one shared instance.
 * getAppDatabase builds that instance on first use from the application context, with main-thread
 * queries allowed. destroyInstance drops the reference so the next call builds a new one. Callers
 * reach the table through transectionDbDao.
 */
package com.lanvemex.android.roomdb;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.lanvemex.android.roomdb.daos.TransectionDbDao;
import com.lanvemex.android.roomdb.pojo.TransactionDb;

@Database(entities = {TransactionDb.class},version = DBStringUtils.DATABSENAME_VERSION,exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    public abstract TransectionDbDao transectionDbDao();
    private static AppDatabase INSTANCE;

    // Since DATABSENAME_VERSION is 1, this spans versions 1 to 2 and leaves the schema unchanged.
    static final Migration MIGRATION_1_2 = new Migration(DBStringUtils.DATABSENAME_VERSION,DBStringUtils.DATABSENAME_VERSION + 1) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Nothing to do here.
        }
    };

    public static AppDatabase getAppDatabase(Context context){
        if(INSTANCE == null)
            INSTANCE = Room.databaseBuilder(context.getApplicationContext(),AppDatabase.class,
                    DBStringUtils.DATABSENAME).allowMainThreadQueries().build();
        return INSTANCE;
    }

    public static void destroyInstance(){
        INSTANCE = null;
    }
}
