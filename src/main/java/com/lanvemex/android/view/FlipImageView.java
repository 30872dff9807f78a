/*
 * Keeps the checked state in the view and toggles it in its own click listener, so another
 * setOnClickListener on this view would replace the flip.
 */
package com.lanvemex.android.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image that flips over on each tap and reports whether it is now checked (flipped).
 */
public class FlipImageView extends AppCompatImageView {
    public interface OnCheckChangeListener {
        void onChecked(boolean isChecked);
    }

    private boolean checked;
    private OnCheckChangeListener listener;

    public FlipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            checked = !checked;
            // Checked turns to 180 degrees about the X axis, unchecked back to 0, over 200 ms; the
            // listener is told at once, not when the turn ends.
            animate().rotationX(checked ? 180 : 0).setDuration(200).start();
            if (listener != null) listener.onChecked(checked);
        });
    }

    public void setOnCheckChangeListener(OnCheckChangeListener listener) {
        this.listener = listener;
    }
}
