/*
 * LinearLayout subclass that adds no behaviour. Every constructor only delegates to the
 * superclass, and onFinishInflate only calls super, so it lays out children exactly like
 * LinearLayout.
 */
package com.lanvemex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ItemView extends LinearLayout{
    public ItemView(Context context) {
        super(context);
    }

    public ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }
}
