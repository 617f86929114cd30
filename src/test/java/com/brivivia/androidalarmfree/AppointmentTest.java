/*
 * Checks the report's next-appointment panel against events inserted through the content resolver
 * into the calendar provider that the base class registers. The tests cover which event is chosen,
 * how the countdown, title and location are formatted, and that every cursor handed out gets
 * closed. Events are placed relative to the current time with a half-minute margin, so
 * whole-minute countdowns stay exact while a test runs. One test calls AppointmentRetriever's
 * private update method by reflection and reads its static getters directly.
 */
package com.brivivia.androidalarmfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.format.DateFormat;

import com.brivivia.GoodMorningAlarmFree.R;
import com.brivivia.androidalarmfree.retreivers.AppointmentRetriever;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import stubs.CalendarProviderStub;

public class AppointmentTest extends ReportTestBase {

    private static final long MINUTE = 60000;

    /** The calendar stand-in, keeping every cursor that it hands out. */
    public static class KeptCursors extends CalendarProviderStub {
        /**
         * Static so that the cursors outlive the provider instance Robolectric creates; the test
         * clears the list first because it also outlives each test.
         */
        static final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Delegates to the base query and records the result, so the test can later check that
            // the report closed each cursor.
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            cursors.add(cursor);
            return cursor;
        }
    }

    /** Adds an event that starts the given minutes (and half a minute) from now and lasts an hour. */
    private static long addEvent(long minutes, String title, String location) {
        // The extra half minute keeps the start between whole minutes, so a 45-minute event still
        // reads 45 minutes after the test has run for a few seconds.
        long start = System.currentTimeMillis() + minutes * MINUTE + MINUTE / 2;
        ContentValues event = new ContentValues();
        event.put("title", title);
        event.put("dtstart", start);
        event.put("dtend", start + 60 * MINUTE);
        event.put("eventLocation", location);
        // Inserting through the content resolver reaches whichever provider is registered for the
        // calendar authority.
        RuntimeEnvironment.getApplication().getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
        return start;
    }

    private static String[] panel(MorningReportActivity report) {
        return new String[] {text(report, R.id.inXMinutes), text(report, R.id.eventTitle),
                text(report, R.id.eventLocation), text(report, R.id.eventTime)};
    }

    @Test
    public void showsTheSoonestEventNotYetBegunAndTapOpensTheCalendar() throws Exception {
        KeptCursors.cursors.clear();
        // Registers KeptCursors for the calendar authority so that every query the report makes is
        // recorded.
        Robolectric.buildContentProvider(KeptCursors.class).create(CalendarContract.AUTHORITY);
        // Three events: one already begun, one far off and one soonest ahead. The panel must pick
        // Dentist and skip Stand-up, even though Stand-up is nearer in time.
        addEvent(-10, "Stand-up", "Room 1");
        addEvent(300, "Lunch", "Cafe");
        long start = addEvent(45, "Dentist", "Main St");
        MorningReportActivity report = launch().get();

        // The expected time uses the device time format for the report's context, matching what
        // the panel shows.
        String time = DateFormat.getTimeFormat(report).format(start);
        assertEquals(String.join("|", "In 45 minutes:", "Dentist", "Main St", time), String.join("|", panel(report)));
        // Launch produces exactly four cursors, and none of them may be left open.
        assertEquals(4, KeptCursors.cursors.size());
        for (Cursor cursor : KeptCursors.cursors) {
            assertTrue(cursor.isClosed());
        }

        click(report, R.id.apptsViewGroup);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The calendar is opened through a selector intent with CATEGORY_APP_CALENDAR, not through
        // a named component.
        assertTrue(opened.getSelector().hasCategory(Intent.CATEGORY_APP_CALENDAR));
    }

    @Test
    public void theRetrieverKeepsTheSoonestEventNotYetBegun() throws Exception {
        addEvent(-10, "Stand-up", "Room 1");
        addEvent(300, "Lunch", "Cafe");
        long start = addEvent(45, "Dentist", "Main St");
        // Reflection is needed because updateAppointment is private; invoking it fills the
        // retriever's static fields, which are read back below.
        Method update = AppointmentRetriever.class.getDeclaredMethod("updateAppointment", Context.class);
        update.setAccessible(true);
        update.invoke(new AppointmentRetriever(), RuntimeEnvironment.getApplication());

        // Unlike the panel, the retriever gives the bare minute count and an hh:mm a time.
        assertEquals(String.join("|", "45", "Dentist", "Main St", new SimpleDateFormat("hh:mm a").format(start)),
                String.join("|", AppointmentRetriever.getTimeUntilAppointment(), AppointmentRetriever.getNextAppointmentTitle(),
                        AppointmentRetriever.getNextAppointmentLocation(), AppointmentRetriever.getNextAppointmentTime()));
    }

    @Test
    public void countdownTakesThreeForms() throws Exception {
        // At 60 minutes the countdown switches to the hour form, with zero minutes; 150 minutes
        // gives 2 hours and 30 minutes. The first test covers the minutes-only form.
        String[][] cases = {{"60", "In 1 hour and 0 minutes:"}, {"150", "In 2 hours and 30 minutes:"}};
        for (String[] c : cases) {
            // Runs the per-test setup again, so each case starts from reset statics and a newly
            // registered calendar provider.
            newProcess();
            addEvent(Long.parseLong(c[0]), "Meeting", "Office");
            assertEquals(c[1], panel(launch().get())[0]);
        }
    }

    @Test
    public void longTitlesAndLocationsAreCutAndMissingOnesShowNA() throws Exception {
        // The 23-character title becomes its first 18 characters plus "...", and the 17-character
        // location becomes its first 11 plus "...". The 21- and 12-character versions below are
        // kept whole.
        addEvent(30, "Quarterly planning meet", "Conference room B");
        String[] cut = panel(launch().get());
        assertEquals("Quarterly planning...", cut[1]);
        assertEquals("Conference ...", cut[2]);

        newProcess();
        addEvent(30, "Quarterly planning me", "Conference r");
        String[] kept = panel(launch().get());
        assertEquals("Quarterly planning me", kept[1]);
        assertEquals("Conference r", kept[2]);

        newProcess();
        // An empty title and a null location both show N/A.
        addEvent(30, "", null);
        String[] missing = panel(launch().get());
        assertEquals("N/A", missing[1]);
        assertEquals("N/A", missing[2]);
    }

    @Test
    public void noUpcomingEventShowsNAEverywhere() throws Exception {
        // One event is already past and one is twenty days ahead; neither counts as upcoming, so
        // all four fields show N/A.
        addEvent(-30, "Breakfast", "Home");
        addEvent(20 * 24 * 60, "Holiday", "Beach");
        assertEquals("N/A|N/A|N/A|N/A", String.join("|", panel(launch().get())));
    }
}
