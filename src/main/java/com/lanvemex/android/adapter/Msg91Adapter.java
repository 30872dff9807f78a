/*
 * Serves a FragmentStatePagerAdapter from a list of Msg91Model entries, each supplying a fragment
 * and a color; getItem hands the color to the fragment as the TOOLBAR_COLOR argument.
 */
package com.lanvemex.android.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.lanvemex.android.dtos.Msg91Model;

import java.util.ArrayList;
import java.util.List;

public class Msg91Adapter extends FragmentStatePagerAdapter {


    private List<Msg91Model> mMsg91Models = new ArrayList<>();
    public static final String TOOLBAR_COLOR = "toolbar_color";

    public Msg91Adapter(FragmentManager fm) {
        super(fm);
    }


    @Override
    public Fragment getItem(int position) {
        Fragment fragment = mMsg91Models.get(position).getFragment();
        Bundle args = new Bundle();
        args.putInt(TOOLBAR_COLOR, mMsg91Models.get(position).getColor());
        // The arguments are replaced with a new Bundle each time the pager asks for this item.
        fragment.setArguments(args);
        return  fragment;
    }

    @Override
    public int getCount() {
        return mMsg91Models.size();
    }

    public void update(Msg91Model model) {
        mMsg91Models.add(model);
        notifyDataSetChanged();
    }

    public void updateAll(List<Msg91Model> msg91Models) {
        // Copies into a new list, so later changes to the caller's list do not affect the pages.
        mMsg91Models = new ArrayList<>();
        mMsg91Models.addAll(msg91Models);
        notifyDataSetChanged();
    }
}
