package com.lanvemex.android.util;

import android.util.Log;

/**
 * The app's event log: simple events, detailed user data, special cases and caught exceptions go
 * to the device log under one tag. Safe to call from any thread.
 */
public class AnalyticsLogsHelper {
    private static final String TAG = "msg91.analytics";
    private static final AnalyticsLogsHelper INSTANCE = new AnalyticsLogsHelper();

    public static AnalyticsLogsHelper getInstance() {
        return INSTANCE;
    }

    public void simpleLog(String event) {
        Log.i(TAG, event);
    }

    public void detailedLog(String details) {
        Log.d(TAG, details);
    }

    public void spacialCase(String event) {
        Log.w(TAG, event);
    }

    public void crashesDetect(Throwable throwable) {
        Log.e(TAG, "caught", throwable);
    }
}
