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

    /** Taps the shown view with this text, or its nearest clickable parent, as a finger would. */
    static void tap(android.app.Activity activity, String text) {
        android.view.View view = find(activity.getWindow().getDecorView(), text);
        while (view != null && !view.isClickable()) {
            view = view.getParent() instanceof android.view.View ? (android.view.View) view.getParent() : null;
        }
        if (view == null) throw new AssertionError("no view shows " + text);
        view.performClick();
    }

    private static android.view.View find(android.view.View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                android.view.View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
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
