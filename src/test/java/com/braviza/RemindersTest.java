/*
 * Robolectric tests for collection reminders and push messages: the schedule download arms one
 * AlarmManager alarm per collection day, the alarm path posts one notification per city, and a
 * pushed message becomes a notification. planned derives from the downloaded schedule JSON what
 * should be armed, and armed reads back what the shadow AlarmManager holds. Both build maps from
 * request code to a "time names" string, so assertEquals compares them directly. Every
 * notification checked must open MainActivity.
 */
package com.braviza;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import stubs.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /** What a schedule should arm: request code -> "yyyy-MM-dd HH:mm names" for each future alarm time. */
    static Map<Integer, String> planned(String schedule, String prefix, int daysBefore, int hour, int minute) throws Exception {
        Map<Integer, String> want = new TreeMap<>();
        JSONArray rows = new JSONArray(schedule);
        for (int i = 0; i < rows.length(); i++) {
            Calendar c = Calendar.getInstance();
            // The date is parsed in the default time zone, moved back daysBefore days and set to
            // hour:minute; seconds and milliseconds stay zero from the parse.
            c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(rows.getJSONObject(i).getString("date")));
            c.add(Calendar.DATE, -daysBefore);
            c.set(Calendar.HOUR_OF_DAY, hour);
            c.set(Calendar.MINUTE, minute);
            // Alarm times not after now are left out, as nothing should be armed for them.
            if (c.getTimeInMillis() <= System.currentTimeMillis()) continue;
            String name = rows.getJSONObject(i).getString("container_name");
            // The key is the prefix followed by the alarm day as yyyyMMdd digits, so with prefix
            // "" it has eight digits; two rows on one day share a key, and merge keeps the first
            // time text and appends ", " and the second name, giving e.g. "... 07:00 A, B".
            want.merge(Integer.parseInt(prefix + new SimpleDateFormat("yyyyMMdd").format(c.getTime())),
                    new SimpleDateFormat("yyyy-MM-dd HH:mm ").format(c.getTime()) + name, (a, b) -> a + ", " + name);
        }
        return want;
    }

    /** What the AlarmManager holds: request code -> "yyyy-MM-dd HH:mm " + the names stored for that code. */
    static Map<Integer, String> armed() {
        Map<Integer, String> got = new TreeMap<>();
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
            int code = shadowOf(a.operation).getRequestCode();
            // A code of 200000000 or more is read as a second city's: its first digit is dropped
            // and "_2" appended to form the key; smaller codes use their own digits as the key.
            String key = code >= 200000000 ? String.valueOf(code).substring(1) + "_2" : String.valueOf(code);
            got.put(code, new SimpleDateFormat("yyyy-MM-dd HH:mm ").format(new Date(a.getTriggerAtMs()))
                    + TestSupport.prefs().getString(key, ""));
        }
        return got;
    }

    static Notification posted() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Fails unless exactly one notification exists, so a duplicate is caught too.
        assertEquals(1, shadowOf(nm).size());
        return shadowOf(nm).getAllNotifications().get(0);
    }

    /** "title: text" of each posted notification, each checked to open MainActivity. */
    static Set<String> shown() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The TreeSet sorts the entries, so the compared string does not depend on posting order.
        Set<String> shown = new TreeSet<>();
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            shown.add(shadowOf(n).getContentTitle() + ": " + shadowOf(n).getContentText());
            assertOpensMain(n);
        }
        return shown;
    }

    static void assertOpensMain(Notification n) {
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    @Test
    public void downloadArmsEveryDateAndTheAlarmPostsThatDaysReminder() throws Exception {
        TestSupport.login("Kraków", "Długa", "5");
        // armed by an earlier schedule for a date next year, which the new one no longer has
        Calendar stale = Calendar.getInstance();
        stale.add(Calendar.DATE, 450);
        Application app = RuntimeEnvironment.getApplication();
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, stale.getTimeInMillis(), PendingIntent.getBroadcast(app,
                Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(stale.getTime())), new Intent(app, AlarmReceiver.class), PendingIntent.FLAG_ONE_SHOT));
        // Setup starts the schedule download; the wait ends when LastResults is stored, and the
        // expected alarms are then derived from that same JSON at 07:00 on each day.
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor(() -> !"".equals(TestSupport.prefs().getString("LastResults", "")));
        String schedule = TestSupport.prefs().getString("LastResults", "");
        Map<Integer, String> want = planned(schedule, "", 0, 7, 0);
        // Exact equality also requires the stale alarm to be gone, as the schedule no longer
        // contains its date.
        assertEquals(want, armed());

        // On the day of the first alarm: the receiver reads the names stored under that day's key,
        // and those of a second city under that key with "_2"; each city's reminder stays shown.
        ShadowAlarmManager.ScheduledAlarm first = alarms().peekNextScheduledAlarm();
        // The names the app stored under the first alarm's code are copied to today's key, so the
        // expected text can be built from them.
        String names = TestSupport.prefs().getString("" + shadowOf(first.operation).getRequestCode(), "");
        TestSupport.prefs().edit().putString(today(), names).putString("notificationCity", "wieliczka")
                .putString(today() + "_2", "Szkło").commit();
        alarms().fireAlarm(first);
        Start.settle(100);
        // The names appear lower-cased after "Today we collect", and each city is capitalised in
        // the title although stored in lower case.
        assertEquals("[Put your waste out for collection (Kraków): Today we collect " + names.toLowerCase()
                + ", Put your waste out for collection (Wieliczka): Today we collect szkło]", shown().toString());
    }

    @Test
    public void onAlarmReceiverStartsAlarmUnderWakeLockWhichPostsEachCitysReminder() throws Exception {
        // Both cities get names under today's date; LoginCity is lower case, which the title must
        // capitalise.
        TestSupport.prefs().edit().putString("LoginCity", "kraków").putString("notificationCity", "wieliczka")
                .putString(today(), "Zmieszane, Papier i tektura").putString(today() + "_2", "Szkło").commit();
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(app, OnAlarmReceiver.class));
        Start.settle(0);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // The wake lock is already held after the broadcast, before the Alarm service has run.
        assertTrue(lock.isHeld());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(Alarm.class.getName(), started.getComponent().getClassName());

        // The service is run by hand from the recorded intent: create, then startCommand with
        // flags 0 and start id 1.
        Robolectric.buildService(Alarm.class, started).create().startCommand(0, 1);
        // The lock is released only after the service finishes, and the notifications are checked
        // after that.
        TestSupport.waitFor(() -> !lock.isHeld());
        assertFalse(lock.isHeld());
        // Names are reworded, not only lower-cased: "Zmieszane" appears as "odpady zmieszane" and
        // "Papier i tektura" as "papier i tekturę".
        assertEquals("[Put your waste out for collection (Kraków): Today we collect odpady zmieszane, papier i tekturę, "
                + "Put your waste out for collection (Wieliczka): Today we collect szkło]", shown().toString());
    }

    @Test
    public void pushMessagePostsNotificationOpeningMain() {
        // The message arrives as a plain MESSAGING_EVENT intent with title and message extras,
        // delivered through startCommand.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("title", "Zmiana terminu").putExtra("message", "Odbiór szkła przesunięty na środę");
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        Notification n = posted();
        assertEquals("Zmiana terminu", shadowOf(n).getContentTitle().toString());
        assertEquals("Odbiór szkła przesunięty na środę", shadowOf(n).getContentText().toString());
        assertOpensMain(n);
    }

    @Test
    public void pushMessageWithoutTitlePostsItUnderTheAppsName() {
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("message", "Odbiór szkła przesunięty na środę");
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        Notification n = posted();
        // With no title extra, the notification title falls back to the app's name.
        assertEquals("Braviza", shadowOf(n).getContentTitle().toString());
        assertEquals("Odbiór szkła przesunięty na środę", shadowOf(n).getContentText().toString());
    }
}
