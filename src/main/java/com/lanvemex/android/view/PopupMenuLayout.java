/*
 * Builds a dropdown popup anchored to a view. It shows the current company, an optional list of
 * saved companies, and help, expert and switch-company actions. The constructor inflates and wires
 * the popup in init, then fills the list in fetchCompanyList from company JSON kept in Prefs. Taps
 * go through onClick or the switch-row listener; each calls a subclass hook or starts an activity,
 * then dismisses the popup. The flip view shows or hides the list, and setDefaultCompany writes
 * the chosen company into the anchor and header texts.
 */
package com.lanvemex.android.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvemex.android.R;
import com.lanvemex.android.adapter.CompanyViewHolder;
import com.lanvemex.android.commonUtility.Prefs;
import com.lanvemex.android.dtos.CompanyDto;
import com.lanvemex.android.ui.HelpMenuActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PopupMenuLayout implements FlipImageView.OnCheckChangeListener, View.OnClickListener {
    /**
     * Used as the dropdown anchor and as the context for starting activities. It must be a
     * TextView, because setDefaultCompany writes initials into it.
     */
    private View mViewAchorlayout;

    private PopupWindow mypopupWindow;
    private Fragment mFragment;
    private FlipImageView mFlipImageView;
    private TextView mTextView_c_comapnyName;
    private TextView mTextView_c_comnay_uniqueName;
    private RecyclerView mRecyclerViewCompanyList;


    public PopupMenuLayout(View viewAchorlayout, final Fragment fragment) {
        this.mViewAchorlayout = viewAchorlayout;
        this.mFragment = fragment;
        // init must run first, because fetchCompanyList uses the RecyclerView and popup window it
        // creates.
        init();
        fetchCompanyList();

    }

    private void fetchCompanyList() {

        String companyList = Prefs.getListOfCompanies(mFragment.getContext());
        // With no saved JSON, the list gets no adapter and stays empty.
        if (companyList == null) return;

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(companyList);
            List<CompanyDto> companyDtoList = new ArrayList<>();
             try {
                // An absent or empty "msg" leaves the list empty without reading "company_list".
                if (jsonObject.has("msg") && jsonObject.getJSONArray("msg").length() > 0) {
                    JSONArray jsonArray = jsonObject.getJSONArray("msg");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        companyDtoList.add(new CompanyDto(jsonArray.getJSONObject(i)));
                    }
                }
            } catch (JSONException jsonException) {
                JSONArray jsonArray = jsonObject.getJSONArray("company_list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    companyDtoList.add(new CompanyDto(jsonArray.getJSONObject(i)));
                }
            }

            // Only view holder creation is supplied; CompanyViewHolder.bind does the binding.
            GenericAdapter<CompanyDto, CompanyViewHolder> mCompanyListAdapter = new GenericAdapter<CompanyDto, CompanyViewHolder>(companyDtoList, mFragment) {
                @NonNull
                @Override
                public CompanyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.company_item, parent, false);
                    return new CompanyViewHolder(rowView);
                }
            };
            mRecyclerViewCompanyList.setAdapter(mCompanyListAdapter);
            // The adapter passes this listener to bind each time a row is bound. A tapped company
            // goes to the subclass hook, then the popup closes.
            mCompanyListAdapter.setOnPostionClick(new GenericListner<CompanyDto>() {
                @Override
                public void onClick(CompanyDto item) {
                    clickOnSelelectedCompany(item);
                    mypopupWindow.dismiss();
                }
            });

        } catch (JSONException e) {
            // Unparseable JSON, or a failing fallback, only prints a stack trace, and the list
            // gets no adapter.
            e.printStackTrace();
        }


    }

    private void init() {
        LayoutInflater layoutInflater
                = (LayoutInflater) mFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The root is null because the PopupWindow hosts the view.
        View popupView = layoutInflater.inflate(R.layout.pop_up_menu_layout, null);

        initComponent(popupView);

        // The width is fixed at 700 px, the height wraps content, and true makes the popup
        // focusable.
        mypopupWindow = new PopupWindow(
                popupView,
                700,
                WindowManager.LayoutParams.WRAP_CONTENT,
                true);
    }

    private void initComponent(View popupView) {
        mFlipImageView = popupView.findViewById(R.id.flip_view);
        mTextView_c_comapnyName = popupView.findViewById(R.id.default_c_name);
        mTextView_c_comnay_uniqueName = popupView.findViewById(R.id.default_c_unique_name);
        mRecyclerViewCompanyList = popupView.findViewById(R.id.company_list);
        popupView.findViewById(R.id.help).setOnClickListener(this);
        popupView.findViewById(R.id.selected_company).setOnClickListener(this);
        popupView.findViewById(R.id.call_to_experts).setOnClickListener(this);
        // Without a layout manager the RecyclerView lays out no rows.
        mRecyclerViewCompanyList.setLayoutManager(new LinearLayoutManager(popupView.getContext()));
        popupView.findViewById(R.id.switch_company_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subclass hook runs before the popup closes.
                onStartSwitchCompany();
                mypopupWindow.dismiss();
            }
        });
        mFlipImageView.setOnCheckChangeListener(this);
    }

    /**
     * Empty by default; subclasses override it to react to the switch row.
     */
    public void onStartSwitchCompany() {
    }

    public void show() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Fills displayMetrics with the current display size in pixels.
        mFragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // On a 1080 px screen, iconPos is 432.0, so the x offset is -432 - 180 = -612.
        double iconPos = displayMetrics.widthPixels / 2.5;
        mypopupWindow.showAsDropDown(mViewAchorlayout, -(int) iconPos - 180, 0);
    }

    @Override
    public void onChecked(boolean isChecked) {

        // A checked flip view shows the company list and an unchecked one hides it.
        mRecyclerViewCompanyList.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.help:
                callHelpMenuActivity();
                mypopupWindow.dismiss();
                break;
            case R.id.selected_company:
                onSelectCompany();
                mypopupWindow.dismiss();
                break;
            case R.id.call_to_experts:
                // No dismiss here because callToExpert dismisses itself. Views with any other id
                // are ignored.
                callToExpert();
                break;
        }
    }


    /**
     * Called when the selected-company header is tapped, before the popup closes.
     */
    public abstract void onSelectCompany();

    private void callHelpMenuActivity() {
        // The intent is built with the popup's context but started from the anchor's context.
        Intent intent = new Intent(mypopupWindow.getContentView().getContext(), HelpMenuActivity.class);
        mViewAchorlayout.getContext().startActivity(intent);
        mypopupWindow.dismiss();
    }

    private void callToExpert() {
        // ACTION_VIEW with a web address leaves the page to whichever app handles it.
        Intent call = new Intent(Intent.ACTION_VIEW);
        call.setData(Uri.parse("https://sokt.io/forms/XnXQ.html"));
        mViewAchorlayout.getContext().startActivity(call);
        mypopupWindow.dismiss();
    }

    public void setDefaultCompany(CompanyDto companyDto) {
        // Null and blank names clear all three texts, which also keeps decorName from getting a
        // blank name.
        if (companyDto == null || companyDto.getCompanyName() == null || companyDto.getCompanyName().trim().equals("")) {
            ((TextView) mViewAchorlayout).setText("");
            mTextView_c_comapnyName.setText("");
            mTextView_c_comnay_uniqueName.setText("");
            return;
        }
        ((TextView) mViewAchorlayout).setText(decorName(companyDto.getCompanyName()));
        mTextView_c_comapnyName.setText(companyDto.getCompanyName());
        mTextView_c_comnay_uniqueName.setText(companyDto.getCompanyUniname());
    }

    /**
     * Takes the first letters of the first two words and keeps their case, so "blue river" gives
     * "br". A single word is uppercased, so "blue" gives "B". Surrounding blanks are dropped; the
     * name must not be blank.
     */
    private String decorName(String companyName) {
        companyName = companyName.trim();
        // After trim, splitting on runs of whitespace never yields an empty first word.
        String[] strings = companyName.split("\\s+");
        StringBuilder stringBuilder = new StringBuilder();
        if (strings.length > 1) {

            // Words past the second are ignored, so "a b c" gives "ab".
            return stringBuilder.append(strings[0].substring(0, 1)).append(strings[1].substring(0, 1)).toString();

        } else {

            return companyName.substring(0, 1).toUpperCase();
        }

    }

    /**
     * Called from the company list listener with the tapped company.
     */
    @Deprecated
    public abstract void clickOnSelelectedCompany(CompanyDto companyDto);

    public abstract void clickOnHelp();
}
