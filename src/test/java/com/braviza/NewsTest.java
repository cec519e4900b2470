/*
 * Robolectric tests for the ads screen (News): the listed rows, the detail panel with its loaded
 * photo, a reused row that must drop an earlier photo, and the empty state. Ad data comes from the
 * Backend stub.
 */
package com.braviza;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class NewsTest {

    /**
     * Joins a row's name, its txtDateInfo text and its price with " | "; in the expected strings
     * the middle field holds the ad's town.
     */
    static String row(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.name)).getText() + " | " + ((TextView) row.findViewById(R.id.txtDateInfo)).getText()
                + " | " + ((TextView) row.findViewById(R.id.price)).getText();
    }

    @Test
    public void adsAreListedAndOneOpensWithItsPhoto() throws Exception {
        TestSupport.login("Kraków", "Długa", "5");
        Backend.clear();
        // MainActivity is built from the next activity intent recorded on the application, so it
        // starts the way the app itself opened it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        main.findViewById(R.id.bottomInfo).performClick();
        News news = Robolectric.buildActivity(News.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = news.findViewById(R.id.openlist);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(1) != null);
        assertEquals("Sofa trzyosobowa | Kraków | 150 zł", row(list, 0));
        // The second ad's price field shows the forFree string instead of an amount.
        assertEquals("Rower dziecięcy | Wieliczka | " + news.getString(R.string.forFree), row(list, 1));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rel9).performClick();
        ImageView photo = news.findViewById(R.id.photo1);
        TestSupport.waitFor(() -> photo.getDrawable() instanceof TransitionDrawable); // placeholder -> the loaded photo
        assertTrue(news.findViewById(R.id.bgNews).isShown());
        assertEquals("Sofa trzyosobowa 150 zł Town: Kraków", ((TextView) news.findViewById(R.id.title)).getText() + " "
                + ((TextView) news.findViewById(R.id.priceNews)).getText() + " " + ((TextView) news.findViewById(R.id.cityNews)).getText());
        // Only photo1 is filled for this ad; photo2 must be GONE rather than an empty frame.
        assertEquals(View.GONE, news.findViewById(R.id.photo2).getVisibility());
    }

    /** A row recycled for an ad without a photo shows the placeholder, not the photo of the ad it showed before. */
    @Test
    public void recycledRowWithoutPhotoShowsPlaceholder() throws Exception {
        TestSupport.login("Łódź", "Piotrkowska", "104");
        News news = Robolectric.buildActivity(News.class).setup().get();
        RecyclerView list = news.findViewById(R.id.openlist);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(1) != null);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1); // Stół dębowy, with a photo
        ImageView img = row.itemView.findViewById(R.id.img);
        // The drawable before loading is the placeholder; waiting until it is replaced proves this
        // row received its photo.
        Drawable placeholder = img.getDrawable();
        TestSupport.waitFor(() -> img.getDrawable() != placeholder);
        // Rebinding the same holder to another position does what reuse during scrolling does,
        // without needing a longer list.
        list.getAdapter().bindViewHolder(row, 0); // Szukam słoików, no photo
        assertEquals(R.drawable.no_picture_thumb, shadowOf(img.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void noAdsShowEmptyState() throws Exception {
        Backend.start();
        News news = Robolectric.buildActivity(News.class).setup().get(); // no organisation stored: login=0 has no ads
        TestSupport.waitFor(() -> news.findViewById(R.id.relEmpty).isShown());
        assertTrue(((TextView) news.findViewById(R.id.txtEptTitle)).isShown());
        // Besides the empty state, News also starts Login when no organisation is stored.
        assertEquals(Login.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
    }
}
