/*
 * Stand-in for MPAndroidChart's PieDataSet (2.x API): the entries and their colours.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {
    private final List<Entry> entries;
    private List<Integer> colors = new ArrayList<>();
    private float sliceSpace;

    /**
     * The label is dropped here, whereas MPAndroidChart keeps it as the data set's label.
     */
    public PieDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        colors.add(0xFF8CEAFF);
    }

    public void setSliceSpace(float sliceSpace) {
        this.sliceSpace = sliceSpace;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    public float getSliceSpace() {
        return sliceSpace;
    }
}
