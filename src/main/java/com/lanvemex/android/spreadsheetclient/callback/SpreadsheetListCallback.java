package com.lanvemex.android.spreadsheetclient.callback;

import com.pras.SpreadSheet;

import java.util.ArrayList;

/**
 * Callback for listing spreadsheets.
 */
public interface SpreadsheetListCallback extends SpreadsheetCallback {

    /**
     * Provides the list of spreadsheets, if fetched successfully.
     * @param spreadSheetList list of spread sheets
     */
    void onResult(ArrayList<SpreadSheet> spreadSheetList);
}
