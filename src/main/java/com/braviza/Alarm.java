/*
 * Posts today's waste-collection reminders from a service: one notification for the login city and
 * one for an optional second city. doReminderWork reads the schedule text stored in shared
 * preferences under today's date key. It rewrites the category names into fuller phrases, adds a
 * today or tomorrow phrase and picks a title, then hands each result to createNotification.
 * createNotification caches the NotificationManager in a field shared by both posts, ensures the
 * channel exists on Android 8.0 and later, and posts under the id it is given.
 */
package com.braviza;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Alarm extends WakeIntentService {

    public Alarm() {
        super("AlarmService");
    }

    public static String TAG = "YOUR_SENDER_ID";

    @Override
    void doReminderWork(Intent intent) {
        Log.e("AlarmSet", "1");
        // Today's date in the default time zone, as an eight-digit year-month-day string, is the
        // preference key for the login city's schedule text; the same key plus "_2" holds the
        // second city's.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        String normalDate = dateFormat.format(new Date());

        SharedPreferences pref = getSharedPreferences("com.braviza",MODE_PRIVATE);
        String LoginCity = pref.getString("LoginCity", "");
        String NotificationCity = pref.getString("notificationCity", "");
        String response = pref.getString(normalDate, "");
        String response2 = "";
        // The second city's text is read only when notificationCity is set, so with a single city
        // response2 stays "" and its block below is skipped.
        if("".equals(NotificationCity)){

        }else{
            response2 = pref.getString(normalDate + "_2", "");
        }

        // Only the value 0, which is also the default when the key was never stored, lets any
        // reminder through; any other value posts nothing.
        int notification = pref.getInt("notification", 0);
        int notificationDay = pref.getInt("notificationDay", 0);
        String title = "" ;
        if(notification == 0) {
            if("".equals(response)){

            }else {
                // Lowercases the stored text, then widens category words: for example "Zmieszane,
                // Papier i tektura" becomes "zmieszane, papier i tektura" and then "odpady
                // zmieszane, papier i tekturę".
                String fullText = response.toLowerCase().replace("zmieszane", "odpady zmieszane").replace("wielkogabarytowe", "wielkie gabaryty").replace("papier i tektura", "papier i tekturę").replace("biodegradowalne", "odpady biodegradowalne");
                // notificationDay 1 picks the tomorrow phrase; 0, the default, and any other value
                // pick the today phrase.
                if (notificationDay == 1) {
                    fullText = getString(R.string.tomorrowWeReceive) + " " + fullText;
                } else {
                    fullText = getString(R.string.todayWeReceive) + " " + fullText;
                }
                StringBuffer sb = new StringBuffer();
                Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                // Upper-cases the first character and lowercases the rest, so "kRAKÓW" becomes
                // "Kraków".
                String CapitalLoginCity = LoginCity.substring(0, 1).toUpperCase() + LoginCity.substring(1).toLowerCase();
                title = "";
                // The city is shown in parentheses only when a second city is configured, so the
                // two reminders can be told apart.
                if ("".equals(NotificationCity)) {
                    title = getString(R.string.prepareTheWaste);
                } else {
                    title = getString(R.string.prepareTheWaste) + " (" + CapitalLoginCity + ")";
                }

                createNotification(title, fullText, 0);
            }
            if("".equals(response2)){

            }else {
                String fullText2 = response2.toLowerCase().replace("zmieszane", "odpady zmieszane").replace("wielkogabarytowe", "wielkie gabaryty").replace("papier i tektura", "papier i tekturę").replace("biodegradowalne", "odpady biodegradowalne");
                if (notificationDay == 1) {
                    fullText2 = getString(R.string.tomorrowWeReceive) + " " + fullText2;
                } else {
                    fullText2 = getString(R.string.todayWeReceive) + " " + fullText2;
                }
                Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                String CapitalNotificationCity = NotificationCity.substring(0, 1).toUpperCase() + NotificationCity.substring(1).toLowerCase();
                // response2 can be non-empty only when notificationCity is set, so here the title
                // always carries the second city's name.
                if ("".equals(NotificationCity)) {
                    title = getString(R.string.prepareTheWaste);
                } else {
                    title = getString(R.string.prepareTheWaste) + " (" + CapitalNotificationCity + ")";
                }
                // The second city's reminder has its own notification id 1, so both stay on
                // screen.
                createNotification(title, fullText2, 1);
            }
        }
    }
    /**
     * Looked up once per service instance and reused by every later createNotification call.
     */
    private NotificationManager notifManager;
    /**
     * Builds and posts one notification under the given id, with the title (naming the city when
     * two are set) above the fullText body; the title also names the channel when the channel is
     * first created.
     */
    private void createNotification(String title, String fullText, int id) {
        if (notifManager == null) {
            notifManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        NotificationCompat.Builder builder;
        Notification myNotification = null;
        // Notification channels exist from Android 8.0 (API 26); on those versions the channel's
        // importance and vibration govern how the notification alerts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "1";
            NotificationChannel mChannel = notifManager.getNotificationChannel(channelId);
            // The channel is created only once; its user-visible name is the title being posted at
            // that moment, and later calls leave an existing channel unchanged.
            if (mChannel == null) {
                mChannel = new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_HIGH);
                mChannel.enableVibration(true);
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                notifManager.createNotificationChannel(mChannel);
            }
            builder = new NotificationCompat.Builder(getApplicationContext(), channelId);

            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 with no flags means both cities' notifications share one matching
            // PendingIntent to MainActivity.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);

            builder.setContentTitle(title)
                    .setSmallIcon(R.mipmap.ic_launcher_white)   // required
                    .setContentText(fullText)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setColor(getResources().getColor(R.color.colorPrimary))
                    .setAutoCancel(true).setContentIntent(resultPendingIntent).setTicker(fullText).setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        } else {
            // Before Android 8.0 the channel id passed here is ignored, so the priority set below
            // decides how prominently the notification appears.
            builder = new NotificationCompat.Builder(getApplicationContext(), "1");

            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);

            builder.setContentTitle(title)
                    .setSmallIcon(R.mipmap.ic_launcher_white)   // required
                    .setContentText(fullText)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true).setContentIntent(resultPendingIntent).setColor(getResources().getColor(R.color.colorPrimary)).setTicker(fullText).setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400}).setPriority(Notification.PRIORITY_HIGH);
        }

        myNotification = builder.build();

        // Each city keeps its own id, so a reminder replaces only that city's previous one.
        notifManager.notify(id, myNotification);
    }
}
