/*
 * Two insert adapters share one column binding and differ only in their conflict verb, plain
 * INSERT for insertAll and INSERT OR IGNORE for insert, and a shared prepared statement empties
 * the table. Every read funnels through list, which runs the SQL with its arguments and maps each
 * cursor row into a TransactionDb; live hands that same call to Room's invalidation tracker. Sale
 * queries keep rows whose `from` equals the given id and purchase queries the rest, except
 * getPurchaseByDate and filterByRange_purchase, which match on `to`. Writes run inside a Room
 * transaction, so a failure rolls back.
 */
package com.lanvemex.android.roomdb.daos;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lanvemex.android.roomdb.pojo.TransactionDb;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for TransactionDb, written as Room would generate it (like MobileDetailsDao_Impl).
 * Each query binds its parameters in the order they appear; LiveData queries re-run whenever the
 * `transaction` table changes.
 */
public final class TransectionDbDao_Impl implements TransectionDbDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TransactionDb> __insertionAdapterOfTransactionDb;

  private final EntityInsertionAdapter<TransactionDb> __insertionAdapterOfTransactionDb_1;

  private final SharedSQLiteStatement __preparedStmtOfNukeTable;

  public TransectionDbDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Plain INSERT: a row whose uid already exists throws a constraint exception, and since
    // insertAll has then not marked the transaction successful, the whole batch is rolled back.
    this.__insertionAdapterOfTransactionDb = new InsertAdapter(__db, "INSERT");
    // INSERT OR IGNORE: a conflicting row is skipped without error, so insert returns normally
    // whether or not anything was written.
    this.__insertionAdapterOfTransactionDb_1 = new InsertAdapter(__db, "INSERT OR IGNORE");
    // One compiled DELETE reused across calls; acquire and release hand it out and take it back.
    this.__preparedStmtOfNukeTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `transaction`";
      }
    };
  }

  private static final class InsertAdapter extends EntityInsertionAdapter<TransactionDb> {
    private final String verb;

    InsertAdapter(RoomDatabase db, String verb) {
      super(db);
      this.verb = verb;
    }

    @Override
    public String createQuery() {
      // nullif(?, 0) lets SQLite assign the uid of a new row.
      return verb + " INTO `transaction` (`uid`,`trans_date`,`from`,`to`,`transSms`,`amount`,`price`,`route`,`transType`,`stringDate`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public void bind(SupportSQLiteStatement stmt, TransactionDb value) {
      // Position 1 is uid; through nullif a uid of 0 binds as NULL and SQLite picks the next
      // rowid, while a uid of 7 is stored as 7 or, if taken, conflicts.
      stmt.bindLong(1, value.getUid());
      // This order must match the column list after uid: columns[0] (transDate) binds to position
      // 2 and columns[8] (stringDate) to position 10.
      Object[] columns = {value.getTransDate(), value.getFrom(), value.getTo(), value.getTransSms(), value.getAmount(),
          value.getPrice(), value.getRoute(), value.getTransType(), value.getStringDate()};
      // Each value must be null, Long, Double or String; anything else reaches the String cast and
      // throws ClassCastException.
      for (int i = 0; i < columns.length; i++) {
        final Object column = columns[i];
        if (column == null) {
          stmt.bindNull(i + 2);
        } else if (column instanceof Long) {
          stmt.bindLong(i + 2, (Long) column);
        } else if (column instanceof Double) {
          stmt.bindDouble(i + 2, (Double) column);
        } else {
          stmt.bindString(i + 2, (String) column);
        }
      }
    }
  }

  @Override
  public void nukeTable() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfNukeTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released in finally so the shared statement is returned even when the delete throws.
      __preparedStmtOfNukeTable.release(_stmt);
    }
  }

  @Override
  public void insertAll(TransactionDb... transactionDbs) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTransactionDb.insert(transactionDbs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(TransactionDb transactionDb) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTransactionDb_1.insert(transactionDb);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<TransactionDb> getByName(String name) {
    // LIKE matches the whole value unless the caller adds % wildcards, and SQLite's LIKE ignores
    // case for ASCII letters; results are ordered by `from`, not by date.
    return list("SELECT * FROM `transaction` WHERE `from` LIKE ? ORDER BY `from`", name);
  }

  @Override
  public LiveData<List<TransactionDb>> getByNameLive(String name) {
    return live("SELECT * FROM `transaction` WHERE `from` LIKE ? ORDER BY `from`", name);
  }

  @Override
  public List<TransactionDb> getByDate(long startDate, long endDate) {
    // BETWEEN includes both ends: with startDate 1000 and endDate 2000, rows dated exactly 1000 or
    // 2000 are returned. If startDate is greater than endDate, nothing matches.
    return list("SELECT * FROM `transaction` WHERE trans_date BETWEEN ? AND ? ORDER BY trans_date", startDate, endDate);
  }

  @Override
  public LiveData<List<TransactionDb>> getAllLiveSale(String m_id) {
    return live("SELECT * FROM `transaction` WHERE `from` = ? ORDER BY trans_date", m_id);
  }

  @Override
  public LiveData<List<TransactionDb>> getAllLivePurchase(String m_id) {
    // `from` != ? is never true for a NULL `from`, so such rows appear in neither the sale nor the
    // purchase results.
    return live("SELECT * FROM `transaction` WHERE `from` != ? ORDER BY trans_date", m_id);
  }

  @Override
  public List<TransactionDb> getAllSale(String m_id) {
    return list("SELECT * FROM `transaction` WHERE `from` = ? ORDER BY trans_date", m_id);
  }

  @Override
  public List<TransactionDb> getAllPurchase(String m_id) {
    return list("SELECT * FROM `transaction` WHERE `from` != ? ORDER BY trans_date", m_id);
  }

  @Override
  public LiveData<List<TransactionDb>> getByDateLiveSale(long startDate, long endDate, String m_id) {
    return live("SELECT * FROM `transaction` WHERE `from` = ? AND trans_date BETWEEN ? AND ? ORDER BY trans_date", m_id, startDate, endDate);
  }

  @Override
  public LiveData<List<TransactionDb>> getByDateLivePurchase(long startDate, long endDate, String m_id) {
    return live("SELECT * FROM `transaction` WHERE `from` != ? AND trans_date BETWEEN ? AND ? ORDER BY trans_date", m_id, startDate, endDate);
  }

  @Override
  public LiveData<List<TransactionDb>> getSaleByDate(String userId) {
    // Newest first, and rows with route 'longcode' are left out; a NULL route also fails the !=
    // test and is left out too.
    return live("SELECT * FROM `transaction` WHERE `from` == ?  AND  route != 'longcode' ORDER BY trans_date DESC", userId);
  }

  @Override
  public LiveData<List<TransactionDb>> getPurchaseByDate(String userid) {
    // Matches on `to`, not `from`, so this purchase list is the rows received by userid rather
    // than those not sent by it.
    return live("SELECT * FROM `transaction` WHERE `to` == ? AND route != 'longcode'  ORDER BY trans_date DESC", userid);
  }

  @Override
  public LiveData<List<TransactionDb>> getByAnyLiveSale(String m_id, String text) {
    // text is bound four times, once per LIKE, after m_id; the caller supplies any % wildcards.
    // Because `from` must equal m_id, the `from` LIKE test passes only when text also matches
    // m_id.
    return live("SELECT * FROM `transaction` WHERE `from` = ? AND (`from` LIKE ? OR `amount` LIKE ? OR `price` LIKE ?  OR `route` LIKE ?) ORDER BY `trans_date`", m_id, text, text, text, text);
  }

  @Override
  public LiveData<List<TransactionDb>> getByAnyLivePurchase(String m_id, String text) {
    return live("SELECT * FROM `transaction` WHERE `from` != ? AND (`from` LIKE ? OR `amount` LIKE ? OR `price` LIKE ?  OR `route` LIKE ?) ORDER BY `trans_date`", m_id, text, text, text, text);
  }

  @Override
  public LiveData<List<TransactionDb>> filterByRange_sale(String userId, long startDate, long endDate) {
    // The arguments are passed in SQL order (dates first, then userId), not in the method's
    // parameter order, because binding is positional.
    return live("SELECT * FROM `transaction` WHERE trans_date BETWEEN ? AND ? AND `from` == ? AND route != 'longcode'  ORDER BY trans_date DESC", startDate, endDate, userId);
  }

  @Override
  public LiveData<List<TransactionDb>> filterByRange_purchase(String uniqueName, long startDate, long endDate) {
    return live("SELECT * FROM `transaction` WHERE trans_date BETWEEN ? AND ? AND `to` == ?  AND route != 'longcode' ORDER BY trans_date DESC", startDate, endDate, uniqueName);
  }

  @Override
  public LiveData<List<TransactionDb>> getByAnyLiveDateSaleBetween(long startDate, long endDate, String m_id, String text) {
    return live("SELECT * FROM `transaction` WHERE trans_date BETWEEN ? AND ? AND `from` = ? AND (`from` LIKE ? OR `amount` LIKE ? OR `price` LIKE ?  OR `route` LIKE ?) ORDER BY `trans_date`", startDate, endDate, m_id, text, text, text, text);
  }

  @Override
  public LiveData<List<TransactionDb>> getByAnyLiveDatePurchaseBetween(long startDate, long endDate, String m_id, String text) {
    return live("SELECT * FROM `transaction` WHERE trans_date BETWEEN ? AND ? AND `from` != ? AND (`from` LIKE ? OR `amount` LIKE ? OR `price` LIKE ?  OR `route` LIKE ?) ORDER BY `trans_date`", startDate, endDate, m_id, text, text, text, text);
  }

  @Override
  public LiveData<List<TransactionDb>> getByAnyLiveDateSaleGreater(long startDate, String m_id, String text) {
    // >= keeps rows dated exactly startDate; there is no upper bound.
    return live("SELECT * FROM `transaction` WHERE trans_date >= ?  AND `from` = ? AND (`from` LIKE ? OR `amount` LIKE ? OR `price` LIKE ?  OR `route` LIKE ?) ORDER BY `trans_date`", startDate, m_id, text, text, text, text);
  }

  @Override
  public LiveData<List<TransactionDb>> getByAnyLiveDatePurchaseGreater(long startDate, String m_id, String text) {
    return live("SELECT * FROM `transaction` WHERE trans_date >= ?  AND `from` != ? AND (`from` LIKE ? OR `amount` LIKE ? OR `price` LIKE ?  OR `route` LIKE ?) ORDER BY `trans_date`", startDate, m_id, text, text, text, text);
  }

  @Override
  public LiveData<List<TransactionDb>> getByAnyLiveDateSaleSmaller(long endDate, String m_id, String text) {
    // <= keeps rows dated exactly endDate; there is no lower bound.
    return live("SELECT * FROM `transaction` WHERE trans_date <= ? AND `from` = ? AND (`from` LIKE ? OR `amount` LIKE ? OR `price` LIKE ?  OR `route` LIKE ?) ORDER BY `trans_date`", endDate, m_id, text, text, text, text);
  }

  @Override
  public LiveData<List<TransactionDb>> getByAnyLiveDatePurchaseSmaller(long endDate, String m_id, String text) {
    return live("SELECT * FROM `transaction` WHERE trans_date <= ? AND `from` != ? AND (`from` LIKE ? OR `amount` LIKE ? OR `price` LIKE ?  OR `route` LIKE ?) ORDER BY `trans_date`", endDate, m_id, text, text, text, text);
  }

  private LiveData<List<TransactionDb>> live(final String sql, final Object... args) {
    // The tracker watches the `transaction` table and, while the LiveData is observed, re-runs
    // list with the same captured arguments on Room's query executor; false means the query is not
    // wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"transaction"}, false, () -> list(sql, args));
  }

  private List<TransactionDb> list(String sql, Object... args) {
    // SimpleSQLiteQuery binds each argument by its runtime type, so long parameters arrive boxed
    // as Long and strings as String; the null is the absence of a cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, new SimpleSQLiteQuery(sql, args), false, null);
    try {
      final List<TransactionDb> _result = new ArrayList<TransactionDb>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TransactionDb _item = new TransactionDb();
        _item.setUid(_cursor.getInt(_cursor.getColumnIndexOrThrow("uid")));
        final int _date = _cursor.getColumnIndexOrThrow("trans_date");
        // Checked for NULL first because getLong would return 0 for a NULL column; a missing date
        // stays null instead.
        _item.setTransDate(_cursor.isNull(_date) ? null : _cursor.getLong(_date));
        _item.setFrom(_cursor.getString(_cursor.getColumnIndexOrThrow("from")));
        _item.setTo(_cursor.getString(_cursor.getColumnIndexOrThrow("to")));
        _item.setTransSms(_cursor.getString(_cursor.getColumnIndexOrThrow("transSms")));
        final int _amount = _cursor.getColumnIndexOrThrow("amount");
        // Amount and price follow the same NULL check, read as doubles; the string columns need
        // none, since getString returns null for NULL.
        _item.setAmount(_cursor.isNull(_amount) ? null : _cursor.getDouble(_amount));
        final int _price = _cursor.getColumnIndexOrThrow("price");
        _item.setPrice(_cursor.isNull(_price) ? null : _cursor.getDouble(_price));
        _item.setRoute(_cursor.getString(_cursor.getColumnIndexOrThrow("route")));
        _item.setTransType(_cursor.getString(_cursor.getColumnIndexOrThrow("transType")));
        _item.setStringDate(_cursor.getString(_cursor.getColumnIndexOrThrow("stringDate")));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closed in finally, so the cursor is freed even if getColumnIndexOrThrow fails on a missing
      // column.
      _cursor.close();
    }
  }
}
