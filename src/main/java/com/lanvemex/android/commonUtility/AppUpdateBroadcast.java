/*
 * Clears all stored preferences through Prefs.clean, then starts SplashScreen in a new task,
 * because a receiver's context has no activity task to start it in.
 */
package com.lanvemex.android.commonUtility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanvemex.android.ui.SplashScreen;

public class AppUpdateBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(AppUpdateBroadcast.class.getSimpleName(), "onReceive: ");
        Prefs.clean(context);
        Intent intentNew = new Intent(context, SplashScreen.class);
        intentNew.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intentNew);
    }
}
