/*
 * Lists SpreadSheet titles in group_list_item rows for an AdapterView, reusing row views through a
 * ViewHolder kept as the view's tag; setFilter replaces the shown list with a copy of the one
 * given and refreshes.
 */
package com.lanvemex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvemex.android.R;
import com.pras.SpreadSheet;

import java.util.ArrayList;

public class SpreadSheetsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<SpreadSheet> spreadSheetsArrayList;

    public SpreadSheetsAdapter(Context context, ArrayList<SpreadSheet> spreadSheetsArrayList) {
        this.context = context;
        this.spreadSheetsArrayList = spreadSheetsArrayList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return spreadSheetsArrayList.size();
    }

    @Override
    public SpreadSheet getItem(int position) {
        return spreadSheetsArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated with a null root, so the layout's root layout params are not applied; the
            // ViewHolder is stored as the tag so a recycled convertView skips findViewById.
            convertView = inflater.inflate(R.layout.group_list_item, null,false);
            viewHolder = new ViewHolder();

            viewHolder.fileName = convertView.findViewById(android.R.id.text1);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.fileName.setText(spreadSheetsArrayList.get(position).getTitle());
        return convertView;
    }

    public void setFilter(ArrayList<SpreadSheet> spreadSheetArrayList) {
        // A new list is built, so the one passed in can change later without affecting the
        // adapter.
        this.spreadSheetsArrayList = new ArrayList<>();
        this.spreadSheetsArrayList.addAll(spreadSheetArrayList);
        notifyDataSetChanged();
    }

    /**
     * Caches the title view of one row.
     */
    static class ViewHolder {
        TextView fileName;
    }
}
