/*
 * Checks the report screen's startup state, clock ticks, alarm panel, dimming, shortcut buttons
 * and settings screen, each on a fresh launch from ReportTestBase. Whether an app is present is
 * simulated by adding its activity with a launcher filter to Robolectric's package manager. With
 * checkActivities on, Robolectric refuses to start an activity that nothing resolves.
 */
package com.brivivia.androidalarmfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.TextView;

import com.brivivia.GoodMorningAlarmFree.R;
import com.brivivia.androidalarmfree.retreivers.DateTimeRetriever;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

public class MorningReportActivityTest extends ReportTestBase {

    private static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    /**
     * Adds the component with a MAIN/LAUNCHER filter, the shape a launch-intent lookup for the
     * package matches, so the app counts as installed.
     */
    private static void install(String packageName, String activity) {
        ComponentName component = new ComponentName(packageName, activity);
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(component);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(component, launcher);
    }

    @Test
    public void startsFullScreenWithTheReportAndTheLocationDialog() throws Exception {
        MorningReportActivity report = launch().get();

        // FLAG_FULLSCREEN is tested as a single bit because other window flags may be set as well.
        assertTrue((report.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertNull(report.getActionBar());
        // The patterns allow an unpadded hour, AM/PM in its own field, and a date made of weekday,
        // month and day.
        assertTrue(text(report, R.id.time).matches("\\d{1,2}:\\d\\d"));
        assertTrue(text(report, R.id.amPm).matches("AM|PM"));
        assertTrue(text(report, R.id.date).matches("\\w+day, \\w+ \\d{1,2}"));
        assertEquals("Click here to set an alarm", text(report, R.id.alarmTextView));
        assertEquals("N/A", text(report, R.id.eventTitle));
        // With no saved location, launch opens the location dialog at once.
        assertEquals("Location Set Up", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
    }

    @Test
    public void theClockMovesOnEveryTickAlsoAfterComingBack() throws Exception {
        ActivityController<MorningReportActivity> controller = launch();
        MorningReportActivity report = controller.get();
        for (int visit = 0; visit < 2; visit++) {
            ((TextView) report.findViewById(R.id.time)).setText("");
            // The broadcast is delivered on the main looper, hence the idle before checking.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(DateTimeRetriever.getTime(), text(report, R.id.time));
            // The second pass runs after a stop and restart, so the tick must still reach the
            // clock after the screen comes back.
            controller.pause().stop().restart().start().resume();
        }
    }

    @Test
    public void theAlarmPanelShowsTheNextAlarm() throws Exception {
        // Written before launch; the panel shows the setting's text unchanged.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.NEXT_ALARM_FORMATTED, "Sat 6:45 AM");
        assertEquals("Sat 6:45 AM", text(launch().get(), R.id.alarmTextView));
    }

    @Test
    public void tappingTheBackgroundDimsAndUndims() throws Exception {
        MorningReportActivity report = launch().get();
        click(report, R.id.weatherImage);
        // The first tap sets brightness to 0.004; the second sets it back to -1, the window value
        // that follows the system brightness.
        assertEquals(0.004f, report.getWindow().getAttributes().screenBrightness, 0);
        click(report, R.id.weatherImage);
        assertEquals(-1f, report.getWindow().getAttributes().screenBrightness, 0);
    }

    @Test
    public void socialButtonsOpenTheirAppsOrSayTheyAreMissing() throws Exception {
        MorningReportActivity report = launch().get();
        // From here on, starting an activity that no package resolves fails, as on a device
        // without the app.
        app().checkActivities(true);
        click(report, R.id.facebookImageView);
        assertEquals("You don't have Facebook installed on your phone.", ShadowToast.getTextOfLatestToast());
        click(report, R.id.twitterImageView);
        assertEquals("You don't have Twitter installed on your phone.", ShadowToast.getTextOfLatestToast());

        // Reset so that the final assertNull proves no toast followed the successful launches.
        ShadowToast.reset();
        install("com.facebook.katana", "com.facebook.katana.LoginActivity");
        install("com.twitter.android", "com.twitter.android.StartActivity");
        click(report, R.id.facebookImageView);
        // Facebook is checked by its activity class, Twitter only by its package.
        assertEquals("com.facebook.katana.LoginActivity", app().getNextStartedActivity().getComponent().getClassName());
        click(report, R.id.twitterImageView);
        assertEquals("com.twitter.android", app().getNextStartedActivity().getComponent().getPackageName());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void mailAndMessagesOpenThoseApps() throws Exception {
        MorningReportActivity report = launch().get();
        click(report, R.id.messagesImageView);
        // Messages reports itself missing before the mms package is installed.
        assertEquals("You don't have Messages installed on your phone.", ShadowToast.getTextOfLatestToast());

        install("com.android.mms", "com.android.mms.ui.ConversationList");
        click(report, R.id.mailImageView);
        // Mail goes through a selector with CATEGORY_APP_EMAIL, so no mail app needs to be added.
        assertTrue(app().getNextStartedActivity().getSelector().hasCategory(Intent.CATEGORY_APP_EMAIL));
        click(report, R.id.messagesImageView);
        assertEquals("com.android.mms", app().getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void theSettingsScreenOpensWithItsLayout() {
        // The presence of android.R.id.list shows that the settings layout was inflated.
        Activity settings = Robolectric.buildActivity(MASettingsActivity.class).setup().get();
        assertNotNull(settings.findViewById(android.R.id.list));
    }
}
