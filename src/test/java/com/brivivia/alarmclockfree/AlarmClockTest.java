/*
 * Runs the alarm screen end to end under Robolectric. The report opens it, a picked time is
 * scheduled and shown back on the report, the fired alarm reopens the screen ringing, and Dismiss
 * stops the sound and returns to the report. The application's queue of started activities links
 * one screen to the next, so each nextStarted call takes the intent that the preceding click or
 * fired alarm queued. A separate test pins down how nextOccurrence rolls over to the next day,
 * using fixed calendars.
 */
package com.brivivia.alarmclockfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.provider.Settings;
import android.widget.TimePicker;

import com.brivivia.GoodMorningAlarmFree.R;
import com.brivivia.androidalarmfree.MorningReportActivity;
import com.brivivia.androidalarmfree.ReportTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class AlarmClockTest extends ReportTestBase {

    /**
     * Pops the oldest intent from the application's started-activity queue, so each call must
     * follow the action that started something.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Reads the same system setting that AlarmClock writes on save and clears on Dismiss.
     */
    private static String nextAlarm() {
        return Settings.System.getString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.NEXT_ALARM_FORMATTED);
    }

    @Test
    public void settingAnAlarmShowsItOnTheReportAndItRingsUntilDismissed() throws Exception {
        ActivityController<MorningReportActivity> report = launch();
        click(report.get(), R.id.alarmTextView);
        Intent opened = nextStarted();
        assertEquals(AlarmClock.class.getName(), opened.getComponent().getClassName());

        // Moving the report through stop and, later, restart follows it into the background while
        // the alarm screen is on top; the later resume is where the saved alarm must appear.
        report.pause().stop();
        // Building from the very intent the report started keeps whatever it carried; with no
        // EXTRA_RING the screen opens for setting, and no ringtone is created.
        AlarmClock alarmClock = Robolectric.buildActivity(AlarmClock.class, opened).setup().get();
        TimePicker picker = (TimePicker) alarmClock.findViewById(R.id.timeDisplay);
        picker.setCurrentHour(7);
        picker.setCurrentMinute(30);
        click(alarmClock, R.id.alarm_save);
        assertTrue(alarmClock.isFinishing());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) alarmClock.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The expected trigger is computed from the current time, so this holds whether 7:30 is
        // still ahead today or has passed and rolled to tomorrow.
        assertEquals(AlarmClock.nextOccurrence(Calendar.getInstance(), 7, 30).getTimeInMillis(), alarm.getTriggerAtMs());
        report.restart().start().resume();
        // The check uses contains because the panel wraps the time in the "E h:mm aa" format, for
        // example Sat 7:30 AM.
        assertTrue(text(report.get(), R.id.alarmTextView).contains("7:30"));

        // the device's default alarm sound, a minute long, at an audible alarm volume
        ((AudioManager) alarmClock.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        // Registered under the same URI that onCreate asks RingtoneManager for, so the ringtone's
        // player finds it when play starts.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(alarmClock, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Firing sends the alarm's operation PendingIntent, which queues the intent carrying
        // EXTRA_RING; that is the next started activity.
        alarms.fireAlarm(alarm);
        AlarmClock ringing = Robolectric.buildActivity(AlarmClock.class, nextStarted()).setup().get();
        // The ringtone field is private, so it is read by reflection; it is set only when the
        // screen opens with EXTRA_RING.
        Ringtone sound = ReflectionHelpers.getField(ringing, "ringtone");
        assertTrue(sound.isPlaying() && sound.isLooping());
        // Dismiss must stop the sound, empty NEXT_ALARM_FORMATTED and start the report, which then
        // shows the no-alarm prompt again.
        click(ringing, R.id.dismiss);
        assertFalse(sound.isPlaying());
        assertEquals("", nextAlarm());
        MorningReportActivity back = Robolectric.buildActivity(MorningReportActivity.class, nextStarted()).setup().get();
        assertEquals("Click here to set an alarm", text(back, R.id.alarmTextView));
    }

    @Test
    public void theAlarmIconAndMenuItemOpenTheAlarmClock() throws Exception {
        MorningReportActivity report = launch().get();
        click(report, R.id.alarmImage);
        assertEquals(AlarmClock.class.getName(), nextStarted().getComponent().getClassName());
        report.onOptionsItemSelected(new RoboMenuItem(R.id.alarm));
        assertEquals(AlarmClock.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theAlarmGoesOffAtTheNextOccurrenceOfItsTime() {
        // At 6:00, 7:30 falls later the same day. 5:45 has already passed, so it moves to the next
        // day. 6:00 is equal to now and therefore not after it, so it also moves a day.
        Calendar now = new GregorianCalendar(2026, Calendar.DECEMBER, 18, 6, 0, 0);
        assertEquals(new GregorianCalendar(2026, Calendar.DECEMBER, 18, 7, 30).getTime(),
                AlarmClock.nextOccurrence(now, 7, 30).getTime());
        assertEquals(new GregorianCalendar(2026, Calendar.DECEMBER, 19, 5, 45).getTime(),
                AlarmClock.nextOccurrence(now, 5, 45).getTime());
        assertEquals(new GregorianCalendar(2026, Calendar.DECEMBER, 19, 6, 0).getTime(),
                AlarmClock.nextOccurrence(now, 6, 0).getTime());
    }
}
