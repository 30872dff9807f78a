/*
 * Concrete RoomDB. createOpenHelper wires a RoomOpenHelper whose delegate creates, drops and
 * validates the one MobileDetails table: Room calls createAllTables on a fresh file,
 * onValidateSchema on an existing one, and onOpen to hand over the open database. mobileDetailsDao
 * lazily builds a single MobileDetailsDao_Impl, and clearAllTables empties the table inside a
 * transaction. The version given to the delegate must equal the @Database version on RoomDB.
 */
package com.lanvemex.sendotpandroid.library.internal.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.lanvemex.sendotpandroid.library.internal.database.daos.MobileDetailsDao;
import com.lanvemex.sendotpandroid.library.internal.database.daos.MobileDetailsDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete database for RoomDB, holding only the `MobileDetails` table, written as Room would
 * generate it (like AppDatabase_Impl).
 */
public final class RoomDB_Impl extends RoomDB {
  /**
   * Stored in room_master_table when tables are created and passed as both the current and legacy
   * hash, so Room's check on open compares the file's hash against this one; changing it makes
   * existing files fail that check.
   */
  private static final String IDENTITY_HASH = "5d1e3a8c0f7b42a69e1c2b7d4f8a9e30";
  /**
   * volatile so the double-checked lazy creation below publishes a fully built DAO to other
   * threads.
   */
  private volatile MobileDetailsDao _mobileDetailsDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate version 1 must match version = 1 in RoomDB's @Database.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // number may be NULL; countryCode and count are NOT NULL; createdDate holds the converted
        // Date; Uid is the autoincrement key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MobileDetails` (`number` TEXT, `countryCode` INTEGER NOT NULL, `count` INTEGER NOT NULL, `createdDate` INTEGER, `Uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // A unique index, so two rows cannot share a number, though SQLite lets several NULL
        // numbers coexist.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_MobileDetails_number` ON `MobileDetails` (`number`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Fixed row id 42 with INSERT OR REPLACE, so the master table keeps a single row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only MobileDetails is dropped; createAllTables rewrites the master row afterwards.
        _db.execSQL("DROP TABLE IF EXISTS `MobileDetails`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase must be set before the invalidation tracker is initialised on this database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each column must match in type, NOT NULL and key position; Uid is primary key position
        // 1, all others 0.
        final HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>(5);
        _columns.put("number", new TableInfo.Column("number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("countryCode", new TableInfo.Column("countryCode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("count", new TableInfo.Column("count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("createdDate", new TableInfo.Column("createdDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("Uid", new TableInfo.Column("Uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.Index> _indices = new HashSet<TableInfo.Index>(1);
        _indices.add(new TableInfo.Index("index_MobileDetails_number", true, java.util.Arrays.asList("number"), java.util.Arrays.asList("ASC")));
        final TableInfo _info = new TableInfo("MobileDetails", _columns, new HashSet<TableInfo.ForeignKey>(0), _indices);
        final TableInfo _existing = TableInfo.read(_db, "MobileDetails");
        // Any difference in columns, the index or foreign keys gives an invalid result, and Room
        // then refuses to open the database.
        if (!_info.equals(_existing)) {
          return new RoomOpenHelper.ValidationResult(false, "MobileDetails.\n Expected:\n" + _info + "\n Found:\n" + _existing);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Tracks only MobileDetails, with no shadow tables or views.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "MobileDetails");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // If the DELETE throws, setTransactionSuccessful is skipped and endTransaction in the
      // finally rolls it back.
      _db.execSQL("DELETE FROM `MobileDetails`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public MobileDetailsDao mobileDetailsDao() {
    // Double-checked: the lock is taken only while the DAO is still missing.
    if (_mobileDetailsDao == null) {
      synchronized (this) {
        if (_mobileDetailsDao == null) {
          _mobileDetailsDao = new MobileDetailsDao_Impl(this);
        }
      }
    }
    return _mobileDetailsDao;
  }
}
