/*
 * Shows the user's phonebook groups in a list read from local storage through UserService. Groups
 * are created from an inline text field and deleted by long press, and each change goes to the
 * server through ApisClass before the local store and list change. refresh() rebuilds the list and
 * a new adapter from storage; it runs on creation, on resume, on pull-to-refresh and on
 * data-change notifications. The entry row, fab, text field and keyboard manager sit in static
 * fields, so the static hideLayout and getLayoutVisibility act on the views of the most recently
 * created instance. The popup menu saves the chosen company to Prefs and opens the account or
 * switch-account screens.
 */
package com.lanvemex.android.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melnykov.fab.FloatingActionButton;
import com.lanvemex.android.R;
import com.lanvemex.android.adapter.PhonebookGroupAdapter;
import com.lanvemex.android.commonUtility.CommonClass;
import com.lanvemex.android.commonUtility.Prefs;
import com.lanvemex.android.dtos.CompanyDto;
import com.lanvemex.android.dtos.PhonebookDto;
import com.lanvemex.android.dtos.PhonebookGroupDto;
import com.lanvemex.android.networkcommunication.ApisClass;
import com.lanvemex.android.userService.UserService;
import com.lanvemex.android.view.PopupMenuLayout;
import com.lanvemex.android.view.TypefaceTextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PhonebookFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{
	
	RecyclerView groupRecyclerView;
	static FloatingActionButton fab;
	TextView actionBarTitle;
	TypefaceTextView empty;
	/**
	 * Static, like fab, addEditText and imm, so the static methods can reach them; each
	 * onCreateView overwrites them with the newest views.
	 */
	static LinearLayout newLayout;
	static EditText addEditText;
	/**
	 * Replaced wholesale by refresh(), so click and delete handlers read whichever list is current
	 * when they run, not the one current when they were attached.
	 */
	ArrayList<PhonebookGroupDto> list;
	/**
	 * Stays null until a refresh finds at least one group.
	 */
	PhonebookGroupAdapter adapter;
	static InputMethodManager imm;
	private SwipeRefreshLayout mSwipeRefreshLayout;
    private CompanyDto mCompanyDto;
    private PopupMenuLayout mPopupMenuLayout;

	/**
	 * Needs onCreateView to have run first, since newLayout is only assigned there.
	 */
	public static boolean getLayoutVisibility(){
		return newLayout.getVisibility()==View.VISIBLE;
	}
	
	/**
	 * Does nothing until onCreateView has set the views. Otherwise it closes the entry row the
	 * same way as the fab's close branch.
	 */
	public static void hideLayout(){
		if(newLayout!=null && fab!=null &&imm!=null){
			newLayout.setVisibility(View.GONE);
			fab.setImageResource(R.drawable.ic_action_new);
			imm.hideSoftInputFromWindow(addEditText.getWindowToken(), 0);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.phonebook_fragment, container,false);
		// Must come before the listeners below, because initFrag assigns fab and addEditText and
		// runs the first refresh.
		initFrag(view);
        popupMenu(view);
		// Assigned after initFrag. The first refresh does not use it, but every entry-row handler
		// below does.
		imm=(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		mSwipeRefreshLayout=view.findViewById(R.id.refresh_SRL);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright, 
                android.R.color.holo_green_light, 
                android.R.color.holo_orange_light, 
                android.R.color.holo_red_light);
		
		// The fab toggles the new-group row, and its icon switches between add and cancel to show
		// what the next tap will do.
		fab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(newLayout.getVisibility()==View.GONE){
					newLayout.setVisibility(View.VISIBLE);
					fab.setImageResource(R.drawable.ic_action_cancel);
					addEditText.requestFocus();
					// The field has just taken focus, so toggling the soft input brings the
					// keyboard up for it.
					imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
				}else{
					newLayout.setVisibility(View.GONE);
					fab.setImageResource(R.drawable.ic_action_new);
					imm.hideSoftInputFromWindow(addEditText.getWindowToken(), 0);
				}				
			}
		});
		
		// Any editor action submits the group name; actionId and event are not checked.
		addEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				addEditText.clearFocus();
				// Runs the fab's toggle, which closes the entry row because the row is visible
				// while the user types.
				fab.performClick();
				imm.hideSoftInputFromWindow(addEditText.getWindowToken(), 0);
				if(CommonClass.isNetworkAvailable(getActivity())){
					// The local save goes through the application, which outlives this screen.
					final Context appContext = getActivity().getApplicationContext();
					// The server call runs off the main thread, and the response is kept in a
					// field for onPostExecute.
					new AsyncTask<Void, Void, Void>() {
						String response;
				    @Override
				    protected void onPreExecute() {
				    	super.onPreExecute();
				    	CommonClass.show_PDialog(getActivity(), "Creating group..");
				    }
					@Override
					protected Void doInBackground(Void... params) {
						
						// The text is read on the background thread and sent as typed, even when
						// it is empty.
						response=ApisClass.getInstance(getActivity()).addGroup(addEditText.getText().toString());
						return null;
					}
				    @Override
				    protected void onPostExecute(Void result) {
				    	super.onPostExecute(result);
				    	CommonClass.dismiss();
				    	// With a null response nothing changes and no message is shown.
				    	if(response!=null){
				    		try {
								JSONObject object=new JSONObject(response);
								if(object.has("grpId")){
									// The position is taken before the add, so it is the new
									// item's index: with 3 groups, pos is 3 and the group goes in
									// last.
									int pos=list.size();
									// The new group is stored with a count of "0" and the id and
									// name the server returned.
									UserService.getUserServiceInstance(appContext).addContact(new PhonebookDto(null, null, null, object.getString("grpId"), object.getString("grpName"),"0"));
									list.add(pos, new PhonebookGroupDto(object.getString("grpId"), object.getString("grpName"),"0"));
									// The adapter is null when the list was empty at the last
									// refresh. The group is then in the list, but it appears only
									// after the next refresh rebuilds the adapter.
									if(adapter!=null)
										adapter.notifyItemInserted(pos);
								}
								
								// msg is shown for success and failure alike, while this screen is
								// still there. If it is absent, the JSONException is caught and no
								// toast appears.
								if(getActivity()!=null)
									CommonClass.showSuperToast(getActivity(), object.getString("msg"));
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
				    	}
				    	
				    }
				}.execute();
				}else
					CommonClass.showSuperToast(getActivity(), "Internet Connection Required");
				// Returning true consumes the action so the field does not handle it further.
				return true;
			}
		});
		return view;
	}

    private void popupMenu(View view) {
        // The menu is anchored to the top overflow button, and its callbacks act on this
        // fragment's activity.
        mPopupMenuLayout = new PopupMenuLayout(view.findViewById(R.id.top_more_button), this) {

            @Override
            public void clickOnSelelectedCompany(CompanyDto companyDto) {
                // A selection updates the menu, saves the company name and the serialized company
                // to Prefs, and caches it in mCompanyDto.
                mPopupMenuLayout.setDefaultCompany(companyDto);
                Prefs.setUserFullName(PhonebookFragment.this.getActivity(), companyDto.getCompanyName());
                Prefs.setSelectedCompany(PhonebookFragment.this.getActivity(), companyDto.toString());
                mCompanyDto=companyDto;
            }

            @Override
            public void onSelectCompany() {
                PhonebookFragment.this.startActivity(new Intent(PhonebookFragment.this.getActivity(), AccountActivity.class));
            }

            @Override
            public void onStartSwitchCompany() {
                Intent intent = new Intent(PhonebookFragment.this.getContext(), SwitchAccount.class);
                PhonebookFragment.this.startActivity(intent);
                // Finishing the host activity means Back from the switch screen does not return
                // here.
                PhonebookFragment.this.getActivity().finish();
            }

            @Override
            public void clickOnHelp() {
            }
        };
        // The initial selection is rebuilt from the company string in Prefs, the form that
        // toString writes in clickOnSelelectedCompany.
        mPopupMenuLayout.setDefaultCompany(new CompanyDto(Prefs.getSelectedCompany(getContext())));
        view.findViewById(R.id.top_more_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupMenuLayout.show();
            }
        });
    }

    /**
     * Binds the views, applies the font and field styling, then loads the groups. Padding values
     * are in pixels.
     */
    void initFrag(View view){
		groupRecyclerView = view.findViewById(R.id.pb_group_list);
		newLayout=view.findViewById(R.id.new_entry_layout);
        groupRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        fab = view.findViewById(R.id.fab);
		actionBarTitle = view.findViewById(R.id.action_bar_title);
		empty=view.findViewById(android.R.id.empty);
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),"fonts/calibri.ttf");
		actionBarTitle.setTypeface(tf);
		fab.setImageResource(R.drawable.ic_action_new);
		addEditText=view.findViewById(R.id.new_group_ed);
		addEditText.setBackgroundResource(R.drawable.bottom_line_light);
		addEditText.setPadding(24, 24, 24, 24);
		// Starts with an empty list so the field is never null, although refresh() replaces it
		// right away.
		list=new ArrayList<PhonebookGroupDto>();	
		refresh();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so storage changes made while another screen was open show up
		// here.
		refresh();
	}
	
	/**
	 * Builds a fresh adapter and fresh listeners on every call instead of updating the old
	 * adapter.
	 */
	private void refresh() {
		list=UserService.getUserServiceInstance(getActivity()).getAllGroups();
		// Null and empty both show the empty view and hide the list.
		if (list != null && list.size() > 0) {
			empty.setVisibility(View.GONE);
			groupRecyclerView.setVisibility(View.VISIBLE);
			adapter = new PhonebookGroupAdapter(list, getActivity());
			adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                            Intent intent = new Intent(getActivity(),ContactListActivity.class);
                            // Name, id and count are read by position from the current list and
                            // passed to the contact list screen.
                            intent.putExtra("groupName", list.get(position).getGroupName());
                            intent.putExtra("groupId", list.get(position).getGroupId());
                            intent.putExtra("groupCount", list.get(position).getGroupCount());
                            getActivity().startActivity(intent);

                }
            });

			adapter.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
                    // The confirmation uses a custom layout inside an AlertDialog, and its own
                    // buttons are wired by hand.
                    View dialogView = View.inflate(getActivity(), R.layout.delete_group_dialog, null);
                    final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                    alertDialog.setView(dialogView);
                    TextView title = dialogView.findViewById(android.R.id.text1);
                    title.setText("Are you sure you want to delete " + list.get(position).getGroupName() + "?");
                    dialogView.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dismiss and show are wrapped because the window may be gone by then;
                            // the error is only printed.
                            try {
                                alertDialog.dismiss();
                            } catch (WindowManager.BadTokenException e) {
                                e.printStackTrace();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    dialogView.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            if (CommonClass.isNetworkAvailable(getActivity())) {
                                new AsyncTask<Void, Void, Void>() {
                                    String response;

                                    @Override
                                    protected void onPreExecute() {
                                        super.onPreExecute();
                                        CommonClass.show_PDialog(getActivity(), "Deleting group..");
                                    }

                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        // The group id is read on the background thread, using the
                                        // position captured at the long press.
                                        response = ApisClass.getInstance(getActivity()).deleteGroup(list.get(position).getGroupId());
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Void result) {
                                        super.onPostExecute(result);
                                        CommonClass.dismiss();
                                        if (response != null) {
                                            try {
                                                JSONObject object = new JSONObject(response);
                                                // Only msgType "success" removes the group. A
                                                // missing msgType or msg raises JSONException, so
                                                // nothing is removed and no toast is shown.
                                                if (object.getString("msgType").equals("success")) {


                                                    // Scans for entries with the deleted group's id;
                                                    // each match is deleted from storage, removed from
                                                    // the list and announced at its index.
                                                    for (int i = 0; i < list.size(); i++) {
                                                        if (list.get(position).getGroupId().equals(list.get(i).getGroupId())) {
                                                            UserService.getUserServiceInstance(getActivity()).deleteGroup(list.get(i).getGroupId());
                                                            list.remove(i);
                                                            adapter.notifyItemRemoved(i);
                                                        }
                                                    }

                                                }
                                                // The server's msg is shown whether or not the
                                                // delete succeeded.
                                                CommonClass.showSuperToast(getActivity(), object.getString("msg"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }.execute();
                            } else
                                CommonClass.showSuperToast(getActivity(), "Internet Connection Required");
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
			groupRecyclerView.setAdapter(adapter);
			// Ties the fab to the list's scrolling.
			fab.attachToRecyclerView(groupRecyclerView);
		} else {
			empty.setVisibility(View.VISIBLE);
			groupRecyclerView.setVisibility(View.GONE);
		}

	}	
	
	/**
	 * Any data-change notification from the base class reloads the groups from storage.
	 */
	@Override
	public void onNotifiyDataChanged(Intent data) {
		super.onNotifiyDataChanged(data);
		refresh();
	}
	
	@Override
	public void onRefresh() {
		// refresh() runs synchronously, so the spinner is cleared as soon as the reload finishes.
		refresh();
		mSwipeRefreshLayout.setRefreshing(false);
	}
}
