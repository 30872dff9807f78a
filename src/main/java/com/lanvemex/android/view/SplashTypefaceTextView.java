/*
 * TextView that always renders in the bundled thin Roboto asset font, because the shorter
 * constructors chain into the three-argument one.
 */
package com.lanvemex.android.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class SplashTypefaceTextView extends TextView {

    private static Typeface mTypeface;

    public SplashTypefaceTextView(Context context) {
        this(context, null);
    }

    public SplashTypefaceTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SplashTypefaceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The static cache means the asset is read once per process and shared by every instance.
        if (mTypeface == null)
            mTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_thin.ttf");

        setTypeface(mTypeface);

    }

}
