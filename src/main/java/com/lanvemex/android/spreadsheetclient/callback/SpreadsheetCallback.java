package com.lanvemex.android.spreadsheetclient.callback;

/**
 * Parent interface of all the spreadsheet callback interfaces.
 */
public interface SpreadsheetCallback {

    /**
     * Triggered when the operation fails.
     * @param errorMsg error message depending on the underlying use case.
     */
    void onError(String errorMsg);
}
