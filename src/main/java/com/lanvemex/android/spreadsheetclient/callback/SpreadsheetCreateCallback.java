package com.lanvemex.android.spreadsheetclient.callback;

/**
 * Callback for creating a spreadsheet.
 */
public interface SpreadsheetCreateCallback extends SpreadsheetCallback{

    /**
     * Triggered when the spreadsheet is created.
     * @param spreadSheetId id of the spreadsheet
     */
    void onCreated(String spreadSheetId);
}
