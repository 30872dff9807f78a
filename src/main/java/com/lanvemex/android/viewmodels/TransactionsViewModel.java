/*
 * Turns screen search and date-filter requests into transaction DAO queries, returning LiveData
 * lists of purchase or sale records. The constructor reads the current user name from preferences
 * once and gets the DAO from the app database; both stay in fields for the view model's lifetime.
 * Text searches wrap the input in % wildcards for a LIKE match and pass the stored user name along
 * with it. Date filters convert Date values to epoch milliseconds, some first moved back to
 * midnight of their day.
 */
package com.lanvemex.android.viewmodels;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.lanvemex.android.commonUtility.Prefs;
import com.lanvemex.android.roomdb.AppDatabase;
import com.lanvemex.android.roomdb.daos.TransectionDbDao;
import com.lanvemex.android.roomdb.pojo.TransactionDb;
import com.lanvemex.android.util.DateUtils;

import java.util.Date;
import java.util.List;

public class TransactionsViewModel extends AndroidViewModel {
    private TransectionDbDao transectionDbDao;
    /**
     * Read only once in the constructor, so a name changed later in preferences is not seen by
     * this instance.
     */
    private String user_name;

    public TransactionsViewModel(@NonNull Application application) {
        super(application);
        user_name = Prefs.getName(application.getApplicationContext());
        Log.e("user_name", "TransactionsViewModel: " + user_name);
        transectionDbDao = AppDatabase.getAppDatabase(application.getApplicationContext()).transectionDbDao();
    }

    public LiveData<List<TransactionDb>> getLivePurchaseData(String mCatagory) {
        return transectionDbDao.getPurchaseByDate(mCatagory);
    }

    public LiveData<List<TransactionDb>> getListLiveDataSale(String mCatagory) {

        return transectionDbDao.getSaleByDate(mCatagory);
    }

    public LiveData<List<TransactionDb>> getByNameLivePurchase(String searchString) {
        // Wrapping in % lets the text match anywhere in a field, e.g. "rice" becomes "%rice%"; a
        // null searchString becomes "%null%" through string concatenation.
        String likePattern = "%" + searchString + "%";
        return transectionDbDao.getByAnyLivePurchase(likePattern, user_name);
    }

    /**
     * first and second go to the DAO unchanged and in that order, followed by the pattern and the
     * stored user name.
     */
    public LiveData<List<TransactionDb>> getByAnyLiveDatePurchaseBetween(long first, long second, String searchString) {
        String likePattern = "%" + searchString + "%";

        return transectionDbDao.getByAnyLiveDatePurchaseBetween(first, second, likePattern, user_name);
    }

    /**
     * Takes a single bound, unlike the Between variant.
     */
    public LiveData<List<TransactionDb>> getByAnyLiveDatePurchaseSmaller(long first, String searchString) {
        String likePattern = "%" + searchString + "%";

        return transectionDbDao.getByAnyLiveDatePurchaseSmaller(first, likePattern, user_name);
    }

    public LiveData<List<TransactionDb>> getByAnyLiveDatePurchaseGreater(long first, String searchString) {
        String likePattern = "%" + searchString + "%";

        return transectionDbDao.getByAnyLiveDatePurchaseGreater(first, likePattern, user_name);
    }

    public LiveData<List<TransactionDb>> getByAnyLiveDateSaleBetween(long first, long second, String searchString) {
        String likePattern = "%" + searchString + "%";

        return transectionDbDao.getByAnyLiveDateSaleBetween(first, second, likePattern, user_name);
    }

    public LiveData<List<TransactionDb>> getByAnyLiveDateSaleSmaller(long first, String searchString) {
        String likePattern = "%" + searchString + "%";

        return transectionDbDao.getByAnyLiveDateSaleSmaller(first, likePattern, user_name);
    }

    public LiveData<List<TransactionDb>> getByAnyLiveDateSaleGreater(long first, String searchString) {
        String likePattern = "%" + searchString + "%";

        return transectionDbDao.getByAnyLiveDateSaleGreater(first, likePattern, user_name);
    }

    public LiveData<List<TransactionDb>> getByNameLiveSale(String searchString) {
        String likePattern = "%" + searchString + "%";
        return transectionDbDao.getByAnyLiveSale(likePattern, user_name);
    }


    /**
     * The DAO is called directly on the caller's thread; no executor is used here.
     */
    public void insertData(TransactionDb transectionDb) {
        transectionDbDao.insert(transectionDb);

    }

    public LiveData<List<TransactionDb>> filterByRange_purchase(String filter_purchase,Date from, Date to){
        // Both dates are sent as their exact epoch milliseconds, with no adjustment to the start
        // of the day.
        return transectionDbDao.filterByRange_purchase(filter_purchase,from.getTime(),to.getTime());
    }

    public LiveData<List<TransactionDb>> filterByDate_purchase(String filter_purchase,Date to){
        // Covers the single day of to, from its midnight up to its own time, e.g. 14:30 gives the
        // bounds 00:00 and 14:30 of that date.
        return transectionDbDao.filterByRange_purchase(filter_purchase, DateUtils.atStartOfDay(to).getTime(),to.getTime());
    }

    public LiveData<List<TransactionDb>> filterByDate_sale(String filterType,Date to){
        return transectionDbDao.filterByRange_sale(filterType, DateUtils.atStartOfDay(to).getTime(),to.getTime());
    }

    public LiveData<List<TransactionDb>> filterByRange_sale(String filterType,Date from, Date to){
        // from is sent as midnight of its day, e.g. 09:00 becomes 00:00 of the same date, while to
        // is sent as given.
        return transectionDbDao.filterByRange_sale(filterType,DateUtils.atStartOfDay(from).getTime(),to.getTime());
    }
}
