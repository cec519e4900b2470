/*
 * Robolectric tests of the schedule screen MainActivity, run against the stub Backend. They check
 * row titles and colours from the stored container prefs, the headline, the operator name and
 * logo, pull-to-refresh and the month ranges. They also check the instruction panels, the six-step
 * tutorial, the buttons that start other screens or intents, and the schedule request's query.
 * Most tests use open(), which logs in to Kraków and builds MainActivity from the intent Login
 * left, and later(), which runs the clock for the app's delayed panel changes.
 */
package com.braviza;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.net.ProxySelector;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import static com.braviza.TestSupport.next;
import static com.braviza.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Both fields are set by open() or by the test itself before use.
     */
    private MainActivity activity;
    private RecyclerView rows;

    /** Logs in to Kraków, Długa 5 through Login, opens the schedule Login starts and waits for its rows. */
    private void open() throws Exception {
        TestSupport.login("Kraków", "Długa", "5");
        // Login's start of MainActivity is left pending on the application, not on an activity.
        Intent fromLogin = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        activity = Robolectric.buildActivity(MainActivity.class, fromLogin).setup().get();
        rows = activity.findViewById(R.id.openlist);
        TestSupport.waitFor(() -> rows.getChildCount() > 0);
    }

    /** Runs the main looper's clock on, for the app's delayed panel closes and starts. */
    private static void later(long millis) {
        // Runs queued main-thread work due within millis, so hidden panels reach GONE.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Scrolls the list to row n and gives its view. */
    private View row(int n) {
        // Scrolling first and letting 50 ms pass binds the holder; an unbound position would give
        // null here.
        rows.scrollToPosition(n);
        later(50);
        return rows.findViewHolderForAdapterPosition(n).itemView;
    }

    private static int code(View row) {
        // Parses the container code shown in the row; a non-numeric text throws
        // NumberFormatException.
        return Integer.parseInt(text(row, R.id.container));
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private Intent started() {
        // Each call consumes one started intent, so calls must follow the order of the starts.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void scheduleShowsRowsHeaderAndMonths() throws Exception {
        open();
        View main = activity.getWindow().getDecorView();
        SharedPreferences prefs = TestSupport.prefs();
        // The item count of the default upcoming list, compared after refresh and after returning
        // from month views.
        int upcoming = rows.getAdapter().getItemCount();
        boolean payment = false, cleaning = false;
        for (int i = 0; i < upcoming; i++) {
            View row = row(i);
            int code = code(row), colour = ((ColorDrawable) row.findViewById(R.id.relativeColor).getBackground()).getColor();
            // Codes 11 and 12 are payment and cleaning, with fixed titles and colours.
            payment |= code == 11;
            cleaning |= code == 12;
            // Other codes take their title from ContainerName_ upper-cased; for example, container
            // 1 named "Mixed waste" shows "MIXED WASTE".
            String title = code == 11 ? activity.getString(R.string.paymentDate) : code == 12 ? activity.getString(R.string.cleaning)
                    : prefs.getString("ContainerName_" + code, "").toUpperCase();
            String hex = code == 11 ? "d93e22" : code == 12 ? "438fa5" : prefs.getString("ContainerColor_" + code, "");
            assertEquals(title, text(row, R.id.name));
            assertEquals(Color.parseColor("#" + hex), colour);
        }
        // Both special kinds must occur in the upcoming list.
        assertTrue(payment && cleaning);
        int first = code(row(0));
        // The headline names the kind of the first row, lower-cased for containers.
        String next = first == 11 ? activity.getString(R.string.passes) : first == 12 ? activity.getString(R.string.cleaningContainer)
                : prefs.getString("ContainerName_" + first, "").toLowerCase();
        assertTrue(text(main, R.id.txtMain).contains(next));

        // The header shows the operator name the stub returns for Kraków.
        assertEquals("MPO Kraków", text(main, R.id.txtLogin1));
        ImageView logo = activity.findViewById(R.id.imageView4);
        Callable<Boolean> loaded = () -> { // faded in from the placeholder, or straight from Glide's cache
            Drawable d = logo.getDrawable();
            return (d instanceof TransitionDrawable ? ((TransitionDrawable) d).getDrawable(1) : d) instanceof GlideDrawable;
        };
        TestSupport.waitFor(loaded);
        assertTrue(loaded.call());

        Object before = rows.getAdapter();
        // The refresh listener is a private field of SwipeRefreshLayout, read by reflection to
        // fire a pull without a drag gesture.
        Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(activity.findViewById(R.id.swipeRefresh))).onRefresh();
        later(300);
        // A refresh installs a new adapter with the same number of rows.
        assertNotSame(before, rows.getAdapter());
        assertEquals(upcoming, rows.getAdapter().getItemCount());

        // dateRange1 shows the current month, dateRange2 the month before and dateRange3 two back;
        // if the current month is M, back = 2 expects M−2 as yyyy-MM.
        for (int back = 0; back < 3; back++) {
            TestSupport.click(activity, "showDateRange");
            assertEquals(View.VISIBLE, visibility(R.id.bg_instruction));
            Calendar month = Calendar.getInstance();
            month.add(Calendar.MONTH, -back);
            String yyyyMM = new SimpleDateFormat("yyyy-MM").format(month.getTime());
            TestSupport.click(activity, "dateRange" + (back + 1));
            later(300);
            assertEquals(View.GONE, visibility(R.id.bg_instruction));
            assertTrue(text(main, R.id.txtMain).contains(yyyyMM));
            assertTrue(rows.getAdapter().getItemCount() > 0);
            for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
                // Every row of a month view must be dated in that month.
                assertTrue(text(row(i), R.id.txtContent).startsWith(yyyyMM));
            }
        }
        TestSupport.click(activity, "showDateRange");
        // The unnumbered dateRange returns to the upcoming list.
        TestSupport.click(activity, "dateRange");
        assertEquals(upcoming, rows.getAdapter().getItemCount());
    }

    @Test
    public void headlineNamesPaymentWhenItIsNext() {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Seeds a logged-in state with one cached row dated today with container 11, so the screen
        // starts without a login.
        TestSupport.prefs().edit().putString("LoginCity", "Kraków").putString("Ver163", "1").putInt("LastActivity", 2)
                .putString("LastResults", "[{\"address\":\"Długa 5\",\"date\":\"" + today + "\",\"date_day\":\"01\",\"date_month\":\"JAN\","
                        + "\"date_name\":\"Monday\",\"container\":11,\"container_name\":\"Waste fee\"}]").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the headline be set from the cached row.
        later(50);
        assertTrue(text(activity.getWindow().getDecorView(), R.id.txtMain).contains(activity.getString(R.string.passesPaymentDate)));
    }

    @Test
    public void scheduleRequestCarriesChosenLanguageAndPolishLettersAsTokens() throws Exception {
        java.util.Map<String, String> sent = new ConcurrentHashMap<>();
        ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(TestSupport.recorder(direct, sent));
        try {
            // The language is set before login, so the schedule request carries it.
            TestSupport.prefs().edit().putString("Lang", "pl").commit();
            TestSupport.login("Łódź", "Źródłowa", "8");
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            rows = activity.findViewById(R.id.openlist);
            TestSupport.waitFor(() -> rows.getChildCount() > 0);
            // The query holds lang, organisation 7 and the token form of both the city and the
            // street.
            assertEquals("lang=pl&login=7&city={L}{o}d{x}&address={X}r{o}d{l}owa&nr=8", sent.get("listview.php"));
            assertEquals("pl", activity.getString(R.string.lang));
            // Rows still show the real Polish letters.
            assertEquals("Źródłowa 8", text(row(0), R.id.txtLocation));
        } finally {
            ProxySelector.setDefault(direct);
        }
    }

    @Test
    public void rowOpensInstructionsAndTutorialWalksSixSteps() throws Exception {
        open();
        int n = 0;
        while (code(row(n)) == 11 || code(row(n)) == 12) n++;
        int code = code(row(n));
        // Tapping a container row opens the general instruction panel bg2_plastic for that code.
        row(n).findViewById(R.id.rel9).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.bg2_plastic));
        View main = activity.getWindow().getDecorView();
        assertEquals(TestSupport.prefs().getString("ContainerName_" + code, ""), text(main, R.id.txtType1));
        // The stored info text uses <br /> tags, which the panel shows as line breaks.
        assertEquals(TestSupport.prefs().getString("ContainerInfoYes_" + code, "").replace("<br />", "\n"), text(main, R.id.txt1));
        TestSupport.click(activity, "hideInstruction");
        later(300);
        assertEquals(View.GONE, visibility(R.id.bg2_plastic));
        for (int special : new int[]{11, 12}) { // payment and cleaning open their own panels
            int r = 0;
            while (code(row(r)) != special) r++;
            View row = row(r);
            // showInstruction is called directly with the row's hidden data texts, as the row's
            // own click would pass them.
            activity.showInstruction(null, "" + special, text(row, R.id.data1), text(row, R.id.data2));
            int panel = special == 11 ? R.id.bg2_payment : R.id.bg2_cleaning;
            assertEquals(View.VISIBLE, visibility(panel));
            assertEquals(View.GONE, visibility(R.id.bg2_plastic));
            // Back closes an open instruction panel before anything else.
            activity.onBackPressed();
            later(300);
            assertEquals(View.GONE, visibility(panel));
        }

        int[] steps = {R.id.bg_step1, R.id.bg_step2, R.id.bg_step3, R.id.bg_step4, R.id.bg_step5, R.id.bg_step6};
        // The tutorial's first step is up at this point, because Instruction has not yet been
        // stored as 1.
        assertEquals(View.VISIBLE, visibility(steps[0]));
        for (int s = 1; s < 6; s++) {
            // hideStepN hides step N and shows step N+1 after a delay, hence the 500 ms.
            TestSupport.click(activity, "hideStep" + s);
            later(500);
            assertEquals(View.GONE, visibility(steps[s - 1]));
            assertEquals(View.VISIBLE, visibility(steps[s]));
        }
        // The unnumbered hideStep ends the tutorial, hides its backdrop and stores Instruction as
        // 1.
        TestSupport.click(activity, "hideStep");
        later(300);
        assertEquals(View.GONE, visibility(steps[5]));
        assertEquals(View.GONE, visibility(R.id.bg));
        assertEquals(1, TestSupport.prefs().getInt("Instruction", 0));
    }

    @Test
    public void panelsAndButtonsOpenTheirScreens() throws Exception {
        open();
        TestSupport.click(activity, "showManager");
        assertEquals(View.VISIBLE, visibility(R.id.bg3));
        activity.findViewById(R.id.txtEmail).performClick();
        // The email view starts a chooser; the SENDTO intent is in its EXTRA_INTENT.
        Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO + " mailto:bok@mpo-krakow.example", mail.getAction() + " mailto:" + mail.getData().getSchemeSpecificPart());
        activity.findViewById(R.id.txtTel).performClick();
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL + " tel:+48 12 000 05 05", dial.getAction() + " " + dial.getData());
        TestSupport.click(activity, "hideManager");
        later(300);
        assertEquals(View.GONE, visibility(R.id.bg3));

        for (String[] choice : new String[][]{{"openInfoReports", "1"}, {"openReports", "2"}}) {
            TestSupport.click(activity, "showReport");
            assertEquals(View.VISIBLE, visibility(R.id.bg4));
            TestSupport.click(activity, choice[0]);
            later(300);
            Intent report = started();
            // openInfoReports starts Reports with TypeReport 1 and openReports with TypeReport 2.
            assertEquals(Reports.class.getName() + " " + choice[1], report.getComponent().getClassName() + " " + report.getIntExtra("TypeReport", 0));
        }
        // Screens and buttons are paired by index.
        Class<?>[] screens = {Search.class, Settings.class, News.class, Map.class, Login.class};
        String[] buttons = {"openSearch", "openSettings", "openInfo", "openMaps", "openLogin3"};
        for (int i = 0; i < buttons.length; i++) {
            TestSupport.click(activity, buttons[i]);
            assertEquals(screens[i].getName(), started().getComponent().getClassName());
        }

        activity.onBackPressed();
        // With no panel open, back shows the quit panel.
        assertEquals(View.VISIBLE, visibility(R.id.bg_exit));
        TestSupport.click(activity, "hideQuit");
        later(300);
        assertEquals(View.GONE, visibility(R.id.bg_exit));
        TestSupport.click(activity, "showQuit");
        TestSupport.click(activity, "openQuit");
        // openQuit finishes at once, with no clock run needed.
        assertTrue(activity.isFinishing());
    }
}
