/*
 * Robolectric tests drive the collection-point map, the info pages and the waste search through
 * their real views, checking row texts, colours and panel visibility. Screens are reached by
 * clicking through MainActivity or Settings, or built directly once the login is stored in shared
 * preferences. proxy simulates server trouble: it swaps the process-wide ProxySelector for one
 * that routes every request to a local HttpServer with a fixed answer. Each test that installs it
 * runs the returned Runnable in a finally block, so code after that block connects directly again.
 */
package com.braviza;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.braviza.TestSupport.next;
import static com.braviza.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp") // a phone's height, so that the lists show more than one row
public class MapInfoSearchTest {

    @Test
    public void mapListsPointsOpensOneReloadsAndKeepsTheList() throws Exception {
        TestSupport.login("Kraków", "Długa", "5");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bottomMaps).performClick();
        Map map = next(main, Map.class);
        RecyclerView list = map.findViewById(R.id.openlist);
        // The wait needs a second laid-out row, so the adapter has data and layout has run before
        // row 0 is read; reading a null holder would throw.
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Pojemnik na elektroodpady (całodobowy)|ul. Długa 1, Kraków|Mon-Sun 00:00-24:00",
                text(row, R.id.name) + "|" + text(row, R.id.txtLocation) + "|" + text(row, R.id.txtContent));
        // The colour strip is compared as the ARGB int held by its ColorDrawable background.
        assertEquals(0xffb90d0d, ((ColorDrawable) row.findViewById(R.id.relativeColor).getBackground()).getColor());
        assertEquals("Collection points\ncurrently open", text(map, R.id.txtMain));
        ImageView face = map.findViewById(R.id.imageView2);
        assertEquals(R.drawable.smile, shadowOf(face.getDrawable()).getCreatedFromResId());

        // Row 1 holds a different point than row 0, so the panel checks below prove it shows the
        // tapped row's name and description.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rel9).performClick();
        assertEquals(View.VISIBLE, map.findViewById(R.id.bg2_info).getVisibility());
        assertEquals("PSZOK Nowohucka", text(map, R.id.txtType1_map));
        assertTrue(text(map, R.id.txt2_map).startsWith("We accept bulky waste"));
        assertEquals(View.VISIBLE, map.findViewById(R.id.webView).getVisibility());

        // Refresh starts a new download: the loader shows at once, and the list comes back only
        // when the answer has been applied, again with 3 points.
        TestSupport.tap(map, map.getString(R.string.map_refresh));
        assertEquals(View.VISIBLE, map.findViewById(R.id.relLoader).getVisibility());
        TestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(3, list.getAdapter().getItemCount());

        // The next visit shows the saved list at once, without the loader of a download.
        Map again = Robolectric.buildActivity(Map.class).setup().get();
        // The count is read right after setup with no wait, so these rows cannot come from a new
        // download.
        assertEquals(3, ((RecyclerView) again.findViewById(R.id.openlist)).getAdapter().getItemCount());
        assertEquals(View.GONE, again.findViewById(R.id.relLoader).getVisibility());
    }

    @Test
    public void infoFromSettingsShowsAPageAndClosesIt() throws Exception {
        TestSupport.login("Kraków", "Długa", "5");
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        TestSupport.tap(settings, settings.getString(R.string.login_info));
        Info info = next(settings, Info.class);
        RecyclerView list = info.findViewById(R.id.openlist);
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("How to sort waste", text(row, R.id.name));

        row.findViewById(R.id.rel9).performClick();
        assertEquals(View.VISIBLE, info.findViewById(R.id.bgInfo).getVisibility());
        assertEquals("How to sort waste", text(info, R.id.txtTitleInfo));
        WebView web = info.findViewById(R.id.webView);
        // The page goes into the WebView through loadDataWithBaseURL, so the shadow's last
        // recorded data holds the HTML with its markup.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("in <b>five</b> fractions"));

        TestSupport.tap(info, info.getString(R.string.map_close));
        // Closing hides the panel through delayed main-thread work; advancing the paused main
        // looper 300 ms runs it, and an immediate check could still see the panel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, info.findViewById(R.id.bgInfo).getVisibility());
    }

    @Test
    public void infoShowsEmptyStateWhenTheAnswerIsNoJson() throws Exception {
        // Only the city and organisation number are stored, which is all Info reads to start its
        // download here, without the login flow.
        TestSupport.prefs().edit().putString("LoginCity", "Kraków").putInt("Organisation", 5).commit();
        // Status 200 with an HTML body: the request succeeds, so the empty state must come from
        // the body not parsing as JSON rather than from an HTTP error.
        Runnable direct = proxy(200, "<html><body>Service unavailable</body></html>");
        try {
            Info info = Robolectric.buildActivity(Info.class).setup().get();
            TestSupport.waitFor(() -> info.findViewById(R.id.relEmpty).getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, info.findViewById(R.id.relEmpty).getVisibility());
            // The loader is checked too, so an unparsable answer ends the loading state instead of
            // leaving the spinner over the empty view.
            assertEquals(View.GONE, info.findViewById(R.id.relLoader).getVisibility());
        } finally {
            direct.run();
        }
    }

    @Test
    public void mapFetchesAgainAfterAFailedDownload() throws Exception {
        TestSupport.login("Kraków", "Długa", "5");
        // 503 makes the download fail on its status code rather than on a bad body.
        Runnable direct = proxy(503, "Service unavailable");
        try {
            Map map = Robolectric.buildActivity(Map.class).setup().get();
            TestSupport.waitFor(() -> map.findViewById(R.id.relEmpty).getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, map.findViewById(R.id.relEmpty).getVisibility());
        } finally {
            direct.run();
        }
        // Built after the proxy is removed: the failed download must not be kept as the list or
        // block a retry, so this activity downloads again and gets the 3 points.
        Map again = Robolectric.buildActivity(Map.class).setup().get();
        RecyclerView list = again.findViewById(R.id.openlist);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getItemCount());
    }

    /** Puts a proxy between the app and its server that answers every call so; run the result to remove it. */
    static Runnable proxy(int code, String page) throws IOException {
        // Port 0 lets the system choose a free loopback port, which server.getAddress() reports
        // for the proxy below; backlog 0 means the system default queue.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The one context "/" matches every path, so any URL the app asks for gets the same status
        // and body.
        server.createContext("/", ex -> {
            byte[] body = page.getBytes("UTF-8");
            // Passing the exact UTF-8 byte count sends a fixed Content-Length rather than a
            // chunked body.
            ex.sendResponseHeaders(code, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        // The previous selector is kept so the returned Runnable can put it back.
        ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Every URI, whatever its host, goes through the local server as an HTTP proxy.
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, server.getAddress()));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        // Restores the old selector first, then stop(0) closes the server without waiting for open
        // exchanges.
        return () -> {
            ProxySelector.setDefault(direct);
            server.stop(0);
        };
    }

    @Test
    public void searchFiltersTheWasteListAsTyped() throws Exception {
        TestSupport.login("Kraków", "Długa", "5");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.tap(main, main.getString(R.string.main_search));
        Search search = next(main, Search.class);
        RecyclerView list = search.findViewById(R.id.openlist);
        // The unfiltered adapter is kept to walk every item, not just the rows laid out on screen.
        SearchAdapter all = (SearchAdapter) list.getAdapter();
        // Every row of the whole list gets a description and one of the 7 colours (codes 1-5, 8, 10).
        Set<Integer> colours = new HashSet<>();
        for (int i = 0; i < all.getItemCount(); i++) {
            // Holders are created and bound by hand for each position, because the RecyclerView
            // binds only the rows that fit.
            RecyclerView.ViewHolder holder = all.createViewHolder(list, 0);
            all.bindViewHolder(holder, i);
            assertNotEquals("", text(holder.itemView, R.id.txtContent));
            colours.add(((ColorDrawable) holder.itemView.findViewById(R.id.relativeColor).getBackground()).getColor());
        }
        // The set counts distinct ARGB values, so two codes sharing a colour would leave fewer
        // than 7.
        assertEquals(7, colours.size());

        EditText field = search.findViewById(R.id.editMain);
        field.setText("gla");
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        // "gla" leaves exactly two items; the first must be the glass bottle with its container as
        // description and the matching colour.
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Glass bottle|Glass: green container", text(row, R.id.name) + "|" + text(row, R.id.txtContent));
        assertEquals(0xffb3c62d, ((ColorDrawable) row.findViewById(R.id.relativeColor).getBackground()).getColor());
        assertEquals(View.GONE, search.findViewById(R.id.relEmpty).getVisibility());

        field.setText("zzz");
        // No wait here: with "zzz" the count must be 0 as soon as the text is set, and the empty
        // view must replace the list.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.relEmpty).getVisibility());
    }
}
