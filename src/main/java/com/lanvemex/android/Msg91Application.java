package com.lanvemex.android;

import android.app.Application;

import com.github.omadahealth.lollipin.lib.managers.LockManager;
import com.lanvemex.android.commonUtility.NotificationUpdater;
import com.lanvemex.sendotpandroid.library.internal.SendOTP;

/**
 * Starts what the screens expect to be ready: the OTP library, the app lock and the channel the
 * app's notifications are posted on.
 */
public class Msg91Application extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SendOTP.initializeApp(this);
        LockManager.getInstance().enableAppLock(this);
        NotificationUpdater.createChannel(this);
    }
}
