/*
 * ListView adapter for phone contacts that shows each contact's number and name, with "(No Name)"
 * for a null or empty name, and keeps a set of selected positions. Row views are recycled, each
 * carrying a ViewHolder in its tag. Count, items and removal all use the adapter's own list
 * reference, which updateList swaps without notifying the view.
 */
package com.lanvemex.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanvemex.android.R;
import com.lanvemex.android.dtos.PhonebookDto;

import java.util.ArrayList;

public class ContactListAdapter extends ArrayAdapter<PhonebookDto> {


    private ArrayList<PhonebookDto> phonebookDtos;
    LayoutInflater inflater;
    Context context;

    /**
     * Holds only selected positions, each mapped to true; a deselected position is deleted instead
     * of being stored as false.
     */
    private SparseBooleanArray mSelectedItemsIds;

    public ContactListAdapter(ArrayList<PhonebookDto> listDtos, Context context) {
        super(context, R.layout.contact_list_item, listDtos);
        this.mSelectedItemsIds = new SparseBooleanArray();
        this.phonebookDtos = listDtos;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }


    public void updateList(ArrayList<PhonebookDto> list) {
        this.phonebookDtos = list;
    }

    class ViewHolder {
        TextView name, number;
    }

    public int getCount() {
        return phonebookDtos.size();
    }

    public PhonebookDto getItem(int i) {
        return phonebookDtos.get(i);
    }

    /**
     * The id is simply the position.
     */
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A row view is inflated and its font set only when no recycled view is offered; a
        // recycled view already holds its ViewHolder in the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.contact_list_item, parent, false);
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/calibri.ttf");

            viewHolder.number = convertView.findViewById(android.R.id.text2);
            viewHolder.name = convertView.findViewById(android.R.id.text1);

            viewHolder.number.setTypeface(typeface);
            viewHolder.name.setTypeface(typeface);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.number.setText(phonebookDtos.get(position).getContactNumber());
        if (phonebookDtos.get(position).getContactName() != null && !phonebookDtos.get(position).getContactName().equals(""))
            viewHolder.name.setText(phonebookDtos.get(position).getContactName());
        else
            viewHolder.name.setText("(No Name)");


        return convertView;
    }


    @Override
    public void remove(PhonebookDto object) {
        phonebookDtos.remove(object);
        notifyDataSetChanged();
    }

    public void toggleSelection(int position) {
        // A missing key reads as false, so toggling an unselected position selects it: position 3,
        // if absent, becomes true.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public void removeSelection() {
        // Clears all selections by putting in a new array, so an array obtained earlier from
        // getSelectedIds keeps the old selections.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public void selectView(int position, boolean value) {
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);
        notifyDataSetChanged();
    }

    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

}
