/*
 * A text view that shows a route label and picks a background drawable from keywords found in that
 * label.
 */
package com.lanvemex.android.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.lanvemex.android.R;

public class RouiteType extends AppCompatTextView {
    public RouiteType(Context context) {
        super(context);
    }

    public RouiteType(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RouiteType(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void text(String string) {
        // The checks are case-insensitive and each match replaces the background, so "otp pro"
        // ends with the pro drawable. No match keeps the current background. The string must not
        // be null.
        if (string.toLowerCase().contains("otp")) {
            setBackground(getResources().getDrawable(R.drawable.credit_levels_opt));


        }
        if (string.toLowerCase().contains("tra")) {
            setBackground(getResources().getDrawable(R.drawable.credit_levels_tra));

        }

        if (string.toLowerCase().contains("pro")) {
            setBackground(getResources().getDrawable(R.drawable.credit_levels_pro));

        }
        setText(string);
    }
}
