/*
 * The start command's host, not a test: under Robolectric, with the calendar and weather
 * stand-ins in place, it opens the app from its launcher entry and prints the report's first
 * screen. Given -Dplace=NAME, it types NAME into the location dialog, presses Ok and prints the
 * screen again once the downloads have ended.
 */
package stubs;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartReport {

    @Test
    public void start() throws Exception {
        try (WeatherServer server = WeatherServer.start()) {
            CalendarProviderStub.register();
            Activity report = Host.launch().get();
            System.out.println("== Good Morning Alarm\n" + Host.screen(report));
            String place = System.getProperty("place", "");
            if (!place.isEmpty()) {
                Host.typeLocation(place);
                System.out.println("== after typing \"" + place + "\" and Ok\n" + Host.screen(report));
            }
        }
    }
}
