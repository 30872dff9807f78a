/*
 * Stand-in for MPAndroidChart's PieData (2.x API): labels, one data set and how values are drawn.
 */
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import com.github.mikephil.charting.utils.PercentFormatter;

import java.util.List;

public class PieData {
    private final List<String> xVals;
    private final PieDataSet dataSet;
    PercentFormatter formatter;
    float valueTextSize = 10f;
    int valueTextColor = 0xFF000000;
    Typeface valueTypeface;

    public PieData(List<String> xVals, PieDataSet dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }

    /**
     * The formatter and the value size, colour and typeface are only stored here. The stub
     * PieChart draws values without them, whereas MPAndroidChart applies them.
     */
    public void setValueFormatter(PercentFormatter formatter) {
        this.formatter = formatter;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public void setValueTypeface(Typeface typeface) {
        valueTypeface = typeface;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    public float getYValueSum() {
        float sum = 0;
        for (Entry entry : dataSet.getEntries()) sum += entry.getVal();
        return sum;
    }
}
