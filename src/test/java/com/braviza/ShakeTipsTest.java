package com.braviza;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.text.Html;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import stubs.Start;

import static com.braviza.TestSupport.next;
import static com.braviza.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShakeTipsTest {

    @Test
    public void shakeShowsNextTipTapClosesItAndSwitchTurnsItOff() throws Exception {
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        TestSupport.login("Kraków", "Długa", "5");
        TestSupport.prefs().edit().putInt("Tips", 4).commit(); // tips 1..4 seen before
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        View tips = main.findViewById(R.id.bg5_tips);
        Runnable shake = () -> sensors.sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{30f, 4f, 9.8f}).build());

        screen.pause(); // no shakes are read while the screen is away
        shake.run();
        assertEquals(View.GONE, tips.getVisibility());
        screen.resume();
        shake.run();
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals(Html.fromHtml(main.getString(R.string.tips5)).toString(), text(main, R.id.tipText));
        tips.performClick();
        Start.settle(400);
        assertEquals(View.GONE, tips.getVisibility());

        TestSupport.tap(main, "Settings");
        Settings settings = next(main, Settings.class);
        settings.findViewById(R.id.switch2).performClick();
        assertEquals(1, TestSupport.prefs().getInt("trick", 0));
        Start.settle(600); // past the detector's half-second between shakes
        shake.run();
        assertEquals(View.GONE, tips.getVisibility());
        assertEquals(5, TestSupport.prefs().getInt("Tips", 0));
    }
}
