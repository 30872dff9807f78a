/*
 * Builds the page list once in onCreate and gives it to the pager's adapter; that same list is
 * then indexed by the pager's position to find the fragment whose colour to apply and to decide
 * what back does. For user type "3" the clients page is left out, so the phonebook and summary sit
 * one position earlier.
 */
package com.lanvemex.android.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.lanvemex.android.R;
import com.lanvemex.android.adapter.Msg91Adapter;
import com.lanvemex.android.commonUtility.Prefs;
import com.lanvemex.android.dtos.Msg91Model;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's home after a sync: pages for campaigns, clients (not for a direct user, type "3"),
 * the phonebook and the summary. The status bar takes the colour of the page shown.
 */
public class MainActivity extends AppCompatActivity {
    ViewPager pager;
    /**
     * Positions here match the pager's positions, since the adapter receives the whole list in
     * this order.
     */
    final List<Msg91Model> pages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        pager = findViewById(R.id.pager);
        pages.add(new Msg91Model(new SMSFragment(), R.color.blue_500));
        // equals is called on the stored type, so it must not be null here.
        if (!Prefs.getUserType(this).equals("3")) pages.add(new Msg91Model(new ClientsFragment(), R.color.client_color));
        pages.add(new Msg91Model(new PhonebookFragment(), R.color.phonebook_color));
        pages.add(new Msg91Model(new SummaryFragment(), R.color.green_500));
        Msg91Adapter adapter = new Msg91Adapter(getSupportFragmentManager());
        adapter.updateAll(pages);
        // The limit equals the page count, so every page stays alive once created and none is
        // rebuilt when swiping.
        pager.setOffscreenPageLimit(pages.size());
        pager.setAdapter(adapter);
        // This fires only when the page changes, so the colour of the page shown at start is
        // applied in onResume.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ((BaseFragment) pages.get(position).getFragment()).changeTaskBarColor();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((BaseFragment) pages.get(pager.getCurrentItem()).getFragment()).changeTaskBarColor();
        // the pages reload what other screens may have changed
        sendBroadcast(new Intent("fragment_callback").setPackage(getPackageName()));
    }

    @Override
    public void onBackPressed() {
        // Back first closes the phonebook's open layout while that page is shown; only otherwise
        // does it leave the activity.
        if (pages.get(pager.getCurrentItem()).getFragment() instanceof PhonebookFragment && PhonebookFragment.getLayoutVisibility()) {
            PhonebookFragment.hideLayout();
        } else {
            super.onBackPressed();
        }
    }
}
