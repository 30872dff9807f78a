/*
 * Shows the sale rows for the selected company, with the same text search and date filtering as
 * the Purchase tab but bound to the view model's sale queries. onCreateView wires the views, reads
 * the company from Prefs and observes getListLiveDataSale. Typing filters the rows through the
 * adapter, the filter text opens the date dialog, and tapping the filter label returns to the full
 * list. shownData tracks the observed query, and each swap first removes this fragment's observers
 * from the old query. The host TransectionLogs must have set its Instance and view model before
 * this view is built.
 */
package com.lanvemex.android.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvemex.android.R;
import com.lanvemex.android.adapter.TransectionLogsAdapter;
import com.lanvemex.android.commonUtility.CommonClass;
import com.lanvemex.android.commonUtility.Prefs;
import com.lanvemex.android.dtos.CompanyDto;
import com.lanvemex.android.roomdb.pojo.TransactionDb;
import com.lanvemex.android.util.DateDialog;
import com.lanvemex.android.util.DateUtils;
import com.lanvemex.android.view.DetailDialog;

import java.util.Date;
import java.util.List;

public class TransectionSale extends Fragment implements View.OnClickListener, TextWatcher {
    private RecyclerView my_recycler_view;

    @SuppressLint("StaticFieldLeak")
    static Context context;
    private LinearLayout layout_static_date;
    private TextView mTextViewFilter;
    private EditText mEditTextSearch;
    private View mViewFilterLevel;
    private boolean isDateFilterApplied = false;
    private ImageView mImageViewCancelSearch;
    private DateDialog dateDialog;
    private CompanyDto companyDto;
    /** The query whose rows the list shows. */
    private LiveData<List<TransactionDb>> shownData;
    private TransectionLogsAdapter adapter;
    /**
     * The host activity, passed to DetailDialog when a row is tapped. The cast in onCreate throws
     * ClassCastException if any activity other than TransectionLogs hosts this fragment.
     */
    private TransectionLogs mTransectionLogs;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        mTransectionLogs = (TransectionLogs) getActivity();
    }


    @Nullable
    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Uses the same layout as the Purchase tab, so both tabs share the view ids looked up
        // below.
        View view = inflater.inflate(R.layout.transaction_sale, container, false);
        my_recycler_view = view.findViewById(R.id.my_recycler_view);
        mTextViewFilter = view.findViewById(R.id.filter_tv);
        mEditTextSearch = view.findViewById(R.id.search_et);
        mViewFilterLevel = view.findViewById(R.id.date_filer_lable_ll);
        mImageViewCancelSearch = view.findViewById(R.id.cancel_search_iv);
        // Read once per view creation. Every sale query in this fragment filters by this company's
        // uniname.
        companyDto = new CompanyDto(Prefs.getSelectedCompany(getContext()));

        mViewFilterLevel.setOnClickListener(this);
        mImageViewCancelSearch.setOnClickListener(this);
        mEditTextSearch.addTextChangedListener(this);

        mTextViewFilter.setOnClickListener(this);
        my_recycler_view.setHasFixedSize(true);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        my_recycler_view.setLayoutManager(mLayoutManager);


        // A tap opens a DetailDialog on the host activity for the tapped row.
        adapter = new TransectionLogsAdapter() {
            @Override
            public void onItemClick(int position, TransactionDb transectionDb) {
                new DetailDialog(transectionDb, mTransectionLogs).show();
            }
        };
        my_recycler_view.setAdapter(adapter);

        // Bound to this fragment's lifecycle. refreshList and each filter drop the observer of the
        // query shown before, so only the current query fills the list.
        shownData = TransectionLogs.getInstance().transactionsViewModel.getListLiveDataSale(companyDto.getCompanyUniname());
        shownData.observe(this, new Observer<List<TransactionDb>>() {
            @Override
            public void onChanged(@Nullable List<TransactionDb> transactionDbList) {
                adapter.updateData(transactionDbList);
            }
        });


        return view;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.filter_tv:
                // Opens the date dialog after resetting the list. See openFilterMenu.
                openFilterMenu(view);
                break;
            case R.id.date_filer_lable_ll:
                // Clears the date filter only; any search text stays in the box.
                refreshList();
                break;
            case R.id.cancel_search_iv:
                // The emptied text reaches afterTextChanged, which resets the adapter filter and
                // hides the icon.
                mEditTextSearch.setText("");
                break;
        }
    }


    private void openFilterMenu(View view) {
        // Starts from the full sale list, so if the dialog reports no choice the list stays
        // unfiltered. A new DateDialog is built with the filter TextView and this fragment on
        // every opening.
        refreshList();

        dateDialog = new DateDialog(mTextViewFilter, TransectionSale.this) {
            @Override
            public void fileterByRange(Date startDate, Date endDate) {
                // Drops the observer that refreshList just attached. Without this, the full list
                // and the range result would both keep pushing rows into the adapter.
                shownData.removeObservers(TransectionSale.this);
                // Range results come from filterByRange_sale for the same company. The label below
                // shows both dates joined by " - ".
                shownData = TransectionLogs.getInstance().transactionsViewModel.filterByRange_sale(companyDto.getCompanyUniname(), startDate, endDate);
                shownData.observe(TransectionSale.this, new Observer<List<TransactionDb>>() {
                    @Override
                    public void onChanged(@Nullable List<TransactionDb> transactionDbList) {
                        adapter.updateData(transactionDbList);
                    }
                });

                mViewFilterLevel.setVisibility(View.VISIBLE);
                ((TextView) TransectionSale.this.getView().findViewById(R.id.filter_lable_tv)).setText(rangeDateLevel(startDate, endDate));
            }

            @Override
            public void fileterByDate(Date date) {
                shownData.removeObservers(TransectionSale.this);
                // The single-day query is filterByDate_sale, and the label shows that one date.
                shownData = TransectionLogs.getInstance().transactionsViewModel.filterByDate_sale(companyDto.getCompanyUniname(), date);
                shownData.observe(TransectionSale.this, new Observer<List<TransactionDb>>() {
                    @Override
                    public void onChanged(@Nullable List<TransactionDb> transactionDbList) {
                        adapter.updateData(transactionDbList);
                    }
                });
                ((TextView) TransectionSale.this.getView().findViewById(R.id.filter_lable_tv)).setText(rangeDateLevel(date));
                mViewFilterLevel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onValidationError(String message) {
                // Shows the dialog's validation message as a toast. The list stays on the full
                // sale query.
                CommonClass.showSuperToast(TransectionSale.this.getContext(), message);
            }
        };
        dateDialog.show();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Filters the rows through the adapter's Filter, independently of the date query held in
        // shownData.
        adapter.getFilter().filter(s);

        // The clear icon appears only while the search text has at least one character.
        mImageViewCancelSearch.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
    }


    /**
     * Returns to the unfiltered sale query and hides the filter label. The old query's observers
     * are removed before shownData is reassigned, so only the new query updates the adapter.
     */
    private void refreshList() {
        mViewFilterLevel.setVisibility(View.GONE);
        shownData.removeObservers(this);
        shownData = TransectionLogs.getInstance().transactionsViewModel.getListLiveDataSale(companyDto.getCompanyUniname());
        shownData.observe(this, new Observer<List<TransactionDb>>() {
            @Override
            public void onChanged(@Nullable List<TransactionDb> transactionDbList) {
                adapter.updateData(transactionDbList);
            }
        });
    }

    private String rangeDateLevel(Date startDate, Date endDate) {
        // Formats each date as dd MMM yy and joins them with " - ". If either date is null the
        // result is null.
        if (startDate != null && endDate != null) {
            return DateUtils.getDate(startDate.getTime(), "dd MMM yy") + " - " +
                    DateUtils.getDate(endDate.getTime(), "dd MMM yy");
        }
        return null;
    }

    private String rangeDateLevel(Date startDate) {
        // The date must be non-null, because getTime is called on it directly.
        return DateUtils.getDate(startDate.getTime(), "dd MMM yy");
    }

}
