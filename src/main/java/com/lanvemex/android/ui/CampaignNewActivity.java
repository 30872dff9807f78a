/*
 * Builds a new SMS campaign from a route choice, a campaign name, a sender ID and a set of
 * recipients. Tapping the promotional or transactional card copies that route's sender rules into
 * shared fields; init parsed those rules from stored preferences. setSenderUI then shows a fixed,
 * typed or spinner-based sender ID according to the route's category. Recipients come from contact
 * tokens, from saved groups ticked in a dialog, or from phone numbers scanned out of a Google
 * spreadsheet after account authentication. The next button validates the form for the active
 * category, joins numbers and groups into comma-separated strings, and addCampaign stores them and
 * opens the detail screen.
 */
package com.lanvemex.android.ui;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.AccountPicker;
import com.lanvemex.android.R;
import com.lanvemex.android.adapter.SpreadSheetsAdapter;
import com.lanvemex.android.commonUtility.CommonClass;
import com.lanvemex.android.commonUtility.Prefs;
import com.lanvemex.android.dtos.CampaignDto;
import com.lanvemex.android.dtos.MessageDto;
import com.lanvemex.android.dtos.Person;
import com.lanvemex.android.dtos.PhonebookGroupDto;
import com.lanvemex.android.networkcommunication.ApisClass;
import com.lanvemex.android.spreadsheetclient.AndroidAuthenticator;
import com.lanvemex.android.spreadsheetclient.MySpreadsheetClient;
import com.lanvemex.android.spreadsheetclient.callback.SpreadsheetClientPrepareCallback;
import com.lanvemex.android.spreadsheetclient.callback.SpreadsheetListCallback;
import com.lanvemex.android.userService.UserService;
import com.lanvemex.android.util.AnalyticsLogsHelper;
import com.lanvemex.android.view.ContactsCompletionView;
import com.pras.SpreadSheet;
import com.pras.WorkSheet;
import com.pras.WorkSheetCell;
import com.pras.WorkSheetRow;
import com.tokenautocomplete.FilteredArrayAdapter;
import com.tokenautocomplete.TokenCompleteTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignNewActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback{
    /**
     * Set to this activity in onCreate; used for preferences, toasts, dialogs and UserService
     * lookups.
     */
    Context context;
    /**
     * Saved groups from UserService; their positions match the checkbox positions in the group
     * dialog built in onCreate.
     */
    ArrayList<PhonebookGroupDto> groupList;
    /**
     * Groups currently ticked in the group dialog; the next button joins their IDs and names into
     * stringGroupIDList and stringGroupNameList.
     */
    ArrayList<PhonebookGroupDto> selectedGroupList;
    RelativeLayout composeLayout,toolbar;
    EditText etCampaignName;
    EditText etSenderId,etDltId;
    LinearLayout transactionalRouteLayout,promotionalRouteLayout,selectRouteLayout;
    ImageView ivPickGroup;
    TextView tvSenderIdCount,tvSpreadSheetCount;
    TextView nextButton;
    /**
     * Parsed route settings from Prefs; init reads the keys category, type, senderid or
     * userSenderId, min_length and max_length.
     */
    JSONObject senderIdRoute1json,senderIdRoute4json;
    AccountManager manager;
    ContactsCompletionView etGroups,groupTokenDisplay;
    TextView actionBarSubtitle,actionBarTitle;
    TextView promoBalance,promoRouteTimings,transBalance;
    /**
     * Recipient numbers from contact tokens plus any spreadsheet numbers; the next button joins
     * them into numberList.
     */
    ArrayList<String> numberArrayList;
    /**
     * Numbers found in the most recently scanned spreadsheet, kept apart so they can be taken out
     * of numberArrayList as one block.
     */
    ArrayList<String> numberSheetList;
    /**
     * Last contacts array built by getPhoneList.
     */
    Person[] people;
    /**
     * Backing list of the suggestion adapter; after permission is granted it is refilled in place,
     * so the adapter keeps seeing the same object.
     */
    ArrayList<Person> phoneContacts;
    ArrayAdapter<Person> adapter;
    /**
     * True until the first edit of the campaign name or sender ID reveals the next button and
     * spreadsheet icon; setSenderUI sets it back for category 1.
     */
    boolean firstTime;
    FrameLayout spreadSheetLayout;
    Typeface calibri;
    /**
     * Request code for the account picker, matched in onActivityResult.
     */
    static final int REQUEST_ACCOUNT_PICKER = 1;
    ProgressBar progressBar;
    /**
     * Holds the balance-fetch task started in getCampaignData.
     */
    AsyncTask asyncTask;
    /**
     * Filled only in categories 3 and 4 of setSenderUI; the next button reads the chosen sender ID
     * from it in those same categories.
     */
    ArrayAdapter<String> spinnerArrayAdapter;
    Spinner senderIdSpinner;
    ImageView ivSpreadSheet,ivRemoveSpreadSheet;


    /**
     * Route-specific values are filled by init. campaignName, senderID and dltID are set when next
     * is pressed. numberList and the two group strings hold comma-joined recipients and start as
     * null.
     */
    String campaignName,senderID,dltID,route,route1SenderId,route4SenderId,route1SenderMinLength,
            route1SenderMaxLength,route4SenderMinLength,route4SenderMaxLength,category,route1Category,route4Category,
            numberList = null,stringGroupIDList=null,stringGroupNameList=null;

    /**
     * Copied from the route 1 or route 4 values when a route card is tapped, so the watcher,
     * setSenderUI and the next button all read the active route's rules.
     */
    String senderMaxLength,senderMinLength,senderIdType,route1Type,route4Type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_new_campaign);
        context = this;
        // init fills these from the stored route settings; if parsing fails partway, any not yet
        // reached stay null.
        route1Category = null;
        route4Category = null;
        route1SenderId = null;
        route4SenderId = null;
        route1Type = null;
        route4Type = null;
        // init must run first because every listener below uses the views, lists and adapter it
        // creates.
        init();
        // Starts a background balance request; the balances shown just below come from what Prefs
        // already holds.
        getCampaignData();


        findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogsHelper.getInstance().simpleLog("Back pressed");
                onBackPressed();
            }
        });

        // Both stay hidden until the first edit of the name or sender ID, which the text watchers
        // below handle.
        nextButton.setVisibility(View.GONE);
        ivSpreadSheet.setVisibility(View.GONE);

        // Each balance is shown as the stored amount and its type joined by a space.
        promoBalance.setText(Prefs.getRoute1Balance(context)+" "+Prefs.getRoute1BalanceType(context));
        transBalance.setText(Prefs.getRoute4Balance(context)+" "+Prefs.getRoute4BalanceType(context));

        // The promotional time window is shown only when a non-empty end time is stored.
        if(Prefs.getRoute1EndTime(context)!=null && !Prefs.getRoute1EndTime(context).equals("")){
            promoRouteTimings.setText("(Promotional SMS can only be sent between\n "+ Prefs.getRoute1StartTime(context)+" hrs and "+ Prefs.getRoute1EndTime(context)+" hrs)");
        }
        firstTime = true;

        // These four animations are loaded once and reused. The first two slide the route cards
        // and the next button into view, and the last two slide the route cards away after a tap.
        final Animation animRightToLeftOut = AnimationUtils.loadAnimation(context, R.anim.slide_down);
        final Animation animLeftToRightOut = AnimationUtils.loadAnimation(context, R.anim.slide_up);
        final Animation animRightToLeftIn = AnimationUtils.loadAnimation(context, R.anim.slide_back_up);
        final Animation animLeftToRightIn = AnimationUtils.loadAnimation(context, R.anim.slide_back_down);


        // The route choice is shown first; nothing below route-specific can be set up until a card
        // is tapped and route is assigned.
        selectRouteLayout.setVisibility(View.VISIBLE);
        transactionalRouteLayout.startAnimation(animRightToLeftOut);
        transactionalRouteLayout.setVisibility(View.VISIBLE);
        promotionalRouteLayout.startAnimation(animLeftToRightOut);
        promotionalRouteLayout.setVisibility(View.VISIBLE);



        // A promotional tap copies the route 1 rules into the shared fields and sets route to "1"
        // before setSenderUI reads them.
        promotionalRouteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                senderMinLength = route1SenderMinLength;
                senderMaxLength = route1SenderMaxLength;
                category = route1Category;
                senderIdType = route1Type;
                composeLayout.setVisibility(View.VISIBLE);
                toolbar.setBackgroundResource(R.color.sms_promo_color);
                actionBarSubtitle.setText("Promotional Route");
                transactionalRouteLayout.startAnimation(animRightToLeftIn);
                transactionalRouteLayout.setVisibility(View.GONE);
                promotionalRouteLayout.startAnimation(animLeftToRightIn);
                promotionalRouteLayout.setVisibility(View.GONE);
                route = "1";

                // The route panel is hidden after 400 ms so the slide-out animation can finish.
                // The keyboard is then raised for the campaign name.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selectRouteLayout.setVisibility(View.GONE);
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(etCampaignName, 0);
                    }
                }, 400);
                // setSenderUI throws JSONException in category 4 when the stored sender list is
                // not a JSON array; the error is only printed, and the sender widgets remain
                // partly configured.
                try {
                    setSenderUI();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Mirror of the promotional handler, using the route 4 rules and route "4".
        transactionalRouteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                senderMinLength = route4SenderMinLength;
                senderMaxLength = route4SenderMaxLength;
                category = route4Category;
                senderIdType = route4Type;
                composeLayout.setVisibility(View.VISIBLE);
                toolbar.setBackgroundResource(R.color.sms_trans_color);
                actionBarSubtitle.setText("Transactional Route");
                transactionalRouteLayout.startAnimation(animRightToLeftIn);
                transactionalRouteLayout.setVisibility(View.GONE);
                promotionalRouteLayout.startAnimation(animLeftToRightIn);
                promotionalRouteLayout.setVisibility(View.GONE);
                route = "4";

                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selectRouteLayout.setVisibility(View.GONE);
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(etCampaignName, 0);
                    }
                }, 400);
                try {
                    setSenderUI();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Keeps the length counter current; for example, typing "ABCD" with a maximum of 6 shows
        // "4/6".
        etSenderId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                int len = charSequence.length();
                tvSenderIdCount.setText(len+"/"+senderMaxLength);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Programmatic setText calls also reach here, so filling the sender ID in
                // setSenderUI or setLastUsedSenderId can reveal the buttons.
                if(firstTime) {

                    nextButton.setVisibility(View.VISIBLE);
                    ivSpreadSheet.setVisibility(View.VISIBLE);
                    nextButton.startAnimation(animRightToLeftOut);
                    ivSpreadSheet.startAnimation(animRightToLeftOut);
                    firstTime = false;
                }
            }
        });

        // Same one-time reveal as the sender watcher; whichever field changes first clears
        // firstTime.
        etCampaignName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(firstTime) {

                    nextButton.setVisibility(View.VISIBLE);
                    ivSpreadSheet.setVisibility(View.VISIBLE);
                    nextButton.startAnimation(animRightToLeftOut);
                    ivSpreadSheet.startAnimation(animRightToLeftOut);
                    firstTime = false;
                }

            }
        });

        // Any editor action on the recipient field, such as the keyboard's done key, acts as a tap
        // on next and consumes the event.
        etGroups.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                nextButton.performClick();
                return true;
            }
        });

        // Each case checks, in order: the name is not blank; the name has at least 3 characters;
        // no campaign with that name exists; the sender ID where it is typed; and that some
        // recipient is present. Any failure shows a toast and clears flag, so addCampaign is
        // skipped.
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Validate the input and create the campaign
                boolean flag = true;
                // The DLT ID is read as typed without any check, so it may be an empty string.
                dltID = etDltId.getText().toString();
                // category comes from the tapped route card. A value outside "1" to "4" matches no
                // case, leaves flag true and goes straight to addCampaign.
                switch (category){
                    case "1": {
                        // Fixed sender id, not editable
                        if (etCampaignName.getText().toString().equals("")) {
                            CommonClass.showSuperToast(context, "Campaign name cannot be blank");
                            flag = false;
                        } else if (etCampaignName.getText().toString().length() <= 2) {
                            CommonClass.showSuperToast(context, "Campaign name length should be greater than 2 characters");
                            flag = false;
                        }
                        else {
                            campaignName = etCampaignName.getText().toString();
                            // Campaign names must be unique in local storage; a match stops the
                            // flow here.
                            if(UserService.getUserServiceInstance(context).checkIfCampaignExists(campaignName)){
                                flag = false;
                                CommonClass.showSuperToast(context, "Campaign name already exists");

                            }
                            else {
                                senderID = etSenderId.getText().toString();
                                // With no tokens and no ticked groups, the raw text left in the
                                // recipient field is the last source of recipients.
                                if(numberArrayList.size()==0&&selectedGroupList.size()==0){
                                    if (etGroups.getText() == null) {
                                        Log.d("", "etGroups Text: "+etGroups.getText());
                                        flag = false;
                                        CommonClass.showSuperToast(context, "Please add recipients to send message");

                                    }
                                    else if (etGroups.getText().toString().equals("")) {
                                        Log.d("", "etGroups Text: "+etGroups.getText());
                                        flag = false;
                                        CommonClass.showSuperToast(context, "Please add recipients to send message");

                                    }
                                    else {
                                        // Commas are stripped from the leftover text; for example,
                                        // "98765,43210" becomes "9876543210". numberList is a
                                        // field, so any value from an earlier press of next is
                                        // kept and the text is appended after ", ".
                                        etGroups.setText(etGroups.getText().toString().replace(",",""));
                                        if(numberList!=null&&numberList.length()>0) {
                                            numberList = numberList+", "+etGroups.getText().toString();
                                        }
                                        else
                                            numberList = etGroups.getText().toString();
                                    }
                                }
                                else{
                                    // Joins the numbers with ", ", so ["111", "222"] becomes "111,
                                    // 222". Index 0 replaces whatever numberList held before.
                                    if(numberArrayList.size()>0) {
                                        for (int i = 0; i < numberArrayList.size(); i++) {
                                            if (i == 0) {
                                                numberList = numberArrayList.get(i);
                                            } else if(numberArrayList.size()>1){
                                                numberList =numberList+", "+ numberArrayList.get(i);
                                            }
                                            else
                                                numberList =  numberArrayList.get(i);
                                        }

                                    }
                                    // Text still in the field that was never turned into a token
                                    // is appended after the joined numbers.
                                    if(etGroups.getText() != null && !etGroups.getText().toString().equals("")){
                                        etGroups.setText(etGroups.getText().toString().replace(",",""));
                                        if(numberList!=null&&numberList.length()>0) {
                                            numberList = numberList+", "+etGroups.getText().toString();
                                        }
                                        else
                                            numberList = etGroups.getText().toString();
                                    }
                                    // IDs and names are joined in parallel in the same order. For
                                    // example, groups A with ID 5 and B with ID 7 give "5, 7" and
                                    // "A, B".
                                    if(selectedGroupList.size()>0) {
                                        for (int i = 0; i < selectedGroupList.size(); i++) {
                                            if (i == 0) {
                                                stringGroupIDList = selectedGroupList.get(i).getGroupId();
                                                stringGroupNameList = selectedGroupList.get(i).getGroupName();
                                            } else {
                                                stringGroupIDList = stringGroupIDList+", " + selectedGroupList.get(i).getGroupId();
                                                stringGroupNameList = stringGroupNameList+", " + selectedGroupList.get(i).getGroupName();
                                            }
                                        }
                                        Log.d("", "stringGroupList " + stringGroupNameList);
                                    }
                                }
                            }
                        }
                        break;
                    }
                    // Same name and recipient checks as category 1, with a sender ID check placed
                    // before the recipients.
                    case "2": {
                        // Sender id typed by the user, checked against min and max length
                        if (etCampaignName.getText().toString().equals("")) {
                            CommonClass.showSuperToast(context, "Campaign name cannot be blank");
                            flag = false;
                        } else if (etCampaignName.getText().toString().length() <= 2) {
                            CommonClass.showSuperToast(context, "Campaign name length should be greater than 2 characters");
                            flag = false;
                        }
                        else {
                            campaignName = etCampaignName.getText().toString();
                            if(UserService.getUserServiceInstance(context).checkIfCampaignExists(campaignName)){
                                flag = false;
                                CommonClass.showSuperToast(context, "Campaign name already exists");

                            }
                            else if(etSenderId.getText().toString().equals("")){
                                CommonClass.showSuperToast(context, "Sender Id cannot be blank");
                                flag = false;
                            }

                            else if(etSenderId.getText().toString().length()>Integer.parseInt(senderMaxLength)||etSenderId.getText().toString().length()<Integer.parseInt(senderMinLength)){
                                CommonClass.showSuperToast(context, "Sender Id should be "+senderMinLength+" characters long");
                                flag = false;
                            }
                            else {
                                senderID = etSenderId.getText().toString();
                                if(numberArrayList.size()==0&&selectedGroupList.size()==0){
                                    if (etGroups.getText() == null) {
                                        Log.d("", "etGroups Text: "+etGroups.getText());
                                        flag = false;
                                        CommonClass.showSuperToast(context, "Please add recipients to send message");

                                    }
                                    else if (etGroups.getText().toString().equals("")) {
                                        Log.d("", "etGroups Text: "+etGroups.getText());
                                        flag = false;
                                        CommonClass.showSuperToast(context, "Please add recipients to send message");

                                    }
                                    else {
                                        etGroups.setText(etGroups.getText().toString().replace(",",""));
                                        if(numberList!=null&&numberList.length()>0) {
                                            numberList = numberList+", "+etGroups.getText().toString();
                                        }
                                        else
                                            numberList = etGroups.getText().toString();
                                    }
                                }
                                else{
                                    if(numberArrayList.size()>0) {
                                        for (int i = 0; i < numberArrayList.size(); i++) {
                                            if (i == 0) {
                                                numberList = numberArrayList.get(i);
                                            } else if(numberArrayList.size()>1){
                                                numberList =numberList+", "+ numberArrayList.get(i);
                                            }
                                            else
                                                numberList =  numberArrayList.get(i);
                                        }

                                    }
                                    if(etGroups.getText() != null && !etGroups.getText().toString().equals("")){
                                        etGroups.setText(etGroups.getText().toString().replace(",",""));
                                        if(numberList!=null&&numberList.length()>0) {
                                            numberList = numberList+", "+etGroups.getText().toString();
                                        }
                                        else
                                            numberList = etGroups.getText().toString();
                                    }
                                    if(selectedGroupList.size()>0) {
                                        for (int i = 0; i < selectedGroupList.size(); i++) {
                                            if (i == 0) {
                                                stringGroupIDList = selectedGroupList.get(i).getGroupId();
                                                stringGroupNameList = selectedGroupList.get(i).getGroupName();
                                            } else {
                                                stringGroupIDList = stringGroupIDList+", " + selectedGroupList.get(i).getGroupId();
                                                stringGroupNameList = stringGroupNameList+", " + selectedGroupList.get(i).getGroupName();
                                            }
                                        }
                                        Log.d("", "stringGroupList " + stringGroupNameList);
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case "3": {
                        // Sender id picked from the predefined list
                        senderID = spinnerArrayAdapter.getItem(senderIdSpinner.getSelectedItemPosition());
                        if (etCampaignName.getText().toString().equals("")) {
                            CommonClass.showSuperToast(context, "Campaign name cannot be blank");
                            flag = false;
                        } else if (etCampaignName.getText().toString().length() <= 2) {
                            CommonClass.showSuperToast(context, "Campaign name length should be greater than 2 characters");
                            flag = false;
                        }
                        else {
                            campaignName = etCampaignName.getText().toString();
                            if(UserService.getUserServiceInstance(context).checkIfCampaignExists(campaignName)){
                                flag = false;
                                CommonClass.showSuperToast(context, "Campaign name already exists");

                            }
                            else if(numberArrayList.size()==0&&selectedGroupList.size()==0){
                                if (etGroups.getText() == null) {
                                    Log.d("", "etGroups Text: "+etGroups.getText());
                                    flag = false;
                                    CommonClass.showSuperToast(context, "Please add recipients to send message");

                                }
                                else if (etGroups.getText().toString().equals("")) {
                                    Log.d("", "etGroups Text: "+etGroups.getText());
                                    flag = false;
                                    CommonClass.showSuperToast(context, "Please add recipients to send message");

                                }
                                else {
                                    etGroups.setText(etGroups.getText().toString().replace(",",""));
                                    if(numberList!=null&&numberList.length()>0) {
                                        numberList = numberList+", "+etGroups.getText().toString();
                                    }
                                    else
                                        numberList = etGroups.getText().toString();
                                }
                            }
                            else{
                                if(numberArrayList.size()>0) {
                                    for (int i = 0; i < numberArrayList.size(); i++) {
                                        if (i == 0) {
                                            numberList = numberArrayList.get(i);
                                        } else if(numberArrayList.size()>1){
                                            numberList =numberList+", "+ numberArrayList.get(i);
                                        }
                                        else
                                            numberList =  numberArrayList.get(i);
                                    }

                                }
                                if(etGroups.getText() != null && !etGroups.getText().toString().equals("")){
                                    etGroups.setText(etGroups.getText().toString().replace(",",""));
                                    if(numberList!=null&&numberList.length()>0) {
                                        numberList = numberList+", "+etGroups.getText().toString();
                                    }
                                    else
                                        numberList = etGroups.getText().toString();
                                }
                                if(selectedGroupList.size()>0) {
                                    for (int i = 0; i < selectedGroupList.size(); i++) {
                                        if (i == 0) {
                                            stringGroupIDList = selectedGroupList.get(i).getGroupId();
                                            stringGroupNameList = selectedGroupList.get(i).getGroupName();
                                        } else {
                                            stringGroupIDList = stringGroupIDList+", " + selectedGroupList.get(i).getGroupId();
                                            stringGroupNameList = stringGroupNameList+", " + selectedGroupList.get(i).getGroupName();
                                        }
                                    }
                                    Log.d("", "stringGroupList " + stringGroupNameList);
                                }
                            }
                        }
                        break;
                    }
                    case "4": {
                        // Sender id picked from the user created list
                        senderID = spinnerArrayAdapter.getItem(senderIdSpinner.getSelectedItemPosition());
                        if (etCampaignName.getText().toString().equals("")) {
                            CommonClass.showSuperToast(context, "Campaign name cannot be blank");
                            flag = false;
                        } else if (etCampaignName.getText().toString().length() <= 2) {
                            CommonClass.showSuperToast(context, "Campaign name length should be greater than 2 characters");
                            flag = false;
                        }
                        else {
                            campaignName = etCampaignName.getText().toString();
                            if(UserService.getUserServiceInstance(context).checkIfCampaignExists(campaignName)){
                                flag = false;
                                CommonClass.showSuperToast(context, "Campaign name already exists");

                            }
                            else if(numberArrayList.size()==0&&selectedGroupList.size()==0){
                                if (etGroups.getText() == null) {
                                    Log.d("", "etGroups Text: "+etGroups.getText());
                                    flag = false;
                                    CommonClass.showSuperToast(context, "Please add recipients to send message");

                                }
                                else if (etGroups.getText().toString().equals("")) {
                                    Log.d("", "etGroups Text: "+etGroups.getText());
                                    flag = false;
                                    CommonClass.showSuperToast(context, "Please add recipients to send message");

                                }
                                else {
                                    etGroups.setText(etGroups.getText().toString().replace(",",""));
                                    if(numberList!=null&&numberList.length()>0) {
                                        numberList = numberList+", "+etGroups.getText().toString();
                                    }
                                    else
                                        numberList = etGroups.getText().toString();
                                }
                            }
                            else{
                                if(numberArrayList.size()>0) {
                                    for (int i = 0; i < numberArrayList.size(); i++) {
                                        if (i == 0) {
                                            numberList = numberArrayList.get(i);
                                        } else if(numberArrayList.size()>1){
                                            numberList =numberList+", "+ numberArrayList.get(i);
                                        }
                                        else
                                            numberList =  numberArrayList.get(i);
                                    }

                                }
                                if(etGroups.getText() != null && !etGroups.getText().toString().equals("")){
                                    etGroups.setText(etGroups.getText().toString().replace(",",""));
                                    if(numberList!=null&&numberList.length()>0) {
                                        numberList = numberList+", "+etGroups.getText().toString();
                                    }
                                    else
                                        numberList = etGroups.getText().toString();
                                }
                                if(selectedGroupList.size()>0) {
                                    for (int i = 0; i < selectedGroupList.size(); i++) {
                                        if (i == 0) {
                                            stringGroupIDList = selectedGroupList.get(i).getGroupId();
                                            stringGroupNameList = selectedGroupList.get(i).getGroupName();
                                        } else {
                                            stringGroupIDList = stringGroupIDList+", " + selectedGroupList.get(i).getGroupId();
                                            stringGroupNameList = stringGroupNameList+", " + selectedGroupList.get(i).getGroupName();
                                        }
                                    }
                                    Log.d("", "stringGroupList " + stringGroupNameList);
                                }
                            }
                        }
                        break;
                    }
                }

                // Reached with flag still true only when no check above failed.
                if (flag) {
                    addCampaign();
                }
            }
        });

        // Groups are loaded once here, and the pick dialog is built only when at least one group
        // exists.
        groupList = UserService.getUserServiceInstance(context).getAllGroups();
        if (groupList!=null&&groupList.size() > 0) {
            {
                ivPickGroup.setVisibility(View.VISIBLE);
                ivPickGroup.setEnabled(true);
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                ArrayList<String> groupNameList = new ArrayList<>();
                final ArrayList<Person> groupListPerson = new ArrayList<>();
                for (int i = 0; i < groupList.size(); i++) {
                    // Each label shows the group name with its member count, such as "Friends
                    // (12)". The matching token Person uses the group name for both of its fields.
                    groupNameList.add(i,groupList.get(i).getGroupName()+" ("+groupList.get(i).getGroupCount()+")");
                    groupListPerson.add(i,new Person(groupList.get(i).getGroupName(),groupList.get(i).getGroupName()));
                }
                String[] stringArray = groupNameList.toArray(new String[groupNameList.size()]);
                final boolean[] booleanArray = new boolean[stringArray.length];
                Arrays.fill(booleanArray, false);
                // The token strip stays hidden until a group is ticked.
                groupTokenDisplay.setVisibility(View.GONE);
                builder.setTitle("Select groups");
                builder.setMultiChoiceItems(stringArray, booleanArray, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Ticking adds the group and its token. Unticking removes the same
                        // instance taken from groupList, and hides the strip once no group
                        // remains.
                        if (isChecked) {
                            groupTokenDisplay.setVisibility(View.VISIBLE);
                            selectedGroupList.add(groupList.get(which));
                            groupTokenDisplay.addObject(groupListPerson.get(which));
                            booleanArray[which] = true;
                        } else {
                            selectedGroupList.remove(groupList.get(which));
                            groupTokenDisplay.removeObject(groupListPerson.get(which));
                            booleanArray[which] = false;
                            if(selectedGroupList.size()==0)
                                groupTokenDisplay.setVisibility(View.GONE);

                        }
                    }
                });
                // Button OK
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissing can throw BadTokenException if the window is already gone; it
                        // is caught so the screen does not crash.
                        try {
                            dialog.dismiss();
                        }
                        catch (WindowManager.BadTokenException e) {
                            e.printStackTrace();
                        }
                        catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }

                });

                // The dialog is created once and reused, so booleanArray keeps the ticks between
                // openings.
                final Dialog dlg = builder.create();

                ivPickGroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            dlg.show();
                        }
                        catch (WindowManager.BadTokenException e) {
                            e.printStackTrace();
                        }
                        catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
        else {
            // With no saved groups, the group picker cannot be used.
            ivPickGroup.setVisibility(View.GONE);
            ivPickGroup.setEnabled(false);
        }

        // Spreadsheet import needs network because the sheets are listed from an online account.
        ivSpreadSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CommonClass.isNetworkAvailable(CampaignNewActivity.this)) {
                    getSpreadSheets();
                } else {
                    CommonClass.showSuperToast(CampaignNewActivity.this, "No Internet Connection");
                }
            }
        });
        ivRemoveSpreadSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // removeAll drops every entry equal to any sheet number, including the same number
                // added earlier as a contact token.
                numberArrayList.removeAll(numberSheetList);
                spreadSheetLayout.setVisibility(View.GONE);
            }
        });
    }




    void setNumberAdapter() {

    }
    /**
     * Configures the sender widgets for the active category. Any route other than "4" uses the
     * route 1 sender value, so route must be set by a card tap beforehand.
     */
    void setSenderUI() throws JSONException {
        String routeSenderId = route.equals("4") ? route4SenderId : route1SenderId;


        // Rejects the whole inserted chunk if any character is not an ASCII letter or digit;
        // returning "" drops the insertion and null accepts it. For example, pasting "AB-1"
        // inserts nothing.
        final InputFilter alphaNumericFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (!Pattern.compile("[ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890]*").matcher(String.valueOf(source.charAt(i))).matches()) {
                        return "";
                    }
                }
                return null;
            }
        };

        // Same rule as the alphanumeric filter, allowing letters only.
        final InputFilter alphaFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (!Pattern.compile("[ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz]*").matcher(String.valueOf(source.charAt(i))).matches()) {
                        return "";
                    }
                }
                return null;
            }
        };

        // Same rule, allowing digits only.
        final InputFilter digitFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (!Pattern.compile("[1234567890]*").matcher(String.valueOf(source.charAt(i))).matches()) {
                        return "";
                    }
                }
                return null;
            }
        };
        switch (category) {
            case "1": {
                // Fixed sender id, shown but not editable
                etSenderId.setVisibility(View.VISIBLE);
                etSenderId.setEnabled(false);
                tvSenderIdCount.setVisibility(View.GONE);
                tvSenderIdCount.setEnabled(false);
                senderIdSpinner.setVisibility(View.GONE);
                senderIdSpinner.setEnabled(false);
                // Setting the fixed text fires the sender watcher, which reveals the buttons.
                // firstTime is therefore set back to true and the buttons are hidden again just
                // after.
                etSenderId.setText(routeSenderId);
                firstTime = true;
                nextButton.setVisibility(View.GONE);
                ivSpreadSheet.setVisibility(View.GONE);

                break;
            }
            case "2": {
                // Sender id typed by the user, limited to the max length
                etSenderId.setVisibility(View.VISIBLE);
                etSenderId.setEnabled(true);
                tvSenderIdCount.setVisibility(View.VISIBLE);
                tvSenderIdCount.setEnabled(true);
                // The counter starts at zero against the limit, such as "0/6", and updates through
                // the watcher if setLastUsedSenderId fills the field.
                tvSenderIdCount.setText("0/"+senderMaxLength);
                senderIdSpinner.setVisibility(View.GONE);
                // Prefills the sender ID used by the most recent campaign on this route, if one
                // exists.
                setLastUsedSenderId(route);
                senderIdSpinner.setEnabled(false);
                // Each type pairs a character filter with a LengthFilter at the maximum.
                // setFilters replaces earlier filters, and a type outside "0" to "2" leaves the
                // previous filters in place.
                switch (senderIdType) {
                    case "0": {
                        // digits
                        etSenderId.setInputType(InputType.TYPE_CLASS_NUMBER);
                        InputFilter[] filters = new InputFilter[2];
                        filters[0] = digitFilter;
                        filters[1] = new InputFilter.LengthFilter(Integer.parseInt(senderMaxLength));
                        etSenderId.setFilters(filters);
                        break;
                    }
                    case "1": {
                        // letters only
                        etSenderId.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                        InputFilter[] filters = new InputFilter[2];
                        filters[0] = alphaFilter;
                        filters[1] = new InputFilter.LengthFilter(Integer.parseInt(senderMaxLength));
                        etSenderId.setFilters(filters);
                        break;
                    }
                    case "2": {
                        // Both letters and digits
                        etSenderId.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                        InputFilter[] filters = new InputFilter[2];
                        filters[0] = alphaNumericFilter;
                        filters[1] = new InputFilter.LengthFilter(Integer.parseInt(senderMaxLength));
                        etSenderId.setFilters(filters);
                        break;
                    }
                }

                break;
            }
            case "3": {
                // Predefined comma separated list of sender ids
                etSenderId.setVisibility(View.GONE);
                etSenderId.setEnabled(false);
                tvSenderIdCount.setVisibility(View.GONE);
                tvSenderIdCount.setEnabled(false);
                senderIdSpinner.setVisibility(View.VISIBLE);
                senderIdSpinner.setEnabled(true);

                // The split does no trimming, so "ABC, XYZ" yields "ABC" and " XYZ" as spinner
                // items.
                String[] senderIds = routeSenderId.split(",");
                 spinnerArrayAdapter = new ArrayAdapter<String>(context, R.layout.simple_dropdown_item, senderIds);
                senderIdSpinner.setAdapter(spinnerArrayAdapter);


                break;
            }
            case "4": {
                // User created sender ids as a JSON array
                etSenderId.setVisibility(View.GONE);
                etSenderId.setEnabled(false);
                tvSenderIdCount.setVisibility(View.GONE);
                tvSenderIdCount.setEnabled(false);
                senderIdSpinner.setVisibility(View.VISIBLE);
                senderIdSpinner.setEnabled(true);
                // The stored value must parse as a JSON array; for example, ["ABC","XYZ"] gives
                // two spinner items. Anything else throws to the caller before the adapter
                // changes.
                JSONArray jsonArray = new JSONArray(routeSenderId);
                String[] senderIds = new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {

                    senderIds[i] = jsonArray.getString(i);
                }
                spinnerArrayAdapter = new ArrayAdapter<String>(context, R.layout.simple_dropdown_item, senderIds);
                senderIdSpinner.setAdapter(spinnerArrayAdapter);


                break;
            }
        }

        setNumberAdapter();
    }

    /**
     * Sorts stored campaigns newest first and copies the sender ID of the first one on the given
     * route into the sender field; with no match, the field is left unchanged.
     */
    void setLastUsedSenderId(String selectedRoute){
        ArrayList<CampaignDto> campaignDtos = UserService.getUserServiceInstance(context).getAllCampaignDetails();
        if(campaignDtos!=null&&campaignDtos.size()>0){
            Collections.sort(campaignDtos,new Comparator<CampaignDto>() {
                @Override
                public int compare(CampaignDto s1, CampaignDto s2) {
                    // A null time is written back to the campaign as "0", so it sorts with the
                    // smallest values.
                    if(s1.getLastMessageTime()==null){
                        s1.setLastMessageTime("0");
                    }
                    if(s2.getLastMessageTime()==null){
                        s2.setLastMessageTime("0");
                    }
                    // Times are compared as text, larger first, ignoring case; for example, "200"
                    // sorts before "100".
                    return s2.getLastMessageTime().compareToIgnoreCase(s1.getLastMessageTime());
                }
            });
            // The loop stops at the first match, which is the newest campaign on that route.
            for (CampaignDto campaignDto: campaignDtos) {
                if(campaignDto.getRoute().equals(selectedRoute)){
                    etSenderId.setText(campaignDto.getSenderId());
                    break;
                }
            }
        }
    }
    /**
     * Saves the campaign as a MessageDto, then opens the detail screen with the same values. The
     * group strings are null when no group was ticked, and finish removes this form from the back
     * stack.
     */
    void addCampaign() {

                MessageDto messageDto = new MessageDto(campaignName, stringGroupNameList, stringGroupIDList,
                       numberList,senderID,dltID, route, null, null, null, null, null);
                UserService.getUserServiceInstance(context).addMessage(messageDto);
                AnalyticsLogsHelper.getInstance().simpleLog("Campaign created");
                Intent intent = new Intent(this, CampaignDetailActivity.class);
                intent.putExtra("campaignName", campaignName);
                intent.putExtra("senderID", senderID);
                intent.putExtra("dltID", dltID);
                intent.putExtra("route", route);
                intent.putExtra("numberList", numberList);
                intent.putExtra("groupIdList", stringGroupIDList);
                intent.putExtra("groupNameList", stringGroupNameList);
                startActivity(intent);
                finish();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Handles the account picker result; the chosen account is saved so getSpreadSheets can skip
     * the picker next time.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ACCOUNT_PICKER) {
            // A cancelled or empty result leaves the saved account unchanged and does nothing.
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                String accountType = data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE);
                if (accountName != null) {
                    Prefs.setSpreadsheetAccountName(this, accountName);
                    Prefs.setSpreadsheetAccountType(this, accountType);
                    authenticateAccount(new Account(accountName, accountType));
                }
            }
        }
    }

    /**
     * Binds the views, applies the font, parses both routes' sender settings and wires the
     * contact-token adapter and listener. onCreate calls it before any listener is registered.
     */
    void init() {
        calibri = Typeface.createFromAsset(getAssets(), "fonts/calibri.ttf");
        manager = AccountManager.get(getApplicationContext());
        etCampaignName = findViewById(R.id.campaign_name);
        etSenderId = findViewById(R.id.sender_id);
        etDltId = findViewById(R.id.dlt_id);
        ivPickGroup = findViewById(R.id.contact_picker);
        transactionalRouteLayout = findViewById(R.id.transactional_route_layout);
        promotionalRouteLayout = findViewById(R.id.promotional_route_layout);
        selectRouteLayout = findViewById(R.id.select_route);
        tvSenderIdCount = findViewById(R.id.sender_id_count);
        tvSpreadSheetCount = findViewById(R.id.spread_sheet_results);
        composeLayout = findViewById(R.id.new_layout);
        nextButton = findViewById(R.id.action_next);
        toolbar = findViewById(R.id.toolbar);
        actionBarSubtitle = findViewById(R.id.action_bar_subtitle);
        actionBarTitle = findViewById(R.id.action_bar_title);
        promoBalance = findViewById(R.id.promo_balance);
        promoRouteTimings = findViewById(R.id.promo_route_timings);
        transBalance = findViewById(R.id.trans_balance);
        spreadSheetLayout = findViewById(R.id.spread_sheet_layout);
        ivRemoveSpreadSheet = findViewById(R.id.remove_spreadsheet);
        etGroups = findViewById(R.id.searchView);
        groupTokenDisplay = findViewById(R.id.groups_name);
        senderIdSpinner = findViewById(R.id.sender_id_spinner);
        ivSpreadSheet = findViewById(R.id.spread_sheet);
        etCampaignName.setTypeface(calibri);
        etSenderId.setTypeface(calibri);
        etDltId.setTypeface(calibri);
        tvSenderIdCount.setTypeface(calibri);
        actionBarTitle.setTypeface(calibri);
        actionBarSubtitle.setTypeface(calibri);
        promoBalance.setTypeface(calibri);
        promoRouteTimings.setTypeface(calibri);
        transBalance.setTypeface(calibri);
        etGroups.setTypeface(calibri);
        groupTokenDisplay.setTypeface(calibri);

        // The same contact cannot be added as a token twice.
        etGroups.allowDuplicates(false);
        try {
            // Category "4" reads its sender list from userSenderId, and other categories read
            // senderid. A missing key throws and skips the remaining assignments, leaving them
            // null.
            senderIdRoute1json = new JSONObject(Prefs.getRoute1Settings(context));
            senderIdRoute4json = new JSONObject(Prefs.getRoute4Settings(context));
            route1Category = senderIdRoute1json.getString("category");
            route4Category = senderIdRoute4json.getString("category");
            route1Type = senderIdRoute1json.getString("type");
            route4Type = senderIdRoute4json.getString("type");
            if(route1Category.equals("4")){
                route1SenderId = senderIdRoute1json.getString("userSenderId");
            }
            else
                route1SenderId = senderIdRoute1json.getString("senderid");
            if(route4Category.equals("4")){
                route4SenderId = senderIdRoute4json.getString("userSenderId");
            }
            else
                route4SenderId = senderIdRoute4json.getString("senderid");

            route1SenderMinLength = senderIdRoute1json.getString("min_length");
            route4SenderMinLength = senderIdRoute4json.getString("min_length");
            route1SenderMaxLength = senderIdRoute1json.getString("max_length");
            route4SenderMaxLength = senderIdRoute4json.getString("max_length");
        } catch (JSONException e) {
            e.printStackTrace();

        }

        // The lists must exist before getPhoneList and the token listener, both of which write to
        // them.
        groupList = new ArrayList<>();
        selectedGroupList = new ArrayList<>();
        numberArrayList = new ArrayList<>();
        numberSheetList = new ArrayList<>();

        // Suggestions come from the device contacts read in getPhoneList, read again once the
        // permission is granted.
        phoneContacts = new ArrayList<>(Arrays.asList(getPhoneList()));
        // The suggestion adapter filters phoneContacts as the user types in the recipient field.
        adapter = new FilteredArrayAdapter<Person>(this, R.layout.person_layout, phoneContacts) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused; a new one is inflated only when none is passed in.
                if (convertView == null) {

                    LayoutInflater l = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = l.inflate(R.layout.person_layout, parent, false);
                }

                Person p = getItem(position);
                ((TextView) convertView.findViewById(R.id.name)).setText(p.getName());
                ((TextView) convertView.findViewById(R.id.email)).setText(p.getEmail());

                return convertView;
            }

            @Override
            protected boolean keepObject(Person p, String mask) {
                // A contact is kept when the lower-cased getEmail text contains the typed mask.
                return p.getEmail().toLowerCase().contains(mask);
            }
        };
        etGroups.setAdapter(adapter);
        // Keeps numberArrayList in step with the tokens, using each Person's toString as the
        // stored entry; removal drops the first equal entry.
        etGroups.setTokenListener(new TokenCompleteTextView.TokenListener() {
            @Override
            public void onTokenAdded(Object token) {
                Person person = (Person) token;
                Log.d("Added: ", "" + person.toString());
                numberArrayList.add(person.toString());
            }

            @Override
            public void onTokenRemoved(Object token) {
                Person person = (Person) token;
                Log.d("Removed: ", "" + person.toString());
                numberArrayList.remove(person.toString());
            }
        });

    }

    /**
     * Reuses the saved account when both its name and type are non-empty. Otherwise it opens a
     * picker limited to Google accounts, and the result arrives in onActivityResult.
     */
    private void getSpreadSheets() {
        if (!Prefs.getSpreadsheetAccountName(this).isEmpty() && !Prefs.getSpreadsheetAccountType(this).isEmpty()) {
            authenticateAccount(new Account(Prefs.getSpreadsheetAccountName(this), Prefs.getSpreadsheetAccountType(this)));
        } else {
            startActivityForResult(AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, true, null, null, null, null), REQUEST_ACCOUNT_PICKER);
        }
    }
    /**
     * The only request on this screen uses code 0, so the code is not checked. Contacts are read
     * again once the first permission is granted, and the suggestions follow.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            people = getPhoneList();
            // clear and addAll refill the same list the adapter was built on, so
            // notifyDataSetChanged shows the new contacts.
            phoneContacts.clear();
            phoneContacts.addAll(Arrays.asList(people));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns contacts that have a phone number, with the number reduced to digits. The permission
     * request is asynchronous, so the query still runs now; without permission it throws, is
     * caught, and an empty array comes back.
     */
    Person[] getPhoneList() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)  == PackageManager.PERMISSION_DENIED || (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_DENIED)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 0);
        }
        ArrayList<Person> arrayList = new ArrayList<>();
        Cursor phones = null;
        try {
            phones = this.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
            int hasPhoneNumber = phones.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
            int name_index = phones.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            int phone_index = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            while (phones.moveToNext()) {
                String hasNumber = phones.getString(hasPhoneNumber);
                String name = phones.getString(name_index);
                String number = phones.getString(phone_index);
                // Rows whose has-number flag ends in "0" are skipped. Kept numbers lose every
                // non-digit; for example, "+1 (555) 010-2000" becomes "15550102000".
                if (!hasNumber.endsWith("0")) {
                    number = number.replaceAll("[^0-9]", "");
                    arrayList.add(new Person(name, number));
                }
            }
            phones.close();
        } catch (Exception e) {
            // A row that fails still lets the cursor go.
            if (phones != null) phones.close();
        }
        // Rows read before a failure are still returned; the result is also stored in people.
        people = arrayList.toArray(new Person[arrayList.size()]);

        return people;
    }

    /**
     * Shows a progress dialog, prepares the spreadsheet client for the account and lists its
     * spreadsheets. The callbacks switch to the UI thread before touching the dialog. A
     * preparation error is logged and closes the dialog.
     */
    private void authenticateAccount(Account account) {
        CommonClass.show_PDialog(this, "Please wait..");
        // Built on the AccountManager obtained in init.
        AndroidAuthenticator mAuthenticator = new AndroidAuthenticator(this, account, manager);
        MySpreadsheetClient.getInstance().init(mAuthenticator, new SpreadsheetClientPrepareCallback() {
            @Override
            public void onPrepared() {
                MySpreadsheetClient.getInstance().getSpreadsheets(new SpreadsheetListCallback() {
                    @Override
                    public void onResult(final ArrayList<SpreadSheet> spreadsheet) {
                        Log.e("sizesheet", "" + spreadsheet.size());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonClass.dismiss();
                                showSpreadSheetsDialog(spreadsheet);
                            }
                        });
                    }

                    @Override
                    public void onError(String description) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonClass.dismiss();
                            }
                        });
                    }
                });
            }

            @Override
            public void onError(String authError) {
                Log.e("campaign", authError);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommonClass.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Lists the account's spreadsheets with a title search. Tapping one scans all its cells for
     * phone numbers in the background and adds them to the recipients.
     */
    private void showSpreadSheetsDialog(final ArrayList<SpreadSheet> spreadsheet) {
        View contentView = View.inflate(this, R.layout.dialog_spread_sheet, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        final SpreadSheetsAdapter spreadSheetsAdapter = new SpreadSheetsAdapter(this, spreadsheet);
        alertDialog.setView(contentView);
        ListView lvSpreadsheets = contentView.findViewById(R.id.spreadsheets);
        SearchView searchView = contentView.findViewById(R.id.search_client);
        lvSpreadsheets.setAdapter(spreadSheetsAdapter);
        lvSpreadsheets.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // The progress dialog is shown before the scan starts, and the list dialog is
                // dismissed right after the task is launched, not after it finishes.
                CommonClass.show_PDialog(CampaignNewActivity.this, "Filtering Numbers");
                final SpreadSheet spreadSheet = (SpreadSheet) parent.getItemAtPosition(position);
                new AsyncTask<Void, Void, Void>(){
                    int numberFound=0;
                    @Override
                    protected Void doInBackground(Void... voids) {
                        // The previous sheet's numbers are removed from the recipients before
                        // scanning, so picking a new sheet replaces the old one rather than adding
                        // to it.
                        List<WorkSheet> workSheetList = spreadSheet.getAllWorkSheets();
                        numberArrayList.removeAll(numberSheetList);
                        numberSheetList.clear();

                        for (WorkSheet workSheet : workSheetList) {
                            Iterator<WorkSheetRow> rowIterator = workSheet.getData(false).iterator();

                            while (rowIterator.hasNext()) {
                                WorkSheetRow workSheetRow = rowIterator.next();
                                Iterator<WorkSheetCell> cellIterator = workSheetRow.getCells().iterator();

                                while (cellIterator.hasNext()) {
                                    WorkSheetCell workSheetCell = cellIterator.next();
                                    String s = workSheetCell.getValue();
                                    // Each valid cell is counted and kept, so a number appearing
                                    // in two cells is counted twice.
                                    if (isValidMobile(s)) {
                                        numberFound++;
                                        numberSheetList.add(s);
                                        Log.e("onItemClick: ", s);
                                    }
                                }
                            }

                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        CommonClass.dismiss();
                        // Runs on the UI thread. If any numbers were found, it shows the count,
                        // such as "42 numbers found.", and adds them to the recipients. Otherwise
                        // the layout is unchanged, and the old sheet numbers have already been
                        // removed.
                        if(numberFound>0){
                            spreadSheetLayout.setVisibility(View.VISIBLE);
                            tvSpreadSheetCount.setText(numberFound+" numbers found.");
                            numberArrayList.addAll(numberSheetList);
                        }
                    }
                }.execute();
                try {
                    alertDialog.dismiss();
                }
                catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }
                catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each change rebuilds the visible list from the full list passed in, so deleting
                // characters brings titles back.
                ArrayList<SpreadSheet> filteredModelList = filter(spreadsheet, newText);
                if (filteredModelList != null && spreadSheetsAdapter != null)
                    spreadSheetsAdapter.setFilter(filteredModelList);
                return true;
            }
        });
        try {
            alertDialog.show();
        }
        catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the spreadsheets whose title contains the query, ignoring case; an empty query keeps
     * them all.
     */
    private ArrayList<SpreadSheet> filter(ArrayList<SpreadSheet> models, String query) {
        query = query.toLowerCase();

        final ArrayList<SpreadSheet> filteredModelList = new ArrayList<>();
        for (SpreadSheet model : models) {
            final String text = model.getTitle().toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    /**
     * A value must match Android's phone pattern and have 10 to 14 characters, separators
     * included. "9876543210" passes, "12345" fails, and the 15-character "+91 98765 43210" fails.
     */
    private boolean isValidMobile(String phone) {
        boolean check = false;
        if (!Patterns.PHONE.matcher(phone).matches()) {
            check = false;
        } else {
            check = phone.length() >= 10 && phone.length() < 15;
        }
        return check;
    }
    /**
     * Delegates to ApisClass; getCampaignData calls it off the UI thread.
     */
    public void fetchUserBalance() {
        ApisClass.getInstance(context).getUserBalance();

    }

    /**
     * Starts the balance request on a background thread through an AsyncTask kept in asyncTask;
     * nothing runs after it completes.
     */
    public void getCampaignData() {

        UserService.getUserServiceInstance(context).getAllGroups();
        asyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                fetchUserBalance();
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

            }
        }.execute();

    }
}
