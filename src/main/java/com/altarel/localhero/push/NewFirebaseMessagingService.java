/*
 * Receives push messages and shows the body of each message that carries a notification payload as
 * a system notification, which opens MapsActivity when tapped. onMessageReceived logs the sender
 * and passes the body to showNotification. showNotification gets the channel id from createChannel
 * and posts the notification under a fixed id. Messages that carry only data are logged and show
 * nothing.
 */
package com.altarel.localhero.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.altarel.localhero.R;
import com.altarel.localhero.activities.MapsActivity;

public class NewFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCM Service";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d(TAG, "From: " + message.getFrom());
        // getNotification is null for data-only messages, so those never reach showNotification.
        if (message.getNotification() != null) {
            Log.d(TAG, "Notification Message Body: " + message.getNotification().getBody());
            showNotification(message.getNotification().getBody());
        }
    }

    // the channel every notification of the app goes to; Android 8 and later show none without it
    public static String createChannel(Context context) {
        String channelId = context.getString(R.string.default_notification_channel_id);
        // Notification channels exist from API 26 on; on older versions only the id is returned,
        // and NotificationCompat ignores it there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(channelId,
                    context.getString(R.string.default_notification_channel_name), NotificationManager.IMPORTANCE_LOW));
        }
        return channelId;
    }

    private void showNotification(String message) {
        Intent i = new Intent(this, MapsActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_ONE_SHOT);
        // On Android 8 and later the channel's importance decides whether a sound plays, and this
        // channel is created with low importance.
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // createChannel runs before every notification, so the channel exists before the first
        // post.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), createChannel(this))
                .setSmallIcon(R.drawable.xnot)
                .setContentTitle("Local Hero")
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Every post uses id 0, so each new message replaces the notification still showing from
        // the previous one.
        notificationManager.notify(0, notificationBuilder.build());
    }

}
