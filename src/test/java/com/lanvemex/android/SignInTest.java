/*
 * Drives the sign-in routes of RegisterActivity and their follow-up screens against the server
 * from AppTestBase: password, magic link by mail or by typed code, mobile number with a
 * verification code, Google, and the browser links. Messages the server would send are read from
 * server.sent(), and regexes pull out the link or code so the test can use it the way a user
 * would. assertSignedIn holds the shared success condition: SplashScreen opens next, name, token
 * and session are in Prefs, and a device account exists with automatic sync. Each test begins with
 * register(), which consumes the permission request the activity starts, so later
 * getNextStartedActivity calls see only the intents the test causes.
 */
package com.lanvemex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvemex.android.commonUtility.Prefs;
import com.lanvemex.android.dtos.PhonebookDto;
import com.lanvemex.android.networkcommunication.ApisClass;
import com.lanvemex.android.ui.MagicLinkActivity;
import com.lanvemex.android.ui.OtpEditText;
import com.lanvemex.android.ui.RegisterActivity;
import com.lanvemex.android.ui.SplashScreen;
import com.lanvemex.android.ui.VerificationActivity;
import com.lanvemex.android.userService.UserService;
import com.lanvemex.android.view.CountrySpinner;
import com.sociallogin.users.SmartGoogleUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignInTest extends AppTestBase {

    private RegisterActivity register() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // the permission request of its start
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(register).getNextStartedActivity().getAction());
        return register;
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Checks only the first account of the app's type, and that automatic sync is on for the app's
     * provider authority.
     */
    private void assertSignedIn(String name, String authKey, Intent next) {
        assertEquals(SplashScreen.class.getName(), next.getComponent().getClassName());
        assertEquals(name, Prefs.getName(context));
        assertEquals(authKey, Prefs.getToken(context));
        assertFalse(Prefs.getSesstionId(context).isEmpty());
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.lanvemex.android");
        assertEquals(name, accounts[0].name);
        assertTrue(ContentResolver.getSyncAutomatically(accounts[0], "com.lanvemex.android.provider"));
    }

    @Test
    public void passwordLoginStoresTheSessionAndSyncs() {
        // Seeds an app-lock pin; a successful login must remove it, keep the password out of the
        // mypref preferences and store the list of companies.
        context.getSharedPreferences("lollipin_app_lock", 0).edit().putString("pin", "1234").commit();
        Prefs.setShouldClearData(context, false);
        RegisterActivity register = register();
        View root = register.getWindow().getDecorView();
        type(root, R.id.user_name, "ravi");
        type(root, R.id.user_password, "ravi@123");
        root.findViewById(R.id.register_button).performClick();
        assertSignedIn("ravi", "K101ravitraders", waitForStart(register));
        assertTrue(Prefs.getListOfCompanies(context).contains("Ravi Exports"));
        assertFalse(context.getSharedPreferences("mypref", 0).getAll().containsValue("ravi@123"));
        assertFalse(context.getSharedPreferences("lollipin_app_lock", 0).contains("pin"));

        // the next launch does not send the signed-in user back to the intro
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // A signed-in user goes straight to MainActivity.
        assertEquals("com.lanvemex.android.ui.MainActivity", waitForStart(splash).getComponent().getClassName());
    }

    @Test
    public void passwordLoginRejectsWrongPasswordAndBlankFields() {
        RegisterActivity register = register();
        View root = register.getWindow().getDecorView();
        root.findViewById(R.id.register_button).performClick();
        // Blank fields are refused locally.
        assertEquals(" Username or password should not be blank", ShadowToast.getTextOfLatestToast());
        type(root, R.id.user_name, "ravi");
        type(root, R.id.user_password, "wrong");
        root.findViewById(R.id.register_button).performClick();
        // A wrong password goes to the server, is refused there and leaves the session id empty.
        waitUntil("the reply", () -> " Invalid username or password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", Prefs.getSesstionId(context));
    }

    @Test
    public void loginAsAnotherUserWipesThePreviousUsersData() {
        // Seeds another user's token and a contact. Signing in as a different user must leave no
        // groups behind and replace the token.
        Prefs.setToken(context, "K201nehastudio");
        UserService.getUserServiceInstance(context).addContact(new PhonebookDto("1", "Old", "919700000009", "9", "Old group", "1"));
        RegisterActivity register = register();
        View root = register.getWindow().getDecorView();
        type(root, R.id.user_name, "ravi");
        type(root, R.id.user_password, "ravi@123");
        ((TextView) root.findViewById(R.id.user_password)).onEditorAction(0);
        waitForStart(register);
        assertTrue(UserService.getUserServiceInstance(context).getAllGroups().isEmpty());
        assertEquals("K101ravitraders", Prefs.getToken(context));
    }

    @Test
    public void magicLinkFromTheMailSignsIn() {
        RegisterActivity register = register();
        View root = register.getWindow().getDecorView();
        type(root, R.id.user_email, "not an email");
        root.findViewById(R.id.magic_link_button).performClick();
        // A malformed address is refused before any request.
        assertEquals(" Enter valid email address.", ShadowToast.getTextOfLatestToast());
        type(root, R.id.user_email, "ravi@lanvemex.test");
        root.findViewById(R.id.magic_link_button).performClick();
        assertEquals(MagicLinkActivity.class.getName(), waitForStart(register).getComponent().getClassName());

        // The first message the server sent holds the link; \S+ takes it up to the next
        // whitespace, and opening it in MagicLinkActivity as a VIEW intent completes the sign-in
        // with the email as the name.
        Matcher link = Pattern.compile("msg91://\\S+").matcher(server.sent().get(0));
        assertTrue(link.find());
        MagicLinkActivity magic = Robolectric.buildActivity(MagicLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link.group()))).setup().get();
        assertSignedIn("ravi@lanvemex.test", "K101ravitraders", waitForStart(magic));
    }

    @Test
    public void magicLinkRefusesUnknownEmailsBrokenLinksAndASecondAccount() {
        RegisterActivity register = register();
        type(register.getWindow().getDecorView(), R.id.user_email, "nobody@lanvemex.test");
        register.findViewById(R.id.magic_link_button).performClick();
        waitUntil("the server's message", () -> " This email is not registered".equals(ShadowToast.getTextOfLatestToast()));
        // An unregistered email gets the server's toast, and no activity is started.
        assertNull(shadowOf(register).getNextStartedActivity());

        // A link whose token is empty is refused with a toast.
        Robolectric.buildActivity(MagicLinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("msg91://action_layer.php?a=login&token="))).setup();
        waitUntil("the server's message", () -> " Invalid or expired code".equals(ShadowToast.getTextOfLatestToast()));

        // Already signed in as another user, a valid link is refused: the activity finishes at
        // once, and after background tasks the name and the single device account are unchanged.
        signedIn("neha", "K201nehastudio");
        ApisClass.getInstance(context).sendMagicLink("ravi@lanvemex.test");
        Matcher link = Pattern.compile("msg91://\\S+").matcher(server.sent().get(0));
        assertTrue(link.find());
        MagicLinkActivity magic = Robolectric.buildActivity(MagicLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link.group()))).setup().get();
        assertTrue(magic.isFinishing());
        waitForBackgroundTasks();
        assertEquals("neha", Prefs.getName(context));
        assertEquals(1, AccountManager.get(context).getAccountsByType("com.lanvemex.android").length);
    }

    @Test
    public void magicLinkCodeTypedInIsCheckedByTheServer() {
        // Built before the code is requested; it carries the email but no link.
        Intent intent = new Intent(context, MagicLinkActivity.class).putExtra("EMAIL_ID", "ravi@lanvemex.test");
        RegisterActivity register = register();
        type(register.getWindow().getDecorView(), R.id.user_email, "ravi@lanvemex.test");
        register.findViewById(R.id.magic_link_button).performClick();
        waitForStart(register);
        // The code is the run of digits after "code is" in the first sent message.
        Matcher code = Pattern.compile("code is (\\d+)").matcher(server.sent().get(0));
        assertTrue(code.find());

        MagicLinkActivity magic = Robolectric.buildActivity(MagicLinkActivity.class, intent).setup().get();
        magic.findViewById(R.id.otp_click).performClick();
        // The wrong code always differs from the real one: zeros, or ones when the real code is
        // all zeros.
        type(magic.getWindow().getDecorView(), R.id.opt_et, "000000".equals(code.group(1)) ? "111111" : "000000");
        magic.findViewById(R.id.login_tv).performClick();
        waitUntil("the server's message", () -> " Invalid or expired code".equals(ShadowToast.getTextOfLatestToast()));

        type(magic.getWindow().getDecorView(), R.id.opt_et, code.group(1));
        magic.findViewById(R.id.login_tv).performClick();
        assertSignedIn("ravi@lanvemex.test", "K101ravitraders", waitForStart(magic));
    }

    private Intent mobileLogin(RegisterActivity register, String number) {
        CountrySpinner spinner = register.findViewById(R.id.spinner);
        // Picks India in the country spinner, taking the last matching position if there are
        // several, and idles so the selection takes effect.
        for (int i = 0; i < spinner.getCount(); i++) if ("India".equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        shadowOf(Looper.getMainLooper()).idle();
        type(register.getWindow().getDecorView(), R.id.user_mobile, number);
        register.findViewById(R.id.mobile_login_button).performClick();
        // The one-element array lets the lambda keep the started intent. The wait ends on either
        // an activity start or any toast, so null comes back when only a toast appeared.
        Intent[] next = new Intent[1];
        waitUntil("the number check", () -> (next[0] = shadowOf(register).getNextStartedActivity()) != null
                || ShadowToast.getTextOfLatestToast() != null);
        return next[0];
    }

    @Test
    public void mobileOtpSignsInWithTheCodeTheServerSent() {
        RegisterActivity register = register();
        Intent verification = mobileLogin(register, "9876543210");
        // The verification intent carries the dial code 91 of the country chosen.
        assertEquals("91", verification.getStringExtra("code"));
        VerificationActivity verify = Robolectric.buildActivity(VerificationActivity.class, verification).setup().get();
        waitUntil("the code", () -> !server.sent().isEmpty());
        // The four-digit code is taken from the first message the server sent.
        Matcher code = Pattern.compile("(\\d{4}) is Your verification digits").matcher(server.sent().get(0));
        assertTrue(code.find());

        TextView resend = verify.findViewById(R.id.resend_timer);
        // Resend starts out unclickable; the main looper's clock is then advanced 31 seconds
        // before the code is tried.
        assertFalse(resend.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31));

        OtpEditText input = verify.findViewById(R.id.inputCode);
        // Same trick as with the magic link: a code that never matches the real one.
        input.setText(code.group(1).equals("0000") ? "1111" : "0000");
        verify.onSubmitClicked(null);
        waitUntil("the failure", () -> verify.findViewById(R.id.inputContainer).getVisibility() == View.VISIBLE
                && "Not verified yet: enter the code sent to you".contentEquals(((TextView) verify.findViewById(R.id.textView)).getText()));
        // After the failed attempt, resend has become clickable.
        assertTrue(resend.isClickable());
        resend.performClick();
        // Resending asks for a voice call, and the last sent message must carry the same code.
        waitUntil("the voice call", () -> server.sent().get(server.sent().size() - 1).startsWith("voice call: your code is " + code.group(1)));

        input.setText(code.group(1));
        verify.onSubmitClicked(null);
        // The correct code signs in with the email as the name.
        assertSignedIn("ravi@lanvemex.test", "K101ravitraders", waitForStart(verify));
    }

    @Test
    public void unknownMobileNumberIsRefused() {
        RegisterActivity register = register();
        // An unknown number starts nothing, and the server's reason is shown as a toast.
        assertEquals(null, mobileLogin(register, "9000000099"));
        assertEquals(" Mobile number doesn't Exist", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void googleSignInStartsGoogleAndStoresTheCompany() {
        RegisterActivity register = register();
        register.findViewById(R.id.sign_in_button).performClick();
        Intent google = shadowOf(register).getNextStartedActivity();
        // The button launches Google's sign-in activity, matched by part of its class name.
        assertTrue(google.getComponent().getClassName().contains("SignInHubActivity"));

        SmartGoogleUser user = new SmartGoogleUser();
        user.setEmail("ravi@lanvemex.test");
        user.setToken("google-token-ravi");
        // The test then passes a user with an email and a token to onGoogleLoginSuccess, the
        // callback a finished Google sign-in reaches.
        register.onGoogleLoginSuccess(user);
        assertSignedIn("ravi@lanvemex.test", "K101ravitraders", waitForStart(register));
    }

    @Test
    public void forgotPasswordAndSignUpOpenTheBrowser() {
        RegisterActivity register = register();
        register.findViewById(R.id.forgot_password).performClick();
        // Both links open the portal's pages in the browser, and signup must use ACTION_VIEW.
        assertEquals("https://control.smsportal.example/forgot_password.php", shadowOf(register).getNextStartedActivity().getDataString());
        register.findViewById(R.id.signup).performClick();
        Intent signup = shadowOf(register).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, signup.getAction());
        assertEquals("https://control.smsportal.example/signup/", signup.getDataString());
        assertNotNull(signup);
    }
}
