/*
 * Base fragment that listens for the app-local "fragment_callback" broadcast for its whole life,
 * registering in onCreate and unregistering in onDestroy. It passes each broadcast intent to
 * onNotifiyDataChanged for subclasses to override. changeTaskBarColor tints the status bar from a
 * color resource id in the fragment arguments.
 */
package com.lanvemex.android.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lanvemex.android.adapter.Msg91Adapter;

public class BaseFragment extends Fragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering "fragment_callback" to this
        // receiver.
        ContextCompat.registerReceiver(getActivity(), mBroadcastReceiver, new IntentFilter("fragment_callback"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public void changeTaskBarColor() {
        if (getActivity() != null) {
            Window window = getActivity().getWindow();
            // Without this flag setStatusBarColor has no effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getArguments() != null && getArguments().containsKey(Msg91Adapter.TOOLBAR_COLOR)) {
                // TOOLBAR_COLOR must hold a color resource id, not a color value. Without the
                // key the status bar keeps its colour.
                int toolbarColor = getArguments().getInt(Msg91Adapter.TOOLBAR_COLOR);
                window.setStatusBarColor(getResources().getColor(toolbarColor));
            }
        }
    }


    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onNotifiyDataChanged(intent);
        }
    };


    // Called when a "fragment_callback" broadcast arrives; subclasses refresh their data here
    public void onNotifiyDataChanged(Intent intent) {

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from getActivity(), the same context the receiver was registered with.
        if (mBroadcastReceiver != null)
            getActivity().unregisterReceiver(mBroadcastReceiver);
    }
}
