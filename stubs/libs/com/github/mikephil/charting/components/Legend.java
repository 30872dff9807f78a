/*
 * Stand-in for MPAndroidChart's Legend (2.x API): where and how the labels are drawn.
 */
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

/**
 * Position and spacing are only stored, because this stub's PieChart ignores them, whereas
 * MPAndroidChart lays out its legend by them.
 */
public class Legend {
    public enum LegendPosition { BELOW_CHART_RIGHT }

    LegendPosition position = LegendPosition.BELOW_CHART_RIGHT;
    public int textColor = 0xFF000000;
    public Typeface typeface;
    float xEntrySpace;
    float yEntrySpace;

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setXEntrySpace(float space) {
        xEntrySpace = space;
    }

    public void setYEntrySpace(float space) {
        yEntrySpace = space;
    }
}
