package com.lanvemex.android.spreadsheetclient;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

import com.pras.auth.Authenticator;

/**
 * Gets the spreadsheet service's token for the chosen account from the AccountManager, asking
 * the user through the activity when the account needs it.
 */
public class AndroidAuthenticator implements Authenticator {
    private final Activity activity;
    private final Account account;
    private final AccountManager manager;

    public AndroidAuthenticator(Activity activity, Account account, AccountManager manager) {
        this.activity = activity;
        this.account = account;
        this.manager = manager;
    }

    @Override
    public String getAuthToken(String service) {
        try {
            return manager.getAuthToken(account, service, null, activity, null, null).getResult().getString(AccountManager.KEY_AUTHTOKEN);
        } catch (Exception e) {
            return null;
        }
    }
}
