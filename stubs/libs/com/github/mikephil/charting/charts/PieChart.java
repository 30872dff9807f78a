/*
 * Stand-in for MPAndroidChart's PieChart (the 2.x API the app uses is not served): draws the
 * slices of its data, the values as percentages when asked, the description and the legend.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;

public class PieChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Legend legend = new Legend();
    private PieData data;
    private String description = "";
    private float descriptionTextSize = 24f;
    private Typeface descriptionTypeface;
    private int centerTextColor = 0xFF000000;
    private boolean usePercentValues;
    private float rotationAngle = 270;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setDescriptionTypeface(Typeface typeface) {
        descriptionTypeface = typeface;
    }

    public void setDescriptionTextSize(float size) {
        descriptionTextSize = size;
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
    }

    /**
     * Here the view fades in over the longer of the two durations, whereas MPAndroidChart animates
     * the slices being drawn along X and Y.
     */
    public void animateXY(int durationX, int durationY) {
        setAlpha(0f);
        animate().alpha(1f).setDuration(Math.max(durationX, durationY)).start();
    }

    /**
     * This only toggles clickability, whereas MPAndroidChart turns tapping to highlight slices on
     * or off.
     */
    public void setHighlightEnabled(boolean enabled) {
        setClickable(enabled);
    }

    @Override
    public void dispatchSetSelected(boolean selected) {
        super.dispatchSetSelected(selected);
    }

    /**
     * Ignored in this stub, whereas MPAndroidChart turns touch rotation of the chart on or off.
     */
    public void setRotationEnabled(boolean enabled) {
    }

    public void setUsePercentValues(boolean usePercentValues) {
        this.usePercentValues = usePercentValues;
    }

    /**
     * The share of the whole, in percent, that a value is.
     */
    public float getPercentOfTotal(float value) {
        float sum = data == null ? 0 : data.getYValueSum();
        return sum == 0 ? 0 : value / sum * 100f;
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    public Legend getLegend() {
        return legend;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float legendHeight = 40;
        paint.setTypeface(descriptionTypeface);
        paint.setTextSize(descriptionTextSize);
        // The description is painted in the centre text colour here, whereas MPAndroidChart keeps
        // these two colours separate.
        paint.setColor(centerTextColor);
        canvas.drawText(description, getWidth() - paint.measureText(description) - 8, getHeight() - 8, paint);
        if (data == null || data.getYValueSum() <= 0) return;
        float size = Math.min(getWidth(), getHeight() - 2 * legendHeight);
        RectF oval = new RectF((getWidth() - size) / 2, 0, (getWidth() + size) / 2, size);
        float start = rotationAngle;
        for (int i = 0; i < data.getDataSet().getEntries().size(); i++) {
            Entry entry = data.getDataSet().getEntries().get(i);
            float sweep = 360 * entry.getVal() / data.getYValueSum();
            paint.setColor(data.getDataSet().getColor(i));
            canvas.drawArc(oval, start, sweep - data.getDataSet().getSliceSpace(), true, paint);
            String label = (i < data.getXVals().size() ? data.getXVals().get(i) + " " : "")
                    + (usePercentValues ? Math.round(getPercentOfTotal(entry.getVal())) + "%" : String.valueOf(entry.getVal()));
            paint.setColor(legend.textColor);
            paint.setTypeface(legend.typeface);
            canvas.drawText(label, 8 + (i % 2) * getWidth() / 2f, size + legendHeight * (1 + i / 2), paint);
            start += sweep;
        }
    }
}
