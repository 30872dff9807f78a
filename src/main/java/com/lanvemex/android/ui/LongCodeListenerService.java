/*
 * Runs as a started foreground service that shows an ongoing "Sending Message" notification, reads
 * the last long-code message from Prefs into messageDto, and stops itself 100 seconds later.
 * updateNotification is static, so the same notification can be built outside a running service.
 * The timer's per-second ticks do nothing; only onFinish acts.
 */
package com.lanvemex.android.ui;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.lanvemex.android.R;
import com.lanvemex.android.commonUtility.NotificationUpdater;
import com.lanvemex.android.commonUtility.Prefs;
import com.lanvemex.android.dtos.MessageDto;

public class LongCodeListenerService extends Service {
    MessageDto messageDto;

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    public static Notification updateNotification(Context context) {

        Intent notificationIntent = new Intent(context, SplashScreen.class).setFlags(Intent.
                FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the back stack
        stackBuilder.addParentStack(SplashScreen.class);
        // Adds the Intent to the top of the stack
        stackBuilder.addNextIntent(notificationIntent);
        // The PendingIntent opens SplashScreen above its parent stack. FLAG_UPDATE_CURRENT
        // replaces the extras of a matching existing PendingIntent, and FLAG_IMMUTABLE keeps the
        // receiver from changing the intent.
        PendingIntent pIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The logo is decoded here and scaled to 128 by 128 pixels below for the large icon.
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.logo_blue);
        String contentTitle = context.getString(R.string.app_name);
        String ticker = "Sending Message";
        String contentText = "Sending Message";
        // Posted on NotificationUpdater.CHANNEL_ID, so that channel must exist before the
        // notification can appear.
        Notification notification = new NotificationCompat.Builder(context, NotificationUpdater.CHANNEL_ID)
                .setContentTitle(contentTitle)
                .setTicker(ticker)
                .setContentText(contentText)
                .setSmallIcon(R.drawable.logo)
                .setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false))
                .setContentIntent(pIntent)
                .setProgress(100, 100, true)
                .setOngoing(true).build();
        return notification;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification notification = updateNotification(getBaseContext());
        // Foreground state and its notification come first, before the message is read from Prefs.
        startForeground(910, notification);
        messageDto = Prefs.getLastLongCodeMessage(getApplicationContext());
        // 100000 ms in total with 1000 ms ticks, so onFinish runs after 100 seconds.
        new CountDownTimer(100000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Leaves foreground state, removes the notification and stops the service.
                stopForeground(true);
                stopSelf();
            }
        }.start();
        // If the system kills the service, it is not recreated until something starts it again.
        return Service.START_NOT_STICKY;
    }
}
