/*
 * Client list screen: it loads clients from the local store through UserService and shows them in
 * a RecyclerView. Four bottom tabs filter or sort the list: A–Z, joined in the last 15 days, last
 * login, and balance. refresh builds a new adapter and reapplies the remembered tab; it runs on
 * creation and again whenever BaseFragment's broadcast calls onNotifiyDataChanged. onPause saves
 * the current tab so the next refresh restores it. The search box filters through the adapter, the
 * floating button opens AddClientActivity, a long press offers call and SMS, and the top menu
 * handles choosing and switching companies.
 */
package com.lanvemex.android.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.melnykov.fab.FloatingActionButton;
import com.lanvemex.android.R;
import com.lanvemex.android.adapter.ClientListAdapter;
import com.lanvemex.android.commonUtility.Prefs;
import com.lanvemex.android.dtos.ClientListDto;
import com.lanvemex.android.dtos.CompanyDto;
import com.lanvemex.android.userService.UserService;
import com.lanvemex.android.util.AnalyticsLogsHelper;
import com.lanvemex.android.view.BottomNavigationViewEx;
import com.lanvemex.android.view.PopupMenuLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.format.DateTimeFormat;

public class ClientsFragment extends BaseFragment {
    TextView actionBarTitle, empty;
    RecyclerView clientList;
    ArrayList<ClientListDto> mList;
    ClientListAdapter clientListAdapter;
    FloatingActionButton fab;
    /**
     * Toggled by changeListOrder on each tab selection: false means the next toggle sets normal
     * order, true means it reverses the layout.
     */
    Boolean aToZRev = false;
    LinearLayoutManager linearLayoutManager;
    BottomNavigationViewEx clientNavigationBar;
    SearchView searchViewClient;
    private CompanyDto mCompanyDto;
    /**
     * Tab index saved in onPause; it stays -1 until the first pause, so the first refresh starts
     * on the A–Z tab.
     */
    int lastTabBeforePause = -1;
    private PopupMenuLayout mPopupMenuLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.client_fragment, container, false);
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/calibri.ttf");
        actionBarTitle = view.findViewById(R.id.action_bar_title);
        clientList = view.findViewById(R.id.client_list);
        fab = view.findViewById(R.id.fab);
        empty = view.findViewById(R.id.empty);
        clientNavigationBar = view.findViewById(R.id.navigation_client);
        clientNavigationBar.setIconVisibility(false);
        clientNavigationBar.enableAnimation(false);
        clientNavigationBar.enableShiftingMode(false);
        clientNavigationBar.enableItemShiftingMode(false);
        clientNavigationBar.setTextVisibility(true);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        clientList.setLayoutManager(linearLayoutManager);
        clientList.setItemAnimator(new DefaultItemAnimator());
        mList = new ArrayList<>();
        actionBarTitle.setTypeface(typeface);
        // The company menu is built before refresh runs at the end of onCreateView.
        popupMenu(view);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AddClientActivity.class);
                startActivity(intent);
            }
        });
        clientList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any scroll state change, including the start of a drag, closes the soft
                // keyboard.
                hideKeyPad();
            }
        });


        searchViewClient = view.findViewById(R.id.search_client);
        searchViewClient.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView; filtering happens on each text
                // change instead.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The adapter is null until refresh finds at least one client, so typing before
                // then does nothing.
                if (clientListAdapter != null) {
                    clientListAdapter.getFilter().filter(newText);
                }
                return true;
            }
        });
        clientNavigationBar.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.tab_az:
                        // The list is re-filtered only when getCurrentItem differs from this tab's
                        // index, but changeListOrder runs on every selection, so the order flips
                        // each time a tab is chosen.
                        if (clientNavigationBar.getCurrentItem() != 0)
                            showFilterClients(0);
                        changeListOrder();
                        break;
                    case R.id.tab_latest:
                        if (clientNavigationBar.getCurrentItem() != 1)
                            showFilterClients(1);
                        changeListOrder();
                        break;
                    case R.id.tab_last_login:
                        if (clientNavigationBar.getCurrentItem() != 2)
                            showFilterClients(2);
                        changeListOrder();
                        break;
                    case R.id.tab_balance:
                        if (clientNavigationBar.getCurrentItem() != 3)
                            showFilterClients(3);
                        changeListOrder();
                        break;
                }
                return true;
            }
        });
        refresh();
        return view;
    }

    private void popupMenu(View view) {

        // Anonymous PopupMenuLayout subclass whose callbacks tie the menu to Prefs and to the
        // activities it opens.
        mPopupMenuLayout = new PopupMenuLayout(view.findViewById(R.id.top_more_button), this) {
            @Override
            public void clickOnSelelectedCompany(CompanyDto mCompanyDto) {
                mPopupMenuLayout.setDefaultCompany(mCompanyDto);
                Prefs.setUserFullName(getActivity(), mCompanyDto.getCompanyName());
                // Saves the chosen company's name as the user's full name and its toString form as
                // the selected company. The CompanyDto built just after this menu is created is
                // read back from that same string.
                Prefs.setSelectedCompany(getActivity(), mCompanyDto.toString());
                ClientsFragment.this.mCompanyDto = mCompanyDto;
            }

            @Override
            public void clickOnHelp() {

            }

            @Override
            public void onSelectCompany() {
                Intent intent = new Intent(getActivity(), AccountActivity.class);
                startActivity(intent);
            }

            @Override
            public void onStartSwitchCompany() {
                Intent intent = new Intent(getContext(), SwitchAccount.class);
                startActivity(intent);
                // Finishes the host activity, so SwitchAccount does not have this screen behind
                // it.
                getActivity().finish();
            }
        };
        mPopupMenuLayout.setDefaultCompany(new CompanyDto(Prefs.getSelectedCompany(getContext())));
        view.findViewById(R.id.top_more_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupMenuLayout.show();
            }
        });
    }


    @Override
    public void onPause() {
        super.onPause();
        // Remembered so the next refresh, for example after a broadcast, reopens the same tab
        // instead of A–Z.
        lastTabBeforePause = clientNavigationBar.getCurrentItem();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Applies one tab to mList: 0 is A–Z, 1 is joined in the last 15 days, 2 is by last login and
     * 3 is by balance. Needs clientListAdapter to exist whenever mList has items, which holds when
     * refresh calls it.
     */
    private void showFilterClients(int filterOption) {
        ArrayList<ClientListDto> listDtos = new ArrayList<>();
        if (mList != null && mList.size() > 0) {
            clientList.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
            //sorting A-Z
            Collections.sort(mList, new Comparator<ClientListDto>() {
                // Case-insensitive first-name order is applied to mList before every option.
                // Collections.sort is stable, so in the later sorts clients with equal keys keep
                // this A–Z order.
                public int compare(ClientListDto v1, ClientListDto v2) {
                    return v1.getFirstName().compareToIgnoreCase(v2.getFirstName());
                }
            });
            if (filterOption == 0) {
                clientListAdapter.setClientList(mList);
            } else if (filterOption == 1) {    // Show latest adapter
                for (ClientListDto client : mList) {
                    DateTime now = DateTime.now();
                    // Dates are parsed as "yyyy-MM-dd HH:mm:ss" and daysBetween counts whole days.
                    // A client who joined 15 days and 23 hours ago counts as 15 and is kept; one
                    // who joined 16 days ago is left out.
                    Days days = Days.daysBetween(DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").parseDateTime(client.getDate()), now);
                    // The day count is written back onto every client, including those filtered
                    // out.
                    client.setNoDaysFromSignUp(String.valueOf(days.getDays()));
                    if (days.getDays() <= 15) {
                        listDtos.add(client);
                    }
                }
                // If nobody joined in the window, the empty view replaces the list, but the
                // adapter keeps its previous rows.
                if (listDtos.size() == 0) {
                    empty.setVisibility(View.VISIBLE);
                    clientList.setVisibility(View.GONE);
                } else {
                    // Ascending by day count, so the newest client comes first, e.g. 2 before 9.
                    Collections.sort(listDtos, new Comparator<ClientListDto>() {
                        public int compare(ClientListDto v1, ClientListDto v2) {
                            return Integer.valueOf(v1.getNoDaysFromSignUp()).compareTo(Integer.valueOf(v2.getNoDaysFromSignUp()));
                        }
                    });
                    clientListAdapter.setClientList(listDtos);
                }
            } else if (filterOption == 2) {   // show lastlogin user adapter
                try {
                    Collections.sort(mList, new Comparator<ClientListDto>() {
                        public int compare(ClientListDto v1, ClientListDto v2) {
                            // Clients whose last login is the text "Never logged in" sort first;
                            // all others compare their lastLogin strings as text.
                            if (v1.getLastLogin().equals("Never logged in")) {
                                if (v2.getLastLogin().equals("Never logged in")) {
                                    return 0;
                                } else {
                                    return -1;
                                }
                            } else {
                                if (v2.getLastLogin().equals("Never logged in")) {
                                    return 1;
                                } else {
                                    return v1.getLastLogin().compareTo(v2.getLastLogin());
                                }
                            }

                        }
                    });
                } catch (Exception e) {
                    // A comparator failure is printed, and the list is passed on in whatever order
                    // the sort left it.
                    e.printStackTrace();
                }
                clientListAdapter.setFilter(mList);
            } else if (filterOption == 3) {
                Collections.sort(mList, new Comparator<ClientListDto>() {
                    // The parameters are named in swapped order, so the comparison is reversed and
                    // the highest transBalance comes first, e.g. 500, 120, 0.
                    public int compare(ClientListDto v2, ClientListDto v1) {
                        return Integer.valueOf(v1.getTransBalance()).compareTo(Integer.valueOf(v2.getTransBalance()));
                    }
                });
                clientListAdapter.setFilter(mList);
            }

        } else {
            // With no clients the empty view is shown and the adapter is left untouched.
            empty.setVisibility(View.VISIBLE);
            clientList.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Acts only when the fragment is on screen and is being marked not visible to the user, so
        // a keyboard opened for search is closed.
        if (isVisible()) {
            if (!isVisibleToUser) {
                hideKeyPad();
            }
        }

    }

    /**
     * Flips the list direction. With aToZRev false the layout is set to normal order and the flag
     * set true; the next call reverses the layout and stacking so the last item shows at the top,
     * then clears the flag. The first tab selection gives normal order, the second reversed, and
     * so on.
     */
    private void changeListOrder() {
        if (aToZRev) {
            linearLayoutManager.setReverseLayout(true);
            linearLayoutManager.setStackFromEnd(true);
            aToZRev = false;
        } else {
            aToZRev = true;
            linearLayoutManager.setReverseLayout(false);
            linearLayoutManager.setStackFromEnd(false);
        }
    }

    private void hideKeyPad() {
        View focused = getActivity().getCurrentFocus();
        // Without a focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (focused != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    @Override
    public void onNotifiyDataChanged(Intent intent) {
        super.onNotifiyDataChanged(intent);
        // Each "fragment_callback" broadcast reloads the list from the local store.
        refresh();
    }

    private void refresh() {
        // Reads the whole client list again; the previous mList and adapter are replaced, not
        // merged.
        mList = UserService.getUserServiceInstance(getActivity()).getAllClientList();
        if (mList != null && mList.size() > 0) {
            clientListAdapter = new ClientListAdapter(mList, getActivity()) {
                @Override
                public void onItemClick(ClientListDto clientListDto) {
                    AnalyticsLogsHelper.getInstance().simpleLog("Opening Client" + clientListDto.getUserName() + clientListDto.getUserId());
                    Intent intent = new Intent(getActivity(), ClientDetailActivity.class);
                    // clientName and clientUsername are both set to the user name, and
                    // clientValidity and validity are both set to the expiry.
                    intent.putExtra("clientName", clientListDto.getUserName());
                    intent.putExtra("clientId", clientListDto.getUserId());
                    intent.putExtra("clientUsername", clientListDto.getUserName());
                    intent.putExtra("clientValidity", clientListDto.getExpiry());
                    intent.putExtra("validity", clientListDto.getExpiry());
                    startActivity(intent);
                }

                @Override
                public void onLongItemClick(final ClientListDto clientListDto) {
                    // A long press opens a dialog whose two rows call or text the client's mobile
                    // number.
                    View callLayout = View.inflate(getActivity(), R.layout.client_contact_dialog, null);
                    final AlertDialog contactDialog = new AlertDialog.Builder(getActivity()).create();
                    contactDialog.setView(callLayout);
                    TextView name, number, message;
                    name = callLayout.findViewById(R.id.dialog_title);
                    number = callLayout.findViewById(android.R.id.text1);
                    message = callLayout.findViewById(android.R.id.text2);
                    name.setText(clientListDto.getFirstName() + " " + clientListDto.getLastName());
                    // A "+" is added before the number for display and for the tel: and sms URIs.
                    number.setText("Call +" + clientListDto.getMobileNumber());
                    message.setText("Message +" + clientListDto.getMobileNumber());
                    callLayout.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Dismissing and showing are wrapped to catch BadTokenException and
                            // NullPointerException, which can arise when the activity's window is
                            // already gone; the error is printed instead of crashing.
                            try {
                                contactDialog.dismiss();
                            } catch (WindowManager.BadTokenException e) {
                                e.printStackTrace();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                    number.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AnalyticsLogsHelper.getInstance().simpleLog("Calling Client");
                            contactDialog.dismiss();
                            String uri = "tel:+" + clientListDto.getMobileNumber();
                            // ACTION_CALL places the call directly rather than opening the dialer,
                            // and Android requires the CALL_PHONE permission for it.
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(Uri.parse(uri));
                            startActivity(intent);

                        }
                    });
                    message.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AnalyticsLogsHelper.getInstance().simpleLog("Message Client");
                            try {
                                contactDialog.dismiss();
                            } catch (WindowManager.BadTokenException e) {
                                e.printStackTrace();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                            // An sms URI built from the number opens a messaging app addressed to
                            // the client.
                            Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", "+" + clientListDto.getMobileNumber(), null));
                            startActivity(sendIntent);
                        }
                    });

                    try {
                        contactDialog.show();
                    } catch (WindowManager.BadTokenException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            };
            clientList.setAdapter(clientListAdapter);
            // With fewer than 10 clients the search box is hidden, else shown.
            if (mList.size() < 10) {
                searchViewClient.setVisibility(View.GONE);
            } else searchViewClient.setVisibility(View.VISIBLE);
            // Restores the tab saved in onPause, or A–Z on the first load; the bar and the list
            // filter are set together so they agree.
            if (lastTabBeforePause == -1) {
                clientNavigationBar.setCurrentItem(0);
                showFilterClients(0);
            } else {
                clientNavigationBar.setCurrentItem(lastTabBeforePause);
                showFilterClients(lastTabBeforePause);
            }

        } else {
            // With no clients only the list and empty view change; the search box and tab bar are
            // left as they were.
            clientList.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        }
    }
}
