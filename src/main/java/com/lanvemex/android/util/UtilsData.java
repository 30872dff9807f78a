/*
 * Parses dates with an English-locale pattern and bolds part of a text; both work only on their
 * arguments and keep no state.
 */
package com.lanvemex.android.util;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UtilsData {

    public static Date StringToDate(String date, String pattern) throws ParseException {
        // A null date raises ParseException at offset 0, so callers handle it like any other parse
        // failure.
        if (date == null) throw new ParseException("no date", 0);
        return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(date);
    }

    /**
     * The text with the first occurrence of portion in bold.
     */
    public static SpannableStringBuilder formatAStringPortionInBold(String text, String portion, boolean ignoreCase) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // With ignoreCase the index is found in lowercased copies and applied to the original;
        // "Hello World" with "world" bolds positions 6 to 11.
        int start = ignoreCase ? text.toLowerCase().indexOf(portion.toLowerCase()) : text.indexOf(portion);
        if (start >= 0) {
            // Exclusive on both ends, so text inserted at either edge does not turn bold.
            builder.setSpan(new StyleSpan(Typeface.BOLD), start, start + portion.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
