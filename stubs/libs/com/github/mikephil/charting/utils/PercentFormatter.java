/*
 * Stand-in for MPAndroidChart's PercentFormatter (2.x API): "12.5 %".
 */
package com.github.mikephil.charting.utils;

import java.util.Locale;

public class PercentFormatter {
    public String getFormattedValue(float value) {
        return String.format(Locale.ENGLISH, "%.1f %%", value);
    }
}
