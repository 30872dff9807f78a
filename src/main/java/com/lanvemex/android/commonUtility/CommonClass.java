/*
 * Gathers static helpers shared by other classes. One static ProgressDialog is shared between
 * show_PDialog and dismiss. Other helpers turn "yyyy-MM-dd HH:mm:ss" text into epoch milliseconds,
 * show one styled toast at a time, and check for a connected mobile or Wi-Fi network.
 */
package com.lanvemex.android.commonUtility;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.WindowManager;

import com.github.johnpersano.supertoasts.library.Style;
import com.github.johnpersano.supertoasts.library.SuperActivityToast;
import com.lanvemex.android.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonClass {
    public static final String TAG = "msg91";
    /**
     * Holds only the most recently created dialog; each show_PDialog call overwrites it, so
     * dismiss acts on that latest one.
     */
    public static ProgressDialog dialog;

    public static void show_PDialog(Context c, String msg) {

        dialog = new ProgressDialog(c, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        // show throws BadTokenException when the context's window is gone; it is caught so the
        // caller carries on without a dialog.
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public static void dismiss() {
        try {
            if (dialog != null) dialog.dismiss();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public static long formatDateTime(String strDate){
        String inputPattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.ENGLISH);
        // Stays 0 when parsing fails, so callers get 0 for text not matching the pattern. Parsing
        // uses the device's default time zone.
        long dateInMillis =0;
        try {
            Date date = inputFormat.parse(strDate);
            //dateInMillis holds milliseconds value of Date.
            dateInMillis=date.getTime();
            System.out.println("Date in milli :: "+dateInMillis);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateInMillis;
    }

    public static void showSuperToast(Context context, String message){
        SuperActivityToast superActivityToast = SuperActivityToast.create(context, new Style(), 1);
        // Clears every toast already on screen, so only this one is visible.
        SuperActivityToast.cancelAllSuperToasts();
        superActivityToast.setAnimations(4);
        // Duration is in milliseconds, about 2.75 seconds.
        superActivityToast.setDuration(2750);
        superActivityToast.setText(" " + message);
        superActivityToast.setTextColor(context.getResources().getColor(R.color.white));
        superActivityToast.setColor(context.getResources().getColor(R.color.black_light));
        superActivityToast.show();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile data is checked first and wins on its own; Wi-Fi is checked only when mobile is
        // not connected. Other network types count as unavailable.
        NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean is3g = mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED;
        if (is3g) {
            return true;
        }
        NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isWifi = wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED;
        return isWifi;
    }

}
