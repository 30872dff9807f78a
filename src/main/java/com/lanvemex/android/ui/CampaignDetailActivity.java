/*
 * Shows one SMS campaign: a composer for a new message and the list of messages already stored
 * under the campaign name. onCreate reads route, sender, DLT id and recipients from the launching
 * intent, themes the screen by route, and wires a text watcher that prices the text in credits and
 * saves it as a per-campaign draft in Prefs. onResume reloads that draft and the stored messages
 * each time the screen returns. Tapping a message fetches, caches and charts its delivery report
 * on a background task, and a long press deletes it. Sending hands everything to
 * PreviewMessageActivity and clears the composer when that returns RESULT_OK.
 */
package com.lanvemex.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.lanvemex.android.R;
import com.lanvemex.android.adapter.MessageAdapter;
import com.lanvemex.android.commonUtility.CommonClass;
import com.lanvemex.android.commonUtility.Prefs;
import com.lanvemex.android.dtos.MessageDto;
import com.lanvemex.android.networkcommunication.ApisClass;
import com.lanvemex.android.userService.UserService;
import com.lanvemex.android.util.AnalyticsLogsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eazegraph.lib.charts.PieChart;
import org.eazegraph.lib.models.PieModel;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Campaign fields are copied from the intent in onCreate and read back by the send handler.
 * draftMap and messageList are replaced in onResume, and the listeners read these fields, so they
 * always see the current objects.
 */
public class CampaignDetailActivity extends AppCompatActivity {
    /**
     * Request code for the preview screen. onActivityResult clears the composer only when
     * RESULT_OK comes back with this code.
     */
    public static int RESUTL_CODE_SEND_MESSAGE = 101;
    TextView empty, recipients, messageCount, actionBarTitle, actionBarSubtitle;
    EditText messageET;
    /**
     * route "1" selects the promotional theme and colours, and any other value selects the
     * transactional ones. unicode holds "0" or "1" as set by the switch and picks the credit rule.
     * numberList and the two group fields stay null when the caller sent no such extra.
     */
    String campaignName, dltID, senderId, route, numberList = null, groupIdList = null, groupNameList = null, unicode = "0", message;
    ObservableRecyclerView listView;
    RelativeLayout toolbar;
    /**
     * True between onResume and onPause or onStop. The report task checks it before showing its
     * dialog, so nothing is shown over a screen that has left the foreground.
     */
    boolean visible = false;
    ImageView sendNowButton;
    RelativeLayout topLayout;
    Context context;
    MessageAdapter messageAdapter;
    ArrayList<MessageDto> messageList;
    /**
     * Drafts keyed by campaign name, written to Prefs on every edit and reloaded from Prefs in
     * each onResume.
     */
    HashMap<String, String> draftMap;
    Typeface calibri;
    LinearLayoutManager mLinearLayoutManager;
    private SwitchCompat mUnicodeSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The route is read and the theme applied before super.onCreate and setContentView,
        // because a theme set after the views are inflated does not reach them. The launching
        // intent must carry a route extra; with none, route is null and equals throws.
        route = getIntent().getStringExtra("route");
        if (route.equals("1")) {
            setTheme(R.style.SMSThemePromo);
        } else {
            setTheme(R.style.SMSThemeTrans);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_campaign);
        // context is set before init because init builds the LinearLayoutManager from it.
        context = this;
        campaignName = getIntent().getStringExtra("campaignName");
        senderId = getIntent().getStringExtra("senderID");
        dltID = getIntent().getStringExtra("dltID");
        numberList = getIntent().getStringExtra("numberList");
        groupIdList = getIntent().getStringExtra("groupIdList");
        groupNameList = getIntent().getStringExtra("groupNameList");
        // init binds the views used by everything below, so it has to run after setContentView and
        // before any listener is attached.
        init();
        findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogsHelper.getInstance().simpleLog("Back pressed");


