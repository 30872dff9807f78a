/*
 * Drives the app's start flow under Robolectric and checks where each screen leads. It covers four
 * cases: the splash screen's delay before the intro when there is no session, and the intro's
 * button into registration with its default country and mobile formatting. It also covers a
 * signed-in launch that stores the synced profile in Prefs before the four-page main screen opens,
 * and a stopped server that shows a network error until a tap retries. Each test builds its own
 * activities, and the splash delay is advanced on the paused main looper's clock rather than
 * waited out in real time.
 */
package com.lanvemex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lanvemex.android.commonUtility.Prefs;
import com.lanvemex.android.ui.IntroVideoActivity;
import com.lanvemex.android.ui.MainActivity;
import com.lanvemex.android.ui.RegisterActivity;
import com.lanvemex.android.ui.SplashScreen;
import com.lanvemex.android.view.CountrySpinner;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class StartFlowTest extends AppTestBase {

    @Test
    public void launchWithoutSessionOpensIntroAfterTwoSeconds() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Idling 1900 ms and then 200 ms more brackets the delay. Nothing is started at 1.9 s, but
        // the intro has been started by 2.1 s, so the hand-off falls between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(IntroVideoActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void introLeadsToRegisterWithCountryAndFormattedMobile() {
        IntroVideoActivity intro = Robolectric.buildActivity(IntroVideoActivity.class).setup().get();
        intro.findViewById(R.id.get_started).performClick();
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());

        // The register screen is built from the very intent the intro started, so any extras the
        // intro put on it reach RegisterActivity as in the real flow.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
        // Runs any work that setup posted to the main looper before the spinner and fields are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        CountrySpinner spinner = register.findViewById(R.id.spinner);
        assertEquals("United States", spinner.getSelectedItem());
        assertEquals("+1", ((TextView) register.findViewById(R.id.countryCode)).getText().toString());
        EditText mobile = register.findViewById(R.id.user_mobile);
        // Ten raw digits come back as "(202) 555-0123", so the field reformats as the text is set.
        // The login button is enabled for that number.
        mobile.setText("2025550123");
        assertEquals("(202) 555-0123", mobile.getText().toString());
        assertTrue(register.findViewById(R.id.mobile_login_button).isEnabled());
    }

    @Test
    public void launchWithSessionSyncsAndOpensMainActivity() {
        signedIn("ravi", "K101ravitraders");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The result of the sync is not timed here, so the test waits for the next started
        // activity instead of idling a fixed span.
        Intent next = waitForStart(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // These values are checked once MainActivity has been started, showing that the profile,
        // user type, route balance, route settings and month summary were all written to Prefs by
        // then.
        assertEquals("Ravi Kumar", Prefs.getUserFullName(context));
        assertEquals("2", Prefs.getUserType(context));
        assertEquals("1500", Prefs.getRoute1Balance(context));
        assertTrue(Prefs.getRoute4Settings(context).contains("RAVITR"));
        assertTrue(Prefs.getMonthSummary(context).contains("total"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewPager pager = main.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        // Switching to page 1 must set the window's status bar to client_color, so the page change
        // drives the status bar colour.
        pager.setCurrentItem(1);
        assertEquals(context.getColor(R.color.client_color), main.getWindow().getStatusBarColor());
    }

    @Test
    public void serverDownShowsNetworkErrorAndTapRetries() throws Exception {
        signedIn("ravi", "K101ravitraders");
        // With the server stopped, the sync fails: the error text must start with "Network issues"
        // and no activity may be started.
        server.stop();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        TextView errorText = splash.findViewById(R.id.network_error_text);
        waitForBackgroundTasks();
        assertTrue(errorText.getText().toString().startsWith("Network issues"));
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The server is restarted and the session stored again before retrying. The error view's
        // enabled state is taken as the sign that the failed sync has ended, and only then is it
        // tapped.
        startServer();
        signedIn("ravi", "K101ravitraders");
        View errorView = splash.findViewById(R.id.network_error);
        waitUntil("the sync to end", () -> errorView.isEnabled());
        errorView.performClick();
        assertEquals(MainActivity.class.getName(), waitForStart(splash).getComponent().getClassName());
    }
}
