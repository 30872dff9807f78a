/*
 * Shows phonebook groups in phonebook_group_item rows, one name and one count per group. Click and
 * long-click on a row flow from the ViewHolder to private adapter methods and then to the
 * AdapterView-style listeners, which receive null as the parent view. update swaps in a new list
 * and redraws everything.
 */
package com.lanvemex.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvemex.android.R;
import com.lanvemex.android.dtos.PhonebookGroupDto;

import java.util.ArrayList;

public class PhonebookGroupAdapter extends RecyclerView.Adapter<PhonebookGroupAdapter.ViewHolder> {
    private ArrayList<PhonebookGroupDto> groupList;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private AdapterView.OnItemLongClickListener mOnItemLongClickListener;
    /**
     * Read by the inner holder for the font asset and the count text color.
     */
    Context context;

    public PhonebookGroupAdapter(ArrayList<PhonebookGroupDto> groupList,Context context) {
        this.groupList=groupList;
        this.context=context;
    }

    @Override
    public PhonebookGroupAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.phonebook_group_item, parent, false);

        return new PhonebookGroupAdapter.ViewHolder(v,this);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        holder.name.setText(groupList.get(position).getGroupName());
        holder.number.setText(groupList.get(position).getGroupCount());
    }


    @Override
    public int getItemCount() {
        return groupList.size();
    }

    /**
     * A listener set later replaces the earlier one; null turns the callbacks off, since
     * onItemHolderClick checks for it.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onItemLongClickListener) {
        this.mOnItemLongClickListener = onItemLongClickListener;
    }
    private void onItemHolderClick(ViewHolder itemHolder) {
        if (mOnItemClickListener != null) {
            // RecyclerView is not an AdapterView, so the parent argument is null; position and id
            // are read from the holder when it is clicked.
            mOnItemClickListener.onItemClick(null, itemHolder.itemView, itemHolder.getPosition(), itemHolder.getItemId());
        }
    }

    private void onItemHolderLongClick(ViewHolder itemHolder) {
        if (mOnItemLongClickListener != null) {
            mOnItemLongClickListener.onItemLongClick(null, itemHolder.itemView, itemHolder.getPosition(), itemHolder.getItemId());
        }
    }
    public void update(ArrayList<PhonebookGroupDto> groups) {
        // Stores the given list itself rather than a copy and redraws every row.
        this.groupList = groups;
        notifyDataSetChanged();
    }
    /**
     * Non-static so its constructor can reach the adapter's context.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener {
        TextView name;
        TextView number;
        private PhonebookGroupAdapter mAdapter;

        public ViewHolder(View parent, PhonebookGroupAdapter adapter) {
            super(parent);
            mAdapter=adapter;
            parent.setOnClickListener(this);
            parent.setOnLongClickListener(this);
            // Each new holder loads the font from assets again.
            Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/calibri.ttf");
            name=parent.findViewById(android.R.id.text1);
            number=parent.findViewById(android.R.id.text2);
            // Set once here, since onBindViewHolder changes only the text.
            number.setTextColor(context.getResources().getColor(R.color.black_light));
            name.setTypeface(typeFace);
            number.setTypeface(typeFace);
        }

        @Override
        public void onClick(View v) {
            mAdapter.onItemHolderClick(this);
        }

        @Override
        public boolean onLongClick(View v) {
            mAdapter.onItemHolderLongClick(this);
            // Returning true consumes the long press, so no plain click follows it.
            return true;
        }

    }
}
