package com.lanvemex.android.dtos;

import androidx.fragment.app.Fragment;

/**
 * One page of MainActivity's pager: its fragment and its toolbar colour (a colour resource id).
 */
public class Msg91Model {
    private final Fragment fragment;
    private final int color;

    public Msg91Model(Fragment fragment, int color) {
        this.fragment = fragment;
        this.color = color;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public int getColor() {
        return color;
    }
}
