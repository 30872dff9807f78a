/*
 * Hosts a two-tab screen of transaction logs and reloads the local purchase rows from the server
 * each time the activity is created. onCreate publishes the activity through the static Instance,
 * attaches the Purchase and Sales fragments to a ViewPager linked to the TabLayout, obtains the
 * TransactionsViewModel and starts LoadPurchaseList. That task fetches the purchase list and calls
 * the DAO's nukeTable off the main thread. Back on the main thread it parses the JSON array with
 * Gson, converts each entry to a TransactionDb and inserts it through the view model. The
 * fragments reach the same view model through getInstance, so both tabs read the rows this task
 * writes.
 */
package com.lanvemex.android.ui;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanvemex.android.R;
import com.lanvemex.android.dtos.Transection;
import com.lanvemex.android.networkcommunication.ApisClass;
import com.lanvemex.android.roomdb.AppDatabase;
import com.lanvemex.android.roomdb.pojo.TransactionDb;
import com.lanvemex.android.util.AnalyticsLogsHelper;
import com.lanvemex.android.util.UtilsData;
import com.lanvemex.android.viewmodels.TransactionsViewModel;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class TransectionLogs extends AppCompatActivity {

    /**
     * Holds the most recently created activity. It is set in onCreate and read by the fragments
     * and by the static LoadPurchaseList, which have no other reference to it. Nothing shown here
     * clears it, so it keeps pointing at the last created activity.
     */
    @SuppressLint("StaticFieldLeak")
    public static TransectionLogs Instance;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Both tab fragments read this through getInstance() in onCreateView, so it must be assigned
     * before the pager creates their views.
     */
    public TransactionsViewModel transactionsViewModel;


    public static TransectionLogs getInstance() {
        return Instance;
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transection_logs);
        // Set before the pager and the load task are created, because both reach the activity
        // through Instance.
        Instance = this;
        viewPager = findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);


        transactionsViewModel = ViewModelProviders.of(this).get(TransactionsViewModel.class);
        // The task is static and cannot see the activity's fields, so the view model is passed in.
        // It still uses the static Instance as the Context for the API client and the database.
        LoadPurchaseList loadPurchaseList = new LoadPurchaseList(transactionsViewModel);
        loadPurchaseList.execute();


        findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs the event to analytics, then hands over to the normal back handling.
                AnalyticsLogsHelper.getInstance().simpleLog("Back pressed");
                TransectionLogs.this.onBackPressed();
            }
        });


    }

    /**
     * Both pages are added before the adapter is attached, so getCount is already 2. Position 0 is
     * Purchase and position 1 is Sales, and the tabs appear in that order with these titles.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new TransectionPurchase(), "Purchase");
        adapter.addFrag(new TransectionSale(), "Sales");
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragments and titles in two parallel lists that share an index. addFrag is the only
     * method that appends, and it appends to both lists, so getItem(i) and getPageTitle(i)
     * describe the same page.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }


    /**
     * Each run makes one API call and rewrites the purchase rows. doInBackground does the network
     * and DAO calls off the main thread, and onPostExecute parses the response and inserts the
     * rows on the main thread.
     */
    static class LoadPurchaseList extends AsyncTask<Void, Void, Void> {
        String response;
        TransactionsViewModel transactionsViewModel;


        LoadPurchaseList(TransactionsViewModel transactionsViewModel) {
            this.transactionsViewModel = transactionsViewModel;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The response text is kept in a field because doInBackground returns nothing.
            // onPostExecute reads it after this method has finished.
            response = ApisClass.getInstance(Instance).transactionalPurchase();

            // Runs whatever the response is, and always before any insert in onPostExecute. The
            // same load never clears rows that it has just written.
            AppDatabase.getAppDatabase(TransectionLogs.getInstance()).transectionDbDao().nukeTable();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.e("response", "onPostExecute: " + response);

            // A response that is not a list (an error object) is dropped whole, so nothing is
            // inserted.
            if(response != null && !response.trim().startsWith("[")) {
                return;
            }

            // With a null response nothing is parsed and nothing is inserted.
            if (response != null) {

                Gson gson = new GsonBuilder().create();
                // Gson maps the JSON array to one Transection per element. An empty array gives
                // length 0, and the check below skips the loop.
                Transection[] transections = gson.fromJson(response, Transection[].class);

                if (transections != null && transections.length > 0) {
                    for (Transection transection : transections) {

                        TransactionDb transectionDb = new TransactionDb();


                        // A null, empty or non-numeric amount or price is stored as 0.
                        try {
                            // Double.parseDouble also trims surrounding spaces and accepts
                            // exponents. For example " 7 " gives 7.0 and "1e3" gives 1000.0.
                            transectionDb.setAmount(transection.getAmount() == null ? 0 : Double.parseDouble(transection.getAmount()));
                        } catch (NumberFormatException e) {
                            transectionDb.setAmount(0d);
                        }
                        transectionDb.setFrom(transection.getFrom() == null ? "" : transection.getFrom());
                        try {
                            transectionDb.setPrice(transection.getPrice() == null ? 0 : Double.parseDouble(transection.getPrice()));
                        } catch (NumberFormatException e) {
                            transectionDb.setPrice(0d);
                        }
                        // The raw route is stored first (a null one as ""), so codes not mapped
                        // below keep their original value.
                        transectionDb.setRoute(transection.getRoute() == null ? "" : transection.getRoute());


                        // Route mapping: "106" becomes OTP, "4" becomes Transactional, "1" becomes
                        // Promotional, and anything containing "longcode" becomes "longcode".
                        if (!transectionDb.getRoute().contains("longcode")) {
                            if (transectionDb.getRoute().equals("106")) {
                                transectionDb.setRoute("OTP");
                            } else if (transectionDb.getRoute().equals("4")) {
                                transectionDb.setRoute("Transactional");
                            } else if (transectionDb.getRoute().equals("1")) {
                                transectionDb.setRoute("Promotional");
                            }
                        } else {
                            transectionDb.setRoute("longcode");
                        }


                        try {
                            // The text must match yyyy-MM-dd HH:mm:ss and is stored as epoch
                            // milliseconds. On a parse failure the transDate setter is not called,
                            // so that field keeps its initial value and only stringDate carries
                            // the date.
                            transectionDb.setTransDate(UtilsData.StringToDate(transection.getTransDate(), "yyyy-MM-dd HH:mm:ss").getTime());
                        } catch (ParseException e) {
                            e.printStackTrace();
                            transectionDb.setStringDate(transection.getTransDate()); // keep the raw text when it cannot be parsed
                        }


                        transectionDb.setTo(transection.getTo() == null ? "" : transection.getTo());
                        // Unlike from, to and route, the SMS text and the type are copied without
                        // a null default, so a null from the DTO stays null.
                        transectionDb.setTransSms(transection.getTransSms());
                        transectionDb.setTransType(transection.getTransType());

                        try {
                            // Each row is inserted on its own. An exception on one row is logged
                            // and the loop continues with the next row.
                            transactionsViewModel.insertData(transectionDb);
                        } catch (Exception e) {
                            Log.e("TransectionLogs", "onPostExecute: " + e);
                        }


                    }
                }
            }

        }
    }

}
