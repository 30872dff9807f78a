/*
 * Robolectric tests for client management. They cover the client list on MainActivity with its
 * sort tabs and search box, creation through AddClientActivity, the ClientDetailActivity actions
 * and the long-press call and message menu. Each test runs synced first. Results are checked in
 * the UserService store, on screen, in toasts and in the `server` fixture's data. serverClient
 * finds a client by its position in the first company's clients array, so it depends on that array
 * running in id order from 5001.
 */
package com.lanvemex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.lanvemex.android.dtos.ClientListDto;
import com.lanvemex.android.ui.AddClientActivity;
import com.lanvemex.android.ui.ClientDetailActivity;
import com.lanvemex.android.ui.MainActivity;
import com.lanvemex.android.userService.UserService;
import com.lanvemex.android.view.BottomNavigationViewEx;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClientsTest extends AppTestBase {

    /**
     * Reads the stored client with this id from UserService.
     */
    private ClientListDto client(String id) {
        return UserService.getUserServiceInstance(context).getClientDetails(id);
    }

    /**
     * The array index is the id minus 5001, so "5001" is element 0 and "5004", the client added in
     * one test, is element 3.
     */
    private JSONObject serverClient(String id) throws Exception {
        return server.data().getJSONArray("companies").getJSONObject(0).getJSONArray("clients").getJSONObject(Integer.parseInt(id) - 5001);
    }

    /**
     * Lays the list out first so every position has a holder, then reads text1 row by row in
     * adapter order. A reversed layout therefore does not change the returned order; it only shows
     * in the layout manager's flag.
     */
    private static List<String> names(RecyclerView list) {
        layout(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(android.R.id.text1)).getText().toString());
        }
        return names;
    }

    /**
     * With the three synced clients the search box is hidden. Choosing the A–Z tab flips
     * reverseLayout and the last-login tab (index 2) sets it back. Between them, the last-login
     * and balance tabs reorder the adapter itself.
     */
    @Test
    public void clientsAreSortedByTabAndEachTapFlipsTheOrder() {
        synced("ravi", "K101ravitraders");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.client_list);
        BottomNavigationViewEx tabs = main.findViewById(R.id.navigation_client);
        LinearLayoutManager order = (LinearLayoutManager) list.getLayoutManager();
        assertEquals(View.GONE, main.findViewById(R.id.search_client).getVisibility());
        assertEquals(Arrays.asList("Amit", "Bina", "Chetan"), names(list));
        boolean reversed = order.getReverseLayout();
        tabs.setSelectedItemId(R.id.tab_az);
        assertEquals(!reversed, order.getReverseLayout());
        tabs.setSelectedItemId(R.id.tab_last_login);
        assertEquals(2, tabs.getCurrentItem());
        assertEquals(Arrays.asList("Bina", "Amit", "Chetan"), names(list));
        assertEquals(reversed, order.getReverseLayout());
        tabs.setSelectedItemId(R.id.tab_balance);
        assertEquals(Arrays.asList("Amit", "Bina", "Chetan"), names(list));
    }

    @Test
    public void returningToMainRefreshesTheClients() {
        synced("ravi", "K101ravitraders");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The client is added to the store after the screen was built, so only the pause and
        // resume, with the main looper idled, can bring the count to 4.
        UserService.getUserServiceInstance(context).addClient(new ClientListDto("6001", "Zara", "Ali", "zara", "919811100000",
                "Ali Bakers", " ", " ", " ", null, "zara@ali.test", "4", "2026-12-01 10:00:00", "1", "0", "0", "Never logged in"));
        controller.pause().resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(4, names(controller.get().findViewById(R.id.client_list)).size());
    }

    @Test
    public void searchBoxFromTenClientsFiltersTheList() {
        synced("ravi", "K101ravitraders");
        // Seven extra clients ("600" to "606", dated 1 to 7 January) join the three synced ones,
        // giving ten, at which the search box must be visible.
        for (int i = 0; i < 7; i++) {
            UserService.getUserServiceInstance(context).addClient(new ClientListDto("60" + i, "Extra" + i, "Client", "extra" + i, "9190000000" + i,
                    "Extra Co", " ", " ", " ", null, "x" + i + "@x.test", "4", "2026-01-0" + (i + 1) + " 10:00:00", "1", "0", "0", "Never logged in"));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SearchView search = main.findViewById(R.id.search_client);
        assertEquals(View.VISIBLE, search.getVisibility());
        // "shah" must narrow the list to Amit alone. The filter runs asynchronously, so the count
        // is polled.
        search.setQuery("shah", false);
        waitUntil("the filter", () -> names(main.findViewById(R.id.client_list)).size() == 1);
        assertEquals("Amit", names(main.findViewById(R.id.client_list)).get(0));
    }

    @Test
    public void addedClientIsCreatedOnTheServerAndListed() throws Exception {
        synced("ravi", "K101ravitraders");
        AddClientActivity add = Robolectric.buildActivity(AddClientActivity.class).setup().get();
        // Submitting empty fields is refused locally, before any request.
        add.findViewById(R.id.done_button).performClick();
        assertEquals(" Please fill all details", ShadowToast.getTextOfLatestToast());
        int[] ids = {R.id.full_name, R.id.user_name, R.id.user_email, R.id.user_country_code, R.id.mob_no, R.id.user_company_name};
        String[] values = {"Dina Roy", "amitshah", "dina@roy.test", "91", "9855556666", "Roy Prints"};
        for (int i = 0; i < ids.length; i++) ((EditText) add.findViewById(ids[i])).setText(values[i]);
        // Next year keeps the picked expiry in the future.
        int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 1;
        pickDate(add, add.findViewById(R.id.expiry), year);
        // The field shows MM/dd/yyyy with zero padding, and the same text is later found on the
        // server.
        assertEquals("03/15/" + year, ((TextView) add.findViewById(R.id.expiry)).getText().toString());
        add.findViewById(R.id.done_button).performClick();
        // The server rejects "amitshah" as taken. Changing only the username and submitting again
        // must succeed and close the screen.
        waitUntil("the server's error", () -> " Username exists".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) add.findViewById(R.id.user_name)).setText("dinaroy");
        add.findViewById(R.id.done_button).performClick();
        waitUntil("the new list", add::isFinishing);
        boolean listed = false;
        for (ClientListDto c : UserService.getUserServiceInstance(context).getAllClientList()) listed |= c.getUserName().equals("dinaroy");
        assertTrue(listed);
        assertEquals("03/15/" + year, serverClient("5004").getString("expiry"));
        // After the add, client 5001 must still hold its full details (company, industry, address,
        // country) in the store.
        ClientListDto amit = client("5001");
        assertEquals("Shah Foods", amit.getCompany());
        assertEquals("Food", amit.getIndustry());
        assertEquals("12 MG Road, Pune", amit.getAddress());
        assertEquals("India", amit.getCountry());
    }

    /** Taps the date field, picks 15 March of the year in the drawn calendar and taps its Done. */
    private static void pickDate(AppCompatActivity activity, View field, int year) {
        field.performClick();
        // Idling the main looper lets the date picker fragment attach before it is looked up by
        // its "datepicker" tag.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog calendar = (DatePickerDialog) activity.getSupportFragmentManager().findFragmentByTag("datepicker");
        // The month is zero-based, so 2 is March.
        calendar.onDayOfMonthSelected(year, 2, 15);
        calendar.getDialog().findViewById(R.id.done).performClick();
    }

    /**
     * Builds the detail screen with the extras it reads: the username (passed both as name and
     * username), the id and the stored expiry.
     */
    private ClientDetailActivity details(String id) {
        ClientListDto c = client(id);
        return Robolectric.buildActivity(ClientDetailActivity.class, new Intent(context, ClientDetailActivity.class)
                .putExtra("clientName", c.getUserName()).putExtra("clientId", id).putExtra("clientUsername", c.getUserName())
                .putExtra("validity", c.getExpiry())).setup().get();
    }

    @Test
    public void detailsShowTheClientAndItsEmailOpensMail() {
        synced("ravi", "K101ravitraders");
        ClientDetailActivity detail = details("5001");
        assertEquals("amit@shahfoods.test", ((TextView) detail.findViewById(R.id.email)).getText().toString());
        assertEquals("Shah Foods", ((TextView) detail.findViewById(R.id.company)).getText().toString());
        assertEquals("India", ((TextView) detail.findViewById(R.id.country)).getText().toString());
        detail.findViewById(R.id.more).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.second_layout).getVisibility());
        detail.findViewById(R.id.email).performClick();
        Intent mail = shadowOf(detail).getNextStartedActivity();
        // The mail intent is wrapped in a chooser. The address is the scheme-specific part of the
        // inner intent's data.
        assertEquals("amit@shahfoods.test", ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getData().getSchemeSpecificPart());
    }

    @Test
    public void blockingAClientFollowsTheServerAndRevertsOnFailure() throws Exception {
        synced("ravi", "K101ravitraders");
        ClientDetailActivity detail = details("5001");
        SwitchCompat enabled = detail.findViewById(R.id.enable_switch);
        enabled.performClick();
        waitUntil("the block", () -> "2".equals(client("5001").getStatus()));
        assertEquals("2", serverClient("5001").getString("user_status"));
        assertFalse(detail.findViewById(R.id.promo_balance).isEnabled());

        server.stop();
        enabled.performClick();
        waitUntil("the revert", () -> " Internet connection required".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(enabled.isChecked());
    }

    @Test
    public void creditIsTransferredWithAOneCharacterPrice() throws Exception {
        synced("ravi", "K101ravitraders");
        ClientDetailActivity detail = details("5001");
        detail.findViewById(R.id.promo_balance).performClick();
        ((EditText) detail.findViewById(R.id.no_of_sms)).setText("333");
        assertEquals("Three Hundred Thirty Three", ((TextView) detail.findViewById(R.id.sms_in_words)).getText().toString());
        ((EditText) detail.findViewById(R.id.price_per_sms)).setText("0.25");
        assertEquals("Amount: 83.3", ((TextView) detail.findViewById(R.id.final_amount)).getText().toString());
        ((EditText) detail.findViewById(R.id.price_per_sms)).setText("2");
        detail.findViewById(R.id.final_add_button).performClick();
        assertEquals(" Price should be between 0 and 2", ShadowToast.getTextOfLatestToast());

        ((EditText) detail.findViewById(R.id.no_of_sms)).setText("100");
        ((EditText) detail.findViewById(R.id.price_per_sms)).setText("1");
        ((EditText) detail.findViewById(R.id.description)).setText("Festive top-up");
        // 100 SMS at price 1 must raise the server's route 1 balance to "300". The button label is
        // reduced to its digits for the same check.
        detail.findViewById(R.id.final_add_button).performClick();
        waitUntil("the transfer", () -> " Transferred 100 SMS".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("300", serverClient("5001").getString("1_bal"));
        assertEquals("300", ((Button) detail.findViewById(R.id.promo_balance)).getText().toString().replaceAll("\\D", ""));
    }

    @Test
    public void validityDefaultsToSixMonthsAheadAndIsUpdated() throws Exception {
        synced("ravi", "K101ravitraders");
        ClientDetailActivity detail = details("5001");
        detail.findViewById(R.id.update_validity).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The default is today plus six months in GMT+05:30, formatted M/d/yyyy without padding;
        // for example, 10 January 2025 becomes "7/10/2025".
        java.util.Calendar expected = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT+0530"));
        expected.add(java.util.Calendar.MONTH, 6);
        String sixMonths = (expected.get(java.util.Calendar.MONTH) + 1) + "/" + expected.get(java.util.Calendar.DAY_OF_MONTH) + "/" + expected.get(java.util.Calendar.YEAR);
        assertEquals(sixMonths, ((TextView) dialog.findViewById(R.id.new_validity)).getText().toString());
        int year = expected.get(java.util.Calendar.YEAR) + 1;
        // Picking 15 March of the following year and tapping add_month gives 15 April, which must
        // be what the server stores.
        pickDate(detail, dialog.findViewById(R.id.new_validity), year);
        assertEquals("3/15/" + year, ((TextView) dialog.findViewById(R.id.new_validity)).getText().toString());
        dialog.findViewById(R.id.add_month).performClick();
        dialog.findViewById(R.id.ok_button).performClick();
        waitUntil("the reply", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(" Validity updated to "));
        assertEquals("4/15/" + year, serverClient("5001").getString("expiry"));
    }

    @Test
    public void passwordIsChangedOnTheServer() throws Exception {
        synced("ravi", "K101ravitraders");
        ClientDetailActivity detail = details("5002");
        // The password typed into the dialog must reach the server unchanged.
        detail.findViewById(R.id.update_password).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.password)).setText("bina@456");
        dialog.findViewById(R.id.ok_button).performClick();
        waitUntil("the reply", () -> " Password updated".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("bina@456", serverClient("5002").getString("password"));
    }

    @Test
    public void longPressOnAClientOffersCallAndMessage() {
        synced("ravi", "K101ravitraders");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.client_list);
        layout(list);
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.performLongClick());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The first option's text is "Call " followed by the number, so stripping the prefix
        // yields the number both intents must carry.
        String number = ((TextView) dialog.findViewById(android.R.id.text1)).getText().toString().replace("Call ", "");
        dialog.findViewById(android.R.id.text1).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + number, call.getDataString());
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        // The second option must open a message intent whose scheme-specific part is that same
        // number.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.text2).performClick();
        assertEquals(number, shadowOf(main).getNextStartedActivity().getData().getSchemeSpecificPart());
    }
}
