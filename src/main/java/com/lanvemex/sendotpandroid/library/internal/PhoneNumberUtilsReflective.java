package com.lanvemex.sendotpandroid.library.internal;

import android.telephony.PhoneNumberFormattingTextWatcher;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Before API 21 the platform's formatting watcher takes its country from the device only; this
 * swaps in a formatter for the given country through its private field.
 */
public class PhoneNumberUtilsReflective {
    public static void setFormatterCountryIso(PhoneNumberFormattingTextWatcher watcher, String countryIso) {
        try {
            Class<?> util = Class.forName("com.android.i18n.phonenumbers.PhoneNumberUtil");
            Object instance = util.getMethod("getInstance").invoke(null);
            Method formatter = util.getMethod("getAsYouTypeFormatter", String.class);
            Field field = PhoneNumberFormattingTextWatcher.class.getDeclaredField("mFormatter");
            field.setAccessible(true);
            field.set(watcher, formatter.invoke(instance, countryIso));
        } catch (ReflectiveOperationException e) {
            // the watcher keeps formatting for the device's country
        }
    }
}
