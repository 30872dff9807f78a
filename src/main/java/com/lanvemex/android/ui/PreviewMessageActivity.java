/*
 * Shows a composed SMS campaign for review and sends it. onCreate reads the campaign fields from
 * the launching intent and sets the theme and button backgrounds by route: "1" gets one set and
 * any other value the other. It then wires the schedule, flash, signature and done controls, which
 * change the shared fields date, time, flash, signMessage and isSignatureSet that both send paths
 * read later. The done button checks the sending window for route "1" and sends through ApisClass
 * on a background task. On success it records the message, a delivery-report slot and the draft
 * removal, then returns a result to the caller. With no network or a null reply,
 * sendLongCodeMessage instead prepares the SMS in the device's messaging app.
 */
package com.lanvemex.android.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.lanvemex.android.R;
import com.lanvemex.android.commonUtility.CommonClass;
import com.lanvemex.android.commonUtility.Prefs;
import com.lanvemex.android.dtos.MessageDto;
import com.lanvemex.android.networkcommunication.ApisClass;
import com.lanvemex.android.userService.UserService;
import com.lanvemex.android.util.AnalyticsLogsHelper;
import com.lanvemex.android.view.TypefaceTextView;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both picker listeners, so the date pick arrives in onDateSet, which then opens the
 * time picker whose pick arrives in onTimeSet. A schedule counts as set only when both date and
 * time are non-null.
 */
