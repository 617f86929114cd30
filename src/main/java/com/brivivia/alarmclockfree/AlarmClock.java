package com.brivivia.alarmclockfree;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import com.brivivia.GoodMorningAlarmFree.R;
import com.brivivia.androidalarmfree.MorningReportActivity;

import java.util.Calendar;

/**
 * The alarm clock screen that the morning report opens. The user picks a time and sets the alarm:
 * AlarmManager schedules it for that time's next occurrence, the screen closes back to the report,
 * and Settings.System.NEXT_ALARM_FORMATTED carries it to the report's alarm panel. At that time
 * AlarmManager opens this screen again with EXTRA_RING: the default alarm sound plays until
 * Dismiss, which stops it, clears the next alarm and opens the morning report.
 */
public class AlarmClock extends Activity {

    static final String EXTRA_RING = "ring";

    private Ringtone ringtone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_clock);

        final TimePicker picker = (TimePicker) findViewById(R.id.timeDisplay);
        Button setButton = (Button) findViewById(R.id.alarm_save);
        Button dismissButton = (Button) findViewById(R.id.dismiss);

        setButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setAlarm(nextOccurrence(Calendar.getInstance(), picker.getCurrentHour(), picker.getCurrentMinute()));
                finish();
            }
        });

        dismissButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ringtone.stop();
                Settings.System.putString(getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED, "");
                startActivity(new Intent(AlarmClock.this, MorningReportActivity.class));
                finish();
            }
        });

        // Opened by the alarm going off: sound until the user dismisses it.
        if (getIntent().getBooleanExtra(EXTRA_RING, false)) {
            ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
            ringtone.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build());
            ringtone.setLooping(true);
            ringtone.play();
            dismissButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The first moment at hour:minute after now: later today, or tomorrow when that time has
     * already passed today.
     */
    static Calendar nextOccurrence(Calendar now, int hour, int minute) {
        Calendar next = (Calendar) now.clone();
        next.set(Calendar.HOUR_OF_DAY, hour);
        next.set(Calendar.MINUTE, minute);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        if (!next.after(now)) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        return next;
    }

    private void setAlarm(Calendar time) {
        Intent ring = new Intent(this, AlarmClock.class).putExtra(EXTRA_RING, true);
        PendingIntent operation = PendingIntent.getActivity(this, 0, ring,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The system's next-alarm indicator opens this screen without ringing.
        PendingIntent show = PendingIntent.getActivity(this, 1, new Intent(this, AlarmClock.class), PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(time.getTimeInMillis(), show), operation);

        Settings.System.putString(getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED,
                DateFormat.format("E h:mm aa", time).toString());
    }
}
