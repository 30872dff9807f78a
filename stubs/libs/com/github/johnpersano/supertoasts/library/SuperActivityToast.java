/*
 * Stand-in for SuperToasts 2.x's SuperActivityToast (not served by any registry): shows its text
 * as a platform toast, long or short by its duration, and cancels the ones still showing.
 */
package com.github.johnpersano.supertoasts.library;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class SuperActivityToast {
    private static final List<Toast> SHOWING = new ArrayList<>();
    private final Context context;
    private String text = "";
    private int duration = 2000;

    private SuperActivityToast(Context context) {
        this.context = context;
    }

    public static SuperActivityToast create(Context context, Style style, int type) {
        return new SuperActivityToast(context);
    }

    public static void cancelAllSuperToasts() {
        for (Toast toast : SHOWING) toast.cancel();
        SHOWING.clear();
    }

    public void setAnimations(int animations) {
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextColor(int color) {
    }

    public void setColor(int color) {
    }

    public void show() {
        Toast toast = Toast.makeText(context, text, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        SHOWING.add(toast);
        toast.show();
    }
}
