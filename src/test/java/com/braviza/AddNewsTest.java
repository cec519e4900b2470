/*
 * Robolectric tests of the ad form AddNews, run against the stub Backend. The first test reaches
 * the form as a user does, from MainActivity through News, posts an ad with photos and finds it
 * listed. The other tests cover a failed send and a missing price. Tests press buttons or call the
 * screen's click handlers with a null view, then read what Backend stored. Backend is cleared at
 * the start of each test so that ads().get(0) is this test's ad.
 */
package com.braviza;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubs.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class AddNewsTest {

    /**
     * Sets the five text fields by id; the field order matches the Backend keys checked below.
     */
    static void fill(AddNews add, String title, String desc, String phone, String email, String city) {
        ((EditText) add.findViewById(R.id.title)).setText(title);
        ((EditText) add.findViewById(R.id.desc)).setText(desc);
        ((EditText) add.findViewById(R.id.phone)).setText(phone);
        ((EditText) add.findViewById(R.id.email)).setText(email);
        ((EditText) add.findViewById(R.id.city)).setText(city);
    }

    /** News -> add an ad (looking for, Polish text, two photos kept of three) -> stored -> listed in News. */
    @Test
    public void adIsPostedAndThenListed() throws Exception {
        // login leaves Login's start of MainActivity pending on the application, and the next line
        // builds from that intent.
        TestSupport.login("Łódź", "Piotrkowska", "104");
        Backend.clear();
        // Called before any screen is built, since the three photo steps below depend on it.
        TestSupport.cameraAndGallery();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        main.findViewById(R.id.bottomInfo).performClick();
        News news = Robolectric.buildActivity(News.class, shadowOf(main).getNextStartedActivity()).setup().get();
        news.findViewById(R.id.newsAdd).performClick();
        AddNews add = Robolectric.buildActivity(AddNews.class, shadowOf(news).getNextStartedActivity()).setup().get();

        fill(add, "Szukam łóżeczka", "Dziecięce, może być używane.\nOdbiorę z Bałut.", "600 111 222", "ala@mail.example", "Łódź");
        // Picks the ad type that the asserts below see stored as type 3 and listed under the
        // lookingFor label.
        add.findViewById(R.id.btnPrice3).performClick();
        add.showNewsTypePhoto(null);
        add.takephoto(null);
        TestSupport.answerPhoto(add, "ad_sofa.png");
        add.showNewsTypePhoto2(null);
        add.selectphoto(null);
        TestSupport.answerPhoto(add, "ad_bike.png");
        add.showNewsTypePhoto3(null);
        add.selectphoto(null);
        TestSupport.answerPhoto(add, "ad_table.png");
        // Clears the third photo after it was chosen, which is why photo3 is stored empty.
        add.findViewById(R.id.imgPhotoNew3).performClick(); // ResetNewsPhoto3
        add.showNewsConfirm(null);
        // The upload does not finish inside this call, so the test polls for the resultOk view.
        add.uploadNews(null);
        TestSupport.waitFor(() -> add.findViewById(R.id.resultOk).isShown());
        assertEquals(add.getString(R.string.adsSended), ((TextView) add.findViewById(R.id.txtManager2)).getText().toString());

        Map<String, String> ad = Backend.ads().get(0);
        // One joined string, so a failure shows every field at once; login 7 is the organisation
        // that a Łódź login yields, as LoginTest also asserts.
        assertEquals("7 3 Szukam łóżeczka | Łódź | ala@mail.example | 600 111 222", ad.get("login") + " " + ad.get("type") + " "
                + ad.get("title") + " | " + ad.get("city") + " | " + ad.get("email") + " | " + ad.get("phone"));
        // Each stored photo key must resolve to a non-empty upload.
        assertTrue(Backend.fetch(ad.get("photo1")).length > 0 && Backend.fetch(ad.get("photo2")).length > 0);
        assertEquals("", ad.get("photo3"));

        add.openNewsAddInfo5(null);
        News again = Robolectric.buildActivity(News.class, shadowOf(add).getNextStartedActivity()).setup().get();
        RecyclerView list = again.findViewById(R.id.openlist);
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        // NewsTest.row renders a row as title | city | type label.
        assertEquals("Szukam łóżeczka | Łódź | " + again.getString(R.string.lookingFor), NewsTest.row(list, 0));
    }

    /** With no network the ad is not lost: the failure shows, the form keeps its text, and it can be sent again. */
    @Test
    public void failedPostShowsFailureAndKeepsTheForm() throws Exception {
        Backend.start();
        Backend.clear();
        AddNews add = Robolectric.buildActivity(AddNews.class).setup().get();
        fill(add, "Stół", "Drewniany", "600 111 222", "ala@mail.example", "Łódź");
        add.findViewById(R.id.btnPrice2).performClick();
        add.showNewsConfirm(null);
        // The upload and the wait for its toast both run inside offline, so the failure is seen
        // before the network returns.
        TestSupport.offline(() -> {
            add.uploadNews(null);
            TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            return null;
        });
        assertEquals(add.getString(R.string.failedReportSended), ShadowToast.getTextOfLatestToast());
        // The typed title survives the failed send.
        assertEquals("Stół", TestSupport.text(add, R.id.title));
        assertEquals(0, Backend.ads().size());
        // The resend repeats the confirm-then-upload order of a first send.
        add.showNewsConfirm(null);
        add.uploadNews(null);
        TestSupport.waitFor(() -> add.findViewById(R.id.resultOk).isShown());
        assertEquals("Stół", Backend.ads().get(0).get("title"));
    }

    @Test
    public void priceModeWithoutPriceShowsMessageAndSendsNothing() throws Exception {
        Backend.clear();
        AddNews add = Robolectric.buildActivity(AddNews.class).setup().get();
        fill(add, "Stół", "Drewniany", "600 111 222", "ala@mail.example", "Łódź");
        add.showNewsConfirm(null); // price mode (the default) with no price
        assertEquals(add.getString(R.string.fillAllRequired), ShadowToast.getTextOfLatestToast());
        // bg4 is the confirm panel; it stays hidden when the check rejects the form.
        assertFalse(add.findViewById(R.id.bg4).isShown());
        add.findViewById(R.id.btnPrice2).performClick(); // free: no price needed
        add.showNewsConfirm(null);
        assertTrue(add.findViewById(R.id.bg4).isShown());
        // Confirming alone posts nothing; only uploadNews sends.
        assertEquals(0, Backend.ads().size());
    }
}
