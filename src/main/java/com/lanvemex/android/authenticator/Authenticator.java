/*
 * Lets the system account manager add and use accounts handled by this authenticator by sending
 * both flows to RegisterActivity. addAccount and getAuthToken each return an Intent that opens
 * RegisterActivity and carries the AccountAuthenticatorResponse, so the screen can send its result
 * back to the caller. The other operations do little: editing properties throws, confirming and
 * updating credentials and the token label return null, every feature query answers false, and
 * removal is allowed.
 */
package com.lanvemex.android.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.lanvemex.android.ui.RegisterActivity;

class Authenticator extends AbstractAccountAuthenticator {
    // Authentication Service context
    private final Context mContext;
    public Authenticator(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
        final Intent intent = new Intent(mContext, RegisterActivity.class);
        // The key matches AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, so RegisterActivity
        // can read the response back under the standard name.
        intent.putExtra("accountAuthenticatorResponse", response);
        final Bundle bundle = new Bundle();
        // A result holding KEY_INTENT makes the AccountManager start that activity instead of
        // treating the bundle as a finished account.
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        // Any attempt to edit authenticator properties fails with this exception rather than
        // returning a bundle.
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
        // Hand the account name to the registration screen, which produces the token.
        final Intent intent = new Intent(mContext, RegisterActivity.class);
        // Reads account.name directly, so a null account throws here before any intent is
        // returned.
        intent.putExtra("username", account.name);
        intent.putExtra("accountAuthenticatorResponse", response);
        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        final Bundle result = new Bundle();
        // Reports false for every feature list, including an empty one.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    @NonNull
    @Override
    public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response, Account account) throws NetworkErrorException {
        final Bundle result = new Bundle();
        // Removal is granted for every account without any network or server check.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
        return result;
    }

}
