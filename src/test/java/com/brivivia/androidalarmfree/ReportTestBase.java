/*
 * Before each test, MorningReportActivity's private static weather and location fields are reset
 * by reflection, WeatherServer is started and CalendarProviderStub is registered. After each test
 * the server is closed and the default time zone restored. Subclasses drive the screen through
 * launch, click, text and image. setLocalTime moves the time of day by shifting the default zone
 * rather than the clock.
 */
package com.brivivia.androidalarmfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import stubs.CalendarProviderStub;
import stubs.Host;
import stubs.WeatherServer;

/** Each test starts as a new process would: the report's static fields as declared, the stand-ins up. */
@RunWith(RobolectricTestRunner.class)
public abstract class ReportTestBase {

    /**
     * Captured when the test instance is built, before any setLocalTime call, so stopStandIns can
     * restore it.
     */
    private final TimeZone zone = TimeZone.getDefault();
    protected WeatherServer weather;

    @Before
    public void newProcess() throws Exception {
        for (String name : new String[] {"condition", "temperature", "sunrise", "sunset", "whoid", "location", "town", "province"}) {
            setStatic(name, "");
        }
        // The non-string fields get their own starting values: conditionCode 3200 and dim false.
        setStatic("conditionCode", 3200);
        setStatic("dim", false);
        weather = WeatherServer.start();
        CalendarProviderStub.register();
    }

    @After
    public void stopStandIns() throws Exception {
        weather.close();
        TimeZone.setDefault(zone);
    }

    @SuppressWarnings("unchecked")
    protected static ActivityController<MorningReportActivity> launch() throws Exception {
        return (ActivityController<MorningReportActivity>) Host.launch();
    }

    protected static void setStatic(String name, Object value) throws Exception {
        Field field = MorningReportActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Moves the default time zone so that the local time of day is now hour:minute. */
    protected static void setLocalTime(int hour, int minute) {
        long day = 24 * 3600000L;
        // The offset is the target time of day minus the current UTC time of day, wrapped into one
        // day. For example, UTC 22:00 with a 6:00 target gives 6h - 22h = -16h, which Java's
        // remainder keeps negative.
        long offset = ((hour * 60 + minute) * 60000L - System.currentTimeMillis() % day) % day;
        // Folding into plus or minus 12 hours keeps the offset within a realistic zone range; the
        // -16h example becomes +8h, and 22:00 + 8h is still 6:00.
        if (offset > day / 2) {
            offset -= day;
        } else if (offset < -day / 2) {
            offset += day;
        }
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "Test"));
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs whatever the click posted before the caller checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static int image(Activity activity, int id) {
        // Returns the resource id the ImageView's drawable was created from, so tests can compare
        // it with R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
