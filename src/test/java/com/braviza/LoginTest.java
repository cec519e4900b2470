/*
 * Robolectric tests of the Login screen, run against the stub Backend. They cover picking city,
 * street and number from lists filled from the server, and the login that stores the organisation
 * and container names and starts MainActivity. They also cover filling the address by GPS under
 * the permission flows, the back and quit panels, the token form of Polish letters in requests,
 * and the offline retry of the city list. Each test reaches Login through start(), and start()
 * also keeps the controller in screen so tests can pause, stop and resume the activity.
 */
package com.braviza;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.ProxySelector;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import stubs.Backend;
import stubs.Start;

import static com.braviza.TestSupport.next;
import static com.braviza.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Set by start(); holds the lifecycle controller of the Login under test.
     */
    private ActivityController<Login> screen;

    /** Login as the app reaches it: MainActivity without a stored login starts it. */
    private Login start() {
        Backend.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        // Clearing this leaves getNextStartedActivity on main empty, so it holds only what later
        // steps start.
        shadowOf(main).clearNextStartedActivities(); // onResume starts Login a second time
        screen = Robolectric.buildActivity(Login.class, toLogin).setup();
        return screen.get();
    }

    /** Gives every provider a last known fix in Łódź, Piotrkowska 104. */
    private static LocationManager lastFix(Login login) {
        LocationManager lm = (LocationManager) login.getSystemService(android.content.Context.LOCATION_SERVICE);
        // GPS_PROVIDER only labels the fix; the same object is stored for every provider below.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.7651);
        fix.setLongitude(19.4574);
        for (String provider : lm.getAllProviders()) shadowOf(lm).setLastKnownLocation(provider, fix);
        return lm;
    }

    /** Taps the field, types the filter into the picker and returns the picker's rows by title. */
    private static RecyclerView pick(Login login, int field, String filter) throws Exception {
        // Opening a field shows the picker, and the typed filter then narrows its rows.
        login.findViewById(field).performClick();
        ((EditText) login.findViewById(R.id.editMain)).setText(filter);
        RecyclerView list = login.findViewById(R.id.openlist);
        // Rows are bound after the text change, so the list is polled until at least one row is
        // attached.
        TestSupport.waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    private static void tap(RecyclerView list, String title) {
        // Only attached children are scanned, so the wanted row must already be on screen for the
        // tap to find it.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
                // The click goes to the row's inner R.id.one view, not to the row itself.
                row.findViewById(R.id.one).performClick();
                return;
            }
        }
        // Fails with the missing title so the test output names the row that was absent.
        throw new AssertionError("no row " + title);
    }

    @Test
    public void pickerLoginShowsSchedule() throws Exception {
        Login login = start();
        // The city list is fetched in the background; pickers are only opened once it is stored.
        TestSupport.waitFor(() -> !"".equals(TestSupport.prefs().getString("LoginCityLists", "")));

        RecyclerView cities = pick(login, R.id.edit1, "kra");
        assertEquals(View.VISIBLE, login.findViewById(R.id.bgCity).getVisibility());
        // Filter "kra" must leave exactly one city.
        assertEquals(1, cities.getChildCount());
        tap(cities, "Kraków");
        // After a city is chosen its street and number list is fetched; the wait ends once that
        // list holds a value known to be in Kraków's data.
        TestSupport.waitFor(() -> TestSupport.prefs().getString("LoginNrLists", "").contains("12A"));
        tap(pick(login, R.id.edit2, "dł"), "Długa");
        // An empty filter keeps every number row.
        tap(pick(login, R.id.edit3, ""), "5");
        assertEquals("Kraków Długa 5", text(login, R.id.edit1) + " " + text(login, R.id.edit2) + " " + text(login, R.id.edit3));

        TestSupport.click(login, "Login");
        Intent[] next = new Intent[1];
        // A one-element array lets the lambda hand the started intent out of the wait loop.
        TestSupport.waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // The login answer is stored in prefs: organisation 5 for Kraków and the name of container
        // 1.
        assertEquals(5, TestSupport.prefs().getInt("Organisation", 0));
        assertEquals("Mixed waste", TestSupport.prefs().getString("ContainerName_1", ""));

        // The schedule is built from the same intent Login started, so it sees what Login stored.
        MainActivity schedule = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        RecyclerView rows = schedule.findViewById(R.id.openlist);
        TestSupport.waitFor(() -> rows.getChildCount() > 0);
        assertEquals("Długa 5", ((TextView) rows.getChildAt(0).findViewById(R.id.txtLocation)).getText().toString());
    }

    @Test
    @Config(qualifiers = "uk")
    public void emptyCitySendsNothingAndBackClosesPickerThenAsksToQuit() throws Exception {
        Login login = start();
        ImageView logo = login.findViewById(R.id.imageView3);
        // Under the "uk" qualifier the logo comes from the uk drawable.
        assertEquals(R.drawable.logo_uk, shadowOf(logo.getDrawable()).getCreatedFromResId());

        TestSupport.click(login, "Login");
        // Logging in with no city only shows this toast.
        assertEquals(login.getString(R.string.setFirstCity), ShadowToast.getTextOfLatestToast());
        // Waits half a second so that a late server answer would have time to raise a second
        // toast.
        Start.settle(500);
        assertEquals(1, ShadowToast.shownToastCount()); // no answer from login.php ("not found" toast) either
        assertNull(shadowOf(login).getNextStartedActivity());

        TestSupport.waitFor(() -> !"".equals(TestSupport.prefs().getString("LoginCityLists", "")));
        login.findViewById(R.id.edit1).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.bgCity).getVisibility());
        login.onBackPressed(); // closes the picker first
        // The picker closes after a delay, so the clock is run on before its visibility is
        // checked.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, login.findViewById(R.id.bgCity).getVisibility());
        login.onBackPressed();
        // With the picker already closed, back opens the quit panel instead of leaving.
        assertEquals(View.VISIBLE, login.findViewById(R.id.bg_exit).getVisibility());
        TestSupport.click(login, "hideQuit");
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, login.findViewById(R.id.bg_exit).getVisibility());
        TestSupport.click(login, "showQuit");
        TestSupport.click(login, "openQuit");
        // Finishing is delayed like the panel closes, so the clock runs 350 ms first.
        ShadowLooper.idleMainLooper(350, TimeUnit.MILLISECONDS);
        assertTrue(login.isFinishing());
    }

    @Test
    public void gpsFillsAddress() throws Exception {
        // All four permissions are granted before start, so the GPS tap needs no dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Login login = start();
        LocationManager lm = lastFix(login);

        TestSupport.click(login, "GetGps2");
        TestSupport.waitFor(() -> !text(login, R.id.edit3).isEmpty());
        assertEquals("Łódź Piotrkowska 104", text(login, R.id.edit1) + " " + text(login, R.id.edit2) + " " + text(login, R.id.edit3));

        screen.pause(); // location updates stop while the screen is away and start again on return
        // Pausing removes Login from the location listeners and resuming adds it back.
        assertFalse(shadowOf(lm).getLocationUpdateListeners().contains(login));
        screen.resume();
        assertTrue(shadowOf(lm).getLocationUpdateListeners().contains(login));
    }

    @Test
    public void gpsAsksOnEachTapAndNeedsOnlyTheLocationGrant() throws Exception {
        Login login = start();
        LocationManager lm = lastFix(login);

        TestSupport.click(login, "GetGps2");
        ShadowActivity.PermissionsRequest first = shadowOf(login).getLastRequestedPermission();
        // An empty result array is what a dismissed dialog returns.
        login.onRequestPermissionsResult(1, first.requestedPermissions, new int[0]); // dialog dismissed
        TestSupport.click(login, "GetGps2");
        ShadowActivity.PermissionsRequest second = shadowOf(login).getLastRequestedPermission();
        // A second tap makes a new request, so a dismissal is not remembered.
        assertNotSame(first, second);

        // location granted, storage and camera denied
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Results line up with second.requestedPermissions, location first, so only the location
        // grant is positive.
        login.onRequestPermissionsResult(1, second.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        TestSupport.waitFor(() -> !text(login, R.id.edit3).isEmpty());
        assertEquals("Łódź Piotrkowska 104", text(login, R.id.edit1) + " " + text(login, R.id.edit2) + " " + text(login, R.id.edit3));
    }

    @Test
    public void lowercasePolishLettersGoOutAsTokens() throws Exception {
        // The recording ProxySelector fills sent, which the asserts read by script name.
        Map<String, String> sent = new ConcurrentHashMap<>();
        ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(TestSupport.recorder(direct, sent));
        try {
            Login login = start();
            TestSupport.waitFor(() -> !"".equals(TestSupport.prefs().getString("LoginCityLists", "")));
            tap(pick(login, R.id.edit1, "łód"), "Łódź");
            TestSupport.waitFor(() -> TestSupport.prefs().getString("LoginNrLists", "").contains("Źródłowa"));
            // The city request carries Łódź in its braced-token form rather than as raw letters.
            assertTrue(sent.get("city.php").endsWith("&city={L}{o}d{x}"));
            tap(pick(login, R.id.edit2, "źr"), "Źródłowa");
            tap(pick(login, R.id.edit3, ""), "8");

            TestSupport.click(login, "Login");
            TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
            // The street goes out in the same token form as the city in the login request.
            assertTrue(sent.get("login.php").contains("&city={L}{o}d{x}&address={X}r{o}d{l}owa&"));
            // A Łódź login stores organisation 7.
            assertEquals(7, TestSupport.prefs().getInt("Organisation", 0));
        } finally {
            // The default selector is restored even after a failure, so later tests connect
            // directly.
            ProxySelector.setDefault(direct);
        }
    }

    @Test
    public void offlineCityListRetriesOnlyWhileShown() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the app sees itself as offline from the first call.
        shadowOf(cm).setActiveNetworkInfo(null);
        Login login = start();
        // The offline toast appears as soon as Login starts.
        assertEquals(login.getString(R.string.notConnectionLocation), ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        screen.pause().stop();
        // Six seconds pass while the screen is stopped, and the toast count must not change.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(toasts, ShadowToast.shownToastCount()); // no retry, no toast over other screens

        shadowOf(cm).setActiveNetworkInfo(online);
        screen.start().resume(); // the retry that came due runs now
        TestSupport.waitFor(() -> !"".equals(TestSupport.prefs().getString("LoginCityLists", "")));
        // Once resumed, the retried fetch stores a city list that holds Łódź data.
        assertTrue(TestSupport.prefs().getString("LoginCityLists", "").contains("Źródłowa"));
    }
}
