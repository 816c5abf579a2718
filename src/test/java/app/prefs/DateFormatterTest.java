/*
 * Pins both clocks to one instant, then formats four times that step back through the ranges
 * DateFormatter tells apart. Each check looks only at a prefix, a pattern or whether the year
 * appears, so locale details matter less. One Calendar is moved back further at each step, so each
 * offset adds to the last.
 */
package app.prefs;

import android.content.Context;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DateFormatterTest {

    /** J22: "time, Today", "Yesterday, time", a weekday within the week, a date with the year before. */
    @Test
    public void fourRanges() {
        Context ctx = RuntimeEnvironment.getApplication();
        // DateUtils reads Robolectric's clock, DateFormatter itself the real one: make them agree.
        long now = System.currentTimeMillis();
        SystemClock.setCurrentTimeMillis(now);
        String today = DateFormatter.formatDate(ctx, now);
        // The pattern allows a one- or two-digit hour and any suffix, such as an AM/PM marker,
        // before ", Today".
        assertTrue(today, today.matches("\\d{1,2}:\\d\\d.*, Today"));

        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(now);
        // Noon a day back is in yesterday whatever the hour now, and fixes the expected "12:00".
        day.set(Calendar.HOUR_OF_DAY, 12);
        day.set(Calendar.MINUTE, 0);
        day.add(Calendar.DAY_OF_MONTH, -1);
        String yesterday = DateFormatter.formatDate(ctx, day.getTimeInMillis());
        assertTrue(yesterday, yesterday.startsWith("Yesterday, 12:00"));

        // Three days back is within the week, so a short weekday and no year are expected.
        day.add(Calendar.DAY_OF_MONTH, -2);
        String weekday = DateFormatter.formatDate(ctx, day.getTimeInMillis());
        assertTrue(weekday, weekday.startsWith(new SimpleDateFormat("EEE").format(day.getTime()))
                && !weekday.contains(String.valueOf(day.get(Calendar.YEAR))));

        // Ten days back is past the week, so month, day and year are expected.
        day.add(Calendar.DAY_OF_MONTH, -7);
        String older = DateFormatter.formatDate(ctx, day.getTimeInMillis());
        assertTrue(older, older.startsWith(new SimpleDateFormat("MMMM d").format(day.getTime()))
                && older.contains(String.valueOf(day.get(Calendar.YEAR))));
    }
}