public class PreviewMessageActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    Toolbar toolbar;
    TextView actionBarTitle;
    TextView campaignNameTV, senderIdTV, messageTV, scheduleLabel, flashLabel, signatureLabel, messageCount;
    Context context;
    /**
     * message is the text as received and is never changed here; signMessage is message, a blank
     * line and the signature, rebuilt each time the signature is turned on.
     */
    String senderId, campaignName, message, signMessage, route, dltID;
    String numberList = null;
    String groupIdList = null;
    String groupNameList = null;
    /**
     * "1" while flash is on and null while off; passed as it stands to sendSMS and stored in each
     * MessageDto.
     */
    String flash = null;
    /**
     * Filled by onDateSet with the month padded to two digits but the day not, so month index 2
     * and day 5 give "-03-5" after the year.
     */
    String date = null;
    /**
     * Filled by onTimeSet as hour, two-digit minute and ":00", so 9 and 5 give "9:05:00"; it stays
     * null when the pick is rejected.
     */
    String time = null;
    /**
     * "0" selects the 160/153 character counting in updateMessage; any other value selects 70/67.
     * The intent value replaces this default in onCreate.
     */
    String uniCode = "0";
    Button doneButtom;
    /**
     * dateIsGreater is set in onDateSet for a day after today and cleared in onTimeSet;
     * isSignatureSet picks signMessage over message in every send and store.
     */
    Boolean dateIsGreater = false, isSignatureSet = false;
    ImageView scheduleView, flashView, signatureView;
    LinearLayout scheduleFrame, flashFrame, signatureFrame;
    /**
     * Captured once in onCreate; its hour and minute are the lower bound onTimeSet checks a
     * same-day pick against.
     */
    Calendar calendar;
    DatePickerDialog datePickerDialog;
    TimePickerDialog timePickerDialog;

    /**
     * The route is read and the theme applied before super.onCreate and setContentView, because a
     * theme set after the layout is inflated does not restyle it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        /*changing the theme on the base of route clicked*/
        route = getIntent().getStringExtra("route");
        // Route "1" gets the promo theme here and the promo selectors below, and is the only route
        // checked against the saved start and end hours at send time.
        if (route.equals("1")) {
            this.setTheme(R.style.SMSThemePromo);
        } else {
            this.setTheme(R.style.SMSThemeTrans);
        }
        /*changing theme ends*/

        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_message_activity);
        // The activity itself is the context used for every dialog, toast, Prefs call and API call
        // below.
        context = this;

        /*fetching data from previous activity*/
        campaignName = getIntent().getStringExtra("campaignName");
        senderId = getIntent().getStringExtra("senderID");
        dltID = getIntent().getStringExtra("dltID");
        numberList = getIntent().getStringExtra("numberList");
        message = getIntent().getStringExtra("message");
        groupIdList = getIntent().getStringExtra("groupIdList");
        groupNameList = getIntent().getStringExtra("groupNameList");
        uniCode = getIntent().getStringExtra("unicode");
        /*fetching ends*/

        init();

        findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogsHelper.getInstance().simpleLog("Back pressed");
                onBackPressed();
            }
        });

        // The sender ID is placed inside a font tag and rendered by Html.fromHtml, so it shows in
        // that dark grey.
        senderIdTV.setText(Html.fromHtml("<font color='#333333'>" + senderId + "</font>"));
        // Shows the unsigned text and sets the credit label from its length.
        updateMessage(message);
        // Lets a message longer than the TextView scroll inside it.
        messageTV.setMovementMethod(new ScrollingMovementMethod());

        /*Setting the route's background selector*/
        if (route.equals("1")) {
            doneButtom.setBackgroundResource(R.drawable.promo_add_selector);
        } else {
            doneButtom.setBackgroundResource(R.drawable.trans_add_selector);
        }

        /*schedule initialization*/
        calendar = Calendar.getInstance();
        // The calendar's fields are read in GMT+05:30 whatever the device zone is, and those
        // values seed both pickers and the check in onTimeSet.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+0530"));
        // Both pickers open on the current date and time taken from that calendar.
        datePickerDialog = DatePickerDialog.newInstance(PreviewMessageActivity.this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), false);
        timePickerDialog = TimePickerDialog.newInstance(PreviewMessageActivity.this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false, false);
        /*schedule initialization ends*/

        /*Schedule button call date picker if schedule is not set
             else it will reset the schedule to none
         */
        scheduleFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogsHelper.getInstance().simpleLog("Schedule Click");
                // A half-set schedule, with a date but no time after a rejected time pick, counts
                // as unset, so a tap opens the pickers again.
                if (date == null || time == null) {
                    // Only the current and the next year can be picked.
                    datePickerDialog.setYearRange(calendar.get(Calendar.YEAR), calendar.get(Calendar.YEAR) + 1);
                    datePickerDialog.setCloseOnSingleTapDay(false);
                    // Only the date picker is shown here; onDateSet opens the time picker once a
                    // day that is not in the past has been chosen.
                    datePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
                } else {
                    // Tapping while a schedule is set clears it, so the next send goes out
                    // unscheduled.
                    scheduleView.setImageResource(R.drawable.sch_off);
                    date = null;
                    time = null;
                    scheduleLabel.setText("Schedule");
                }
            }
        });
        /*Schedule button click ends*/

        /*Flash button toggles flash between "1" (enabled) and null (disabled)*/

        flashFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogsHelper.getInstance().simpleLog("Flash Click");
                // Tapping toggles flash between "1" and null and swaps the icon to match.
                if (flash == null) {
                    flash = "1";
                    flashView.setImageResource(R.drawable.flash_on);
                } else {
                    flashView.setImageResource(R.drawable.flash_off);
                    flash = null;
                }
            }
        });
        /*Flash button click ends*/

        /*Signature click toggles the saved signature on the message,
            or opens an Alert Dialog to set one if none is saved
        */

        signatureFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning the signature off shows the plain message again; signMessage keeps its
                // old text, but sends ignore it while isSignatureSet is false.
                if (isSignatureSet) {
                    updateMessage(message);
                    CommonClass.showSuperToast(context, "Signature removed");
                    signatureView.setImageResource(R.drawable.sign_off);
                    isSignatureSet = false;
                } else {
                    // A non-empty saved signature is applied straight away; a null or empty one
                    // opens the editor dialog.
                    String signature = Prefs.getMessageSignature(context);
                    if (signature == null || signature.equals("")) {
                        View dialogView = View.inflate(context, R.layout.add_signature_dialog, null);
                        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                        alertDialog.setView(dialogView);
                        final EditText signatureET = dialogView.findViewById(android.R.id.edit);
                        Button addButton = dialogView.findViewById(R.id.add_button);
                        if (signature != null) {
                            signatureET.setText(signature);
                            signatureET.setSelection(signature.length());
                        }
                        dialogView.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Dismissing is wrapped so a window-token or null error is only
                                // printed and the activity keeps running.
                                try {
                                    alertDialog.dismiss();
                                } catch (WindowManager.BadTokenException e) {
                                    e.printStackTrace();
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // The add button follows the same route colouring as the done button.
                        if (route.equals("1")) {
                            addButton.setBackgroundResource(R.drawable.promo_add_selector);
                        } else {
                            addButton.setBackgroundResource(R.drawable.trans_add_selector);
                        }

                        addButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Empty text is refused with a toast and the dialog stays open;
                                // any other text is saved, applied and the dialog closed.
                                String signature = signatureET.getText().toString();
                                if (!signature.isEmpty()) {
                                    // Saving it means later taps apply it at once without the
                                    // dialog.
                                    Prefs.setMessageSignature(context, signature);
                                    // Built from message, never from the shown text, so a
                                    // signature is never added twice.
                                    signMessage = message + "\n\n" + signature;
                                    updateMessage(signMessage);
                                    signatureView.setImageResource(R.drawable.sign_on);
                                    isSignatureSet = true;
                                    CommonClass.showSuperToast(context, "Signature added");
                                    alertDialog.dismiss();
                                } else {
                                    CommonClass.showSuperToast(context, "Enter signature");
                                }
                            }
                        });
                        try {
                            // Showing is wrapped so a window-token or null error is only printed.
                            alertDialog.show();
                        } catch (WindowManager.BadTokenException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Writes back the same saved value before applying it.
                        Prefs.setMessageSignature(context, signature);
                        signMessage = message + "\n\n" + signature;
                        updateMessage(signMessage);
                        signatureView.setImageResource(R.drawable.sign_on);
                        isSignatureSet = true;
                        CommonClass.showSuperToast(context, "Signature added");
                    }
                }
            }
        });
        // A long press always opens the editor to replace the saved signature, prefilled with it
        // when present. Unlike the tap path, a successful add shows no toast. Returning true
        // consumes the press, so no tap click follows it.
        signatureFrame.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                View dialogView = View.inflate(context, R.layout.add_signature_dialog, null);
                final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.setView(dialogView);
                final EditText signatureET = dialogView.findViewById(android.R.id.edit);
                Button addButton = dialogView.findViewById(R.id.add_button);
                // The saved signature is read from Prefs once for the check, once for the text and
                // once for the cursor position.
                if (Prefs.getMessageSignature(context) != null) {
                    signatureET.setText(Prefs.getMessageSignature(context));
                    signatureET.setSelection(Prefs.getMessageSignature(context).length());
                }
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
                if (route.equals("1")) {
                    addButton.setBackgroundResource(R.drawable.promo_add_selector);
                } else {
                    addButton.setBackgroundResource(R.drawable.trans_add_selector);
                }


                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String signature = signatureET.getText().toString();
                        if (!signature.isEmpty()) {
                            // Replaces the saved signature and turns the signature on, even if it
                            // was already on.
                            Prefs.setMessageSignature(context, signature);
                            signMessage = message + "\n\n" + signature;
                            updateMessage(signMessage);
                            signatureView.setImageResource(R.drawable.sign_on);
                            isSignatureSet = true;
                            alertDialog.dismiss();
                        } else {
                            CommonClass.showSuperToast(context, "Enter signature");
                        }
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
        /*Signature click ends*/

        /*Done Button checking for time and then proceeding the message*/
        doneButtom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stays null unless both date and time are set; it becomes the schedule passed to
                // sendSMS and stored in MessageDto.
                String schFinalDateTime = null;
                if (date == null || time == null) {
                    // A date picked with a rejected time leaves date set and time null; clearing
                    // both here stops half a schedule from being sent.
                    date = time = null;
                }
                if (date != null) {
                    // Joins the two parts with a space, for example "-03-5 9:05:00" after the
                    // year.
                    schFinalDateTime = date + " " + time;
                    System.out.println(time);
                }
                boolean proceed = true;

                // The window check runs only for route "1" and only when a non-empty start time is
                // saved; every other case goes straight to sending.
                if (route.equals("1") && Prefs.getRoute1StartTime(context) != null
                        && !Prefs.getRoute1StartTime(context).equals("")) {
                    String startTime = Prefs.getRoute1StartTime(context);
                    String endTime = Prefs.getRoute1EndTime(context);

                    // If either parse throws, the catch only prints it and proceed stays true, so
                    // the send goes ahead unchecked.
                    try {

                        // Both bounds are parsed as "HH:mm" onto the same base day as the time
                        // they are compared with.
                        Date startDateTime = new SimpleDateFormat("HH:mm").parse(startTime);
                        Date endDateTime = new SimpleDateFormat("HH:mm").parse(endTime);

                        // With no schedule, the current hour and minute in the device's default
                        // time zone are checked.
                        if (time == null) {
                            Calendar c = Calendar.getInstance();
                            c.setTimeInMillis(System.currentTimeMillis());
                            Date currentTime = new SimpleDateFormat("HH:mm").parse(c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE));

                            // Sending is blocked when the time is after the end time or before
                            // the start time. Both sides are parsed from an hour-and-minute string
                            // onto the same base day, so only the hour and minute count.
                            if (currentTime.after(endDateTime) || currentTime.before(startDateTime)) {
                                proceed = false;
                                CommonClass.showSuperToast(context, "Promotional SMS can only be sent between\n " + startTime + " hrs and " + endTime + " hrs");

                            }

                        } else {

                            /*Time selected by the user in the schedule*/
                            Date currentDate = new SimpleDateFormat("HH:mm:ss").parse(time);
                            if (currentDate.after(endDateTime) || currentDate.before(startDateTime)) {
                                proceed = false;
                                CommonClass.showSuperToast(context, "Promotional SMS can only be sent between\n " + startTime + " hrs and " + endTime + " hrs");
                            }
                        }
                        System.out.println("Parse Success");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                // When the window check fails, the toast has already been shown and nothing is
                // sent.
                if (proceed) {
                    if (CommonClass.isNetworkAvailable(context)) {
                        // Copied into a local so the anonymous task can read it.
                        String finalDateTime = schFinalDateTime;
                        new AsyncTask<Void, Void, Void>() {
                            // response stays null if sendSMS returns null; requestId and
                            // messageText are filled only from a parsed reply.
                            String response = null;
                            String requestId = null;
                            String messageText;

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                // The progress dialog opened here is closed first thing in
                                // onPostExecute.
                                CommonClass.show_PDialog(context, "Sending SMS..");
                            }

                            @Override
                            protected Void doInBackground(Void... params) {
                                // isSignatureSet is read on the background thread at send time, so
                                // a toggle made before the tap decides which text goes out.
                                if (isSignatureSet) {
                                    response = ApisClass.getInstance(context).sendSMS(numberList, groupIdList, signMessage, senderId, dltID, route, flash, finalDateTime, campaignName, uniCode);
                                } else {
                                    response = ApisClass.getInstance(context).sendSMS(numberList, groupIdList, message, senderId, dltID, route, flash, finalDateTime, campaignName, uniCode);
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                CommonClass.dismiss();
                                // A null reply counts as a failure of the API path and leads to
                                // the long-code fallback below.
                                if (response != null) {

                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        // The reply is JSON with "type" and "message"; on
                                        // "success", "message" carries the request ID used as the
                                        // key below.
                                        if (jsonObject.getString("type").equals("success")) {
                                            // Starts a separate background call to refresh the
                                            // balance; this task does not wait for it.
                                            fetchUserBalance();
                                            // On success the toast shows only the type string.
                                            messageText = jsonObject.getString("type");
                                            requestId = jsonObject.getString("message");
                                            if (isSignatureSet) {
                                                // Stores the sent campaign with its request ID and
                                                // the current time in milliseconds as a string.
                                                UserService.getUserServiceInstance(context).addMessage(new MessageDto(campaignName, groupNameList, groupIdList, numberList,
                                                        senderId, dltID, route, requestId, signMessage, flash,
                                                        finalDateTime, String.valueOf(System.currentTimeMillis())));
                                            } else {
                                                UserService.getUserServiceInstance(context).addMessage(new MessageDto(campaignName, groupNameList, groupIdList, numberList,
                                                        senderId, dltID, route, requestId, message, flash,
                                                        finalDateTime, String.valueOf(System.currentTimeMillis())));
                                            }
                                            // Delivery reports are a map keyed by request ID;
                                            // existing entries are kept and this request gets a
                                            // new empty status map.
                                            HashMap<String, HashMap<String, String>> deliveryReports = new HashMap<>();
                                            if (Prefs.getDeliveryReport(context) != null) {
                                                deliveryReports = Prefs.getDeliveryReport(context);
                                            }
                                            HashMap<String, String> statusMap = new HashMap<>();
                                            deliveryReports.put(requestId, statusMap);
                                            Prefs.setDeliveryReport(context, deliveryReports);
                                            AnalyticsLogsHelper.getInstance().simpleLog("Message sent from preview");
                                            // The draft stored under this campaign name is removed
                                            // once the send succeeds.
                                            HashMap<String, String> messageMap = Prefs.getMessageDraftList(context);
                                            messageMap.remove(campaignName);
                                            Prefs.setMessageDraftList(context, messageMap);

                                        } else {
                                            // On any other type the toast shows the type and the
                                            // server's message together.
                                            messageText = jsonObject.getString("type") + " " + jsonObject.getString("message");
                                        }
                                        CommonClass.showSuperToast(context, messageText);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        CommonClass.showSuperToast(context, "Network Error");
                                        return;
                                    }


                                    // The result is returned even when the reply type is not
                                    // "success"; a reply that fails to parse keeps this screen.
                                    // The launching intent carries "key" set to "send".
                                    Intent intent = getIntent();
                                    intent.putExtra("key", "send");
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else {
                                    // A null reply falls back to the long-code path.
                                    sendLongCodeMessage();
                                }
                            }
                        }.execute();
                    } else {
                        // With no network, the long-code path runs without calling the API.
                        sendLongCodeMessage();
                    }
                }
            }
        });
    }


    /**
     * Called with message or signMessage, so the credit count always matches the text on screen.
     */
    void updateMessage(String m) {
        messageTV.setText(m);
        // One part holds 160 characters; a longer message goes in parts of 153 each. Any uniCode
        // other than "0" uses 70 and 67 instead.
        if (uniCode.equals("0")) {
            if (m.length() <= 160) {
                messageCount.setText("Credit 1");
            } else {
                // Example with 200 characters: ceil(200 / 153) gives 2. With 307 characters it
                // is ceil(307 / 153), which gives 3.
                int length = (int) Math.ceil(m.length() / 153d);
                // Worked numbers for this branch are given above; the label ends in a space,
                // unlike "Credit 1".
                messageCount.setText("Credit " + length + " ");
            }
        } else {
            if (m.length() <= 70) {
                messageCount.setText("Credit 1");
            } else {
                // Example with 150 unicode characters: ceil(150 / 67) gives 3.
                int length = (int) Math.ceil(m.length() / 67d);
                messageCount.setText("Credit " + length + " ");
            }
        }
    }

    /**
     * Builds the send URL from the current fields and asks for confirmation. On OK it stores the
     * campaign as the last long-code message with a null request ID, starts
     * LongCodeListenerService, restarts the app at SplashScreen, and opens the messaging app with
     * the text filled in.
     */
    void sendLongCodeMessage() {
        String finalDateTime = null;
        // The schedule is rebuilt from the fields because this method runs both from the done
        // button and after a null API reply.
        if (date != null && time != null) {
            finalDateTime = date + " " + time;
        }
        // The signed text goes while the signature toggle is on, as with the API send.
        final String url = ApisClass.getInstance(context).getEncodedUrl(numberList, groupIdList, isSignatureSet ? signMessage : message, senderId, route, flash, finalDateTime, campaignName);
        View dialogView = View.inflate(context, R.layout.long_code_confirm_dialog, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setView(dialogView);

        // This view shows how many SMS the user's own phone will send.
        TypefaceTextView count = dialogView.findViewById(R.id.message_count);
        // This counts 160-character SMS parts of the body sent, "MSGAPP " and the encoded URL,
        // not of the message text. For example, 320 characters gives 2 and 321 gives 3.
        int parts = (int) Math.ceil(("MSGAPP " + url).length() / 160d);
        count.setText("We can still process and " + parts + " SMS will be sent from your mobile.");
        dialogView.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogsHelper.getInstance().simpleLog("LongCode Cancel");
                try {
                    alertDialog.dismiss();
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
        // Copied into a local so the OK listener can read it.
        String finalDateTime1 = finalDateTime;
        dialogView.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogsHelper.getInstance().simpleLog("LongCode SMS Sent");
                // The dialog is closed before the other screens are started.
                alertDialog.dismiss();
                if (isSignatureSet) {
                    // The request ID is null because no server reply exists for this path.
                    Prefs.setLastLongCodeMessage(context, new MessageDto(campaignName, groupNameList, groupIdList, numberList,
                            senderId, dltID, route, null, signMessage, flash, finalDateTime1,
                            String.valueOf(System.currentTimeMillis())));
                } else {
                    Prefs.setLastLongCodeMessage(context, new MessageDto(campaignName, groupNameList, groupIdList, numberList,
                            senderId, dltID, route, null, message, flash, finalDateTime1,
                            String.valueOf(System.currentTimeMillis())));
                }
                CommonClass.showSuperToast(context, "Click on send buton in your messaging app");
                // The service starts first; the splash screen then opens with NEW_TASK and
                // CLEAR_TASK, which clears this task, and the messaging app opens last on top of
                // it.
                startService(new Intent(getApplicationContext(), LongCodeListenerService.class));
                startActivity(new Intent(getApplicationContext(), SplashScreen.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                // An smsto: URI with ACTION_SENDTO opens a messaging app addressed to the
                // long-code number from Prefs, and the sms_body extra fills in "MSGAPP " plus the
                // URL.
                Uri uri = Uri.parse("smsto:" + Prefs.getLongCodeNumber(getApplicationContext()));
                Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
                smsIntent.putExtra("sms_body", "MSGAPP " + url);
                startActivity(smsIntent);
            }
        });
        try {
            alertDialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /*Initializing views and typefaces*/
    void init() {
        // The font is loaded from the assets on each call and applied to every text view found
        // below.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/calibri.ttf");

        actionBarTitle = findViewById(R.id.action_bar_title);
        campaignNameTV = findViewById(R.id.campaign_name);
        scheduleFrame = findViewById(R.id.schedule_frame);
        flashFrame = findViewById(R.id.flash_frame);
        signatureFrame = findViewById(R.id.signature_frame);
        scheduleView = findViewById(R.id.schedule_button);
        flashView = findViewById(R.id.flash_button);
        signatureView = findViewById(R.id.signature_button);
        senderIdTV = findViewById(R.id.sender_id);
        messageTV = findViewById(R.id.message);
        messageCount = findViewById(R.id.message_count);
        scheduleLabel = findViewById(R.id.schedule_label);
        flashLabel = findViewById(R.id.flash_label);
        signatureLabel = findViewById(R.id.signature_label);
        doneButtom = findViewById(R.id.action_approve);
        // The toolbar is looked up but given no typeface.
        toolbar = findViewById(R.id.toolbar);


        actionBarTitle.setTypeface(typeface);
        campaignNameTV.setTypeface(typeface);
        senderIdTV.setTypeface(typeface);
        messageTV.setTypeface(typeface);
        messageCount.setTypeface(typeface);
        scheduleLabel.setTypeface(typeface);
        flashLabel.setTypeface(typeface);
        signatureLabel.setTypeface(typeface);
        doneButtom.setTypeface(typeface);
        messageCount.setTypeface(typeface);
    }
    /*Initialize ends*/

    /*Schedule date time picker code*/
    public static final String DATEPICKER_TAG = "datepicker";
    /**
     * Fragment tags under which the two picker dialogs are shown.
     */
    public static final String TIMEPICKER_TAG = "timepicker";

    /**
     * monthOfYear is zero-based, as Calendar uses it; it is raised by one before being written
     * into date.
     */
    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendarCheck = Calendar.getInstance();
        // Zeroing the time fields gives midnight today in the device's zone; only the date fields
        // change below, so both sides are compared at midnight.
        calendarCheck.set(Calendar.HOUR_OF_DAY, 0);
        calendarCheck.set(Calendar.MINUTE, 0);
        calendarCheck.set(Calendar.SECOND, 0);
        calendarCheck.set(Calendar.MILLISECOND, 0);
        Date current = calendarCheck.getTime();

        calendarCheck.set(Calendar.YEAR, year);
        calendarCheck.set(Calendar.MONTH, monthOfYear);
        calendarCheck.set(Calendar.DATE, dayOfMonth);

        // A day before today is refused with a toast; date keeps any earlier value and the time
        // picker is not opened.
        if (calendarCheck.getTime().before(current)) {
            CommonClass.showSuperToast(context, "No one can change past!\n Please select a future time in schedule.");
            dateIsGreater = false;

        } else {
            // Only a day after today lets any time pass; today's time is checked in onTimeSet.
            dateIsGreater = calendarCheck.getTime().after(current);
            // Converts to a one-based month, so index 2 becomes March, written as "03"; the day is
            // not padded.
            monthOfYear = monthOfYear + 1;
            if (monthOfYear < 10) {
                date = year + "-0" + monthOfYear + "-" + dayOfMonth;
            } else {
                date = year + "-" + monthOfYear + "-" + dayOfMonth;
            }
            // Chains straight to the time picker, so date is set before time.
            timePickerDialog.setCloseOnSingleTapMinute(false);
            timePickerDialog.show(getSupportFragmentManager(), TIMEPICKER_TAG);
        }


    }

    @Override
    public void onTimeSet(RadialPickerLayout radialPickerLayout, int hourOfDay, int minute) {
        // dateIsGreater is set after a date later than today, so the first time picked after such a
        // date always passes. It is cleared here, so a later pick is checked against the hour and
        // minute of calendar, which must be strictly earlier. Those fields were fixed in onCreate
        // and are read in GMT+05:30.
        if (hourOfDay > calendar.get(Calendar.HOUR_OF_DAY) || (hourOfDay == calendar.get(Calendar.HOUR_OF_DAY) && minute > calendar.get(Calendar.MINUTE)) || dateIsGreater) {
            // With calendar at 14:30 and today's date, picking 14:31 reaches here, while 14:30 or
            // 13:59 goes to the toast.
            dateIsGreater = false;
            time = hourOfDay + ":" + minute + ":00";
            if (minute < 10) {
                time = hourOfDay + ":0" + minute + ":00";
            }
            // The icon and label now show the schedule, and the next tap on the schedule frame
            // clears it.
            scheduleView.setImageResource(R.drawable.sch_on);
            scheduleLabel.setText(date + " " + time);
        } else {
            // time stays null while date stays set; the done button treats that as no schedule.
            CommonClass.showSuperToast(context, "No one can change past!\n Please select a future time in schedule.");
        }
    }
    /*Schedule date time picker code ends*/

    public void fetchUserBalance() {
        // Runs the balance call off the main thread and returns at once; nothing here reads its
        // result.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                ApisClass.getInstance(context).getUserBalance();
                return null;
            }
        }.execute();
    }
}
