/*
 * Does the same reminder work as Alarm, but inside a broadcast receiver and with every step
 * written inline. On each broadcast it reads the login city, the optional second city and today's
 * schedule texts from the "com.braviza" preferences. When the "notification" setting is 0, it
 * builds and posts up to two notifications: the login city's under NOTIFY_ID and the second city's
 * under NOTIFY_ID + 1. The NotificationManager is fetched into a field on the first post and
 * reused by the second. Both posts share channel "1" and the same tap target, MainActivity.
 */
package com.braviza;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AlarmReceiver extends BroadcastReceiver {

    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The yyyyMMdd string of the current day in the default time zone is the preference key
        // for the login city's schedule text; a missing key reads as "" and suppresses that city's
        // reminder.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        String normalDate = dateFormat.format(new Date());

        SharedPreferences pref = context.getSharedPreferences("com.braviza",Context.MODE_PRIVATE);
        String LoginCity = pref.getString("LoginCity", "");
        String NotificationCity = pref.getString("notificationCity", "");
        String response = pref.getString(normalDate, "");
        String response2 = "";
        // Only with a second city configured is its text read, from today's key plus "_2";
        // otherwise response2 stays "" and the second block below never runs.
        if("".equals(NotificationCity)){

        }else{
            response2 = pref.getString(normalDate + "_2", "");
        }

        Log.e("AlarmSet", LoginCity + " " + NotificationCity + " " + response + "-" + response2);

        // notification must be 0, its default when unset, for anything to be posted;
        // notificationDay 1 selects the tomorrow wording, every other value the today wording.
        int notification = pref.getInt("notification", 0);
        int notificationDay = pref.getInt("notificationDay", 0);

        // Create Pending Intents.
        PendingIntent intent_main = PendingIntent.getActivity(context.getApplicationContext(), 0,
                intent, 0);
        String title = "" ;
        if(notification == 0) {
            if("".equals(response)){

            }else {
                // After lowercasing, whole category words are widened in a fixed order, e.g.
                // "Wielkogabarytowe, biodegradowalne" turns into "wielkie gabaryty, odpady
                // biodegradowalne".
                String fullText = response.toLowerCase().replace("zmieszane", "odpady zmieszane").replace("wielkogabarytowe", "wielkie gabaryty").replace("papier i tektura", "papier i tekturę").replace("biodegradowalne", "odpady biodegradowalne");
                if (notificationDay == 1) {
                    fullText = context.getString(R.string.tomorrowWeReceive) + " " + fullText;
                } else {
                    fullText = context.getString(R.string.todayWeReceive) + " " + fullText;
                }
                StringBuffer sb = new StringBuffer();

                // First character upper-cased and the rest lowercased, e.g. "kRAKÓW" gives
                // "Kraków"; it is used only in the two-city title.
                String CapitalLoginCity = LoginCity.substring(0, 1).toUpperCase() + LoginCity.substring(1).toLowerCase();
                title = "";
                // The city is added to the title only when two cities are configured, so the user
                // can tell the reminders apart.
                if ("".equals(NotificationCity)) {
                    title = context.getString(R.string.prepareTheWaste);
                } else {
                    title = context.getString(R.string.prepareTheWaste) + " (" + CapitalLoginCity + ")";
                }

                // The field survives between the two blocks of this call, so when both cities
                // post, the service lookup happens once.
                if (notifManager == null) {
                    notifManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                }
                NotificationCompat.Builder builder;
                Notification myNotification = null;
                // From Android 8.0 (API 26) the alerting behaviour comes from the channel, so the
                // channel is ensured before building; earlier versions use the priority set on the
                // builder instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String channelId = "1";
                    NotificationChannel mChannel = notifManager.getNotificationChannel(channelId);
                    // Channel "1" is created at most once; its name becomes the title being posted
                    // at that moment, including a city suffix if one is present, and an existing
                    // channel keeps its original name, importance and vibration.
                    if (mChannel == null) {
                        mChannel = new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_HIGH);
                        mChannel.enableVibration(true);
                        // The pattern alternates off and on durations in milliseconds, beginning
                        // with the wait before the first vibration.
                        mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                        notifManager.createNotificationChannel(mChannel);
                    }
                    builder = new NotificationCompat.Builder(context.getApplicationContext(), channelId);

                    Intent mainIntent = new Intent(context.getApplicationContext(), MainActivity.class);
                    // CLEAR_TOP together with SINGLE_TOP makes a tap reuse a running MainActivity
                    // at the top of its task rather than launching another copy.
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // Request code 0 and an identical intent mean both reminders resolve to the
                    // same PendingIntent.
                    PendingIntent resultPendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, mainIntent, 0);

                    builder.setContentTitle(title)
                            .setSmallIcon(R.mipmap.ic_launcher_white)   // required
                            .setContentText(fullText)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setColor(context.getResources().getColor(R.color.colorPrimary))
                            .setAutoCancel(true).setContentIntent(resultPendingIntent).setTicker(fullText).setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                } else {
                    // The channel id is ignored before Android 8.0; setPriority(PRIORITY_HIGH)
                    // below gives the notification its prominence there instead.
                    builder = new NotificationCompat.Builder(context.getApplicationContext(), "1");

                    Intent mainIntent = new Intent(context.getApplicationContext(), MainActivity.class);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    PendingIntent resultPendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, mainIntent, 0);

                    builder.setContentTitle(title)
                            .setSmallIcon(R.mipmap.ic_launcher_white)   // required
                            .setContentText(fullText)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setAutoCancel(true).setContentIntent(resultPendingIntent).setColor(context.getResources().getColor(R.color.colorPrimary)).setTicker(fullText).setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400}).setPriority(Notification.PRIORITY_HIGH);

                }

                myNotification = builder.build();

                // The login city's reminder is posted under NOTIFY_ID.
                notifManager.notify(NOTIFY_ID, myNotification);
            }
            if("".equals(response2)){

            }else {
                // The second city's text goes through the same lowercasing, word widening and day
                // prefix as the first.
                String fullText2 = response2.toLowerCase().replace("zmieszane", "odpady zmieszane").replace("wielkogabarytowe", "wielkie gabaryty").replace("papier i tektura", "papier i tekturę").replace("biodegradowalne", "odpady biodegradowalne");
                if (notificationDay == 1) {
                    fullText2 = context.getString(R.string.tomorrowWeReceive) + " " + fullText2;
                } else {
                    fullText2 = context.getString(R.string.todayWeReceive) + " " + fullText2;
                }
                String CapitalNotificationCity = NotificationCity.substring(0, 1).toUpperCase() + NotificationCity.substring(1).toLowerCase();
                // Because response2 is read only when NotificationCity is set, reaching this block
                // means the title always ends with the second city in parentheses.
                if ("".equals(NotificationCity)) {
                    title = context.getString(R.string.prepareTheWaste);
                } else {
                    title = context.getString(R.string.prepareTheWaste) + " (" + CapitalNotificationCity + ")";
                }
                // Already set if the login city's block posted first; otherwise it is fetched
                // here.
                if (notifManager == null) {
                    notifManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                }
                NotificationCompat.Builder builder;
                Notification myNotification = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String channelId = "1";
                    NotificationChannel mChannel = notifManager.getNotificationChannel(channelId);
                    if (mChannel == null) {
                        // If the login city posted nothing, this is where channel "1" may be
                        // created, so its name can carry the second city instead.
                        mChannel = new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_HIGH);
                        mChannel.enableVibration(true);
                        mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                        notifManager.createNotificationChannel(mChannel);
                    }
                    builder = new NotificationCompat.Builder(context.getApplicationContext(), channelId);

                    Intent mainIntent = new Intent(context.getApplicationContext(), MainActivity.class);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    PendingIntent resultPendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, mainIntent, 0);

                    builder.setContentTitle(title)
                            .setSmallIcon(R.mipmap.ic_launcher_white)   // required
                            .setContentText(fullText2)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setColor(context.getResources().getColor(R.color.colorPrimary))
                            .setAutoCancel(true).setContentIntent(resultPendingIntent).setTicker(fullText2).setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                } else {
                    builder = new NotificationCompat.Builder(context.getApplicationContext(), "1");

                    Intent mainIntent = new Intent(context.getApplicationContext(), MainActivity.class);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    PendingIntent resultPendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, mainIntent, 0);

                    builder.setContentTitle(title)
                            .setSmallIcon(R.mipmap.ic_launcher_white)   // required
                            .setContentText(fullText2)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setAutoCancel(true).setContentIntent(resultPendingIntent).setColor(context.getResources().getColor(R.color.colorPrimary)).setTicker(fullText2).setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400}).setPriority(Notification.PRIORITY_HIGH);
                }

                myNotification = builder.build();

                // The second city's reminder has its own id, so it does not replace the first.
                notifManager.notify(NOTIFY_ID + 1, myNotification);

            }
        }
    }
    /**
     * Kept per receiver instance; filled lazily in onReceive.
     */
    private NotificationManager notifManager;
    /**
     * Id of the login city's reminder; the second city's uses the next one. A later reminder
     * replaces only the same city's earlier one.
     */
    final int NOTIFY_ID = 0;
}
