/*
 * TextView that always renders in the bundled Calibri asset font, because the shorter constructors
 * chain into the three-argument one.
 */
package com.lanvemex.android.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TypefaceTextView extends TextView {

    private static Typeface mTypeface;

    public TypefaceTextView(Context context) {
        this(context, null);
    }

    public TypefaceTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TypefaceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The static cache means the asset is read once per process and shared by every instance.
        if (mTypeface == null)
            mTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/calibri.ttf");

        setTypeface(mTypeface);

    }

}
