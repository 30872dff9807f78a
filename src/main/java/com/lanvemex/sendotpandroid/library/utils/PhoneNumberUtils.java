package com.lanvemex.sendotpandroid.library.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

public class PhoneNumberUtils {

    /**
     * The country of the SIM, else of the network, else of the device's locale, upper case.
     */
    public static String getDefaultCountryIso(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = telephony == null ? null : telephony.getSimCountryIso();
        if (iso == null || iso.isEmpty()) iso = telephony == null ? null : telephony.getNetworkCountryIso();
        if (iso == null || iso.isEmpty()) iso = Locale.getDefault().getCountry();
        return iso.toUpperCase(Locale.ENGLISH);
    }

    /**
     * Whether the number has a possible length for the country.
     */
    public static boolean isPossibleNumber(String number, String countryIso) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            return util.isPossibleNumber(util.parse(number, countryIso));
        } catch (NumberParseException e) {
            return false;
        }
    }
}
