/*
 * Loads the font once, at construction, from the assets folder fonts, and sets it on the paint
 * both when text is measured and when it is drawn, so widths match the glyphs drawn.
 */
package com.lanvemex.android.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws the spanned text in a font from assets/fonts.
 */
public class CalibriTypefaceSpan extends MetricAffectingSpan {
    private final Typeface typeface;

    public CalibriTypefaceSpan(Context context, String fontFileName) {
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontFileName);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(typeface);
    }
}
