package com.braviza;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.security.KeyManagementException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import stubs.Backend;
import stubs.Start;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the stand-in backend, the main looper, the app's preferences, a login, the network. */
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

    /** The screen the activity started last, built from its intent as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The text of the view with this id, in an activity or under a view. */
    static String text(Object in, int id) {
        View view = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) view).getText().toString();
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

    /** The device's camera and gallery apps, and its media provider (file scans, the picked image's path). */
    static void cameraAndGallery() {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = app.activityInfo.name = "camera.gallery";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), app);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), app);
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    /** Answers the camera or gallery that the activity started, with the image stubs/img/NAME. */
    static void answerPhoto(Activity activity, String name) throws java.io.IOException {
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        File image = new File("stubs/img/" + name);
        Intent result = null;
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(started.getAction())) { // the camera writes the file behind EXTRA_OUTPUT
            Files.copy(image.toPath(), new File(Media.file).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } else {
            Media.file = image.getAbsolutePath();
            result = new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"));
        }
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, result);
    }

    public static class Media extends ContentProvider {
        static String file;

        @Override
        public Bundle call(String method, String arg, Bundle extras) { // MediaStore.scanFile of the camera's file:// output
            file = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{file});
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A proxy selector that goes direct and keeps, by file name, the query of each URL the app's connections open. */
    static ProxySelector recorder(ProxySelector direct, Map<String, String> sent) {
        return new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (uri.getQuery() != null) sent.put(uri.getPath().substring(uri.getPath().lastIndexOf('/') + 1), uri.getQuery());
                return direct.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        };
    }

    /** Runs the steps as on a device without network: no secure connection can be set up. */
    static void offline(java.util.concurrent.Callable<Void> steps) throws Exception {
        Provider none = new Provider("NoNetwork", "1", "no network") {
        };
        none.put("SSLContext.TLS", NoNetwork.class.getName());
        Security.insertProviderAt(none, 1);
        try {
            steps.call();
        } finally {
            Security.removeProvider(none.getName());
        }
    }

    public static class NoNetwork extends SSLContextSpi {
        @Override protected void engineInit(KeyManager[] k, TrustManager[] t, SecureRandom r) throws KeyManagementException { throw new KeyManagementException("no network"); }
        @Override protected SSLSocketFactory engineGetSocketFactory() { throw new IllegalStateException(); }
        @Override protected SSLServerSocketFactory engineGetServerSocketFactory() { throw new IllegalStateException(); }
        @Override protected SSLEngine engineCreateSSLEngine() { throw new IllegalStateException(); }
        @Override protected SSLEngine engineCreateSSLEngine(String host, int port) { throw new IllegalStateException(); }
        @Override protected SSLSessionContext engineGetServerSessionContext() { throw new IllegalStateException(); }
        @Override protected SSLSessionContext engineGetClientSessionContext() { throw new IllegalStateException(); }
    }
}
