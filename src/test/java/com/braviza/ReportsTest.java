/*
 * Robolectric tests for the report form (Reports): filling the place from a location, attaching a
 * photo from the camera or gallery, validating input and sending to the Backend stub. The stub
 * records each received report as a map of fields, read back in arrival order. A report with a
 * photo goes by POST, one without by GET. Camera and gallery answers and network loss are arranged
 * through TestSupport, and locations are fed through the shadow LocationManager.
 */
package com.braviza;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubs.Backend;
import stubs.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    /** Chooser -> illegal-dump report: GPS fills the place, a photo goes by POST; then one without a photo by GET. */
    @Test
    public void reportsAreSentWithAndWithoutPhoto() throws Exception {
        TestSupport.login("Kraków", "Długa", "5");
        // Earlier reports are cleared so indexes 0 and 1 below are this test's two sends.
        Backend.clear();
        TestSupport.cameraAndGallery();
        // Location, storage and camera are granted up front, so no permission request interrupts
        // the flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        main.findViewById(R.id.bottomCamera).performClick();
        // openReports is called directly with a null View, and the next line waits until an
        // activity start has been recorded before reading it.
        main.openReports(null);
        TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Reports reports = Robolectric.buildActivity(Reports.class, shadowOf(main).getNextStartedActivity()).setup().get();

        reports.GetGps(null);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(50.0636);
        fix.setLongitude(19.9399);
        // The shadow hands the location to the registered listener; the place fields fill
        // asynchronously, hence the wait on the city length.
        shadowOf((LocationManager) reports.getSystemService(LocationManager.class)).simulateLocation(fix);
        EditText city = reports.findViewById(R.id.edit4), street = reports.findViewById(R.id.edit5);
        TestSupport.waitFor(() -> city.length() > 0);
        assertEquals("Kraków / Floriańska 10", city.getText() + " / " + street.getText());

        reports.findViewById(R.id.imgPhoto).performClick();
        reports.findViewById(R.id.takephoto).performClick();
        TestSupport.answerPhoto(reports, "ad_table.png");
        // Removing the camera photo before picking one from the gallery makes the gallery choice
        // the one that must be sent.
        reports.findViewById(R.id.imgPhotoNew).performClick(); // ResetPhoto
        reports.findViewById(R.id.imgPhoto).performClick();
        reports.selectphoto(null);
        TestSupport.answerPhoto(reports, "ad_sofa.png");
        assertTrue(reports.findViewById(R.id.imgPhotoNew).isShown());
        ((EditText) reports.findViewById(R.id.info)).setText("Opony i gruz przy ścieżce");
        // showConfirm must come before upload, as a user confirms and then sends.
        reports.showConfirm(null);
        reports.upload(null);
        TextView title = reports.findViewById(R.id.txtManager2);
        // The resultOk view and the reportSended title mark a successful send.
        TestSupport.waitFor(() -> reports.findViewById(R.id.resultOk).isShown());
        assertEquals(reports.getString(R.string.reportSended), title.getText().toString());

        ((EditText) reports.findViewById(R.id.info)).setText("Worki ze śmieciami w lesie");
        // The same form sends a second report with new text; it must go by GET, so the photo was
        // cleared after the first send.
        reports.showConfirm(null);
        reports.upload(null);
        // The backend's count is the signal that the second send arrived.
        TestSupport.waitFor(() -> Backend.reports().size() == 2);
        Map<String, String> withPhoto = Backend.reports().get(0), plain = Backend.reports().get(1);
        // The POST carries type 2, login 5 from the stored login, the place filled from the
        // location and the latitude.
        assertEquals("POST 2 5 Kraków Floriańska 10 Opony i gruz przy ścieżce 50.0636", withPhoto.get("method") + " " + withPhoto.get("type")
                + " " + withPhoto.get("login") + " " + withPhoto.get("city") + " " + withPhoto.get("address") + " " + withPhoto.get("info") + " " + withPhoto.get("lat"));
        // The photo field is a reference the backend can return; a non-empty fetch proves the
        // image bytes arrived.
        assertTrue(Backend.fetch(withPhoto.get("photo")).length > 0);
        // The photo field is appended with no space, so it must be an empty string; a null would
        // add "null".
        assertEquals("GET Worki ze śmieciami w lesie", plain.get("method") + " " + plain.get("info") + plain.get("photo"));
    }

    /** Each missing piece shows its message and sends nothing: consent (organisation 18), e-mail and text (type 1), all fields (type 2). */
    @Test
    public void missingInputShowsItsMessageAndSendsNothing() throws Exception {
        Backend.clear();
        // Organisation 18 is the case that needs consent before anything else.
        TestSupport.prefs().edit().putInt("Organisation", 18).commit();
        Reports info = Robolectric.buildActivity(Reports.class, new android.content.Intent().putExtra("TypeReport", 1)).setup().get();
        info.showConfirm(null);
        assertEquals(info.getString(R.string.confirmPolicyPrivate), ShadowToast.getTextOfLatestToast());
        info.showPrivacy(null);
        assertTrue(info.findViewById(R.id.txtPrivacy).isShown());
        info.hidePrivacy(null);
        // Clicking relPrivacy gives consent, so the next check moves on to the e-mail.
        info.findViewById(R.id.relPrivacy).performClick();
        info.showConfirm(null);
        assertEquals(info.getString(R.string.requiredEmail), ShadowToast.getTextOfLatestToast());
        ((EditText) info.findViewById(R.id.editEmail)).setText("ola@mail.example");
        info.showConfirm(null);
        assertEquals(info.getString(R.string.fillInformationForm), ShadowToast.getTextOfLatestToast());

        TestSupport.prefs().edit().putInt("Organisation", 5).commit();
        Reports dump = Robolectric.buildActivity(Reports.class, new android.content.Intent().putExtra("TypeReport", 2)).setup().get();
        dump.showConfirm(null);
        assertEquals(dump.getString(R.string.fillFormReport), ShadowToast.getTextOfLatestToast());
        // Neither screen shows bg4, so no invalid form got past validation.
        assertEquals(false, info.findViewById(R.id.bg4).isShown() || dump.findViewById(R.id.bg4).isShown());
        assertEquals(0, Backend.reports().size());
    }

    /** An empty illegal-dump report, with the backend up and cleared and a camera at hand. */
    private static Reports dumpReport() {
        Backend.start();
        Backend.clear();
        TestSupport.cameraAndGallery();
        return Robolectric.buildActivity(Reports.class, new android.content.Intent().putExtra("TypeReport", 2)).setup().get();
    }

    /** '%', '#' and '+' in the text arrive as typed, with the fields after them: without a photo (GET) and with one (POST). */
    @Test
    public void textWithPercentHashAndPlusArrivesWhole() throws Exception {
        Reports reports = dumpReport();
        String text = "Gruz 50% taniej, #2 a+b przy ławce";
        // n = 1 sends without a photo (GET) and n = 2 takes one first (POST), so both encodings of
        // '%', '#' and '+' are checked.
        for (int n = 1; n <= 2; n++) {
            if (n == 2) {
                reports.findViewById(R.id.takephoto).performClick();
                TestSupport.answerPhoto(reports, "ad_table.png");
            }
            ((EditText) reports.findViewById(R.id.info)).setText(text);
            ((EditText) reports.findViewById(R.id.editEmail)).setText("ola@mail.example");
            reports.showConfirm(null);
            reports.upload(null);
            // The lambda can capture only an effectively final local, so n is copied.
            final int sent = n;
            TestSupport.waitFor(() -> Backend.reports().size() == sent);
        }
        assertEquals(2, Backend.reports().size());
        for (Map<String, String> report : Backend.reports()) {
            // The e-mail is checked with the text, showing the special characters did not cut off
            // the field after them.
            assertEquals(text + " ola@mail.example", report.get("info") + " " + report.get("email"));
        }
    }

    /** With no network a report with a photo is not lost: the failure shows and the form keeps its text. */
    @Test
    public void failedSendShowsFailureAndKeepsTheForm() throws Exception {
        Reports reports = dumpReport();
        reports.findViewById(R.id.takephoto).performClick();
        TestSupport.answerPhoto(reports, "ad_table.png");
        ((EditText) reports.findViewById(R.id.info)).setText("Gruz w rowie");
        reports.showConfirm(null);
        // offline runs the lambda with the network unavailable; it returns null only because the
        // lambda has to return a value.
        TestSupport.offline(() -> {
            reports.upload(null);
            TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            return null;
        });
        assertEquals(reports.getString(R.string.failedReportSended), ShadowToast.getTextOfLatestToast());
        // The text and the photo remaining show the form is not reset after a failed send.
        assertEquals("Gruz w rowie", TestSupport.text(reports, R.id.info));
        assertTrue(reports.findViewById(R.id.imgPhotoNew).isShown());
        assertEquals(0, Backend.reports().size());
    }

    /** GPS fills the place once: a later fix leaves what the user typed, and leaving the screen stops the updates. */
    @Test
    public void gpsFillsThePlaceOnceAndStopsWhenLeft() throws Exception {
        Backend.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ActivityController<Reports> screen = Robolectric.buildActivity(Reports.class, new android.content.Intent().putExtra("TypeReport", 2)).setup();
        Reports reports = screen.get();
        LocationManager locations = reports.getSystemService(LocationManager.class);
        // GetGps registers for updates before the first location is fed.
        reports.GetGps(null);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(50.0636);
        fix.setLongitude(19.9399);
        shadowOf(locations).simulateLocation(fix);
        EditText street = reports.findViewById(R.id.edit5);
        TestSupport.waitFor(() -> street.length() > 0);
        // The user's edit after the first fill must survive the second location.
        street.setText("Długa 5");
        fix.setLatitude(51.7592);
        fix.setLongitude(19.4560);
        // A location in another place is fed, and after Start.settle(2000) the street must still
        // hold the typed text.
        shadowOf(locations).simulateLocation(fix);
        Start.settle(2000);
        assertEquals("Długa 5", street.getText().toString());

        // A second screen registers for updates too, so the listener list is not empty here.
        ActivityController<Reports> left = Robolectric.buildActivity(Reports.class, new android.content.Intent().putExtra("TypeReport", 2)).setup();
        left.get().GetGps(null);
        assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        // Both screens go through pause, stop and destroy in order; the empty listener list then
        // shows that neither kept its listener.
        left.pause().stop().destroy();
        screen.pause().stop().destroy();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }
}
