/*
 * Lists campaigns in a RecyclerView, showing each one's name with its count, its last message or a
 * saved draft, a relative time, and a name color that depends on the route. A click or long click
 * on a row goes from the holder to the adapter, which forwards it to the AdapterView listener set
 * through the matching setter, with a null parent view and the holder's position and id. Drafts
 * are read from Prefs each time a holder is created.
 */
package com.lanvemex.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvemex.android.R;
import com.lanvemex.android.commonUtility.Prefs;
import com.lanvemex.android.dtos.CampaignDto;

import java.util.ArrayList;
import java.util.HashMap;

public class CampaignAdapter extends RecyclerView.Adapter<CampaignAdapter.ViewHolder> {


    private ArrayList<CampaignDto> campaignList;
    Context context;
    /**
     * Both listeners are optional; while one is null, onItemHolderClick or onItemHolderLongClick
     * drops the event.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private AdapterView.OnItemLongClickListener mOnItemLongClickListener;

    public CampaignAdapter(ArrayList<CampaignDto> campaignList, Context context) {
        this.campaignList = campaignList;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View sView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sms_list_item, parent, false);
        return new ViewHolder(sView, this);
    }

    @Override
    public void onBindViewHolder(final CampaignAdapter.ViewHolder holder, final int position) {


        // A campaign named "Sale" with a count of 3 shows as "Sale (3)".
        holder.name.setText(campaignList.get(position).getName() + " (" + campaignList.get(position).getCount() + ")");

        if (campaignList.get(position).getLastMessage() != null) {
            holder.message.setText(campaignList.get(position).getLastMessage());
            // The stored time is a string of epoch milliseconds, shown relative to now in
            // abbreviated form.
            holder.time.setText(DateUtils.getRelativeTimeSpanString(Long.parseLong(campaignList.get(position).getLastMessageTime()), System.currentTimeMillis(), DateUtils.FORMAT_ABBREV_RELATIVE));
        } else {
            holder.message.setText("No messages sent");
            holder.time.setText("");
        }

        // A draft saved under the campaign's name replaces the last-message text, while the time
        // set above stays. The map is the one loaded when this holder was created.
        if (holder.draftMap != null && holder.draftMap.size() > 0) {
            if(holder.draftMap.containsKey(campaignList.get(position).getName())) {

                holder.message.setText(holder.draftMap.get(campaignList.get(position).getName()));
            }
        }
        holder.message.setTextColor(context.getResources().getColor(R.color.black_light));
        // Only route "1" gets the promo color; every other route, including unknown ones, gets the
        // trans color.
        if (campaignList.get(position).getRoute().equals("1")) {
            holder.name.setTextColor(context.getResources().getColor(R.color.sms_promo_color));

        } else
            holder.name.setTextColor(context.getResources().getColor(R.color.sms_trans_color));


    }

    @Override
    public int getItemCount() {
        return campaignList.size();
    }


    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    private void onItemHolderClick(CampaignAdapter.ViewHolder itemHolder) {

        if (mOnItemClickListener != null) {
            // getItemId is not overridden here, so the id passed on is RecyclerView's default
            // NO_ID.
            mOnItemClickListener.onItemClick(null, itemHolder.itemView, itemHolder.getPosition(), itemHolder.getItemId());
        }
    }

    private void onItemHolderLongClick(CampaignAdapter.ViewHolder itemHolder) {

        if (mOnItemLongClickListener != null) {
            mOnItemLongClickListener.onItemLongClick(null, itemHolder.itemView, itemHolder.getPosition(), itemHolder.getItemId());
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView name;
        TextView message;
        TextView time;
        private CampaignAdapter mAdapter;
        HashMap<String, String> draftMap;

        public ViewHolder(View itemView, CampaignAdapter adapter) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            mAdapter = adapter;
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/calibri.ttf");
            name = itemView.findViewById(android.R.id.text1);
            message = itemView.findViewById(android.R.id.text2);
            time = itemView.findViewById(android.R.id.edit);

            // A null result from Prefs is replaced by an empty map, which means no drafts.
            draftMap = Prefs.getMessageDraftList(context);
            if (draftMap == null)
                draftMap = new HashMap<>();


            name.setTypeface(typeface);
            message.setTypeface(typeface);
        }

        @Override
        public void onClick(View v) {

            mAdapter.onItemHolderClick(CampaignAdapter.ViewHolder.this);
        }

        @Override
        public boolean onLongClick(View v) {
            mAdapter.onItemHolderLongClick(CampaignAdapter.ViewHolder.this);
            // Returning true consumes the long press, so the plain click does not also fire.
            return true;
        }
    }

}
