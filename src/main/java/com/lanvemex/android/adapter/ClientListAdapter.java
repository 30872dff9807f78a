/*
 * Abstract RecyclerView adapter for clients that shows username with company, first and last name,
 * and a relative last-login time, and supports text filtering. It keeps two lists: main, the full
 * set, and search, the rows currently shown. Binding and the count read search, while the filter
 * scans main and writes its matches back to search. Subclasses receive taps and long presses
 * through onItemClick and onLongItemClick with the bound client. setFilter and update replace both
 * lists, while setClientList replaces only the shown list.
 */
package com.lanvemex.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvemex.android.R;
import com.lanvemex.android.dtos.ClientListDto;
import com.lanvemex.android.util.AnalyticsLogsHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class ClientListAdapter extends RecyclerView.Adapter<ClientListAdapter.ViewHolder> implements Filterable {


    private List<ClientListDto> main;
    private List<ClientListDto> search;
    Context context;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private AdapterView.OnItemLongClickListener mOnItemLongClickListener;


    /**
     * Both lists start as the same list object, so until a filter or setter runs the shown rows
     * are the full set.
     */
    public ClientListAdapter(ArrayList<ClientListDto> clientListDtos, Context context) {
        this.main = clientListDtos;
        this.search = clientListDtos;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View sView = LayoutInflater.from(parent.getContext()).inflate(R.layout.client_list_item, parent, false);

        return new ViewHolder(sView, this);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final ClientListDto current = search.get(position);
        holder.user_name.setText(current.getUserName() + " (" + current.getCompany() + ")");
        holder.name.setText(current.getFirstName());
        holder.last_name.setText(current.getLastName());
        String last = current.getLastLogin();
        // Any value containing "logged" is taken as a client without a real login time and shows
        // "New"; any other value is parsed as a timestamp.
        if (!last.contains("logged")) {

            // The value is parsed in the device's default time zone and then shown relative to now
            // with minute resolution.
            @SuppressLint("SimpleDateFormat")
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            try {
                long last_time = fmt.parse(last).getTime();
                holder.lastLoginTime.setText(DateUtils.getRelativeTimeSpanString(last_time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));
            } catch (ParseException pe) {

                // If parsing fails, the error goes to analytics and the value is shown as it came.
                AnalyticsLogsHelper.getInstance().crashesDetect(pe);
                pe.printStackTrace();
                holder.lastLoginTime.setText(last);
            }
        } else {
            holder.lastLoginTime.setText("New");

        }
        // Listeners are set again on every bind, replacing those of the row's previous client, and
        // they hold this position's client instead of looking up the position at tap time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onItemClick(current);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                onLongItemClick(current);
                // The long press is consumed, so releasing the finger does not also fire
                // onItemClick.
                return true;
            }
        });

    }

    @Override
    public int getItemCount() {

        if (search == null) return 0;
        else
            return search.size();
    }

    /**
     * Called on a long press with the row's client; the press is always consumed.
     */
    public abstract void onLongItemClick(ClientListDto client);

    public abstract void onItemClick(ClientListDto client);

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView user_name;
        TextView name;
        TextView last_name;
        TextView lastLoginTime;

        public ViewHolder(View itemView, ClientListAdapter adapter) {
            super(itemView);
            // Fonts are set once per holder, with the first name in bold.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/calibri.ttf");
            user_name = itemView.findViewById(android.R.id.text2);
            name = itemView.findViewById(android.R.id.text1);
            last_name = itemView.findViewById(R.id.last_name);
            lastLoginTime = itemView.findViewById(R.id.last_login);
            name.setTypeface(typeface, Typeface.BOLD);
            last_name.setTypeface(typeface);
            user_name.setTypeface(typeface);
            lastLoginTime.setTypeface(typeface);

        }
    }

    /**
     * Shows the given list without touching main, so an empty filter query later brings back main,
     * not this list.
     */
    public void setClientList(ArrayList<ClientListDto> clientList) {
        this.search = clientList;

        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // An empty query restores the full list. Otherwise every client is kept whose
                // search() matches the query. This runs on a worker thread, so the shown list
                // changes only in publishResults.
                List<ClientListDto> search;
                if (charSequence.toString().isEmpty())
                    search = main;
                else {
                    List<ClientListDto> result = new ArrayList<>();

                    for (ClientListDto clientListDto : main) {
                        if (clientListDto.search(charSequence.toString())) {
                            result.add(clientListDto);
                        }
                    }
                    search = result;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = search;
                return filterResults;

            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

                // The cast to ArrayList holds because the empty-query branch returns main itself,
                // and every path that sets main (constructor, setFilter, update) takes an
                // ArrayList.
                search = (ArrayList<ClientListDto>) filterResults.values;
                notifyDataSetChanged();


            }
        };


    }

    /**
     * Same effect as update: the given list becomes the full set, the shown rows are reset to it,
     * and all rows are redrawn.
     */
    public void setFilter(ArrayList<ClientListDto> clients) {
        this.main = clients;
        this.search = this.main;
        notifyDataSetChanged();

    }

    public void update(ArrayList<ClientListDto> clients) {
        this.main = clients;
        this.search = this.main;

        notifyDataSetChanged();


    }


}
