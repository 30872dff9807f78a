/*
 * Formats phone numbers for a given country as text is typed by forwarding every TextWatcher
 * callback to the platform's formatting watcher.
 */
package com.lanvemex.sendotpandroid.library.utils;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;

import com.lanvemex.sendotpandroid.library.internal.PhoneNumberUtilsReflective;

/**
 * A TextWatcher that formats phone numbers in the specified country as they are entered.
 */
@SuppressLint("NewApi")
public class PhoneNumberFormattingTextWatcher implements TextWatcher {
    /**
     * Does all formatting; this class only chooses how it is built.
     */
    private android.telephony.PhoneNumberFormattingTextWatcher mDelegate;

    protected PhoneNumberFormattingTextWatcher(String countryIso) {
        // The country-ISO constructor exists from API 21; older devices get the default watcher
        // and the country is then passed via PhoneNumberUtilsReflective.
        if (isApi21AndLater()) {
            mDelegate = new android.telephony.PhoneNumberFormattingTextWatcher(countryIso);
        } else {
            mDelegate = new android.telephony.PhoneNumberFormattingTextWatcher();
            PhoneNumberUtilsReflective.setFormatterCountryIso(mDelegate, countryIso);
        }
    }

    private static boolean isApi21AndLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Each callback forwards its arguments unchanged to the delegate.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        mDelegate.afterTextChanged(editable);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        mDelegate.beforeTextChanged(s, start, count, after);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        mDelegate.onTextChanged(s, start, before, count);
    }
}
