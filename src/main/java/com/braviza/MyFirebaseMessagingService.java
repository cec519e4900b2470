/*
 * Turns each incoming Firebase data message into a system notification. onMessageReceived takes
 * the title and message keys from the payload and hands them to createNotification. That method
 * fetches the NotificationManager on first use, builds the notification for the running Android
 * version and posts it. On Android O and later, one channel with id "1" is created the first time
 * and reused after that. A new token is only logged.
 */
package com.braviza;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Fetched on the first createNotification call and reused for later messages.
     */
    private NotificationManager notifManager;

    public static String TAG = "YOUR_SENDER_ID";

    /**
     * Nothing here changes it, so every notification is posted with id 0 and replaces the one
     * shown before.
     */
    int notificationId = 0;

    @Override
    public void onNewToken(String s) {
        Log.e("Refreshed token: ", "1");
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "Message data payload 1: " + remoteMessage.getData());

        // A missing "title" or "message" key gives null: the app's name stands in for the title,
        // which may also name the channel, and the body is left empty.
        String title = remoteMessage.getData().get("title");
        createNotification(title != null ? title : getString(R.string.app_name), remoteMessage.getData().get("message"));
    }

    private void createNotification(String title, String content){

        if (notifManager == null) {
            notifManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }

        NotificationCompat.Builder builder ;

        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){

            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Checking for the channel first means it is created only once. Its name, importance
            // and vibration pattern are fixed at that point, so later titles do not rename it.
            NotificationChannel notificationChannel = notifManager.getNotificationChannel("1");
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel("1", title, importance);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{

                        100, 200, 300, 400, 500, 400, 300, 200, 400

                });
                notifManager.createNotificationChannel(notificationChannel);

            }
            builder = new NotificationCompat.Builder(getApplicationContext(), "1");

            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // With request code 0 and no flags, all these notifications share one PendingIntent to
            // MainActivity. The flags bring an existing instance to the front and clear activities
            // above it, rather than starting a second one.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);

            builder.setContentTitle(title)
                    .setSmallIcon(R.mipmap.ic_launcher_white)
                    .setContentText(content)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setColor(getResources().getColor(R.color.colorPrimary))
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setTicker(title)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        } else {
            // Before O the channel id is not used, so urgency comes from setPriority on the
            // builder instead of from a channel's importance.
            builder = new NotificationCompat.Builder(getApplicationContext(), "1");

            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);

            builder.setContentTitle(title)
                    .setSmallIcon(R.mipmap.ic_launcher_white)
                    .setContentText(content)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setColor(getResources().getColor(R.color.colorPrimary))
                    .setTicker(title)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                    .setPriority(Notification.PRIORITY_HIGH);
        }

        notifManager.notify(notificationId, builder.build());
    }

}
