/*
 * Lists the SMS campaigns saved locally through UserService, newest first. A tap opens a
 * campaign's details, a long press deletes it locally after confirmation, and the fab starts a new
 * campaign. onResume does all the loading, sorting, adapter and listener setup, so each return to
 * the screen rebuilds the list; a deletion does too, because it calls onResume directly. initFrag
 * only binds views, and the popup menu writes the chosen company to Prefs the same way the
 * phonebook screen does.
 */
package com.lanvemex.android.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnykov.fab.FloatingActionButton;
import com.lanvemex.android.R;
import com.lanvemex.android.adapter.CampaignAdapter;
import com.lanvemex.android.commonUtility.Prefs;
import com.lanvemex.android.dtos.CampaignDto;
import com.lanvemex.android.dtos.CompanyDto;
import com.lanvemex.android.userService.UserService;
import com.lanvemex.android.util.AnalyticsLogsHelper;
import com.lanvemex.android.view.PopupMenuLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SMSFragment extends BaseFragment {

    RecyclerView campaignReyclerView;
    FloatingActionButton fab;
    TextView actionBarTitle;
    TextView empty;
    ImageView emptyArrow;
    ArrayList<CampaignDto> campaigns;
    private PopupMenuLayout mPopupMenuLayout;
    private CompanyDto mCompanyDto;


    CampaignAdapter adapter;

    /**
     * Creates the fragment with an empty arguments Bundle; no arguments are read.
     */
    public static SMSFragment newInstance() {
        SMSFragment fragment = new SMSFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sms_fragment, container, false);
        // Views are bound here, before onResume uses them.
        initFrag(v);
        popupMenu(v);
        return v;
    }

    private void popupMenu(View view) {
        mPopupMenuLayout = new PopupMenuLayout(view.findViewById(R.id.top_more_button), this) {

            @Override
            public void clickOnSelelectedCompany(CompanyDto companyDto) {
                // A selection caches the company, updates the menu, and saves its name and
                // serialized form to Prefs.
                mCompanyDto=companyDto;
                mPopupMenuLayout.setDefaultCompany(companyDto);
                Prefs.setUserFullName(SMSFragment.this.getActivity(), companyDto.getCompanyName());
                Prefs.setSelectedCompany(SMSFragment.this.getActivity(), companyDto.toString());
            }

            @Override
            public void onSelectCompany() {
                SMSFragment.this.startActivity(new Intent(SMSFragment.this.getActivity(), AccountActivity.class));
            }

            @Override
            public void onStartSwitchCompany() {
                Intent intent = new Intent(SMSFragment.this.getContext(), SwitchAccount.class);
                SMSFragment.this.startActivity(intent);
                // Finishing the host activity means Back from the switch screen does not return
                // here.
                SMSFragment.this.getActivity().finish();
            }

            @Override
            public void clickOnHelp() {
            }
        };
        // The initial selection is rebuilt from the company string saved in Prefs.
        mPopupMenuLayout.setDefaultCompany(new CompanyDto(Prefs.getSelectedCompany(getContext())));
        view.findViewById(R.id.top_more_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupMenuLayout.show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from storage on every resume, replacing the list set up by initFrag.
        campaigns = UserService.getUserServiceInstance(getActivity()).getAllCampaignDetails();
        if (campaigns != null && campaigns.size() > 0) {
            campaignReyclerView.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
            emptyArrow.setVisibility(View.GONE);
            // Sorts by last message time compared as text, ignoring case. A null time is written
            // back to the DTO as "0" before comparing.
            Collections.sort(campaigns, new Comparator<CampaignDto>() {
                @Override
                public int compare(CampaignDto campaignDto, CampaignDto t1) {
                    if (campaignDto.getLastMessageTime() == null)
                        campaignDto.setLastMessageTime("0");
                    if (t1.getLastMessageTime() == null)
                        t1.setLastMessageTime("0");
                    // The second argument is compared to the first, which reverses the order and
                    // puts the latest first. This is a text comparison, so "200" sorts before
                    // "150".
                    return t1.getLastMessageTime().compareToIgnoreCase(campaignDto.getLastMessageTime());
                }
            });
            adapter = new CampaignAdapter(campaigns, getActivity());
            adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // Logs a campaign tap to analytics before opening the details.
                    AnalyticsLogsHelper.getInstance().simpleLog("Campaign click");


                    // The campaign's name, sender, route, numbers and group lists are passed to
                    // the detail screen by position.
                    Intent detailIntent = new Intent(getActivity(), CampaignDetailActivity.class);
                    detailIntent.putExtra("campaignName", campaigns.get(position).getName());
                    detailIntent.putExtra("senderID", campaigns.get(position).getSenderId());
                    detailIntent.putExtra("route", campaigns.get(position).getRoute());
                    detailIntent.putExtra("numberList", campaigns.get(position).getNumberList());
                    detailIntent.putExtra("groupIdList", campaigns.get(position).getGroupIdList());
                    detailIntent.putExtra("groupNameList", campaigns.get(position).getGroupNameList());
                    getActivity().startActivity(detailIntent);
                }
            });

            adapter.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
                    View dialogView = View.inflate(getActivity(), R.layout.delete_campaign_dialog, null);
                    final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                    alertDialog.setView(dialogView);
                    TextView title = dialogView.findViewById(android.R.id.text1);
                    TextView subtitle = dialogView.findViewById(android.R.id.text2);
                    Button deleteButton = dialogView.findViewById(R.id.ok_button);
                    // Route "1" gives the delete button the promo style; any other route gets the
                    // transactional style.
                    if (campaigns.get(position).getRoute().equals("1"))
                        deleteButton.setBackgroundResource(R.drawable.promo_add_selector);
                    else
                        deleteButton.setBackgroundResource(R.drawable.trans_add_selector);
                    title.setText("Delete campaign " + campaigns.get(position).getName() + "?");
                    subtitle.setText("All your campaign details will be deleted.");
                    dialogView.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                alertDialog.dismiss();
                            } catch (WindowManager.BadTokenException e) {
                                e.printStackTrace();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            // The campaign is removed from local storage by name only; no server
                            // call is made.
                            UserService.getUserServiceInstance(getActivity()).deleteCampaign(campaigns.get(position).getName());
                            Toast.makeText(getActivity(), "Campaign Deleted", Toast.LENGTH_SHORT).show();
                            // Calls onResume directly to reload, re-sort and rebuild the adapter
                            // after the deletion.
                            onResume();
                        }
                    });
                    try {
                        alertDialog.show();
                    } catch (WindowManager.BadTokenException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            });
            campaignReyclerView.setAdapter(adapter);
        } else {
            campaignReyclerView.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
            emptyArrow.setVisibility(View.VISIBLE);
        }
        // The fab is attached and its listener set on every resume, including when the list is
        // empty.
        fab.attachToRecyclerView(campaignReyclerView);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the new-campaign screen without the usual transition animation.
                getActivity().startActivity(new Intent(getActivity(), CampaignNewActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));

            }
        });
    }

    /**
     * Binds views and applies the font to the title and empty text. Loading is left to onResume.
     */
    void initFrag(View view) {
        campaignReyclerView = view.findViewById(R.id.campaign_list);
        fab = view.findViewById(R.id.fab);
        actionBarTitle = view.findViewById(R.id.action_bar_title);
        empty = view.findViewById(android.R.id.empty);
        emptyArrow = view.findViewById(R.id.empty_arrow);
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/calibri.ttf");
        actionBarTitle.setTypeface(tf);
        empty.setTypeface(tf);
        campaignReyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts with an empty list so the field is never null before the first onResume.
        campaigns = new ArrayList<CampaignDto>();

    }

    /**
     * Only defers to the base class; the list is reloaded on the next onResume.
     */
    @Override
    public void onNotifiyDataChanged(Intent data) {
        super.onNotifiyDataChanged(data);
    }


}
