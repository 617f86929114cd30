/*
 * Checks the weather panel: entering a place in the location dialog, cancelling it, failed
 * downloads, fetching again, the °C/°F switch, and the choice of background and icons. Responses
 * come from the WeatherServer that ReportTestBase starts. Host.typeLocation and
 * Host.awaitDownloads drive the dialog and wait for fetches, so assertions on the panel come after
 * them. The background tests write the report's static weather fields directly and set the time of
 * day with setLocalTime before calling updateWeatherUI.
 */
package com.brivivia.androidalarmfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;

import com.brivivia.GoodMorningAlarmFree.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Host;

public class WeatherTest extends ReportTestBase {

    private static SharedPreferences saved() {
        // Preferences file "Location" opened in mode 0, private; the chosen place is kept there
        // under the "location" key.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Location", 0);
    }

    private static boolean dialogShowing() {
        // getLatestDialog can be null before any dialog has been shown, hence the guard below.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    @Test
    public void okSavesThePlaceAndShowsItsWeather() throws Exception {
        // Noon keeps the day images whatever the real hour is, so San Jose shows partlycloudyday.
        setLocalTime(12, 0);
        MorningReportActivity report = launch().get();
        Host.typeLocation("San Jose");

        // The place is saved URL-encoded: the space becomes %20.
        assertEquals("San%20Jose", saved().getString("location", null));
        assertEquals("San Jose, California", text(report, R.id.locationTextView));
        assertEquals("Partly Cloudy", text(report, R.id.condition));
        assertEquals("21", text(report, R.id.temperature));
        assertEquals("°C", text(report, R.id.temperatureUnit));
        assertEquals(R.drawable.partlycloudyday, image(report, R.id.weatherImage));

        click(report, R.id.locationTextView);
        // Tapping the location text reopens the dialog; the lower-case input still comes back as
        // London, England.
        Host.typeLocation("london");
        assertEquals("London, England", text(report, R.id.locationTextView));
        assertEquals("Light Rain", text(report, R.id.condition));
        assertEquals("8", text(report, R.id.temperature));
        assertEquals(R.drawable.rain2, image(report, R.id.weatherImage));
        // After the rain result the alarm icon is the white one, even at noon.
        assertEquals(R.drawable.whitealarm, image(report, R.id.alarmImage));
    }

    @Test
    public void locationTextIconAndMenuOpenTheDialogAndCancelKeepsThePlace() throws Exception {
        // With a location already saved, launch fetches weather without opening the dialog.
        saved().edit().putString("location", "Toronto").commit();
        MorningReportActivity report = launch().get();
        Host.awaitDownloads();
        assertFalse(dialogShowing());

        // Zero marks the options menu item, the third way of opening the dialog.
        for (int id : new int[] {R.id.locationTextView, R.id.locationImage, 0}) {
            if (id == 0) {
                report.onOptionsItemSelected(new RoboMenuItem(R.id.location));
            } else {
                click(report, id);
            }
            assertTrue(dialogShowing());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialogShowing());
        }
        assertEquals("Toronto", saved().getString("location", null));
        assertEquals("Toronto, Ontario", text(report, R.id.locationTextView));
    }

    @Test
    public void anEmptyEntryAsksAgainOnTheNextUpdate() throws Exception {
        ActivityController<MorningReportActivity> controller = launch();
        // An empty entry closes the dialog; the next update, triggered here by pause and resume,
        // opens it again.
        Host.typeLocation("");
        assertFalse(dialogShowing());

        controller.pause().resume();
        assertTrue(dialogShowing());
    }

    @Test
    public void failedDownloadsShowTheToastAndLeaveThePanelEmpty() throws Exception {
        MorningReportActivity report = launch().get();
        // An unknown place makes the download fail: the toast appears, and the panel keeps a blank
        // location and the default Condition text.
        Host.typeLocation("Atlantis");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The weather update failed."));
        assertEquals("", text(report, R.id.locationTextView));
        assertEquals("Condition", text(report, R.id.condition));

        ShadowToast.reset();
        // With the server closed, tapping the condition fetches again and fails, showing the same
        // toast.
        weather.close();
        click(report, R.id.condition);
        Host.awaitDownloads();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The weather update failed."));
    }

    @Test
    public void tappingTheConditionOrTemperatureFetchesAgain() throws Exception {
        saved().edit().putString("location", "London").commit();
        MorningReportActivity report = launch().get();

        // The tap shows Loading.. in both fields until the download finishes.
        click(report, R.id.condition);
        assertEquals("Loading..", text(report, R.id.condition));
        assertEquals("Loading..", text(report, R.id.temperature));
        Host.awaitDownloads();
        assertEquals("Light Rain", text(report, R.id.condition));

        // Overwriting the static temperature proves that tapping the temperature fetches afresh
        // rather than redrawing the old value.
        setStatic("temperature", "99");
        click(report, R.id.temperature);
        Host.awaitDownloads();
        assertEquals("8", text(report, R.id.temperature));
    }

