package com.lanvemex.android.spreadsheetclient.callback;

/**
 * Callback for preparing the spreadsheet client.
 * onPrepared() is triggered when the client is ready to use, onError() otherwise.
 */
public interface SpreadsheetClientPrepareCallback extends SpreadsheetCallback{

    /**
     * Triggered when the client is ready to use.
     */
    void onPrepared();
}
