/*
 * Shows a pie chart of message results for one of four periods picked in a spinner (today,
 * yesterday, last 7 days, last 30 days), plus a popup menu for choosing a company, opening help
 * and switching accounts. On each resume a background task asks ApisClass for all four summaries
 * and stores every non-null result in Prefs. setData then reads the cached JSON string for the
 * selected period, and popupateChart turns it into aligned lists of slices, labels and colors.
 * onStart draws from the cache before the fetch runs, and the chart is drawn again once the fetch
 * ends, if the fragment is still attached.
 */
package com.lanvemex.android.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.PercentFormatter;
import com.lanvemex.android.R;
import com.lanvemex.android.commonUtility.Prefs;
import com.lanvemex.android.dtos.CompanyDto;
import com.lanvemex.android.networkcommunication.ApisClass;
import com.lanvemex.android.util.AnalyticsLogsHelper;
import com.lanvemex.android.view.PopupMenuLayout;
import com.lanvemex.android.view.TypefaceTextView;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;

import java.util.ArrayList;
import java.util.List;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.LocalDate;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Summary fragment to view the summary of last week, month and yesterday
 *
 */

public class SummaryFragment extends BaseFragment {
    /**
     * Set in onResume before the background fetch starts, and read by fetchExecutiveSummary on
     * that worker thread; it is null until the first onResume.
     */
    Context context;
    TextView actionBarTitle;
    Spinner durationSpinner;
    PieChart chart;
    /**
     * Made visible by popupateChart when the summary's total is JSON null, and hidden when a total
     * is present.
     */
    TypefaceTextView empty;
    private PopupMenuLayout mPopupMenuLayout;
    /**
     * Holds the company most recently picked through the popup menu.
     */
    private CompanyDto mCompanyDto;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.summary_fragment, container,false);
       initFrag(view);
        popupMenu(view);
        // For any user type other than "3", the side strip takes the client color. For type "3",
        // the margins of slide_color_margin are set to zero instead. The cast needs that layout's
        // parent to be a FrameLayout, or it throws ClassCastException.
        if (!Prefs.getUserType(getActivity()).equals( "3")) {
            view.findViewById(R.id.side_color).setBackgroundColor(getActivity().getResources().getColor(R.color.client_color));
        } else {
            LinearLayout layout = view.findViewById(R.id.slide_color_margin);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) layout.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            layout.setLayoutParams(layoutParams);
        }
        return view;
    }

    private void popupMenu(final View view) {
        // The anonymous subclass anchors the menu to the top "more" button and supplies the
        // actions for each menu entry.
        mPopupMenuLayout = new PopupMenuLayout(view.findViewById(R.id.top_more_button), this) {
            @Override
            public void clickOnSelelectedCompany(final CompanyDto companyDto) {
                mPopupMenuLayout.setDefaultCompany(companyDto);
                Prefs.setUserFullName(SummaryFragment.this.getActivity(), companyDto.getCompanyName());
                Prefs.setSelectedCompany(SummaryFragment.this.getActivity(), companyDto.toString());
                mCompanyDto = companyDto;

            }

            @Override
            public void clickOnHelp() {
                // Registers the user with Intercom under the name stored in Prefs before opening
                // the conversation list.
                Intercom.client().registerIdentifiedUser(new Registration().withUserId(Prefs.getName(SummaryFragment.this.getActivity())));
                Intercom.client().displayConversationsList();


            }

            @Override
            public void onSelectCompany() {
                SummaryFragment.this.startActivity(new Intent(SummaryFragment.this.getActivity(), AccountActivity.class));
            }

            @Override
            public void onStartSwitchCompany() {

                // Finishing the host activity after starting SwitchAccount keeps Back from
                // returning to this screen.
                Intent intent = new Intent(SummaryFragment.this.getContext(), SwitchAccount.class);
                SummaryFragment.this.startActivity(intent);
                SummaryFragment.this.getActivity().finish();

            }
        };
        // Restores the stored company string as the default, so a selection survives the view
        // being rebuilt.
        mPopupMenuLayout.setDefaultCompany(new CompanyDto(Prefs.getSelectedCompany(getContext())));
        view.findViewById(R.id.top_more_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mPopupMenuLayout.show();

            }
        });
    }

    void initFrag(View view){
        actionBarTitle = view.findViewById(R.id.action_bar_title);
        empty = view.findViewById(android.R.id.empty);
        durationSpinner = view.findViewById(R.id.duration_spinner);
        chart = view.findViewById(R.id.summary_chart);
        // The list order is the contract with setData: positions 0 to 3 map to today, yesterday,
        // week and month in its switch, so reordering here means reordering the cases too.
        final List<String> durations = new ArrayList<>();
        durations.add("Today");
        durations.add("Yesterday");
        durations.add("Last 7 days");
        durations.add("Last 30 days");

        DurationSpinnerAdapter adapter = new DurationSpinnerAdapter();
        adapter.addItems(durations);
        durationSpinner.setAdapter(adapter);
        durationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The label and position are joined with no separator, so picking the third entry
                // logs "Summary Spinner SelectedLast 7 days2".
                AnalyticsLogsHelper.getInstance().simpleLog("Summary Spinner Selected" + durations.get(position) + String.valueOf(position));
                // A new selection only redraws from the Prefs cache; it does not start a fetch.
                SummaryFragment.this.setData(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/calibri.ttf");
        actionBarTitle.setTypeface(tf);

    }

    /**
     * Each start resets the spinner to Today and draws at once from whatever an earlier fetch
     * cached, before onResume starts a new fetch.
     */
    @Override
    public void onStart() {
        super.onStart();
        durationSpinner.setSelection(0);
        setData(durationSpinner.getSelectedItemPosition());
    }

    @Override
    public void onResume() {
        super.onResume();
        context = getActivity();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // fetchExecutiveSummary calls ApisClass synchronously and waits for each result, so it
        // runs off the main thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                fetchExecutiveSummary();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The fragment may have been detached while the fetch ran, and setData needs
                // getActivity and resources, so it is skipped then. The spinner's current position
                // is used, so a period picked during the fetch is kept.
                if (isAdded()) setData(durationSpinner.getSelectedItemPosition());
            }
        }.execute();
    }

    /**
     * Makes four requests in turn, each with a start and end date taken from LocalDate.toString
     * (yyyy-MM-dd). Today and yesterday use the same date for both ends, while the week and month
     * ranges start 7 and 30 days back and end today. A null result leaves the earlier cached value
     * in Prefs.
     */
    void fetchExecutiveSummary() {
        Log.e("fetchExecutiveSummary","fetchExecutiveSummary");
        // Joda-Time needs this Android setup before LocalDate.now can resolve the device time
        // zone.
        JodaTimeAndroid.init(context);
        String todaySummary, yesterdaySummary, weekSummary, monthSummary;
        LocalDate dt = LocalDate.now();
        String today = dt.toString();
        LocalDate yesterday = dt.minusDays(1);
        LocalDate week = dt.minusDays(7);
        LocalDate month = dt.minusDays(30);
        todaySummary = ApisClass.getInstance(context).executiveSummary(today, today);

        yesterdaySummary = ApisClass.getInstance(context).executiveSummary(yesterday.toString(), yesterday.toString());
        weekSummary = ApisClass.getInstance(context).executiveSummary(week.toString(), today);
        monthSummary = ApisClass.getInstance(context).executiveSummary(month.toString(), today);
        if (todaySummary != null) Prefs.setTodaySummary(context, todaySummary);
        if (yesterdaySummary != null)
            Prefs.setYesterdaySummary(context, yesterdaySummary);
        if (weekSummary != null)
            Prefs.setWeekSummary(context, weekSummary);
        if (monthSummary != null)
            Prefs.setMonthSummary(context, monthSummary);

    }

    /**
     * Picks one cached summary by spinner position and rebuilds the whole chart from it. If the
     * JSON fails to parse, the chart data is cleared, but the code below still runs with empty
     * lists. A position outside 0 to 3 also leaves the lists empty.
     */
    private void setData(int position) {
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        final ArrayList<String> xVals = new ArrayList<String>();
        final ArrayList<Integer> colors = new ArrayList<>();
        switch (position) {
            case 0:
                try {
                    this.popupateChart(new JSONObject(Prefs.getTodaySummary(getActivity())), yVals1, xVals, colors);
                } catch (JSONException e) {
                    e.printStackTrace();
                    chart.setData(null);
                }
                break;
            case 1:
                try {
                    this.popupateChart(new JSONObject(Prefs.getYesterdaySummary(getActivity())), yVals1, xVals, colors);
                } catch (JSONException e) {
                    e.printStackTrace();
                    chart.setData(null);
                }
                break;
            case 2:
                try {
                    this.popupateChart(new JSONObject(Prefs.getWeekSummary(getActivity())), yVals1, xVals, colors);
                } catch (JSONException e) {
                    e.printStackTrace();
                    chart.setData(null);

                }
                break;
            case 3:
                try {
                    this.popupateChart(new JSONObject(Prefs.getMonthSummary(getActivity())), yVals1, xVals, colors);
                } catch (JSONException e) {
                    e.printStackTrace();
                    chart.setData(null);
                }
                break;
        }
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/calibri.ttf");
        PieDataSet dataSet = new PieDataSet(yVals1, "");
        dataSet.setSliceSpace(1f);
        // With no slices, the data set keeps the library's default colors instead of an empty
        // color list.
        if (!colors.isEmpty()) dataSet.setColors(colors);


        // Labels, entries and colors share one index because popupateChart adds to all three
        // together, in the same order.
        PieData data = new PieData(xVals, dataSet);
        // Together with setUsePercentValues below, each slice's value is shown as its share of the
        // slice sum. For example, delivered 7 and other 3 display as 70 % and 30 %.
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(10f);
        data.setValueTextColor(getResources().getColor(R.color.white));
        data.setValueTypeface(tf);
        chart.setCenterTextColor(getResources().getColor(R.color.black_light_alpha));
        chart.setData(data);
        chart.setDescriptionTypeface(tf);
        chart.setDescriptionTextSize(getResources().getDimension(R.dimen.abc_text_size_medium_material));

        // Animates both axes over 1000 ms each time the data is set.
        chart.animateXY(1000, 1000);
        // These calls make the chart display-only, with no highlighting, focus, rotation or
        // clicks.
        chart.setHighlightEnabled(false);
        chart.setFocusable(false);
        chart.dispatchSetSelected(false);
        chart.setFocusableInTouchMode(false);
        chart.setRotationEnabled(false);
        chart.setUsePercentValues(true);
        chart.getPercentOfTotal(0);
        chart.setClickable(false);
        chart.setRotationAngle(0);
        chart.invalidate();
        Legend l = chart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_RIGHT);
        l.setTextColor(getResources().getColor(R.color.black_light));
        l.setTypeface(tf);
        l.setXEntrySpace(9f);
        l.setYEntrySpace(9f);
    }

    /**
     * A missing "total" key leaves the empty view and description as they were. A null total shows
     * the empty view and returns with no slices. Otherwise the total must parse as an integer, or
     * the NumberFormatException passes through setData, which only catches JSONException.
     */
    private void popupateChart(JSONObject jsonObject, ArrayList<Entry> yVals1, ArrayList<String> xVals, ArrayList<Integer> colors) throws JSONException {
        //filter zero
        Log.e(SummaryFragment.class.getSimpleName(), "popupateChart: " + jsonObject);
        if (jsonObject.has("total")) {
            if (jsonObject.isNull("total")) {
                chart.setDescription("");
                empty.setVisibility(View.VISIBLE);
                return;
            } else {
                empty.setVisibility(View.GONE);
                int sum = Integer.parseInt(jsonObject.getString("total"));
                chart.setDescription("Total messages: " + sum);
            }
        }
        // A category becomes a slice only when its key is present, not null and nonzero. The order
        // is always delivered, failed, other, ndnc. For
        // {"total":"10","delivered":"7","failed":"0","other":"3"}, the result is Delivered 7 at
        // index 0 in green and Other 3 at index 1 in yellow, with failed skipped.
        if (jsonObject.has("delivered") && !jsonObject.isNull("delivered") && Float.parseFloat(jsonObject.getString("delivered")) != 0) {
            colors.add(getResources().getColor(R.color.green_500));
            // Delivered is checked first, so the list is still empty here. Inserting at 0 and
            // appending give the same position. Each entry's index is its position, so colors,
            // entries and labels stay aligned.
            yVals1.add(0, new Entry(Float.parseFloat(jsonObject.getString("delivered")), yVals1.size()));
            xVals.add("Delivered");
        }
        if (jsonObject.has("failed") && !jsonObject.isNull("failed") && Float.parseFloat(jsonObject.getString("failed")) != 0) {
            colors.add(getResources().getColor(R.color.red_500));
            // The index is the list size before the add, so it matches this slice's position in
            // all three lists.
            yVals1.add(new Entry(Float.parseFloat(jsonObject.getString("failed")), yVals1.size()));
            xVals.add("Failed");
        }
        if (jsonObject.has("other") && !jsonObject.isNull("other") && Float.parseFloat(jsonObject.getString("other")) != 0) {
            colors.add(getResources().getColor(R.color.yellow_500));
            if (Float.parseFloat(jsonObject.getString("other")) != 0) {
                try {
                    yVals1.add(new Entry(Float.parseFloat(jsonObject.getString("other")), yVals1.size()));
                    xVals.add("Other");
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        }
        if (jsonObject.has("ndnc") && !jsonObject.isNull("ndnc") && Float.parseFloat(jsonObject.getString("ndnc")) != 0) {
            colors.add(getResources().getColor(R.color.blue_500));
            // ndnc slices are blue and use the label "Ndnc".
            yVals1.add(new Entry(Float.parseFloat(jsonObject.getString("ndnc")), yVals1.size()));
            xVals.add("Ndnc");
        }
    }

    @Override
    public void onNotifiyDataChanged(Intent intent) {
        // Adds nothing to the BaseFragment handling.
        super.onNotifiyDataChanged(intent);
    }

    /**
     * Draws the duration labels in the Calibri font, both in the closed spinner and in its
     * dropdown, using a separate layout for each.
     */
    private class DurationSpinnerAdapter extends BaseAdapter {
        private List<String> mItems = new ArrayList<String>();
        /**
         * Created when the adapter is built, which happens in initFrag during onCreateView, while
         * the fragment has an activity.
         */
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/calibri.ttf");

        public void addItems(List<String> items) {
            mItems.addAll(items);
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is just the position, matching the index-based mapping in setData.
            return position;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // The tag tells the two layouts apart, so a recycled closed-spinner view is never
            // reused as a dropdown row. Every view this adapter inflates gets a tag, so getTag is
            // set on views it created.
            if (convertView == null || !convertView.getTag().toString().equals("DROPDOWN")) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.spinner_item_dropdown, parent, false);
                convertView.setTag("DROPDOWN");
            }

            TextView textView = convertView.findViewById(android.R.id.text1);
            textView.setText(getTitle(position));
            textView.setTypeface(tf);
            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Mirrors getDropDownView, with the NON_DROPDOWN tag guarding the action-bar layout.
            if (convertView == null || !convertView.getTag().toString().equals("NON_DROPDOWN")) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.spinner_item_actionbar, parent, false);
                convertView.setTag("NON_DROPDOWN");
            }
            TextView textView = convertView.findViewById(android.R.id.text1);
            textView.setText(getTitle(position));
            textView.setTypeface(tf);
            return convertView;
        }

        private String getTitle(int position) {
            // Returns an empty string for a position outside the list instead of throwing.
            return position >= 0 && position < mItems.size() ? mItems.get(position) : "";
        }


    }


}
