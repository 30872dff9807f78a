/*
 * Shows one row per balance entry in a RecyclerView, each row giving a route label and a formatted
 * amount with its type. Rows are inflated from balance_list_item, each holder sets the calibri
 * font on its two text views once, and onBindViewHolder fills them from the list passed to the
 * constructor.
 */
package com.lanvemex.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvemex.android.R;
import com.lanvemex.android.dtos.BalanceDto;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class BalanceListAdapter extends RecyclerView.Adapter<BalanceListAdapter.ViewHolder>
{

    private ArrayList<BalanceDto> balances;
    Context context;
    public BalanceListAdapter(ArrayList<BalanceDto> balances,Context context) {
        this.balances=balances;
        this.context=context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View sView= LayoutInflater.from(parent.getContext()).inflate(R.layout.balance_list_item,parent,false);
        return new ViewHolder(sView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Grouping is on and at most two fraction digits are kept, so with the default locale's
        // symbols a balance string "12345.678" shows as "12,345.68".
        DecimalFormat balanceFormat = new DecimalFormat();
        balanceFormat.setGroupingUsed(true);
        balanceFormat.setMaximumFractionDigits(2);
        // Known route codes are replaced by names; any other code keeps the "Route " prefix, so a
        // route "7" shows as "Route 7".
        String route="Route " + balances.get(position).getRoute();
        switch (balances.get(position).getRoute())
        {
            case "1":
                route="Promotional";
                break;
            case "4":
                route="Transactional";
                break;
            case "106":
                route="SendOTP";
                break;

        }
        holder.tvRoute.setText(route);
        holder.tvBalance.setText(balanceFormat.format(Double.valueOf(balances.get(position).getBalance())) + " " + balances.get(position).getType());
    }

    @Override
    public int getItemCount() {
        // No stored balances (a null list) is no rows.
        return balances == null ? 0 : balances.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        TextView tvBalance;
        TextView tvRoute;
        public ViewHolder(View itemView)
        {
            super(itemView);
            // The font is loaded from assets once per holder, not on every bind.
            Typeface typeface=Typeface.createFromAsset(context.getAssets(),"fonts/calibri.ttf");
            tvBalance=itemView.findViewById(R.id.balance_text);
            tvRoute=itemView.findViewById(R.id.route_name);
            tvBalance.setTypeface(typeface);
            tvRoute.setTypeface(typeface);
        }
    }
}
