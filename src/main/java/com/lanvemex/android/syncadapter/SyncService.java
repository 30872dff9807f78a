/*
 * Builds the adapter once per process, under a class lock in onCreate, so each bind, which always
 * follows onCreate, gets the binder of that one shared adapter.
 */
package com.lanvemex.android.syncadapter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the sync framework the app's SyncAdapter for com.lanvemex.android.provider.
 */
public class SyncService extends Service {
    private static SyncAdapter syncAdapter;

    @Override
    public void onCreate() {
        synchronized (SyncService.class) {
            if (syncAdapter == null) syncAdapter = new SyncAdapter(getApplicationContext(), true);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
