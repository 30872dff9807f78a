/*
 * Supplies a Spinner with one "Route : " label per BalanceDto, built as plain TextViews in code
 * rather than inflated from a layout.
 */
package com.lanvemex.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.lanvemex.android.R;
import com.lanvemex.android.dtos.BalanceDto;

import java.util.ArrayList;

public class RouteSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

    private ArrayList<BalanceDto> balances;
    private final Context context;

    public RouteSpinnerAdapter(Context context,ArrayList<BalanceDto> balances) {
        this.balances=balances;
        this.context = context;
    }

    public int getCount()
    {
        return balances.size();
    }

    public Object getItem(int i)
    {
        return balances.get(i);
    }

    public long getItemId(int i)
    {
        // Positions double as ids.
        return i;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A new TextView is built on every call and convertView is never reused; padding is 16 px
        // and text size 18 sp.
        TextView txt = new TextView(context);
        txt.setPadding(16, 16, 16, 16);
        txt.setTextSize(18);
        txt.setGravity(Gravity.CENTER_VERTICAL);
        txt.setText("Route : "+balances.get(position).getRoute());
        txt.setTextColor(Color.parseColor("#000000"));
        return  txt;
    }

    public View getView(int i, View view, ViewGroup viewgroup) {
        TextView txt = new TextView(context);
        txt.setGravity(Gravity.START);
        txt.setPadding(16, 16, 16, 16);
        txt.setTextSize(16);
        // The collapsed view differs from the drop-down rows by its smaller 16 sp text, start
        // gravity and the drop-down arrow drawn on its right side.
        txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_down, 0);
        txt.setText("Route : "+balances.get(i).getRoute());
        txt.setTextColor(Color.parseColor("#000000"));
        return  txt;
    }

}
