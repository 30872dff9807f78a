/*
 * Holds one shared client whose factory is set by init and then read by getSpreadsheets, so init
 * must have reported onPrepared before any listing is asked for; a null authenticator reports
 * onError and leaves any earlier factory in place.
 */
package com.lanvemex.android.spreadsheetclient;

import com.lanvemex.android.spreadsheetclient.callback.SpreadsheetClientPrepareCallback;
import com.lanvemex.android.spreadsheetclient.callback.SpreadsheetListCallback;
import com.pras.SpreadSheetFactory;
import com.pras.auth.Authenticator;

import java.io.IOException;

/**
 * The app's spreadsheet client: prepared with an account's authenticator, it lists that
 * account's spreadsheets off the main thread and answers through the callbacks.
 */
public class MySpreadsheetClient {
    private static final MySpreadsheetClient INSTANCE = new MySpreadsheetClient();
    private SpreadSheetFactory factory;

    public static MySpreadsheetClient getInstance() {
        return INSTANCE;
    }

    public void init(Authenticator authenticator, SpreadsheetClientPrepareCallback callback) {
        if (authenticator == null) {
            callback.onError("No account to read spreadsheets with");
            return;
        }
        factory = SpreadSheetFactory.getInstance(authenticator);
        callback.onPrepared();
    }

    public void getSpreadsheets(final SpreadsheetListCallback callback) {
        // The listing runs on a new thread each call, so onResult and onError reach the callback
        // off the main thread; only IOException is turned into onError.
        new Thread(() -> {
            try {
                callback.onResult(factory.getAllSpreadSheets());
            } catch (IOException e) {
                callback.onError(e.getMessage());
            }
        }).start();
    }
}