    @Test
    public void theUnitSwitchesAndIsKeptAcrossRestarts() throws Exception {
        saved().edit().putString("location", "Toronto").commit();
        MorningReportActivity report = launch().get();
        Host.awaitDownloads();

        // One tap switches Toronto's reading to °F.
        click(report, R.id.temperatureUnit);
        assertEquals("23", text(report, R.id.temperature));
        assertEquals("°F", text(report, R.id.temperatureUnit));

        // °F is still in effect after newProcess and a new launch; San Jose's 21 °C shows as 70
        // °F, since 21 × 9/5 + 32 = 69.8.
        newProcess();
        saved().edit().putString("location", "San Jose").commit();
        report = launch().get();
        Host.awaitDownloads();
        assertEquals("70", text(report, R.id.temperature));
        assertEquals("°F", text(report, R.id.temperatureUnit));

        click(report, R.id.temperatureUnit);
        assertEquals("21", text(report, R.id.temperature));
        assertEquals("°C", text(report, R.id.temperatureUnit));
    }

    @Test
    public void timeOfDayBucketsFollowSunriseAndSunset() throws Exception {
        saved().edit().putString("location", "San Jose").commit();   // sunrise 7:12 am, sunset 5:03 pm
        MorningReportActivity report = launch().get();
        Host.awaitDownloads();

        // Each row holds hour, minute, background, alarm icon and location icon, with sunrise at
        // 7:12 and sunset at 17:03. The rows sit 9 and 11 minutes either side of each. At 9
        // minutes the mixed image shows; at 11 minutes it is full day or night, so the mixed
        // window spans roughly ten minutes around each event.
        int[][] cases = {
            {7, 1, R.drawable.nightsky2, R.drawable.whitealarm, R.drawable.whitelocationicon},
            {7, 3, R.drawable.mixofsunandclouds, R.drawable.alarm, R.drawable.blacklocationicon},
            {7, 21, R.drawable.mixofsunandclouds, R.drawable.alarm, R.drawable.blacklocationicon},
            {7, 23, R.drawable.partlycloudyday, R.drawable.alarm, R.drawable.blacklocationicon},
            {16, 52, R.drawable.partlycloudyday, R.drawable.alarm, R.drawable.blacklocationicon},
            {16, 54, R.drawable.mixofsunandclouds, R.drawable.alarm, R.drawable.blacklocationicon},
            {17, 12, R.drawable.mixofsunandclouds, R.drawable.alarm, R.drawable.blacklocationicon},
            {17, 14, R.drawable.nightsky2, R.drawable.whitealarm, R.drawable.whitelocationicon},
        };
        for (int[] c : cases) {
            // setLocalTime only moves the zone, so updateWeatherUI must be called to redraw for
            // the new time.
            setLocalTime(c[0], c[1]);
            report.updateWeatherUI();
            String at = c[0] + ":" + c[1];
            assertEquals(at, c[2], image(report, R.id.weatherImage));
            assertEquals(at, c[3], image(report, R.id.alarmImage));
            assertEquals(at, c[4], image(report, R.id.locationImage));
        }
    }

    @Test
    public void theConditionCodePicksTheBackground() throws Exception {
        MorningReportActivity report = launch().get();
        // Setting the statics directly skips downloads; sunrise at 7:00 am and sunset at 5:00 pm
        // make noon day and 22:00 night.
        setStatic("condition", "Any");
        setStatic("temperature", "10");
        setStatic("sunrise", "7:00 am");
        setStatic("sunset", "5:00 pm");
        // code, image by day, image at night
        int[][] cases = {
            {1, R.drawable.tropicalstorm, R.drawable.tropicalstormnight},
            {4, R.drawable.thunderstorm, R.drawable.thunderstorm},
            {5, R.drawable.sleet, R.drawable.sleet},
            {6, R.drawable.rainsleet, R.drawable.rainsleet},
            {18, R.drawable.sleet, R.drawable.sleet},
            {9, R.drawable.rain2, R.drawable.rain3},
            {41, R.drawable.snowyday, R.drawable.snowynight},
            {16, R.drawable.snowyday, R.drawable.snowynight},
            {35, R.drawable.hail, R.drawable.hailnight},
            {20, R.drawable.foggyday, R.drawable.foggynight},
            {22, R.drawable.smoky2, R.drawable.smokynight},
            {24, R.drawable.windy, R.drawable.windy},
            {27, R.drawable.cloudyday3, R.drawable.nightsky2},
            {44, R.drawable.partlycloudyday, R.drawable.nightsky2},
            {31, R.drawable.nightsky, R.drawable.nightsky},
            {32, R.drawable.sunny, R.drawable.sunny},
            {33, R.drawable.nightsky2, R.drawable.nightsky2},
            {34, R.drawable.sunny, R.drawable.sunny},
            {36, R.drawable.sunny, R.drawable.sunny},
            {43, R.drawable.snowyday, R.drawable.snowynight},
            {47, R.drawable.thunderstorm3, R.drawable.thunderstorm3},
            {3200, R.drawable.thunderstorm3, R.drawable.thunderstorm3},
        };
        // Some codes keep one image by day and night while others switch; 3200, the reset value,
        // shows thunderstorm3, as 47 does.
        for (int[] c : cases) {
            setStatic("conditionCode", c[0]);
            setLocalTime(12, 0);
            report.updateWeatherUI();
            assertEquals("day " + c[0], c[1], image(report, R.id.weatherImage));
            setLocalTime(22, 0);
            report.updateWeatherUI();
            assertEquals("night " + c[0], c[2], image(report, R.id.weatherImage));
        }
    }
}
