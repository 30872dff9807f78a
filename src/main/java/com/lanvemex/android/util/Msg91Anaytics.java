/*
 * Each getmAnaytics call builds a fresh instance holding only the application context, so no
 * activity is kept, and login and logout read the stored name at call time.
 */
package com.lanvemex.android.util;

import android.content.Context;

import com.lanvemex.android.commonUtility.Prefs;

/**
 * Records logins and logouts of the signed-in user in the app's event log.
 */
public class Msg91Anaytics {
    private final Context context;

    private Msg91Anaytics(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Msg91Anaytics getmAnaytics(Context context) {
        return new Msg91Anaytics(context);
    }

    public void login() {
        AnalyticsLogsHelper.getInstance().simpleLog("login " + Prefs.getName(context));
    }

    public void logout() {
        AnalyticsLogsHelper.getInstance().simpleLog("logout " + Prefs.getName(context));
    }
}
