/*
 * Stand-in for lollipin's AppLock: the PIN configuration, kept in its own shared preferences.
 */
package com.github.omadahealth.lollipin.lib.managers;

import android.content.Context;
import android.content.SharedPreferences;

public class AppLock {
    static final String PREFS = "lollipin_app_lock";
    private final SharedPreferences preferences;

    AppLock(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Forgets the PIN and every lock setting.
     */
    public void disableAndRemoveConfiguration() {
        preferences.edit().clear().apply();
    }

    public void setLogoId(int logoId) {
        preferences.edit().putInt("logo_id", logoId).apply();
    }
}
