/*
 * Robolectric tests that drive the app's campaign flow. They cover the campaign list on
 * MainActivity, creation in CampaignNewActivity, composing in CampaignDetailActivity, approval in
 * PreviewMessageActivity, the offline long-code path and delivery reports. Every test calls synced
 * from AppTestBase first. State is then seeded either straight into Prefs and the UserService
 * store (the message helper) or through ApisClass against the `server` fixture. Results are read
 * back from the same store, Prefs, Robolectric shadows of started intents, dialogs and toasts, and
 * server.data(). waitUntil polls wherever the screens finish their work asynchronously.
 */
package com.lanvemex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvemex.android.commonUtility.InterceptSMS;
import com.lanvemex.android.commonUtility.Prefs;
import com.lanvemex.android.dtos.MessageDto;
import com.lanvemex.android.ui.CampaignDetailActivity;
import com.lanvemex.android.ui.CampaignNewActivity;
import com.lanvemex.android.ui.LongCodeListenerService;
import com.lanvemex.android.ui.MainActivity;
import com.lanvemex.android.ui.PreviewMessageActivity;
import com.lanvemex.android.userService.UserService;

import com.pras.SpreadSheet;

import org.eazegraph.lib.charts.PieChart;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

public class CampaignTest extends AppTestBase {

    /**
     * Every seed and lookup in this class goes through the UserService obtained for the test
     * context, the same call the assertions use to read campaigns back.
     */
    private UserService store() {
        return UserService.getUserServiceInstance(context);
    }

    /** A message as the app stores it after a send, with its (empty) delivery report. */
    private void message(String campaign, String route, String requestId, String text, String schedule, long time) {
        // Reads the saved delivery-report map, or starts an empty one when none is saved, adds an
        // empty entry under the request id and writes the map back before the message itself is
        // stored.
        HashMap<String, HashMap<String, String>> reports = Prefs.getDeliveryReport(context) == null ? new HashMap<>() : Prefs.getDeliveryReport(context);
        reports.put(requestId, new HashMap<>());
        Prefs.setDeliveryReport(context, reports);
        // Only the campaign, route, request id, text, schedule and the time vary; the time is
        // stored as a decimal string of epoch milliseconds. The number "919812345678", "RAVITR"
        // and "0" are the same for every seeded message.
        store().addMessage(new MessageDto(campaign, null, null, "919812345678", "RAVITR", null, route, requestId, text, "0", schedule, String.valueOf(time)));
    }

