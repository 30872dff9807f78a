package com.lanvemex.sendotpandroid.library.internal;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

/**
 * Dialling code of a country, from its ISO 3166 two-letter code.
 */
public class Iso2Phone {
    /**
     * The code's digits ("IN" gives "91"), or "" for an unknown country.
     */
    public static String getPhone(String iso2) {
        int code = iso2 == null ? 0 : PhoneNumberUtil.getInstance().getCountryCodeForRegion(iso2.toUpperCase());
        return code == 0 ? "" : String.valueOf(code);
    }
}
