package app.prefs;

import android.content.Context;
import android.text.format.DateUtils;

import net.mivira.android.contacts.R;

public class DateFormatter {
    public static String formatDate(Context context, long time) {
        String result;
        // Breaking out of this labelled block skips "return result" and falls through to the
        // date-with-year format at the end. Today and yesterday return from inside the block.
        olderDate: {
            if (DateUtils.isToday(time)) {
                result = DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_TIME).trim()
                        + ", " + context.getResources().getString(R.string.today);
            } else {
                // If shifting by one day lands on today, the time was yesterday; otherwise it is
                // older or in the future.
                if (!DateUtils.isToday(time + DateUtils.DAY_IN_MILLIS)){
                    // Within the last week, i.e. later than six days ago: show the weekday
                    if (time > System.currentTimeMillis() - DateUtils.WEEK_IN_MILLIS + DateUtils.DAY_IN_MILLIS) {
                        return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_ABBREV_WEEKDAY
                                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY).trim();
                    }
                    break olderDate;
                }

                result = context.getResources().getString(R.string.yesterday)
                        + ", " + DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_TIME).trim();
            }

            return result;
        }

        return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR).trim();
    }
}