    /**
     * A fresh MainActivity is built and set up, so the list is filled from whatever was seeded
     * before this call. layout() runs a pass so findViewHolderForAdapterPosition returns holders.
     */
    private RecyclerView campaignList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.campaign_list);
        layout(list);
        return list;
    }

    /**
     * One campaign is seeded seven days back (7 * 86400000 ms) and one a minute back. The newer
     * one must sit at position 0 even though it was stored second. Deleting position 1 through its
     * confirm dialog must remove only the older campaign.
     */
    @Test
    public void campaignsAreListedNewestFirstAndCanBeDeleted() {
        synced("ravi", "K101ravitraders");
        message("Old offer", "1", "r1", "Last week's offer", null, System.currentTimeMillis() - 7 * 86400000L);
        message("Fresh offer", "4", "r2", "Today's offer", null, System.currentTimeMillis() - 60000);
        RecyclerView list = campaignList();
        assertEquals(2, list.getAdapter().getItemCount());
        TextView first = list.findViewHolderForAdapterPosition(0).itemView.findViewById(android.R.id.text1);
        // Only one message was seeded for "Fresh offer", which matches the "(1)" after its name.
        assertEquals("Fresh offer (1)", first.getText().toString());

        list.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        assertFalse(store().checkIfCampaignExists("Old offer"));
        assertTrue(store().checkIfCampaignExists("Fresh offer"));
    }

    /**
     * Tapping the transactional route must reveal the sender-id spinner listing the account's ids
     * in order. Next must then start the detail screen with the first id and the typed number, and
     * store the campaign name.
     */
    @Test
    public void transactionalCampaignUsesItsOwnSenderIdsAndIsStored() {
        synced("ravi", "K101ravitraders");
        CampaignNewActivity create = Robolectric.buildActivity(CampaignNewActivity.class).setup().get();
        create.findViewById(R.id.transactional_route_layout).performClick();
        Spinner senders = create.findViewById(R.id.sender_id_spinner);
        assertEquals(View.VISIBLE, senders.getVisibility());
        assertEquals("RAVITR", senders.getItemAtPosition(0));
        assertEquals("RVSHOP", senders.getItemAtPosition(1));
        ((EditText) create.findViewById(R.id.campaign_name)).setText("Winter sale");
        ((EditText) create.findViewById(R.id.searchView)).setText("919812345678");
        create.findViewById(R.id.action_next).performClick();
        Intent detail = shadowOf(create).getNextStartedActivity();
        while ("android.content.pm.action.REQUEST_PERMISSIONS".equals(detail.getAction())) detail = shadowOf(create).getNextStartedActivity();
        assertEquals(CampaignDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("RAVITR", detail.getStringExtra("senderID"));
        assertEquals("919812345678", detail.getStringExtra("numberList"));
        assertTrue(store().checkIfCampaignExists("Winter sale"));
    }

    @Test
    public void recipientsComeFromGroupsAndASpreadsheet() {
        synced("ravi", "K101ravitraders");
        // A Google account with a stored auth token for the token type "wise" is registered on the
        // shadow AccountManager, and its name and type are put in Prefs before the screen is
        // built.
        Account google = new Account("ravi@gmail.com", "com.google");
        shadowOf(AccountManager.get(context)).addAccount(google);
        AccountManager.get(context).setAuthToken(google, "wise", "sheets-token-ravi");
        Prefs.setSpreadsheetAccountName(context, google.name);
        Prefs.setSpreadsheetAccountType(context, google.type);
        CampaignNewActivity create = Robolectric.buildActivity(CampaignNewActivity.class).setup().get();
        // the phone's contacts are suggested once the user lets the app read them
        Robolectric.setupContentProvider(PhonebookTest.DeviceContacts.class, ContactsContract.AUTHORITY);
        // The permissions are granted on the shadow application, then the result is delivered by
        // hand with both codes 0 (PackageManager.PERMISSION_GRANTED), since no real permission
        // dialog runs.
        shadowOf(android.app.Application.class.cast(context)).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        create.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, new int[]{0, 0});
        ArrayAdapter<?> suggestions = (ArrayAdapter<?>) ((AutoCompleteTextView) create.findViewById(R.id.searchView)).getAdapter();
        // The filter runs asynchronously, so the test polls until the prefix "98100" yields the
        // two contact suggestions.
        suggestions.getFilter().filter("98100");
        waitUntil("the suggestions", () -> suggestions.getCount() == 2);
        create.findViewById(R.id.transactional_route_layout).performClick();
        ((EditText) create.findViewById(R.id.campaign_name)).setText("Guests");

        // The contact picker shows a multi-choice group dialog. Checking item 0 and confirming
        // adds that group, which later appears in the extras as id "701" and name "Customers".
        create.findViewById(R.id.contact_picker).performClick();
        AlertDialog groups = (AlertDialog) ShadowDialog.getLatestDialog();
        groups.getListView().performItemClick(null, 0, 0);
        groups.getButton(Dialog.BUTTON_POSITIVE).performClick();

        create.findViewById(R.id.spread_sheet).performClick();
        // The groups dialog may still be the latest one, so the wait lasts until a different
        // dialog holding the spreadsheets list has been shown.
        waitUntil("the spreadsheets", () -> ShadowDialog.getLatestDialog() != groups && ShadowDialog.getLatestDialog().findViewById(R.id.spreadsheets) != null);
        ListView sheets = ShadowDialog.getLatestDialog().findViewById(R.id.spreadsheets);
        assertEquals("Event guests", ((SpreadSheet) sheets.getItemAtPosition(0)).getTitle());
        // Choosing the first sheet starts a scan whose result text is polled until it reports two
        // numbers.
        sheets.performItemClick(null, 0, 0);
        TextView found = create.findViewById(R.id.spread_sheet_results);
        waitUntil("the scan", () -> "2 numbers found.".contentEquals(found.getText()));

        create.findViewById(R.id.action_next).performClick();
        Intent detail = shadowOf(create).getNextStartedActivity();
        while (detail.getComponent() == null) detail = shadowOf(create).getNextStartedActivity();
        // Only the two numbers from the sheet are passed, joined with ", ". The contact
        // suggestions were never picked.
        assertEquals("9876501234, 9876505678", detail.getStringExtra("numberList"));
        assertEquals("701", detail.getStringExtra("groupIdList"));
        assertEquals("Customers", detail.getStringExtra("groupNameList"));
    }

    @Test
    public void campaignChecksNameAndRecipients() {
        synced("ravi", "K101ravitraders");
        message("Diwali", "1", "r1", "Sale", null, System.currentTimeMillis());
        CampaignNewActivity create = Robolectric.buildActivity(CampaignNewActivity.class).setup().get();
        // Drains one intent started during setup, so the final assertNull sees only what the Next
        // presses started.
        shadowOf(create).getNextStartedActivity();
        create.findViewById(R.id.promotional_route_layout).performClick();
        // The promotional route fills the sender field with its fixed id instead of showing the
        // account's spinner.
        assertEquals("LANVMX", ((EditText) create.findViewById(R.id.sender_id)).getText().toString());
        EditText name = create.findViewById(R.id.campaign_name);
        String[][] cases = {{"", "Campaign name cannot be blank"}, {"ab", "Campaign name length should be greater than 2 characters"},
                {"Diwali", "Campaign name already exists"}, {"New year", "Please add recipients to send message"}};
        for (String[] c : cases) {
            name.setText(c[0]);
            create.findViewById(R.id.action_next).performClick();
            // The app's toasts carry a leading space, so each expected text is prefixed with one.
            assertEquals(" " + c[1], ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(create).getNextStartedActivity());
    }

    /**
     * Opens the "Winter sale" detail screen for the given route with two recipients and types the
     * text. It checks that the draft was saved under the campaign name, then presses send now. It
     * returns the intent that was started for a result, which callers use to build
     * PreviewMessageActivity.
     */
    private Intent compose(String route, String text) {
        Intent intent = new Intent(context, CampaignDetailActivity.class).putExtra("campaignName", "Winter sale")
                .putExtra("senderID", "RAVITR").putExtra("route", route).putExtra("numberList", "919812345678, 919000000001");
        CampaignDetailActivity detail = Robolectric.buildActivity(CampaignDetailActivity.class, intent).setup().get();
        ((EditText) detail.findViewById(R.id.message)).setText(text);
        // The draft is saved as soon as the text changes, before anything is sent.
        assertEquals(text, Prefs.getMessageDraftList(context).get("Winter sale"));
        detail.findViewById(R.id.send_now_button).performClick();
        return shadowOf(detail).getNextStartedActivityForResult().intent;
    }

    @Test
    public void composedMessageIsSentStoredAndCharged() {
        synced("ravi", "K101ravitraders");
        Intent preview = compose("4", "Winter sale starts today");
        PreviewMessageActivity activity = Robolectric.buildActivity(PreviewMessageActivity.class, preview).setup().get();
        assertEquals("Credit 1", ((TextView) activity.findViewById(R.id.message_count)).getText().toString());
        activity.findViewById(R.id.action_approve).performClick();
        waitUntil("the send", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        MessageDto sent = store().getAllCampaignMessages("Winter sale").get(0);
        assertEquals("Winter sale starts today", sent.getMessage_text());
        assertTrue(server.data().toString().contains(sent.getRequest_id_()));
        assertFalse(Prefs.getMessageDraftList(context).containsKey("Winter sale"));
        waitUntil("the new balance", () -> "798".equals(Prefs.getRoute4Balance(context)));
    }

    @Test
    public void promotionalMessagesWaitForTheirWindow() {
        synced("ravi", "K101ravitraders");
        // A one-minute window from 00:00 to 00:01 makes the approval fall outside the allowed
        // hours, so the toast quotes the window and the screen stays open.
        Prefs.setRoute1StartTime(context, "00:00");
        Prefs.setRoute1EndTime(context, "00:01");
        PreviewMessageActivity activity = Robolectric.buildActivity(PreviewMessageActivity.class, compose("1", "Sale")).setup().get();
        activity.findViewById(R.id.action_approve).performClick();
        assertEquals(" Promotional SMS can only be sent between\n 00:00 hrs and 00:01 hrs", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void scheduleInThePastIsRefused() {
        synced("ravi", "K101ravitraders");
        PreviewMessageActivity activity = Robolectric.buildActivity(PreviewMessageActivity.class, compose("4", "Sale")).setup().get();
        // onDateSet is called directly with month 0, that is 1 January 2020. The refusal leaves
        // the label at "Schedule".
        activity.onDateSet(null, 2020, 0, 1);
        assertEquals(" No one can change past!\n Please select a future time in schedule.", ShadowToast.getTextOfLatestToast());
        assertEquals("Schedule", ((TextView) activity.findViewById(R.id.schedule_label)).getText().toString());
        // today, at the start of the current hour (the screen reads hours in GMT+05:30)
        Calendar today = Calendar.getInstance();
        // Today's date with the current GMT+05:30 hour and minute 0 is at or before now, so it is
        // refused as well and the label still reads "Schedule".
        activity.onDateSet(null, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        activity.onTimeSet(null, Calendar.getInstance(TimeZone.getTimeZone("GMT+0530")).get(Calendar.HOUR_OF_DAY), 0);
        assertEquals("Schedule", ((TextView) activity.findViewById(R.id.schedule_label)).getText().toString());
    }

    /** A 3GPP SMS-DELIVER from the alphanumeric sender "MSGAPP" with a UCS-2 body. */
    private static byte[] smsFromMsgApp(String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);                       // no SMSC
        pdu.write(0x04);                       // SMS-DELIVER
        pdu.write(12);                         // 6 chars * 7 bits = 12 semi-octets
        pdu.write(0xD0);                       // alphanumeric address
        byte[] packed = {(byte) 0xCD, (byte) 0xE9, (byte) 0x31, (byte) 0x08, (byte) 0x85, (byte) 0x02};
        pdu.write(packed, 0, packed.length);   // "MSGAPP" in GSM 7-bit
        pdu.write(0x00);                       // protocol
        pdu.write(0x08);                       // UCS-2
        pdu.write(new byte[]{0x62, 0x21, 0x71, 0x21, 0x43, 0x00, 0x23}, 0, 7);
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        // The length byte counts UTF-16BE bytes, two per character. The 45-character JSON reply
        // used below gives 90.
        pdu.write(text.length);
        pdu.write(text, 0, text.length);
        return pdu.toByteArray();
    }

    @Test
    public void offlineSendGoesByLongCodeAndTheReplyCompletesIt() {
        // With a long code number set and no network info for Wi-Fi or mobile, approving must go
        // through an SMS to the long code instead of the network.
        synced("ravi", "K101ravitraders");
        Prefs.setLongCodeNumber(context, "919999900000");
        shadowOf(context.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(context.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        Prefs.setMessageSignature(context, "Team Ravi");
        PreviewMessageActivity activity = Robolectric.buildActivity(PreviewMessageActivity.class, compose("4", "Stock is back")).setup().get();
        // The signature toggle appends the saved signature after a blank line, which is checked in
        // the decoded body.
        activity.findViewById(R.id.signature_frame).performClick();
        activity.findViewById(R.id.action_approve).performClick();
        // Confirming the dialog starts two activities in this order: the SMS composer to the long
        // code, then the splash screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        Intent splash = shadowOf(activity).getNextStartedActivity();
        assertEquals("smsto:919999900000", sms.getDataString());
        // The raw body starts with the fixed prefix. The rest is URL-encoded form parameters, so
        // it is decoded before the message parameter is checked.
        assertTrue(sms.getStringExtra("sms_body").startsWith("MSGAPP 127.0.0.1:"));
        assertTrue(URLDecoder.decode(sms.getStringExtra("sms_body"), StandardCharsets.UTF_8).contains("message=Stock is back\n\nTeam Ravi&"));
        // The listener service is started as an intent; it is then built and started by hand so
        // its foreground notification can be read.
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(LongCodeListenerService.class.getName(), service.getComponent().getClassName());
        LongCodeListenerService listener = Robolectric.buildService(LongCodeListenerService.class, service).create().startCommand(0, 1).get();
        assertEquals("Sending Message", shadowOf(listener).getLastForegroundNotification().extras.getString("android.text"));

        Bundle pdus = new Bundle();
        // The PDU is wrapped the way an SMS_RECEIVED broadcast carries it and passed straight to
        // InterceptSMS. The JSON's message field must become the stored request id, a sent
        // notification must be posted, the listener must be stopped and the draft removed.
        pdus.putSerializable("pdus", new Object[]{smsFromMsgApp("{\"type\":\"success\",\"message\":\"longcode-req-1\"}")});
        new InterceptSMS().onReceive(context, new Intent("android.provider.Telephony.SMS_RECEIVED").putExtras(pdus));
        assertEquals("longcode-req-1", store().getAllCampaignMessages("Winter sale").get(0).getRequest_id_());
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        assertTrue(shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> "You message has been sent.".equals(n.extras.getString("android.text"))));
        assertEquals(LongCodeListenerService.class.getName(),
                shadowOf(android.app.Application.class.cast(context)).getNextStoppedService().getComponent().getClassName());
        assertFalse(Prefs.getMessageDraftList(context).containsKey("Winter sale"));
        // The splash intent was captured earlier, right after the SMS intent.
        assertTrue(splash.getComponent().getClassName().endsWith("SplashScreen"));
    }

    /** The Winter sale campaign's screen, with its stored messages laid out. */
    private RecyclerView winterSaleMessages() {
        CampaignDetailActivity detail = Robolectric.buildActivity(CampaignDetailActivity.class,
                new Intent(context, CampaignDetailActivity.class).putExtra("campaignName", "Winter sale").putExtra("route", "4")).setup().get();
        RecyclerView list = detail.findViewById(R.id.message_list);
        layout(list);
        return list;
    }

    @Test
    public void deliveryReportShowsThePieAndIsCached() throws Exception {
        synced("ravi", "K101ravitraders");
        JSONObject reply = new JSONObject(com.lanvemex.android.networkcommunication.ApisClass.getInstance(context)
                .sendSMS("919812345678, 919000000001, 12345", null, "Hello", "RAVITR", null, "4", "0", null, "Winter sale", "0"));
        message("Winter sale", "4", reply.getString("message"), "Hello", null, System.currentTimeMillis() - 5 * 60000);
        message("Winter sale", "4", "fresh", "Just now", null, System.currentTimeMillis());
        RecyclerView list = winterSaleMessages();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(" Preparing..", ShadowToast.getTextOfLatestToast());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitUntil("the report", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.piechart) != null);
        PieChart pie = ShadowDialog.getLatestDialog().findViewById(R.id.piechart);
        assertEquals("Delivered", pie.getData().get(0).getLegendLabel());
        // The fetched report is saved in Prefs under the request id as status-to-count strings,
        // replacing the empty entry message() created.
        assertEquals("1", Prefs.getDeliveryReport(context).get(reply.getString("message")).get("Delivered"));
        assertEquals("1", Prefs.getDeliveryReport(context).get(reply.getString("message")).get("NDNC Number"));
    }

    @Test
    public void deletingAScheduledMessageCancelsItOnTheServer() throws Exception {
        synced("ravi", "K101ravitraders");
        JSONObject reply = new JSONObject(com.lanvemex.android.networkcommunication.ApisClass.getInstance(context)
                .sendSMS("919812345678", null, "Later", "RAVITR", null, "4", "0", "2099-1-1 10:00:00", "Winter sale", "0"));
        message("Winter sale", "4", reply.getString("message"), "Later", "2099-01-1 10:00:00", System.currentTimeMillis());
        message("Winter sale", "4", "local-only", "Now", null, System.currentTimeMillis());
        RecyclerView list = winterSaleMessages();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(" Message scheduled for later", ShadowToast.getTextOfLatestToast());
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitUntil("the deletion", () -> store().getAllCampaignMessages("Winter sale").size() == 1);
        assertFalse(server.data().toString().contains(reply.getString("message")));
        assertEquals("local-only", store().getAllCampaignMessages("Winter sale").get(0).getRequest_id_());
    }
}
