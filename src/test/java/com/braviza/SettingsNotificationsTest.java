package com.braviza;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import com.android.volley.RequestQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubs.Start;

import static com.braviza.RemindersTest.armed;
import static com.braviza.RemindersTest.planned;
import static com.braviza.TestSupport.next;
import static com.braviza.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class SettingsNotificationsTest {

    @Test
    public void dayBeforeAtChosenTimeReArmsAlarmsAndSwitchTurnsThemOff() throws Exception {
        TestSupport.login("Kraków", "Długa", "5");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> !armed().isEmpty());
        String schedule = TestSupport.prefs().getString("LastResults", "");
        TestSupport.tap(main, "Settings");
        Settings settings = next(main, Settings.class);
        TestSupport.tap(settings, "Notifications");
        SettingsNotifications n = next(settings, SettingsNotifications.class);

        TestSupport.tap(n, "On the collection day");
        TestSupport.tap(n, "The day before collection");
        Start.settle(400);
        assertEquals("The day before collection", text(n, R.id.time2));
        assertEquals(planned(schedule, "", 1, 7, 0), armed());

        TestSupport.tap(n, "07:00");
        ((Spinner) n.findViewById(R.id.timeSet1)).setSelection(17);
        ((Spinner) n.findViewById(R.id.timeSet2)).setSelection(3);
        TestSupport.tap(n, "Save");
        Start.settle(400);
        assertEquals("18:45", text(n, R.id.time3));
        assertEquals(planned(schedule, "", 1, 18, 45), armed());

        Switch reminders = n.findViewById(R.id.switch1);
        reminders.performClick();
        assertFalse(reminders.isChecked());
        assertEquals(1, TestSupport.prefs().getInt("notification", 0));
    }

    @Test
    public void secondLocationIsSentTokenedGetsItsOwnAlarmsAndCanBeCleared() throws Exception {
        TestSupport.login("Kraków", "Długa", "5");
        SettingsNotifications n = Robolectric.buildActivity(SettingsNotifications.class).setup().get();
        TestSupport.tap(n, "none");
        ((EditText) n.findViewById(R.id.edit1)).setText("Wieliczka");
        ((EditText) n.findViewById(R.id.edit2)).setText("Słowackiego");
        ((EditText) n.findViewById(R.id.edit3)).setText("15");
        TestSupport.tap(n, "Search");
        assertEquals("login=5&city=Wieliczka&address=S{l}owackiego&nr=15", sent(n).get(0).split("\\?")[1]);
        TestSupport.waitFor(() -> !armed().isEmpty());
        assertEquals("Wieliczka Słowackiego 15", text(n, R.id.location2));
        String schedule = TestSupport.prefs().getString("LastLocationResults", "");
        assertEquals(planned(schedule, "2", 0, 7, 0), armed());

        SettingsNotifications reopened = Robolectric.buildActivity(SettingsNotifications.class).setup().get();
        assertEquals("Wieliczka Słowackiego 15", text(reopened, R.id.location2));
        TestSupport.tap(reopened, "Wieliczka Słowackiego 15");
        ((EditText) reopened.findViewById(R.id.edit1)).setText("");
        TestSupport.tap(reopened, "Search");
        assertEquals("none", text(reopened, R.id.location2));
        assertEquals("", TestSupport.prefs().getString("notificationCity", "x"));
        assertEquals("", TestSupport.prefs().getString("LastLocationResults", "x"));
    }

    /** The URLs of the requests the screen has queued and that have not finished yet. */
    static List<String> sent(SettingsNotifications n) throws Exception {
        Field queue = SettingsNotifications.class.getDeclaredField("queue");
        queue.setAccessible(true);
        List<String> urls = new ArrayList<>();
        ((RequestQueue) queue.get(n)).cancelAll(r -> !urls.add(r.getUrl()));
        return urls;
    }
}
