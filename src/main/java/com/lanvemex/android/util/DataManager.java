package com.lanvemex.android.util;

import android.content.Context;

import com.lanvemex.android.commonUtility.CommonClass;

/**
 * Shows and hides the one progress dialog of the app (CommonClass's).
 */
public class DataManager {
    private static final DataManager INSTANCE = new DataManager();

    public static DataManager getInstance() {
        return INSTANCE;
    }

    public void showProgressMessage(Context context, String message) {
        CommonClass.show_PDialog(context, message);
    }

    public void hideProgressMessage() {
        CommonClass.dismiss();
    }
}
