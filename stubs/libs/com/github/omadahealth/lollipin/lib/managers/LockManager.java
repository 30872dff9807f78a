/*
 * Stand-in for lollipin's LockManager (no registry serves lollipin): called members only.
 * It holds the one AppLock of the app once enableAppLock has run.
 */
package com.github.omadahealth.lollipin.lib.managers;

import android.content.Context;

public class LockManager {
    private static LockManager instance;
    private AppLock appLock;

    public static synchronized LockManager getInstance() {
        if (instance == null) instance = new LockManager();
        return instance;
    }

    public void enableAppLock(Context context) {
        appLock = new AppLock(context);
    }

    public AppLock getAppLock() {
        return appLock;
    }
}
