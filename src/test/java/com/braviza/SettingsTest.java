package com.braviza;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.Start;

import static com.braviza.TestSupport.next;
import static com.braviza.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void polishHighContrastAndTutorialAgain() throws Exception {
        TestSupport.login("Kraków", "Długa", "5");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> TestSupport.prefs().getInt("Instruction", 0) == 1); // tutorial seen
        TestSupport.tap(main, "Settings");
        Settings settings = next(main, Settings.class);
        TestSupport.tap(settings, "Language");
        TestSupport.tap(settings, "Polski");
        assertEquals("pl", TestSupport.prefs().getString("Lang", ""));
        Settings polish = next(settings, Settings.class);
        assertEquals("Polski", text(polish, R.id.txtLangResult));
        assertEquals("Twój adres", text(polish, R.id.local));

        polish.findViewById(R.id.switchBlindMode).performClick();
        TestSupport.tap(polish, "Pokaż ponownie instrukcję");
        assertEquals(0, TestSupport.prefs().getInt("Instruction", 1));
        MainActivity again = next(polish, MainActivity.class);
        TestSupport.waitFor(() -> again.findViewById(R.id.bg_step1).isShown());
        assertEquals(View.VISIBLE, again.findViewById(R.id.bg_step1).getVisibility());
        assertEquals(R.style.BlindTheme, again.getThemeResId());
        ImageView face = again.findViewById(R.id.imageView2);
        assertEquals(R.drawable.smile_black, shadowOf(face.getDrawable()).getCreatedFromResId());
        assertEquals("Kalendarz", text(again, R.id.bottomCalendar));
    }

    @Test
    public void headerPanelsAndNavigation() throws Exception {
        TestSupport.login("Kraków", "Długa", "5");
        Settings s = Robolectric.buildActivity(Settings.class).setup().get();
        assertEquals("MPO Kraków", text(s, R.id.txtLogin1));
        assertEquals("Kraków, Długa 5", text(s, R.id.local2));
        assertEquals("English", text(s, R.id.txtLangResult));

        TestSupport.tap(s, "Contact details");
        assertEquals(View.VISIBLE, s.findViewById(R.id.bg3).getVisibility());
        assertEquals("E-mail. " + TestSupport.prefs().getString("OrganisationEmail", ""), text(s, R.id.txtEmail));
        TestSupport.tap(s, "Close");
        Start.settle(400);
        assertEquals(View.GONE, s.findViewById(R.id.bg3).getVisibility());
        TestSupport.tap(s, "About the app");
        assertEquals(View.VISIBLE, s.findViewById(R.id.bg5).getVisibility());
        TestSupport.tap(s, "Close");
        Start.settle(400);
        assertEquals(View.GONE, s.findViewById(R.id.bg5).getVisibility());

        String[] taps = {"Notifications", "Your address", "News", "Useful information", "Waste search", "Map", "Schedule"};
        Class<?>[] opens = {SettingsNotifications.class, Login.class, News.class, Info.class, Search.class, Map.class, MainActivity.class};
        for (int i = 0; i < taps.length; i++) {
            TestSupport.tap(s, taps[i]);
            assertEquals(taps[i], opens[i].getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        }
        TestSupport.tap(s, "Report");
        TestSupport.tap(s, "Illegal waste dump");
        Start.settle(400);
        Intent report = shadowOf(s).getNextStartedActivity();
        assertEquals(Reports.class.getName(), report.getComponent().getClassName());
        assertEquals(2, report.getIntExtra("TypeReport", 0));
    }
}
