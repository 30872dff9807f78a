/*
 * Lazily built singleton Room database holding the library's MobileDetails rows, with Date fields
 * stored through DateTypeConverter. getDefaultInstance builds it on first call under the class
 * lock, on the context SendOTP.initializeApp stored, so initializeApp must have run first.
 */
package com.lanvemex.sendotpandroid.library.internal.database;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.lanvemex.sendotpandroid.library.internal.SendOTP;
import com.lanvemex.sendotpandroid.library.internal.database.converters.DateTypeConverter;
import com.lanvemex.sendotpandroid.library.internal.database.daos.MobileDetailsDao;
import com.lanvemex.sendotpandroid.library.internal.database.tbls.MobileDetails;

/**
 * The library's own database, opened on the context given to SendOTP.initializeApp.
 */
@Database(entities = {MobileDetails.class}, version = 1, exportSchema = false)
@TypeConverters(DateTypeConverter.class)
public abstract class RoomDB extends RoomDatabase {
    // The tests' base class clears this field by reflection, so each test opens the database
    // again.
    private static RoomDB instance;

    public abstract MobileDetailsDao mobileDetailsDao();

    public static synchronized RoomDB getDefaultInstance() {
        if (instance == null) {
            // The file is "sendotp_database"; once built, later calls return the same object
            // whatever context SendOTP holds then.
            instance = Room.databaseBuilder(SendOTP.getInstance().getContext(), RoomDB.class, "sendotp_database").build();
        }
        return instance;
    }
}
