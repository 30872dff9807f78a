/*
 * Handles incoming SMS broadcasts and acts only on messages whose sender address contains
 * "MSGAPP". Each body is parsed as JSON. On type "success", the pending message kept in Prefs gets
 * the returned request id and is saved through UserService. An empty delivery-report entry is then
 * added for that id, and the matching campaign draft is removed. Either outcome is shown as a
 * toast. Then a completion notification is posted, LongCodeListenerService is stopped, and the
 * broadcast is aborted.
 */
package com.lanvemex.android.commonUtility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import com.lanvemex.android.dtos.MessageDto;
import com.lanvemex.android.ui.LongCodeListenerService;
import com.lanvemex.android.userService.UserService;
import com.lanvemex.android.util.AnalyticsLogsHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InterceptSMS extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String toastText;
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            try {
                // The "pdus" extra holds the raw PDU byte arrays; if it is absent the length read
                // throws, and the outer catch ends handling.
                Object[] pdus = (Object[]) bundle.get("pdus");
                final SmsMessage[] messages = new SmsMessage[pdus.length];
                for (int i = 0; i < messages.length; i++) {
                    messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    String address = messages[i].getOriginatingAddress();
                    String body = messages[i].getMessageBody();
                    Log.d("", "" + address);
                    if (address.contains("MSGAPP") && body != null) {
                        try {
                            MessageDto lastLongCodeMessage = Prefs.getLastLongCodeMessage(context);
                            JSONObject jsonObject = new JSONObject(body);
                            // A body without "type" or "message" throws JSONException and lands in
                            // the continue below.
                            if (jsonObject.getString("type").equals("success")) {
                                toastText = jsonObject.getString("type");
                                String reqId = jsonObject.getString("message");
                                lastLongCodeMessage.setRequest_id_(reqId);
                                UserService.getUserServiceInstance(context).addMessage(lastLongCodeMessage);
                                HashMap<String, HashMap<String, String>> deliveryReport = new HashMap<>();
                                // Loads the stored report map so the new id is added to earlier
                                // entries instead of replacing them.
                                if (Prefs.getDeliveryReport(context) != null) {
                                    deliveryReport = Prefs.getDeliveryReport(context);
                                }
                                // The new request id starts with an empty inner map.
                                deliveryReport.put(reqId, new HashMap<String, String>());
                                Prefs.setDeliveryReport(context, deliveryReport);
                                AnalyticsLogsHelper.getInstance().simpleLog("Message sent from preview");
                                HashMap<String, String> msgDraftList = Prefs.getMessageDraftList(context);
                                // Drafts are keyed by campaign name, so sending removes the draft
                                // saved under that campaign.
                                msgDraftList.remove(lastLongCodeMessage.getCampaign_name());
                                Prefs.setMessageDraftList(context, msgDraftList);
                            } else
                                toastText = jsonObject.getString("type") + " " + jsonObject.getString("message");
                            CommonClass.showSuperToast(context, toastText);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Skips the notification, the service stop and the abort for this
                            // message, then moves on to the next PDU.
                            continue;
                        }
                        // Reached for both success and non-success replies, so the notification
                        // text is the same either way.
                        NotificationUpdater.updateNotification(context, "You message has been sent.");
                        context.stopService(new Intent(context, LongCodeListenerService.class));
                        // Only has effect on an ordered broadcast, where it keeps lower-priority
                        // receivers from getting this SMS.
                        abortBroadcast();

                    }
                }
            } catch (Exception e) {
                // Any other failure stops processing of the remaining messages in this broadcast.
                Log.d("SmsReceiver", "Exception smsReceiver" + e);
            }
        }
    }
}
