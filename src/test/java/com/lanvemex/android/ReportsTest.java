/*
 * Checks the reporting and account screens: the summary pie chart on MainActivity,
 * AccountActivity's profile, balances and client counts, the balance-request and buy flows,
 * TransectionLogs' purchase and sales lists with search and date filters, the help screen and the
 * top-bar popup. Each test starts from synced or signedIn and edits the server JSON or Prefs where
 * a case needs it. It then builds the activity and awaits asynchronous results with waitUntil
 * before asserting. Views that appear later are reached through ShadowDialog for dialogs and
 * latestWindow for popups. The rows and pickDate helpers wrap the layout and looper idling those
 * steps need.
 */
package com.lanvemex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.PieChart;
import com.lanvemex.android.commonUtility.Prefs;
import com.lanvemex.android.dtos.ClientListDto;
import com.lanvemex.android.networkcommunication.ApisClass;
import com.lanvemex.android.ui.AccountActivity;
import com.lanvemex.android.ui.HelpMenuActivity;
import com.lanvemex.android.ui.MainActivity;
import com.lanvemex.android.ui.TransectionLogs;
import com.lanvemex.android.userService.UserService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ReportsTest extends AppTestBase {

    @Test
    public void summaryDrawsEachRangeAndShowsEmptyDays() throws Exception {
        synced("ravi", "K101ravitraders");
        // Sends one message to three comma-separated recipients, which gives the summary a total
        // of 3, split over delivered, failed and ndnc.
        ApisClass.getInstance(context).sendSMS("919812345678, 919000000001, 12345", null, "Hi", "RAVITR", null, "4", "0", null, "Hi", "0");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PieChart chart = main.findViewById(R.id.summary_chart);
        waitUntil("the summary", () -> "Total messages: 3".equals(chart.getDescription()));
        // The legend labels must appear in this order in the chart data.
        assertEquals("[Delivered, Failed, Ndnc]", chart.getData().getXVals().toString());
        Spinner range = main.findViewById(R.id.duration_spinner);
        // Idling the main looper lets the spinner's selection callback run. Range 1 holds no
        // messages, so the empty view shows and the description is blank.
        range.setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, ((View) range.getParent()).findViewById(android.R.id.empty).getVisibility());
        assertEquals("", chart.getDescription());
        // Range 2 covers the send, so the total of 3 returns.
        range.setSelection(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Total messages: 3", chart.getDescription());
        // Reads the server's summary for a single day directly and joins its four counts into one
        // string, so one assertion checks 1 delivered, 1 ndnc, 1 failed and 0 other.
        JSONObject diwali = new JSONObject(ApisClass.getInstance(context).executiveSummary("2026-11-01", "2026-11-01"));
        assertEquals("1 1 1 0", diwali.getInt("delivered") + " " + diwali.getInt("ndnc") + " " + diwali.getInt("failed") + " " + diwali.getInt("other"));
    }

    @Test
    public void accountShowsProfileBalancesClientsAndManager() {
        synced("ravi", "K101ravitraders");
        // The flag is set before the activity is built, so the checkbox must show the stored value
        // on creation.
        Prefs.setPinCheck(context, true);
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        assertEquals("Ravi Kumar", ((TextView) account.findViewById(R.id.full_name)).getText().toString());
        assertEquals("+919876543210", ((TextView) account.findViewById(R.id.user_mobile)).getText().toString());
        RecyclerView balances = account.findViewById(R.id.balance_list);
        // This user gets three balance rows, and the clients block is visible with a count of 3.
        assertEquals(3, balances.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, account.findViewById(R.id.clients_count_layout).getVisibility());
        assertEquals("3", ((TextView) account.findViewById(R.id.no_of_clients)).getText().toString());
        assertEquals("Asha Mehta", ((TextView) account.findViewById(R.id.acc_name)).getText().toString());
        assertTrue(((android.widget.CheckBox) account.findViewById(R.id.pin_check)).isChecked());

        // a sign-up this month counts, one in this month of last year does not
        UserService.getUserServiceInstance(context).deleteAllClients();
        // Adds two clients, with ids 60 and 61, whose sign-up times are now and exactly one year
        // earlier. Only the first falls in the current month, so the sign-up count shown is 1.
        for (int years = 0; years < 2; years++) {
            // Formatted with Joda-Time in the yyyy-MM-dd HH:mm:ss pattern.
            String date = org.joda.time.DateTime.now().minusYears(years).toString("yyyy-MM-dd HH:mm:ss");
            UserService.getUserServiceInstance(context).addClient(new ClientListDto("6" + years, "A", "B", "ab" + years, "91", " ", " ", " ", " ", null, "", "2", date, "1", "0", "0", "Never logged in"));
        }
        // A fresh activity is built so that it reads the replaced client list.
        account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        assertEquals("1", ((TextView) account.findViewById(R.id.no_of_signup)).getText().toString());
    }

    @Test
    public void directUserSeesItsResellerAndNoClients() {
        synced("neha", "K201nehastudio");
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // A direct user has no clients block, and the manager label reads Reseller.
        assertEquals(View.GONE, account.findViewById(R.id.clients_count_layout).getVisibility());
        assertEquals("Reseller", ((TextView) account.findViewById(R.id.acc_label)).getText().toString());
        assertEquals("Ravi Traders", ((TextView) account.findViewById(R.id.acc_name)).getText().toString());
        account.findViewById(R.id.acc_number).performClick();
        // Tapping the number opens a tel: intent to the reseller number stored in Prefs.
        assertEquals("tel:" + Prefs.getResellerNumber(context), shadowOf(account).getNextStartedActivity().getDataString());
        account.findViewById(R.id.acc_email).performClick();
        // Tapping the email starts a chooser, so the mail intent is the one wrapped in
        // EXTRA_INTENT, and its scheme-specific part must be the stored reseller email.
        Intent mail = shadowOf(account).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Prefs.getResellerEmail(context), mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void balanceRequestReachesTheServer() throws Exception {
        signedIn("ravi", "K101ravitraders");
        // With signedIn alone there are no balances, so the request is refused with a toast before
        // any dialog opens.
        Robolectric.buildActivity(AccountActivity.class).setup().get().findViewById(R.id.request_balance).performClick();
        assertEquals(" No balance found", ShadowToast.getTextOfLatestToast());
        synced("ravi", "K101ravitraders");
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        account.findViewById(R.id.request_balance).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ok_button).performClick();
        // An empty amount is rejected locally.
        assertEquals(" Please Fill Amount", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.amount)).setText("500");
        dialog.findViewById(R.id.ok_button).performClick();
        waitUntil("the request", () -> " Request Sent.".equals(ShadowToast.getTextOfLatestToast()));
        // The 500 entered becomes the first entry of the company's balance_requests on the server.
        assertEquals("500", server.data().getJSONArray("companies").getJSONObject(0).getJSONArray("balance_requests").getJSONObject(0).getString("amount"));
    }

    @Test
    public void buyCreditsOpensTheAddressTheServerGives() {
        synced("ravi", "K101ravitraders");
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        account.findViewById(R.id.buy_button).performClick();
        // waitForStart is used because the address comes from the server; it must open in
        // ACTION_VIEW and is built from the server port and the company's uniname.
        Intent browser = waitForStart(account);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://127.0.0.1:" + server.port() + "/sso/buy?company=ravitraders", browser.getDataString());
    }

    private static RecyclerView rows(View page) {
        // Lays the list out on every call, so the view holders match the current data; the waits
        // call it repeatedly.
        RecyclerView list = page.findViewById(R.id.my_recycler_view);
        layout(list);
        return list;
    }

    private static void pickDate(int year, int month, int day) {
        // Expects the newest dialog to be a DatePickerDialog. Months are zero-based, so 10 is
        // November, and idling runs the listener that the positive button triggers.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void transactionsAreListedSearchedAndFilteredByDate() throws Exception {
        synced("ravi", "K101ravitraders");
        // The selected company is stored as JSON in Prefs before the activity starts.
        Prefs.setSelectedCompany(context, "{\"company_id\":\"101\",\"company_name\":\"Ravi Traders\",\"company_uniname\":\"ravitraders\"}");
        // one row without a route, one with an empty amount
        JSONArray stored = server.data().getJSONArray("companies").getJSONObject(0).getJSONArray("transactions");
        // Removing route from row 0 and blanking the amount of row 2 checks that incomplete rows
        // still load, since each page must still list two.
        stored.getJSONObject(0).remove("route");
        stored.getJSONObject(2).put("amount", "");
        TransectionLogs logs = Robolectric.buildActivity(TransectionLogs.class).setup().get();
        ViewPager pager = logs.findViewById(R.id.viewpager);
        // Pager child 0 holds the purchases and child 1 the sales.
        View purchases = pager.getChildAt(0);
        View sales = pager.getChildAt(1);
        waitUntil("the purchases", () -> rows(purchases).getAdapter().getItemCount() == 2);
        waitUntil("the sales", () -> rows(sales).getAdapter().getItemCount() == 2);

        ((EditText) sales.findViewById(R.id.search_et)).setText("amit");
        // The search narrows sales from 2 rows to 1; clearing the text afterwards restores the
        // full list for the filter steps.
        waitUntil("the search", () -> rows(sales).getAdapter().getItemCount() == 1);
        ((EditText) sales.findViewById(R.id.search_et)).setText("");

        sales.findViewById(R.id.filter_tv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Filter option 1 is a range, so two pickers follow, start first and end second; an end
        // earlier than the start is refused with a toast.
        pickDate(2026, 10, 30);
        pickDate(2026, 10, 1);
        assertEquals(" End date must not be before the start date", ShadowToast.getTextOfLatestToast());

        sales.findViewById(R.id.filter_tv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        pickDate(2026, 10, 1);
        pickDate(2026, 10, 30);
        // In the right order, the range keeps one sales row, and the label shows both ends as day,
        // short month and two-digit year.
        waitUntil("the range", () -> rows(sales).getAdapter().getItemCount() == 1);
        assertEquals("01 Nov 26 - 30 Nov 26", ((TextView) sales.findViewById(R.id.filter_lable_tv)).getText().toString());

        purchases.findViewById(R.id.filter_tv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Option 0 is a single day, so one picker is enough.
        pickDate(2026, 10, 15);
        waitUntil("the day", () -> rows(purchases).getAdapter().getItemCount() == 1);

        // Tapping the remaining purchase opens a detail dialog with its type, credits and time;
        // the time text begins with a space.
        rows(purchases).findViewHolderForAdapterPosition(0).itemView.performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("Purchase", ((TextView) detail.findViewById(R.id.trans_type_tv)).getText().toString());
        assertEquals("500", ((TextView) detail.findViewById(R.id.credits_tv)).getText().toString());
        assertEquals(" 12:30:00 PM", ((TextView) detail.findViewById(R.id.time_tv)).getText().toString());
    }

    @Test
    public void helpShowsTheManagerAndCallsOrMails() {
        synced("ravi", "K101ravitraders");
        HelpMenuActivity help = Robolectric.buildActivity(HelpMenuActivity.class).setup().get();
        assertEquals("Asha Mehta", ((TextView) help.findViewById(R.id.help_name)).getText().toString());
        help.findViewById(R.id.help_number).performClick();
        Intent dial = shadowOf(help).getNextStartedActivity();
        // Tapping the number uses ACTION_DIAL, which only opens the dialer, and tapping the email
        // starts a chooser that wraps the mail intent.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:919811111111", dial.getDataString());
        help.findViewById(R.id.help_email).performClick();
        Intent mail = shadowOf(help).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("asha@lanvemex.test", mail.getData().getSchemeSpecificPart());
    }

    /** The window added last: the popup that was just shown. */
    @SuppressWarnings("unchecked")
    private static View latestWindow() throws Exception {
        // Reads the private mViews list of the framework's WindowManagerGlobal singleton by
        // reflection. Its last element is the most recently added root view, and an empty list
        // makes get throw.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> all = (List<View>) views.get(global.getMethod("getInstance").invoke(null));
        return all.get(all.size() - 1);
    }

    @Test
    public void popupOpensHelpCallsExpertsAndPicksACompany() throws Exception {
        synced("ravi", "K101ravitraders");
        // Stores two companies, only the second with a uniname, and selects the first by a name
        // with a leading space; the button must still show its two letters, RT.
        Prefs.setListOfCompanies(context, "{\"msg\":[{\"company_id\":\"101\",\"company_name\":\"Ravi Traders\"},{\"company_id\":\"102\",\"company_name\":\"Ravi Exports\",\"company_uniname\":\"raviexports\"}]}");
        Prefs.setSelectedCompany(context, "{\"company_id\":\"101\",\"company_name\":\" Ravi Traders\"}");
        // visible() attaches the activity's window, so the popups opened from the button become
        // windows that latestWindow can find.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        TextView more = main.findViewById(R.id.top_more_button);
        assertEquals("RT", more.getText().toString());
        // Each option is reached through a fresh click on the button, which opens a new popup for
        // latestWindow to return.
        more.performClick();
        latestWindow().findViewById(R.id.help).performClick();
        assertEquals(HelpMenuActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        more.performClick();
        latestWindow().findViewById(R.id.call_to_experts).performClick();
        assertEquals("https://sokt.io/forms/XnXQ.html", shadowOf(main).getNextStartedActivity().getDataString());

        more.performClick();
        // flip_view turns the popup to its company list. Picking row 1 stores the second company
        // as selected, and the button's letters change to RE.
        latestWindow().findViewById(R.id.flip_view).performClick();
        RecyclerView companies = latestWindow().findViewById(R.id.company_list);
        assertEquals(View.VISIBLE, companies.getVisibility());
        layout(companies);
        companies.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(Prefs.getSelectedCompany(context).contains("raviexports"));
        assertEquals("RE", more.getText().toString());
    }
}
