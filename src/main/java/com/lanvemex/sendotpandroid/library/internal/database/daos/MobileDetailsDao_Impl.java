/*
 * Implements the MobileDetails data access operations on a RoomDatabase. The constructor prepares
 * one insert, one delete and one update adapter plus a shared delete-all statement, and each write
 * method runs its adapter inside a database transaction. A write is committed only when
 * setTransactionSuccessful is reached, so an exception rolls back the whole call, including every
 * element of a batch. Query methods take a caller-built SimpleSQLiteQuery, read the cursor and
 * always close it. All reads that yield entities go through one cursor converter that maps columns
 * by name.
 */
package com.lanvemex.sendotpandroid.library.internal.database.daos;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lanvemex.sendotpandroid.library.internal.database.converters.DateTypeConverter;
import com.lanvemex.sendotpandroid.library.internal.database.tbls.MobileDetails;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings("unchecked")
public final class MobileDetailsDao_Impl extends MobileDetailsDao {
  private final RoomDatabase __db;

  /**
   * Binds the five entity columns in the order listed in its INSERT, with the date converted
   * through DateTypeConverter.
   */
  private final EntityInsertionAdapter<MobileDetails> __insertionAdapterOfMobileDetails;

  private final EntityDeletionOrUpdateAdapter<MobileDetails> __deletionAdapterOfMobileDetails;

  private final EntityDeletionOrUpdateAdapter<MobileDetails> __updateAdapterOfMobileDetails;

  private final SharedSQLiteStatement __preparedStmtOfNukeTable;

