/*
 * Posts the app's status-bar notifications on a single channel, CHANNEL_ID. One is an ongoing
 * "Sending Message" notice with an indeterminate progress bar. The other is a dismissible
 * completion notice under a different fixed id. Both open SplashScreen when tapped. On API 26 and
 * above, posts to CHANNEL_ID need that channel to exist, so createChannel has to have run first.
 * Because each id is fixed, a new post replaces the previous one of the same kind.
 * cancelNotificationOngoing removes only the ongoing one.
 */
package com.lanvemex.android.commonUtility;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;

import com.lanvemex.android.R;
import com.lanvemex.android.ui.SplashScreen;

public class NotificationUpdater{

    /**
     * Reset from the given context on each call; no other state is kept between calls.
     */
    private static NotificationManagerCompat mNotificationManager;
    private static int notificationID = 916;
    /**
     * Different from notificationID so the completion notice does not replace the ongoing one.
     */
    private static int notificationIDOngoing = 917;
    public static final String CHANNEL_ID = "messages";

    /**
     * The channel every notification of the app is posted on (needed from API 26).
     */
    public static void createChannel(Context context) {
        // Calling this again with the same id does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Messages", NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public static void cancelNotificationOngoing(Context mContext){
        mNotificationManager = NotificationManagerCompat.from(mContext);
        mNotificationManager.cancel(notificationIDOngoing);
    }

    public static void updateNotificationOngoing(Context context) {

        // NEW_TASK with CLEAR_TASK makes a tap clear the app's existing task and start
        // SplashScreen fresh.
        Intent notificationIntent = new Intent(context, SplashScreen.class).setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent intent;
        // Create the TaskStackBuilder and add the intent, which inflates the back stack
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the back stack
        stackBuilder.addParentStack(SplashScreen.class);

        // Adds the Intent to the top of the stack
        stackBuilder.addNextIntent(notificationIntent);

        // Gets a PendingIntent containing the entire back stack
        intent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.logo_blue);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setContentTitle("MSG91");
        builder.setTicker("Sending Message");
        builder.setContentText("Sending Message");
        builder.setSmallIcon(R.drawable.logo);
        // Scaled to 128 by 128 pixels without filtering, which is what the false argument selects.
        builder.setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false));
        builder.setContentIntent(intent);
        // With indeterminate set to true, the max and progress values are ignored and an animated
        // bar is shown.
        builder.setProgress(100,100,true);
        // Ongoing notifications cannot be swiped away, so this one stays until
        // cancelNotificationOngoing runs.
        builder.setOngoing(true).build();
        mNotificationManager = NotificationManagerCompat.from(context);
        mNotificationManager.notify(notificationIDOngoing, builder.build());
    }

    public static void updateNotification(Context mContext, String msg) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext, CHANNEL_ID);
        notificationBuilder.setContentTitle("MSG91");
        notificationBuilder.setContentText(msg);
        notificationBuilder.setTicker(msg);
        notificationBuilder.setSmallIcon(R.drawable.logo);
        // Not ongoing and auto-cancelled, so a tap or swipe removes it.
        notificationBuilder.setOngoing(false);
        notificationBuilder.setAutoCancel(true);

        // The large icon is used at its decoded size here, unlike the scaled one in the ongoing
        // notice.
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.logo_blue));

        Intent resultIntent = new Intent(mContext, SplashScreen.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        // No parent stack is added here, so only SplashScreen is on the stack this tap opens.
        stackBuilder.addNextIntent(resultIntent);

        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                );
        notificationBuilder.setContentIntent(resultPendingIntent);

        mNotificationManager = NotificationManagerCompat.from(mContext);
        // Posting under notificationID leaves the ongoing notice in place; it has to be cancelled
        // on its own.
        mNotificationManager.notify(notificationID, notificationBuilder.build());

    }



}
