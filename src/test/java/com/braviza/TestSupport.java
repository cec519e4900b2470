package com.braviza;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Collections;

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
    static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        while (view != null && !view.isClickable()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) throw new AssertionError("no view shows " + text);
        view.performClick();
    }

    private static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the first view (breadth-first) whose android:onClick names that handler. */
    static void click(Activity activity, String handler) throws Exception {
        Field info = View.class.getDeclaredField("mListenerInfo");
        info.setAccessible(true);
        ArrayDeque<View> todo = new ArrayDeque<>(Collections.singleton(activity.getWindow().getDecorView()));
        while (!todo.isEmpty()) {
            View v = todo.poll();
            Object listener = info.get(v) == null ? null : field(info.get(v), "mOnClickListener");
            if (listener != null && listener.getClass().getSimpleName().equals("DeclaredOnClickListener")
                    && handler.equals(field(listener, "mMethodName"))) {
                v.performClick();
                return;
            }
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) todo.add(((ViewGroup) v).getChildAt(i));
        }
        throw new AssertionError("no view calls " + handler);
    }

    private static Object field(Object object, String name) throws Exception {
        Field f = object.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(object);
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
