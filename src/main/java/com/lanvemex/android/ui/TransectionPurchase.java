/*
 * Shows the purchase rows for the selected company in a list that can be narrowed by a text search
 * and by a single date or a date range. onCreateView builds the list, reads the company from Prefs
 * and observes the view model's purchase query. The search box feeds the adapter's filter, while
 * the date dialog and the filter label swap which LiveData query is observed. shownData holds the
 * query that is currently bound, and every swap removes this fragment's observers from it before a
 * new query is observed. The host TransectionLogs must have set its static Instance and view model
 * before this view is created.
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

public class TransectionPurchase extends Fragment implements TextWatcher, View.OnClickListener {

    private RecyclerView my_recycler_view;
    @SuppressLint("StaticFieldLeak")
    static Context context;
    private TextView mTextViewFilter;
    private EditText mEditTextSearch;
    private DateDialog dateDialog;
    private ImageView mImageViewCancelSearch;
    private View mViewFilterLevel;
    private TransectionLogsAdapter adapter;
    private CompanyDto companyDto;
    /** The query whose rows the list shows. */
    private LiveData<List<TransactionDb>> shownData;
    /**
     * The host activity, captured in onCreate and passed to DetailDialog. The cast throws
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
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the same layout as the Sales tab, so both tabs look up the same view ids below.
        View view = inflater.inflate(R.layout.transaction_sale, container, false);

        my_recycler_view = view.findViewById(R.id.my_recycler_view);
        mTextViewFilter = view.findViewById(R.id.filter_tv);
        mEditTextSearch = view.findViewById(R.id.search_et);
        mImageViewCancelSearch = view.findViewById(R.id.cancel_search_iv);
        mTextViewFilter.setOnClickListener(this);
        mViewFilterLevel = view.findViewById(R.id.date_filer_lable_ll);
        mViewFilterLevel.setOnClickListener(this);
        mImageViewCancelSearch.setOnClickListener(this);

        my_recycler_view.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        my_recycler_view.setLayoutManager(mLayoutManager);


        // Tapping a row opens a DetailDialog on the host activity for that row's TransactionDb.
        adapter = new TransectionLogsAdapter() {
            @Override
            public void onItemClick(int position, TransactionDb transectionDb) {
                new DetailDialog(transectionDb, mTransectionLogs).show();
            }
        };
        my_recycler_view.setAdapter(adapter);
        // The company is read once, here. The initial query, refreshList and both date filters all
        // use this uniname, so a different selected company takes effect only when the view is
        // created again.
        companyDto = new CompanyDto(Prefs.getSelectedCompany(getContext()));

        // Observers are tied to this fragment's lifecycle. Every refresh or filter drops the
        // observer of the query shown before, so only the current query fills the list.
        shownData = TransectionLogs.getInstance().transactionsViewModel.getLivePurchaseData(companyDto.getCompanyUniname());
        shownData.observe(this, new Observer<List<TransactionDb>>() {
            @Override
            public void onChanged(@Nullable List<TransactionDb> transactionDbList) {
                adapter.updateData(transactionDbList);
            }
        });

        mEditTextSearch.addTextChangedListener(this);
        return view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The text search goes to the adapter's Filter and is separate from the date query held in
        // shownData. The cancel icon is visible only while the text is non-empty; deleting the
        // single character of "a" hides it again.
        adapter.getFilter().filter(s);
        mImageViewCancelSearch.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.filter_tv:

                // Returns to the unfiltered query and hides the label before the dialog opens. If
                // the dialog reports no choice, the full list stays on screen.
                refreshList();
                dateDialog = new DateDialog(mTextViewFilter, TransectionPurchase.this) {
                    @Override
                    public void fileterByRange(Date startDate, Date endDate) {
                        // Detaches the full-list observer that refreshList just bound. Without
                        // this, both queries would keep calling updateData and whichever emitted
                        // last would fill the list.
                        shownData.removeObservers(TransectionPurchase.this);
                        // Range results come from filterByRange_purchase for the same company. The
                        // label then shows both dates joined by " - ".
                        shownData = TransectionLogs.getInstance().transactionsViewModel.filterByRange_purchase(companyDto.getCompanyUniname(), startDate, endDate);
                        shownData.observe(TransectionPurchase.this, new Observer<List<TransactionDb>>() {
                            @Override
                            public void onChanged(@Nullable List<TransactionDb> transactionDbList) {
                                adapter.updateData(transactionDbList);
                            }
                        });

                        ((TextView) TransectionPurchase.this.getView().findViewById(R.id.filter_lable_tv)).setText(rangeDateLevel(startDate, endDate));
                        mViewFilterLevel.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void fileterByDate(Date date) {
                        shownData.removeObservers(TransectionPurchase.this);
                        // Works like the range case, but uses filterByDate_purchase and a label
                        // holding one formatted date.
                        shownData = TransectionLogs.getInstance().transactionsViewModel.filterByDate_purchase(companyDto.getCompanyUniname(), date);
                        shownData.observe(TransectionPurchase.this, new Observer<List<TransactionDb>>() {
                            @Override
                            public void onChanged(@Nullable List<TransactionDb> transactionDbList) {
                                adapter.updateData(transactionDbList);
                            }
                        });

                        ((TextView) TransectionPurchase.this.getView().findViewById(R.id.filter_lable_tv)).setText(rangeDateLevel(date));
                        mViewFilterLevel.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onValidationError(String message) {
                        // Validation messages from the dialog appear as a toast. The list stays on
                        // the unfiltered query that refreshList bound.
                        CommonClass.showSuperToast(TransectionPurchase.this.getContext(), message);
                    }
                };
                dateDialog.show();
                break;
            case R.id.date_filer_lable_ll:
                // Tapping the filter label clears only the date filter: the full query is bound
                // again and the label is hidden, while the search text stays as it is.
                refreshList();
                break;
            case R.id.cancel_search_iv:
                // Clearing the text triggers afterTextChanged with an empty string, which resets
                // the adapter's filter and hides this icon.
                mEditTextSearch.setText("");
                break;

        }
    }

    /**
     * Binds the unfiltered purchase query for the company again. removeObservers(this) detaches
     * every observer this fragment registered on the old query, so it must run before shownData is
     * replaced, or the old observer stays attached.
     */
    private void refreshList() {
        mViewFilterLevel.setVisibility(View.GONE);
        shownData.removeObservers(this);
        shownData = TransectionLogs.getInstance().transactionsViewModel.getLivePurchaseData(companyDto.getCompanyUniname());
        shownData.observe(this, new Observer<List<TransactionDb>>() {
            @Override
            public void onChanged(@Nullable List<TransactionDb> transactionDbList) {
                adapter.updateData(transactionDbList);
            }
        });
    }

    private String rangeDateLevel(Date startDate) {
        // The date must be non-null, because getTime is called on it without a check.
        return DateUtils.getDate(startDate.getTime(), "dd MMM yy");
    }

    private String rangeDateLevel(Date startDate, Date endDate) {
        // Needs both dates. If either one is null the method returns null, and the label receives
        // that null.
        if (startDate != null && endDate != null) {
            return DateUtils.getDate(startDate.getTime(), "dd MMM yy") + " - " +
                    DateUtils.getDate(endDate.getTime(), "dd MMM yy");
        }
        return null;
    }

}
