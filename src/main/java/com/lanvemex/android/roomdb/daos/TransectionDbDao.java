/*
 * Declares the queries Room runs on the transaction table. Many of them split rows by comparing
 * the from column with a given id: Sale methods keep rows where from equals it, and Purchase
 * methods keep the rest. getPurchaseByDate and filterByRange_purchase instead match the to column.
 * LiveData variants emit again when the table changes, while List variants run once on the calling
 * thread.
 */
package com.lanvemex.android.roomdb.daos;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.lanvemex.android.roomdb.pojo.TransactionDb;

import java.util.List;

@Dao
public interface TransectionDbDao {

    /**
     * No wildcards are added here. A partial match needs them in the argument, as in "%bank%"; a
     * bare word matches only whole values, ignoring ASCII case.
     */
    @Query("SELECT * FROM `transaction` WHERE `from` LIKE :name ORDER BY `from`")
    List<TransactionDb> getByName(String name);

    @Query("SELECT * FROM `transaction` WHERE `from` LIKE :name ORDER BY `from`")
    LiveData<List<TransactionDb>> getByNameLive(String name);

    /**
     * BETWEEN includes both ends. A startDate larger than endDate returns an empty list.
     */
    @Query("SELECT * FROM `transaction` WHERE trans_date BETWEEN :startDate AND :endDate ORDER BY trans_date")
    List<TransactionDb> getByDate(long startDate, long endDate);

    @Query("SELECT * FROM `transaction` WHERE `from` = :m_id ORDER BY trans_date")
    LiveData<List<TransactionDb>> getAllLiveSale(String m_id);

    /**
     * Rows whose from is NULL are also left out, since a comparison with NULL is never true.
     */
    @Query("SELECT * FROM `transaction` WHERE `from` != :m_id ORDER BY trans_date")
    LiveData<List<TransactionDb>> getAllLivePurchase(String m_id);

    @Query("SELECT * FROM `transaction` WHERE `from` = :m_id ORDER BY trans_date")
    List<TransactionDb> getAllSale(String m_id);

    @Query("SELECT * FROM `transaction` WHERE `from` != :m_id ORDER BY trans_date")
    List<TransactionDb> getAllPurchase(String m_id);

    @Query("SELECT * FROM `transaction` WHERE `from` = :m_id AND trans_date BETWEEN :startDate AND :endDate ORDER BY trans_date")
    LiveData<List<TransactionDb>> getByDateLiveSale(long startDate, long endDate, String m_id);

    @Query("SELECT * FROM `transaction` WHERE `from` != :m_id AND trans_date BETWEEN :startDate AND :endDate ORDER BY trans_date")
    LiveData<List<TransactionDb>> getByDateLivePurchase(long startDate, long endDate, String m_id);

    /**
     * Removes every row. Because of AUTOINCREMENT, later inserts still continue from the highest
     * uid ever used.
     */
    @Query("DELETE FROM `transaction`")
    void nukeTable();

    /**
     * The default conflict strategy aborts, so a row with an existing uid makes the whole call
     * throw.
     */
    @Insert
    void insertAll(TransactionDb... transactionDbs);

    /**
     * A row whose uid already exists is skipped without error.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insert(TransactionDb transactionDb);

    /**
     * route != 'longcode' also drops rows whose route is NULL. Results are ordered newest first.
     */
    @Query("SELECT * FROM `transaction` WHERE `from` == :userId  AND  route != 'longcode' ORDER BY trans_date DESC")
    LiveData<List<TransactionDb>> getSaleByDate(String userId);

    @Query("SELECT * FROM `transaction` WHERE `to` == :userid AND route != 'longcode'  ORDER BY trans_date DESC")
    LiveData<List<TransactionDb>> getPurchaseByDate(String userid);

    /**
     * SQLite turns amount and price into text for LIKE. For example, "%50%" matches an amount of
     * 150.0.
     */
    @Query("SELECT * FROM `transaction` WHERE `from` = :m_id AND (`from` LIKE :text OR `amount` LIKE :text OR `price` LIKE :text  OR `route` LIKE :text) ORDER BY `trans_date`")
    LiveData<List<TransactionDb>> getByAnyLiveSale(String m_id, String text);

    @Query("SELECT * FROM `transaction` WHERE `from` != :m_id AND (`from` LIKE :text OR `amount` LIKE :text OR `price` LIKE :text  OR `route` LIKE :text) ORDER BY `trans_date`")
    LiveData<List<TransactionDb>> getByAnyLivePurchase(String m_id, String text);

    @Query("SELECT * FROM `transaction` WHERE trans_date BETWEEN :startDate AND :endDate AND `from` == :userId AND route != 'longcode'  ORDER BY trans_date DESC")
    LiveData<List<TransactionDb>> filterByRange_sale(String userId, long startDate, long endDate);

    @Query("SELECT * FROM `transaction` WHERE trans_date BETWEEN :startDate AND :endDate AND `to` == :uniqueName  AND route != 'longcode' ORDER BY trans_date DESC")
    LiveData<List<TransactionDb>> filterByRange_purchase(String uniqueName, long startDate, long endDate);

    @Query("SELECT * FROM `transaction` WHERE trans_date BETWEEN :startDate AND :endDate AND `from` = :m_id AND (`from` LIKE :text OR `amount` LIKE :text OR `price` LIKE :text  OR `route` LIKE :text) ORDER BY `trans_date`")
    LiveData<List<TransactionDb>> getByAnyLiveDateSaleBetween(long startDate, long endDate, String m_id, String text);

    @Query("SELECT * FROM `transaction` WHERE trans_date BETWEEN :startDate AND :endDate AND `from` != :m_id AND (`from` LIKE :text OR `amount` LIKE :text OR `price` LIKE :text  OR `route` LIKE :text) ORDER BY `trans_date`")
    LiveData<List<TransactionDb>> getByAnyLiveDatePurchaseBetween(long startDate, long endDate, String m_id, String text);

    /**
     * Only a lower date bound applies here, inclusive of startDate.
     */
    @Query("SELECT * FROM `transaction` WHERE trans_date >= :startDate  AND `from` = :m_id AND (`from` LIKE :text OR `amount` LIKE :text OR `price` LIKE :text  OR `route` LIKE :text) ORDER BY `trans_date`")
    LiveData<List<TransactionDb>> getByAnyLiveDateSaleGreater(long startDate, String m_id, String text);

    @Query("SELECT * FROM `transaction` WHERE trans_date >= :startDate  AND `from` != :m_id AND (`from` LIKE :text OR `amount` LIKE :text OR `price` LIKE :text  OR `route` LIKE :text) ORDER BY `trans_date`")
    LiveData<List<TransactionDb>> getByAnyLiveDatePurchaseGreater(long startDate, String m_id, String text);

    /**
     * Only an upper date bound applies here, inclusive of endDate.
     */
    @Query("SELECT * FROM `transaction` WHERE trans_date <= :endDate AND `from` = :m_id AND (`from` LIKE :text OR `amount` LIKE :text OR `price` LIKE :text  OR `route` LIKE :text) ORDER BY `trans_date`")
    LiveData<List<TransactionDb>> getByAnyLiveDateSaleSmaller(long endDate, String m_id, String text);

    @Query("SELECT * FROM `transaction` WHERE trans_date <= :endDate AND `from` != :m_id AND (`from` LIKE :text OR `amount` LIKE :text OR `price` LIKE :text  OR `route` LIKE :text) ORDER BY `trans_date`")
    LiveData<List<TransactionDb>> getByAnyLiveDatePurchaseSmaller(long endDate, String m_id, String text);
}
