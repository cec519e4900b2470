package com.braviza;

import android.content.SharedPreferences;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.Backend;
import stubs.Start;

/** What the tests share: the stand-in backend, the main looper, the app's preferences, a login. */
final class TestSupport {

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.braviza", 0);
    }

    /** Runs the main looper until the condition holds, at most ten seconds. */
    static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Start.settle(50);
        }
    }

    /** Logs in through Login's own request, with the fields as the address picker leaves them. */
    static void login(String city, String address, String nr) throws Exception {
        Backend.start();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((TextView) login.findViewById(R.id.edit1)).setText(city);
        ((TextView) login.findViewById(R.id.edit2)).setText(address);
        ((TextView) login.findViewById(R.id.edit3)).setText(nr);
        login.Login(null);
        waitFor(() -> "1".equals(prefs().getString("Ver163", "")));
    }
}