  public MobileDetailsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMobileDetails = new EntityInsertionAdapter<MobileDetails>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a Uid of 0 into NULL, so a new object gets the next rowid from SQLite. OR
        // REPLACE deletes any row that clashes on Uid or on the unique number index before
        // inserting; for example, inserting Uid 0 with a number already held by Uid 5 removes row
        // 5 and stores the data under a new Uid.
        return "INSERT OR REPLACE INTO `MobileDetails` (`Uid`,`number`,`countryCode`,`count`,`createdDate`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MobileDetails value) {
        stmt.bindLong(1, value.getUid());
        if (value.getNumber() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNumber());
        }
        stmt.bindLong(3, value.getCountryCode());
        stmt.bindLong(4, value.getCount());
        final Long _tmp;
        // fromDate substitutes the current time for a missing date, so the stored row gets a
        // createdDate even when the entity has none.
        _tmp = DateTypeConverter.fromDate(value.getCreatedDate());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
      }
    };
    this.__deletionAdapterOfMobileDetails = new EntityDeletionOrUpdateAdapter<MobileDetails>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched only by Uid, so an entity whose Uid is 0 or not in the table deletes
        // nothing.
        return "DELETE FROM `MobileDetails` WHERE `Uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MobileDetails value) {
        stmt.bindLong(1, value.getUid());
      }
    };
    this.__updateAdapterOfMobileDetails = new EntityDeletionOrUpdateAdapter<MobileDetails>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a change of number to a value another row already holds fail the
        // statement and throw, instead of replacing that row.
        return "UPDATE OR ABORT `MobileDetails` SET `Uid` = ?,`number` = ?,`countryCode` = ?,`count` = ?,`createdDate` = ? WHERE `Uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MobileDetails value) {
        stmt.bindLong(1, value.getUid());
        if (value.getNumber() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNumber());
        }
        stmt.bindLong(3, value.getCountryCode());
        stmt.bindLong(4, value.getCount());
        final Long _tmp;
        _tmp = DateTypeConverter.fromDate(value.getCreatedDate());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
        // The sixth parameter is the WHERE key, so the row is located by its own current Uid.
        stmt.bindLong(6, value.getUid());
      }
    };
    // Shared statement that is compiled once and reused across nukeTable calls through acquire and
    // release.
    this.__preparedStmtOfNukeTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM MobileDetails";
        return _query;
      }
    };
  }

  @Override
  public long insert(MobileDetails data) {
    // The check throws if called from a suspending transaction, so these blocking methods are kept
    // off that path.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new rowid of the inserted or replacing row.
      long _result = __insertionAdapterOfMobileDetails.insertAndReturnId(data);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insert(List<MobileDetails> data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Ids come back in the same order as the input list, which SuperDao.upSert depends on to
      // pair each id with its object.
      List<Long> _result = __insertionAdapterOfMobileDetails.insertAndReturnIdsList(data);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Long[] insert(MobileDetails[] data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      Long[] _result = __insertionAdapterOfMobileDetails.insertAndReturnIdsArrayBox(data);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(MobileDetails data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfMobileDetails.handle(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(MobileDetails data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfMobileDetails.handle(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(List<MobileDetails> data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Every element is updated inside this one transaction, so a failing element undoes the
      // updates already applied.
      __updateAdapterOfMobileDetails.handleMultiple(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(MobileDetails[] data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfMobileDetails.handleMultiple(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void upSert(final MobileDetails data) {
    // Runs the inherited insert-then-update logic in one outer transaction; the inner insert and
    // update calls open their own transactions, which nest inside it.
    __db.beginTransaction();
    try {
      super.upSert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void upSert(final List<MobileDetails> data) {
    __db.beginTransaction();
    try {
      super.upSert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void nukeTable() {
    __db.assertNotSuspendingTransaction();
    // The statement is released in the finally block after the transaction ends, so it goes back
    // to the shared pool even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfNukeTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfNukeTable.release(_stmt);
    }
  }

  @Override
  public int getCount(SimpleSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  @Override
  public MobileDetails getSingleWithQuery(SimpleSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      final MobileDetails _result;
      if (_cursor.moveToFirst()) {
        _result = __entityCursorConverter_comMsg91SendotpandroidLibraryInternalDatabaseTblsMobileDetails(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  @Override
  public List<MobileDetails> getAllWithQuery(SimpleSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      // The list is presized to the cursor's row count; an empty result returns an empty list,
      // never null.
      final List<MobileDetails> _result = new ArrayList<MobileDetails>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MobileDetails _item;
        _item = __entityCursorConverter_comMsg91SendotpandroidLibraryInternalDatabaseTblsMobileDetails(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  @Override
  public Long update(SimpleSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      final Long _result;
      if(_cursor.moveToFirst()) {
        final Long _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(0);
        }
        _result = _tmp;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /**
   * Columns are looked up by name, and a column missing from the query's projection (index -1)
   * leaves the entity's default, so a query selecting only Uid and number still yields an object
   * with count 0 and createdDate null.
   */
  private MobileDetails __entityCursorConverter_comMsg91SendotpandroidLibraryInternalDatabaseTblsMobileDetails(
      final Cursor cursor) {
    final int _columnIndexOfUid = cursor.getColumnIndex("Uid");
    final int _columnIndexOfNumber = cursor.getColumnIndex("number");
    final int _columnIndexOfCountryCode = cursor.getColumnIndex("countryCode");
    final int _columnIndexOfCount = cursor.getColumnIndex("count");
    final int _columnIndexOfCreatedDate = cursor.getColumnIndex("createdDate");
    final MobileDetails _entity = new MobileDetails();
    if (_columnIndexOfUid != -1) {
      final int _tmp;
      _tmp = cursor.getInt(_columnIndexOfUid);
      _entity.setUid(_tmp);
    }
    if (_columnIndexOfNumber != -1) {
      final String _tmp_1;
      _tmp_1 = cursor.getString(_columnIndexOfNumber);
      _entity.setNumber(_tmp_1);
    }
    if (_columnIndexOfCountryCode != -1) {
      final int _tmp_2;
      _tmp_2 = cursor.getInt(_columnIndexOfCountryCode);
      _entity.setCountryCode(_tmp_2);
    }
    if (_columnIndexOfCount != -1) {
      final int _tmp_3;
      _tmp_3 = cursor.getInt(_columnIndexOfCount);
      _entity.setCount(_tmp_3);
    }
    if (_columnIndexOfCreatedDate != -1) {
      final Long _tmp_4;
      // A NULL createdDate stays null here, because toDate maps null to null rather than to the
      // current time.
      if (cursor.isNull(_columnIndexOfCreatedDate)) {
        _tmp_4 = null;
      } else {
        _tmp_4 = cursor.getLong(_columnIndexOfCreatedDate);
      }
      final Date _tmp_5;
      _tmp_5 = DateTypeConverter.toDate(_tmp_4);
      _entity.setCreatedDate(_tmp_5);
    }
    return _entity;
  }
}
