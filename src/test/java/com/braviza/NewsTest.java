package com.braviza;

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

    static String row(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.name)).getText() + " | " + ((TextView) row.findViewById(R.id.txtDateInfo)).getText()
                + " | " + ((TextView) row.findViewById(R.id.price)).getText();
    }

    @Test
    public void adsAreListedAndOneOpensWithItsPhoto() throws Exception {
        TestSupport.login("Kraków", "Długa", "5");
        Backend.clear();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        main.findViewById(R.id.bottomInfo).performClick();
        News news = Robolectric.buildActivity(News.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = news.findViewById(R.id.openlist);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(1) != null);
        assertEquals("Sofa trzyosobowa | Kraków | 150 zł", row(list, 0));
        assertEquals("Rower dziecięcy | Wieliczka | " + news.getString(R.string.forFree), row(list, 1));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rel9).performClick();
        ImageView photo = news.findViewById(R.id.photo1);
        TestSupport.waitFor(() -> photo.getDrawable() instanceof TransitionDrawable); // placeholder -> the loaded photo
        assertTrue(news.findViewById(R.id.bgNews).isShown());
        assertEquals("Sofa trzyosobowa 150 zł Town: Kraków", ((TextView) news.findViewById(R.id.title)).getText() + " "
                + ((TextView) news.findViewById(R.id.priceNews)).getText() + " " + ((TextView) news.findViewById(R.id.cityNews)).getText());
        assertEquals(View.GONE, news.findViewById(R.id.photo2).getVisibility());
    }

    @Test
    public void noAdsShowEmptyState() throws Exception {
        Backend.start();
        News news = Robolectric.buildActivity(News.class).setup().get(); // no organisation stored: login=0 has no ads
        TestSupport.waitFor(() -> news.findViewById(R.id.relEmpty).isShown());
        assertTrue(((TextView) news.findViewById(R.id.txtEptTitle)).isShown());
        assertEquals(Login.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
    }
}
