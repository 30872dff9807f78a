/*
 * Robolectric tests of account jobs: switching company online and offline, logging out, and the
 * wipe that follows an app update. Each test starts from ravisCompanies, a signed-in user with two
 * stored companies and 101 selected, and runs against AppTestBase's replacement server. The tests
 * drive the real activities by clicking views and waiting for the intents they start, then check
 * Prefs and the user database.
 */
package com.lanvemex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvemex.android.commonUtility.AppUpdateBroadcast;
import com.lanvemex.android.commonUtility.Prefs;
import com.lanvemex.android.dtos.PhonebookDto;
import com.lanvemex.android.networkcommunication.ApisClass;
import com.lanvemex.android.ui.AccountActivity;
import com.lanvemex.android.ui.IntroVideoActivity;
import com.lanvemex.android.ui.MainActivity;
import com.lanvemex.android.ui.SplashScreen;
import com.lanvemex.android.ui.SwitchAccount;
import com.lanvemex.android.userService.UserService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class AccountJobsTest extends AppTestBase {

    /**
     * Signs in with the token of company 101 and stores 101 and 102 in that order, so list
     * position 1 is Ravi Exports.
     */
    private void ravisCompanies() {
        signedIn("ravi", "K101ravitraders");
        Prefs.setListOfCompanies(context, "{\"msg\":[{\"company_id\":\"101\",\"company_name\":\"Ravi Traders\",\"company_uniname\":\"ravitraders\"},"
                + "{\"company_id\":\"102\",\"company_name\":\"Ravi Exports\",\"company_uniname\":\"raviexports\"}]}");
        Prefs.setSelectedCompany(context, "{\"company_id\":\"101\",\"company_name\":\"Ravi Traders\"}");
        ApisClass.getInstance(context).getUserBalance();
    }

    @Test
    public void switchCompanyResyncsForTheChosenCompany() {
        ravisCompanies();
        // A local contact in group "Customers" shows afterwards whether a switch kept or replaced
        // local data.
        UserService.getUserServiceInstance(context).addContact(new PhonebookDto("1", "A", "919700000001", "701", "Customers", "1"));
        SwitchAccount switcher = Robolectric.buildActivity(SwitchAccount.class).setup().visible().get();
        RecyclerView list = switcher.findViewById(R.id.company_list);
        // measure(0, 0) uses unspecified specs; the layout that follows gives the list bounds, so
        // its row holders exist to be clicked.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(MainActivity.class.getName(), waitForStart(switcher).getComponent().getClassName());
        // The token now belongs to company 102.
        assertEquals("K102raviexports", Prefs.getToken(context));
        assertTrue(Prefs.getSelectedCompany(context).contains("102"));
        // A single group named "Buyers" shows the resync replaced the "Customers" data rather than
        // adding to it.
        assertEquals("Buyers", UserService.getUserServiceInstance(context).getAllGroups().get(0).getGroupName());
        assertEquals(1, UserService.getUserServiceInstance(context).getAllGroups().size());
    }

    @Test
    public void switchCompanyOfflineKeepsTheCompanyAndItsData() {
        ravisCompanies();
        UserService.getUserServiceInstance(context).addContact(new PhonebookDto("1", "A", "919700000001", "701", "Customers", "1"));
        // Null network info for both Wi-Fi and mobile leaves the device without a connection.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(context.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        SwitchAccount switcher = Robolectric.buildActivity(SwitchAccount.class).setup().visible().get();
        RecyclerView list = switcher.findViewById(R.id.company_list);
        layout(list);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The toast text begins with a space and is compared exactly.
        assertEquals(" Offline mode", ShadowToast.getTextOfLatestToast());
        // Company 101 stays selected and its one group is kept.
        assertTrue(Prefs.getSelectedCompany(context).contains("101"));
        assertEquals(1, UserService.getUserServiceInstance(context).getAllGroups().size());
    }

    @Test
    public void logoutClearsEverythingAndReturnsToTheIntro() {
        ravisCompanies();
        UserService.getUserServiceInstance(context).addContact(new PhonebookDto("1", "A", "919700000001", "701", "Customers", "1"));
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        account.findViewById(R.id.logout_button).performClick();
        // Logout first shows a confirmation dialog; the ok button completes it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ok_button).performClick();
        Intent next = waitForStart(account);
        assertEquals(SplashScreen.class.getName(), next.getComponent().getClassName());
        // The session id is cleared to "" and every group is gone.
        assertEquals("", Prefs.getSesstionId(context));
        assertTrue(UserService.getUserServiceInstance(context).getAllGroups().isEmpty());

        // Launches the splash screen with the intent logout started; idling the looper for 2
        // seconds runs its delayed start, which goes to the intro with the session cleared.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(IntroVideoActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void appUpdateClearsPrefsAndTheNextLaunchWipes() {
        ravisCompanies();
        UserService.getUserServiceInstance(context).addContact(new PhonebookDto("1", "A", "919700000001", "701", "Customers", "1"));
        // Calls the receiver directly, as the system would after the app is replaced.
        new AppUpdateBroadcast().onReceive(context, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        // The receiver starts SplashScreen from the application context.
        assertEquals(SplashScreen.class.getName(), shadowOf(android.app.Application.class.cast(context)).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", Prefs.getName(context));
        // Prefs are cleared but the clear-data flag is raised, leaving the database file for the
        // next launch.
        assertTrue(Prefs.getShouldClearData(context));

        // The next splash launch deletes the app's database file and lowers the flag.
        Robolectric.buildActivity(SplashScreen.class).setup();
        assertTrue(!context.getDatabasePath("_msg91Database").exists());
        assertTrue(!Prefs.getShouldClearData(context));
    }
}
