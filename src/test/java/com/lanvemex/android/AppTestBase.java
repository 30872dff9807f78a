package com.lanvemex.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.lanvemex.android.commonUtility.Prefs;
import com.lanvemex.android.networkcommunication.ApisClass;
import com.lanvemex.android.roomdb.AppDatabase;
import com.lanvemex.android.ui.SplashScreen;
import com.lanvemex.android.userService.UserService;
import com.lanvemex.sendotpandroid.library.internal.database.RoomDB;
import com.lanvemex.sendotpandroid.library.utils.OtpHitsPerNumber;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import backend.ReplacementServer;

/**
 * Each test gets a fresh replacement server (api.host points at it) and app singletons that
 * forget the previous test's application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ReplacementServer server;
    protected Context context;

    @Before
    public void startServer() throws Exception {
        server = ReplacementServer.start(0);
        System.setProperty("api.host", "127.0.0.1:" + server.port());
        context = ApplicationProvider.getApplicationContext();
        reset(ApisClass.class, "instance");
        reset(UserService.class, "userservice");
        reset(UserService.class, "dbH");
        AppDatabase.destroyInstance();
        reset(RoomDB.class, "instance");
        reset(OtpHitsPerNumber.class, "ourInstance");
    }

    /**
     * Lets the app's background tasks and their onPostExecute finish inside this test, so that none
     * touches this test's windows once the next test has reset the main looper.
     */
    @After
    public void stopServer() {
        waitForBackgroundTasks();
        server.stop();
    }

    protected static void waitForBackgroundTasks() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitUntil("background tasks", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void reset(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** A user who signed in before: account, name, token and session of the given company. */
    protected void signedIn(String name, String authKey) {
        AccountManager.get(context).addAccountExplicitly(new Account(name, "com.lanvemex.android"), "pw", null);
        Prefs.setShouldClearData(context, false);
        Prefs.setName(context, name);
        Prefs.setToken(context, authKey);
        Prefs.setSesstionId(context, "session-1");
    }

    /** Signed in, and the app's own sync (SplashScreen) has run against the server. */
    protected void synced(String name, String authKey) {
        signedIn(name, authKey);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        waitForStart(splash);
    }

    /** Lays a list out on a phone-sized screen so that its rows exist. */
    protected static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** Runs the main looper until the condition holds (background tasks run meanwhile). */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity to start another one and returns that intent. */
    protected static Intent waitForStart(Activity activity) {
        Intent[] started = new Intent[1];
        waitUntil("an activity start", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }
}
