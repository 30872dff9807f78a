/*
 * Fills each message_list_item row from a MessageDto: the text, a relative send or schedule time,
 * and a delivery percentage worked out from a report map looked up by the message's request id.
 * Each ViewHolder loads that map from Prefs once, when it is created, and onBindViewHolder reads
 * it through the holder, so reports saved later reach only holders created afterwards. Styling is
 * decided in passes over three flags: route first, then the missing-report and failed-API
 * overrides. Row clicks go from the holder to private adapter methods, which forward to the
 * AdapterView-style listeners when they are set.
 */
package com.lanvemex.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lanvemex.android.R;
import com.lanvemex.android.commonUtility.CommonClass;
import com.lanvemex.android.commonUtility.Prefs;
import com.lanvemex.android.dtos.MessageDto;
import com.lanvemex.android.util.AnalyticsLogsHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {
    /**
     * Kept by reference rather than copied, so changes made to the caller's list appear once the
     * caller notifies the adapter.
     */
    private ArrayList<MessageDto> msgList;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private AdapterView.OnItemLongClickListener mOnItemLongClickListener;
    /**
     * Used for resources during binding and, through the inner holder, for the font asset and the
     * Prefs lookup.
     */
    Context context;

    public MessageAdapter(ArrayList<MessageDto> msgList,Context context) {
        this.msgList=msgList;
        this.context=context;
    }

    @Override
    public MessageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_item, parent, false);

        return new MessageAdapter.ViewHolder(v,this);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Serialises the whole DTO to JSON and logs it on every bind.
        Log.e("onBindViewHolder",new Gson().toJson(msgList.get(position)));
        holder.message.setText(msgList.get(position).getMessage_text());
        // Without a schedule time, the time field is parsed as epoch milliseconds and shown
        // relative to now at minute resolution, e.g. a value five minutes old reads like '5
        // minutes ago'; a non-numeric value throws NumberFormatException.
        if (msgList.get(position).getSchedule_time()==null) {
            holder.time.setText(DateUtils.getRelativeTimeSpanString(Long.parseLong(msgList.get(position).getTime()), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));
            holder.time.setTextColor(context.getResources().getColor(R.color.black_light));
        }
        else {
            holder.time.setText(DateUtils.getRelativeTimeSpanString(CommonClass.formatDateTime(msgList.get(position).getSchedule_time()), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));
            // A schedule time still ahead of now gets the phonebook color; one already passed gets
            // the same grey as unscheduled messages.
            if (CommonClass.formatDateTime(msgList.get(position).getSchedule_time())>System.currentTimeMillis())
                holder.time.setTextColor(context.getResources().getColor(R.color.phonebook_color));
            else holder.time.setTextColor(context.getResources().getColor(R.color.black_light));
        }
        // A fully delivered message gets the dark bubble, one without a usable count the grey
        // bubble, which overrides route styling. isAPIFailed turns the percent red and is applied
        // last, so it wins.
        Boolean fullyDelivered =false;
        Boolean noReport =false;
        Boolean isAPIFailed =false;
        HashMap<String,String> report=new HashMap<>();
        // The report starts as an empty map, so a request id with no stored entry falls through to
        // the pending branch.
        if (holder.map.get(msgList.get(position).getRequest_id_())!=null)report=holder.map.get(msgList.get(position).getRequest_id_());
        if (report!=null&&report.size()>0){
            if (report.containsKey("Delivered")){
                int perc = 0;
                try {
                    // Integer division truncates: 7 delivered of 9 gives 700 / 9 = 77. A zero
                    // total or a non-numeric count throws, is logged, and leaves perc at 0, shown
                    // as 0%.
                    perc = (Integer.parseInt(report.get("Delivered")) * 100) / Integer.parseInt(report.get("total"));
                }
                catch (Exception e){
                    AnalyticsLogsHelper.getInstance().simpleLog("ArithmeticException Exception handled"+e);
                }

                holder.percent.setText(perc + "%");
                // Only an exact 100 counts, so 199 of 200 (99%) still gets the light bubble.
                if (perc == 100) {
                    fullyDelivered = true;
                }
            }
            else if (report.containsKey("failedApi")){
                noReport = true;
                isAPIFailed = true;
                holder.percent.setText("Api Failed");
            }else{
                // A non-empty report with neither key is shown as 0% on the grey bubble.
                noReport = true;
                holder.percent.setText("0%");
            }
        }
        else
        {
            // Reached when no report exists for the request id or the stored one is empty.
            noReport = true;
            holder.percent.setText("Reports pending..");
        }


        // Route "1" takes the first branch in both blocks and leaves the message text color as it
        // is; any other route sets it white, and a null route throws NullPointerException.
        if(!fullyDelivered)
        {
            if (msgList.get(position).getRoute().equals("1")) {
                holder.percent.setTextColor(context.getResources().getColor(R.color.sms_promo_color));
                holder.message.setBackgroundResource(R.drawable.promo_bubble_light);
            } else {
                holder.percent.setTextColor(context.getResources().getColor(R.color.sms_trans_color));
                holder.message.setTextColor(context.getResources().getColor(R.color.white));
                holder.message.setBackgroundResource(R.drawable.trans_bubble_light);
            }
        }
        else
        {
            if (msgList.get(position).getRoute().equals("1")){
                holder.percent.setTextColor(context.getResources().getColor(R.color.sms_promo_color));
                holder.message.setBackgroundResource(R.drawable.promo_bubble_dark);
            }
            else {
                holder.percent.setTextColor(context.getResources().getColor(R.color.sms_trans_color));
                holder.message.setTextColor(context.getResources().getColor(R.color.white));
                holder.message.setBackgroundResource(R.drawable.trans_bubble_dark);
            }
        }

        // Applied after the route styling, so the grey bubble and white text replace whatever
        // bubble that pass chose, while the percent color still follows the route.
        if(noReport)
        {
            if (msgList.get(position).getRoute().equals("1")) {
                holder.percent.setTextColor(context.getResources().getColor(R.color.sms_promo_color));
            } else {
                holder.percent.setTextColor(context.getResources().getColor(R.color.sms_trans_color));
            }
            holder.message.setTextColor(context.getResources().getColor(R.color.white));
            holder.message.setBackgroundResource(R.drawable.chat_bubble_grey);
        }
        if(isAPIFailed)
            holder.percent.setTextColor(context.getResources().getColor(R.color.red_500));

        // Any non-null message type shows the flash icon, whatever its value.
        if (msgList.get(position).getType_of_message()!=null)
            holder.flashIcon.setVisibility(View.VISIBLE);
        else
            holder.flashIcon.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return msgList.size();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onItemLongClickListener) {
        this.mOnItemLongClickListener = onItemLongClickListener;
    }
    /**
     * RecyclerView is not an AdapterView, so null is passed as the parent; position and id come
     * from the holder at click time.
     */
    private void onItemHolderClick(ViewHolder itemHolder) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(null, itemHolder.itemView, itemHolder.getPosition(), itemHolder.getItemId());
        }
    }

    private void onItemHolderLongClick(ViewHolder itemHolder) {
        if (mOnItemLongClickListener != null) {
            mOnItemLongClickListener.onItemLongClick(null, itemHolder.itemView, itemHolder.getPosition(), itemHolder.getItemId());
        }
    }
    /**
     * Non-static so it can read the adapter's context when it loads the font and the report map.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener {
        TextView message;
        TextView time;
        TextView percent;
        ImageView flashIcon;
        private MessageAdapter mAdapter;
        HashMap<String,HashMap<String,String>> map;
        public ViewHolder(View parent, MessageAdapter adapter) {
            super(parent);
            parent.setOnClickListener(this);
            parent.setOnLongClickListener(this);
            mAdapter=adapter;
            // The font is loaded from assets again for every holder created.
            Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/calibri.ttf");
            message=parent.findViewById(android.R.id.text1);
            time=parent.findViewById(android.R.id.text2);
            percent=parent.findViewById(android.R.id.edit);
            flashIcon=parent.findViewById(R.id.flash_icon);
            message.setTypeface(typeFace);
            time.setTypeface(typeFace);
            percent.setTypeface(typeFace);
            map=new HashMap<>();
            // Falls back to the empty map when Prefs has no stored reports.
            if (Prefs.getDeliveryReport(context)!=null)
                map=Prefs.getDeliveryReport(context);
        }

        @Override
        public void onClick(View v) {
            mAdapter.onItemHolderClick(this);
        }

        @Override
        public boolean onLongClick(View v) {
            mAdapter.onItemHolderLongClick(this);
            // Returning true consumes the long press, so a normal click is not also delivered.
            return true;
        }

    }
}
