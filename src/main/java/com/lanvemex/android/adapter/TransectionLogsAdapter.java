/*
 * Shows TransactionDb records in transection_logs_adapter_new rows and filters them by a text
 * query. main keeps every record from updateData, while search is the list that is counted and
 * bound. An empty query shows main, and any other query shows the records whose search method
 * accepts it. The swap into search happens in publishResults, followed by a full refresh.
 * Subclasses must implement onItemClick, which each row's click calls with the bound position and
 * record.
 */
package com.lanvemex.android.adapter;

import android.annotation.SuppressLint;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvemex.android.R;
import com.lanvemex.android.roomdb.pojo.TransactionDb;
import com.lanvemex.android.util.DateUtils;
import com.lanvemex.android.util.UtilsData;
import com.lanvemex.android.view.RouiteType;

import java.util.ArrayList;
import java.util.List;

public abstract class TransectionLogsAdapter extends RecyclerView.Adapter<TransectionLogsAdapter.ViewHolder> implements Filterable {
    public static final int ROUTE_TYPE_PREMOTIONAL = 1;
    public static final int ROUTE_TYPE_TRANSECTION = 4;
    public static final int ROUTE_TYPE_SENDOTP = 106;
    /**
     * Full data set; only updateData changes its contents.
     */
    private List<TransactionDb> main = new ArrayList<>();
    /**
     * The rows shown and counted: either main itself or a list of matches from the last filter.
     */
    private List<TransactionDb> search = new ArrayList<>();
    private static final String PURCHASE_TYPE = "Add";

    public void updateData(List<TransactionDb> list) {
        this.main.clear();
        this.main.addAll(list);
        // search now refers to main, so every record is shown and any earlier filter result is
        // dropped.
        this.search = main;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.transection_logs_adapter_new, parent, false);
        return new ViewHolder(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(ViewHolder holder,  int position) {
        final TransactionDb transection = getItemByPosition(position);
        // Guards against null entries in the list.
        if (transection != null) {
            holder.transection_discription.setText(transection.getFrom());
            holder.transection_amount.setText(transection.getAmount() + "");
            holder.transection_credit.setText(transection.getTransSms() + "");
            holder.transection_price.setText(transection.getPrice() + "/SMS");
            holder.mRouiteType.text("" + transection.getRoute());
             holder.refund.setVisibility(View.GONE);
             // Visible only for a negative SMS count, e.g. "-50"; "0" or "120" hides it.
             holder.refund.setVisibility(refund(transection.getTransSms()) ? View.VISIBLE : View.GONE);
            holder.transection_time.setText(DateUtils.getDisplayableTime(transection.getTransDate()) + "");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position given at bind time, together with the record captured
                    // then.
                    onItemClick(position, transection);
                }
            });

        }
    }

    private boolean refund(String s) {
        // Integer.parseInt throws NumberFormatException for a null or non-numeric count.
        return Integer.parseInt(s) < 0;
    }

    @Override
    public int getItemCount() {
        return search.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private AppCompatTextView transection_time, transection_credit, transection_price, transection_discription, transection_amount,refund;
        RouiteType mRouiteType;

        ViewHolder(View itemView) {
            super(itemView);
            transection_time = itemView.findViewById(R.id.transection_time);
            transection_credit = itemView.findViewById(R.id.transection_credit);
            transection_price = itemView.findViewById(R.id.transection_price);
            transection_discription = itemView.findViewById(R.id.transection_discription);
            transection_amount = itemView.findViewById(R.id.transection_amount);
            mRouiteType = itemView.findViewById(R.id.transection_type);
            refund=itemView.findViewById(R.id.refund_tv);
        }

    }

    private TransactionDb getItemByPosition(int postion) {
        return search.get(postion);
    }

    private SpannableStringBuilder fullBold(String st) {
        return UtilsData.formatAStringPortionInBold(st,st, false);
    }

    public abstract void onItemClick(int position, TransactionDb transactionDb);

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                List<TransactionDb> search;
                // An empty query hands back main itself, not a copy.
                if (charSequence.toString().isEmpty()) {
                    search = main;
                } else {
                    List<TransactionDb> matches = new ArrayList<>();
                    for (TransactionDb transaction : main) {
                        if (transaction.search(charSequence)) {
                            matches.add(transaction);
                        }
                    }
                    // performFiltering runs off the main thread, so the shown list changes only
                    // in publishResults, on the main thread just before notifying.
                    search = matches;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = search;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The cast holds for both results, since main is created as an ArrayList and
                // matches is one too.
                search = (ArrayList<TransactionDb>) filterResults.values;
                // Every row is redrawn because the shown list can change completely.
                notifyDataSetChanged();
            }
        };
    }
}
