/*
 * Checks the account path that system settings would take. The authenticator and sync services
 * must bind and the app's content provider must resolve. Authenticator.addAccount must answer with
 * an intent for RegisterActivity. Signing in on that screen with a user name and password must
 * then leave an account of the app's type named after that user.
 */
package com.lanvemex.android.authenticator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.lanvemex.android.AppTestBase;
import com.lanvemex.android.R;
import com.lanvemex.android.syncadapter.SyncService;
import com.lanvemex.android.ui.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AccountIntegrationTest extends AppTestBase {

    @Test
    public void addAccountFromSettingsSignsInThroughRegister() {
        // Binding with the platform's authenticator and sync adapter actions must return a binder,
        // so both services answer the system's own intents.
        assertNotNull(Robolectric.setupService(AuthenticatorService.class).onBind(new Intent("android.accounts.AccountAuthenticator")));
        assertNotNull(Robolectric.setupService(SyncService.class).onBind(new Intent("android.content.SyncAdapter")));
        assertNotNull(context.getPackageManager().resolveContentProvider("com.lanvemex.android.provider", 0));

        Intent intent = new Authenticator(context).addAccount(null, "com.lanvemex.android", null, null, null)
                .getParcelable(AccountManager.KEY_INTENT);
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        // Takes and discards any start queued while the register screen was set up, so
        // waitForStart later sees the start caused by the button.
        shadowOf(register).getNextStartedActivity();
        ((EditText) register.findViewById(R.id.user_name)).setText("ravi");
        ((EditText) register.findViewById(R.id.user_password)).setText("ravi@123");
        register.findViewById(R.id.register_button).performClick();
        waitForStart(register);
        // Reads the first account of the type, so this assumes no other account of that type
        // exists before the test.
        assertEquals("ravi", AccountManager.get(context).getAccountsByType("com.lanvemex.android")[0].name);
    }
}