                onBackPressed();
            }
        });
        empty.setText("");
        // The toolbar background and the empty-text colour follow the same route rule as the
        // theme.
        if (route.equals("1")) {
            toolbar.setBackgroundResource(R.color.sms_promo_color);
            empty.setTextColor(getResources().getColor(R.color.sms_promo_color));
        } else {
            toolbar.setBackgroundResource(R.color.sms_trans_color);
            empty.setTextColor(getResources().getColor(R.color.sms_trans_color));
        }
        actionBarTitle.setText(campaignName);
        actionBarSubtitle.setText(senderId);
        // With both lists present the line reads "To: groups, numbers". When numberList is null
        // only the group names are shown; otherwise only the numbers are shown.
        if (numberList != null && groupNameList != null) {
            recipients.setText("To: " + groupNameList + ", " + numberList);
        } else if (numberList == null) {
            recipients.setText("To: " + groupNameList);
        } else {
            recipients.setText("To: " + numberList);
        }
        messageET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // English text costs one credit up to 160 characters and one more per 153 after
                // that: 320 characters give ceil(160/153) = 2 extra, so 3 credits. Unicode uses 70
                // and 67 instead: 150 characters give ceil(80/67) = 2 extra, so 3 credits.
                if (unicode.equals("0")) {
                    if (s.length() <= 160) {
                        messageCount.setText("Credit 1| " + s.length() + "/160");
                    } else {
                        int extraCredits = (int) Math.ceil(((double) (s.length() - 160)) / 153);
                        int totalCredits = extraCredits + 1;
                        messageCount.setText("Credit " + totalCredits + "| " + s.length() + " ");
                    }
                    // An empty box overrides the count set just above and dims the send button to
                    // alpha 50 of 255 and disables it. Any text restores full alpha and enables
                    // it.
                    if (s.length() == 0) {
                        messageCount.setText("Credit 0| 0/160");
                        sendNowButton.setAlpha(50);
                        sendNowButton.setEnabled(false);
                    } else {
                        sendNowButton.setAlpha(255);
                        sendNowButton.setEnabled(true);
                    }
                } else {
                    if (s.length() <= 70) {
                        messageCount.setText("Credit 1| " + s.length() + "/160");
                    } else {
                        int extraCredits = (int) Math.ceil(((double) (s.length() - 70)) / 67);
                        int totalCredits = extraCredits + 1;
                        messageCount.setText("Credit " + totalCredits + "| " + s.length() + " ");
                    }
                    if (s.length() == 0) {
                        messageCount.setText("Credit 0| 0/160");
                        sendNowButton.setAlpha(50);
                        sendNowButton.setEnabled(false);
                    } else {
                        sendNowButton.setAlpha(255);
                        sendNowButton.setEnabled(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit rewrites the whole draft map to Prefs. Emptying the box drops this
                // campaign's draft instead of storing an empty string, and that includes the clear
                // done in onActivityResult.
                if (s.length() > 0) {
                    draftMap.put(campaignName, s.toString());
                    Prefs.setMessageDraftList(context, draftMap);
                } else if (s.length() == 0) {
                    draftMap.remove(campaignName);
                    Prefs.setMessageDraftList(context, draftMap);
                }
            }
        });

        sendNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                AnalyticsLogsHelper.getInstance().simpleLog("Campaign Detail Sent Button Click");


                // The message is read at click time, so it is whatever is in the box now. The
                // unicode flag sent with it is the switch state at that moment.
                message = messageET.getText().toString();
                Intent intent = new Intent(CampaignDetailActivity.this, PreviewMessageActivity.class);
                intent.putExtra("campaignName", campaignName);
                intent.putExtra("senderID", senderId);
                intent.putExtra("dltID", dltID);
                intent.putExtra("route", route);
                intent.putExtra("message", message);
                intent.putExtra("numberList", numberList);
                intent.putExtra("groupIdList", groupIdList);
                intent.putExtra("groupNameList", groupNameList);
                intent.putExtra("unicode", unicode);
                // The preview screen does the sending, and its result comes back through
                // onActivityResult with this request code.
                startActivityForResult(intent, RESUTL_CODE_SEND_MESSAGE);
            }
        });

        // Only the flag and the label change here. The credit count is recomputed on the next edit
        // of the text.
        mUnicodeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    unicode = "1";
                    buttonView.setText("Unicode");
                } else {
                    unicode = "0";
                    buttonView.setText("English");
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // visible is set first so that a report dialog can show once the screen is back.
        visible = true;
        // The send button starts disabled on every resume. It is enabled again only when a draft
        // is restored below or when the text watcher sees text.
        sendNowButton.setAlpha(50);
        sendNowButton.setEnabled(false);
        draftMap = Prefs.getMessageDraftList(context);
        // A null from Prefs is replaced by an empty map, so the watcher's put and remove calls
        // have a map to work on.
        if (draftMap == null) {
            draftMap = new HashMap<>();
        }
        if (draftMap.size() > 0 && draftMap.containsKey(campaignName)) {
            // Setting the text fires the text watcher, which writes the same draft back to Prefs.
            // The cursor is then placed at the end of the restored text.
            messageET.setText(draftMap.get(campaignName));
            messageET.setSelection(draftMap.get(campaignName).length());
            // Applies the text watcher's credit rule to the restored draft, using the current
            // unicode flag.
            if (unicode.equals("0")) {
                if (draftMap.get(campaignName).length() <= 160) {
                    messageCount.setText("Credit 1| " + draftMap.get(campaignName).length() + "/160");
                } else {
                    int extraCredits = (int) Math.ceil(((double) (draftMap.get(campaignName).length() - 160)) / 153);
                    int totalCredits = extraCredits + 1;
                    messageCount.setText("Credit " + totalCredits + "| " + draftMap.get(campaignName).length() + " ");
                }
            } else {
                if (draftMap.get(campaignName).length() <= 70) {
                    messageCount.setText("Credit 1| " + draftMap.get(campaignName).length() + "/160");
                } else {
                    int extraCredits = (int) Math.ceil(((double) (draftMap.get(campaignName).length() - 70)) / 67);
                    int totalCredits = extraCredits + 1;
                    messageCount.setText("Credit " + totalCredits + "| " + draftMap.get(campaignName).length() + " ");
                }
            }
            sendNowButton.setAlpha(255);
            sendNowButton.setEnabled(true);
        }
        // The list and its adapter are rebuilt on every resume, including the call made when the
        // report dialog closes, so deletions and new sends show up.
        messageList = UserService.getUserServiceInstance(context).getAllCampaignMessages(campaignName);
        if (messageList != null && messageList.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
            messageAdapter = new MessageAdapter(messageList, this);
            listView.setAdapter(messageAdapter);
            // Scrolls so the last stored message is in view.
            mLinearLayoutManager.scrollToPosition(messageList.size() - 1);
            messageAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {


                    AnalyticsLogsHelper.getInstance().simpleLog("Delivery Report Click"+messageList.get(position).getRequest_id_()+messageList.get(position).getCampaign_name());
                    // request decides whether the report API is called. The time checks below can
                    // turn it off; a cached full delivery turns it back on, and a cached failure
                    // turns it off.
                    boolean request = true;
                    // For an unscheduled message, getTime is parsed as epoch milliseconds and
                    // turned into span text at minute resolution. If that text counts minutes and
                    // its leading number is below 1, the message is too new for a report and only
                    // "Preparing.." is shown.
                    if (messageList.get(position).getSchedule_time() == null) {
                        String relativeTime = String.valueOf(DateUtils.getRelativeTimeSpanString(Long.parseLong(messageList.get(position).getTime()), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));
                        if (relativeTime.contains("minute")) {
                            int minute = Integer.parseInt(relativeTime.split(" ")[0]);
                            if (minute < 1) {
                                request = false;
                                CommonClass.showSuperToast(context, "Preparing..");
                            }
                        }
                    } else {
                        // A scheduled message whose time, converted by CommonClass.formatDateTime,
                        // is still in the future has no report yet.
                        if (CommonClass.formatDateTime(messageList.get(position).getSchedule_time()) > System.currentTimeMillis()) {
                            request = false;
                            CommonClass.showSuperToast(context, "Message scheduled for later");
                        }
                    }
                    // Reports from earlier taps are cached per request id. A message that was
                    // never fetched leaves this map empty.
                    HashMap<String, String> deliveryReport = new HashMap<>();
                    if (Prefs.getDeliveryReport(context).get(messageList.get(position).getRequest_id_()) != null) {
                        deliveryReport = Prefs.getDeliveryReport(context).get(messageList.get(position).getRequest_id_());
                    }
                    if (deliveryReport != null && deliveryReport.size() > 0) {
                        if (deliveryReport.containsKey("Delivered")) {
                            // Integer division applies here. With Delivered 5 of total 5 the ratio
                            // is 1, and 1 * 100 is 100, so the toast shows; with 4 of 5 it is 0
                            // and nothing happens. A match sets request back to true even if a
                            // time check above cleared it.
                            if ((Integer.parseInt(deliveryReport.get("Delivered"))
                                    / Integer.parseInt(deliveryReport.get("total"))) * 100 == 100) {
                                request = true;
                                CommonClass.showSuperToast(context, "All messages delivered");
                            }
                        } else if (deliveryReport.containsKey("failedApi")) {
                            request = false;
                            CommonClass.showSuperToast(context, "Api Failed: " + deliveryReport.get("failedApi"));
                        }
                    }
                    if (request) {
                        // onPreExecute and onPostExecute run on the main thread around the network
                        // call in doInBackground. The progress dialog opened before the call is
                        // closed by CommonClass.dismiss after it.
                        new AsyncTask<Void, Void, Void>() {
                            String response = null;

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                CommonClass.show_PDialog(context, "Please wait..");
                            }

                            @Override
                            protected Void doInBackground(Void... params) {
                                // position is the tapped row, captured when the listener was
                                // called.
                                response = ApisClass.getInstance(context).getMessageReport(messageList.get(position).getRequest_id_());
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                CommonClass.dismiss();
                                if (response != null) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        // A missing or null failedApi counts as success, and the
                                        // reply is then read as a flat map of status names to
                                        // counts.
                                        if (!jsonObject.has("failedApi") || jsonObject.isNull("failedApi")) {
                                            final Dialog dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog);
                                            dialog.setContentView(R.layout.message_summary_popup);
                                            dialog.setTitle("Summary");
                                            // The whole cache map is loaded, the entry for this
                                            // request is replaced, and the map is saved back
                                            // below.
                                            HashMap<String, HashMap<String, String>> deliveryReport = Prefs.getDeliveryReport(context);
                                            PieChart mPieChart = dialog.findViewById(R.id.piechart);
                                            Iterator<String> keys = jsonObject.keys();
                                            HashMap<String, String> messageDetail = new HashMap<>();
                                            while (keys.hasNext()) {
                                                String key = keys.next();
                                                // getInt throws JSONException for a non-numeric
                                                // value. That skips the rest of this branch, so no
                                                // dialog is shown and nothing is cached.
                                                int number = jsonObject.getInt(key);
                                                messageDetail.put(key, String.valueOf(number));
                                                // Each status word gets its own slice colour. The
                                                // checks are separate ifs, so a key containing more
                                                // than one word adds a slice for each. A key
                                                // matching none is stored but not charted.
                                                if (key.toLowerCase().contains("delivered")) {
                                                    mPieChart.addPieSlice(new PieModel(key, number, Color.parseColor("#27ae60")));
                                                }
                                                if (key.toLowerCase().contains("ndnc")) {
                                                    mPieChart.addPieSlice(new PieModel(key, number, Color.parseColor("#16a085")));
                                                }
                                                if (key.toLowerCase().contains("failed")) {
                                                    mPieChart.addPieSlice(new PieModel(key, number, Color.parseColor("#e74c3c")));
                                                }
                                                if (key.toLowerCase().contains("pending")) {
                                                    mPieChart.addPieSlice(new PieModel(key, number, Color.parseColor("#34495e")));
                                                }
                                                if (key.toLowerCase().contains("report pending")) {
                                                    mPieChart.addPieSlice(new PieModel(key, number, Color.parseColor("#8e44ad")));
                                                }

                                                if (key.toLowerCase().contains("blocked")) {
                                                    mPieChart.addPieSlice(new PieModel(key, number, Color.parseColor("#f39c12")));
                                                }

                                                if (key.toLowerCase().contains("rejected")) {
                                                    mPieChart.addPieSlice(new PieModel(key, number, Color.parseColor("#7f8c8d")));
                                                }

                                            }
                                            // The counts are cached as strings under the request
                                            // id. The Delivered/total check in the click handler
                                            // parses these on the next tap.
                                            deliveryReport.put(messageList.get(position).getRequest_id_(), messageDetail);
                                            Prefs.setDeliveryReport(context, deliveryReport);

                                            // Closing the summary reruns onResume, which reloads
                                            // drafts and rebuilds the list and its listeners.
                                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialog) {
                                                    CampaignDetailActivity.this.onResume();
                                                }
                                            });
                                            try {
                                                // The dialog is shown only while the activity is
                                                // visible. A window token that is already gone
                                                // raises BadTokenException, which is caught and
                                                // logged.
                                                if (visible) {
                                                    dialog.show();
                                                }
                                            } catch (WindowManager.BadTokenException e) {
                                                e.printStackTrace();
                                            } catch (NullPointerException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            // failedApi is read as an object with a reason string,
                                            // and that reason becomes the only cached entry. The
                                            // next tap then shows it and skips the request. No
                                            // dialog is shown for this reply.
                                            HashMap<String, HashMap<String, String>> deliveryReport = Prefs.getDeliveryReport(context);
                                            HashMap<String, String> messageDetail = new HashMap<>();
                                            messageDetail.put("failedApi", jsonObject.getJSONObject("failedApi").getString("reason"));
                                            deliveryReport.put(messageList.get(position).getRequest_id_(), messageDetail);
                                            Prefs.setDeliveryReport(context, deliveryReport);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    // A null response is reported as a connectivity error, and
                                    // nothing is cached.
                                    CommonClass.showSuperToast(context, "Connectivity error..");
                                }

                            }
                        }.execute();
                    }
                }
            });

            messageAdapter.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                    // Scheduled messages are deleted on the server first, and only when the
                    // network is up. Without network the long press does nothing visible.
                    if (messageList.get(position).getSchedule_time() != null) {
                        if (CommonClass.isNetworkAvailable(context)) {
                            try {
                                // show can fail with BadTokenException once the window is gone, so
                                // building and showing the confirm dialog sits inside try.
                                new AlertDialog.Builder(context).setMessage("Are you sure you want to delete this scheduled SMS?").setPositiveButton(R.string.yes,
                                        new Dialog.OnClickListener() {
                                            @Override
                                            public void onClick(final DialogInterface dialog, int whichButton) {
                                                try {
                                                    dialog.dismiss();
                                                } catch (WindowManager.BadTokenException e) {
                                                    e.printStackTrace();
                                                } catch (NullPointerException e) {
                                                    e.printStackTrace();
                                                }
                                                new AsyncTask<Void, Void, Void>() {
                                                    String response = null;

                                                    @Override
                                                    protected void onPreExecute() {
                                                        super.onPreExecute();
                                                        CommonClass.show_PDialog(context, "Deleting..");
                                                    }

                                                    @Override
                                                    protected Void doInBackground(Void... params) {
                                                        // The server delete runs off the main thread. The
                                                        // local copy is removed only when the reply parses
                                                        // with msgType success, so a failed or unparsable
                                                        // reply leaves the list unchanged.
                                                        response = ApisClass.getInstance(context).deleteScheduledMessage(messageList.get(position).getRequest_id_());
                                                        Log.d("", "Delete: " + response);
                                                        return null;
                                                    }

                                                    @Override
                                                    protected void onPostExecute(Void aVoid) {
                                                        super.onPostExecute(aVoid);
                                                        CommonClass.dismiss();
                                                        if (response != null) {
                                                            try {
                                                                JSONObject jsonObject = new JSONObject(response);
                                                                if (jsonObject.has("msgType") && jsonObject.getString("msgType").equals("success")) {
                                                                    UserService.getUserServiceInstance(context).deleteMessage(messageList.get(position).getRequest_id_());
                                                                    CommonClass.showSuperToast(context, "Message Deleted");
                                                                    // The row is removed from messageList, and the
                                                                    // adapter is told about that one position instead of
                                                                    // rebinding every row.
                                                                    messageList.remove(position);
                                                                    messageAdapter.notifyItemRemoved(position);
                                                                }
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }

                                                        }

                                                    }
                                                }.execute();
                                            }
                                        }
                                ).setNegativeButton(R.string.no, new Dialog.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            dialog.dismiss();
                                        } catch (WindowManager.BadTokenException e) {
                                            e.printStackTrace();
                                        } catch (NullPointerException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).show();
                            } catch (WindowManager.BadTokenException e) {
                                e.printStackTrace();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        try {
                            // Unscheduled messages are deleted only from local storage, with no
                            // server call.
                            new AlertDialog.Builder(context).setMessage("Are you sure you want to delete this SMS?").setPositiveButton(R.string.yes,
                                    new Dialog.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                            UserService.getUserServiceInstance(context).deleteMessage(messageList.get(position).getRequest_id_());
                                            CommonClass.showSuperToast(context, "Message Deleted");
                                            messageList.remove(position);
                                            messageAdapter.notifyItemRemoved(position);
                                        }
                                    }
                            ).setNegativeButton(R.string.no, new Dialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        dialog.dismiss();
                                    } catch (WindowManager.BadTokenException e) {
                                        e.printStackTrace();
                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).show();
                        } catch (WindowManager.BadTokenException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                    // true is returned on every path, including the offline case for scheduled
                    // messages.
                    return true;
                }
            });
            // The header moves only when a touch ends, not during the scroll itself, because
            // onScrollChanged is empty.
            listView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
                @Override
                public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

                }

                @Override
                public void onDownMotionEvent() {

                }

                @Override
                public void onUpOrCancelMotionEvent(ScrollState scrollState) {
                    // ScrollState.UP brings the top layout back with slide_down, and DOWN hides it
                    // with slide_back_up. Any other state leaves it as it is.
                    if (scrollState == ScrollState.UP) {
                        Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_down);
                        topLayout.setAnimation(animation);
                        topLayout.setVisibility(View.VISIBLE);
                    } else if (scrollState == ScrollState.DOWN) {
                        Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_back_up);
                        topLayout.setAnimation(animation);
                        topLayout.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            // With no stored messages the list is hidden and the empty view shown. No click,
            // long-click or scroll listeners are attached in this case.
            listView.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onStop() {
        // Cleared here and in onPause, so a report task finishing while the screen is away does
        // not show its dialog.
        visible = false;
        super.onStop();
    }

    @Override
    protected void onPause() {
        visible = false;
        super.onPause();
    }

    /**
     * Binds the views and applies the calibri font from assets. It needs the layout already set
     * and context already assigned.
     */
    void init() {
        calibri = Typeface.createFromAsset(getAssets(), "fonts/calibri.ttf");
        // A placeholder map until onResume loads the saved drafts.
        draftMap = new HashMap<>();
        mUnicodeSwitch = findViewById(R.id.unicode);
        listView = findViewById(R.id.message_list);
        mLinearLayoutManager = new LinearLayoutManager(context);
        toolbar = findViewById(R.id.toolbar);
        topLayout = findViewById(R.id.top_layout);
        messageCount = findViewById(R.id.message_count);
        recipients = findViewById(R.id.groups_name);
        messageET = findViewById(R.id.message);
        actionBarSubtitle = findViewById(R.id.action_bar_subtitle);
        actionBarTitle = findViewById(R.id.action_bar_title);
        empty = findViewById(android.R.id.empty);
        sendNowButton = findViewById(R.id.send_now_button);
        messageList = new ArrayList<>();
        messageCount.setTypeface(calibri);
        messageET.setTypeface(calibri);
        actionBarTitle.setTypeface(calibri);
        actionBarSubtitle.setTypeface(calibri);
        recipients.setTypeface(calibri);
        empty.setTypeface(calibri);
        // Dimmed and disabled until there is text to send.
        sendNowButton.setAlpha(50);
        sendNowButton.setEnabled(false);
        listView.setLayoutManager(mLinearLayoutManager);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("onActivityResult", "onActivityResult: " + requestCode + "----" + resultCode + "-----" + data);
        // Clearing the box after a confirmed send fires the text watcher, which removes this
        // campaign's draft and disables the send button. onActivityResult runs before onResume, so
        // the draft is already gone when onResume reloads drafts.
        if (resultCode == RESULT_OK && requestCode == RESUTL_CODE_SEND_MESSAGE) {
            messageET.setText("");
        }
    }
}
