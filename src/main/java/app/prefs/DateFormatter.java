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
                // Flag 1 is FORMAT_SHOW_TIME, so only the time of day is shown before ", today".
                result = DateUtils.formatDateTime(context, time, 1).trim();
                StringBuilder builder = new StringBuilder();
                builder.append(result);
                builder.append(", ");
                builder.append(context.getResources().getString(R.string.today));
                result = builder.toString();
            } else {
                // If shifting by one day (86,400,000 ms) lands on today, the time was yesterday;
                // otherwise it is older or in the future.
                if (!DateUtils.isToday(time + 86400000L)){
                    // Within the last week: show the weekday
                    if (time > System.currentTimeMillis() - 604800000L + 86400000L) {
                        // 32786 = FORMAT_ABBREV_WEEKDAY (32768) + FORMAT_SHOW_DATE (16) +
                        // FORMAT_SHOW_WEEKDAY (2). The bound above is now minus 7 days plus 1 day,
                        // i.e. later than six days ago.
                        return DateUtils.formatDateTime(context, time, 32786).trim();
                    }
                    break olderDate;
                }

                result = context.getResources().getString(R.string.yesterday);
                StringBuilder builder = new StringBuilder();
                builder.append(result);
                builder.append(", ");
                builder.append(DateUtils.formatDateTime(context, time, 1).trim());
                result = builder.toString();
            }

            return result;
        }

        // 20 = FORMAT_SHOW_DATE (16) + FORMAT_SHOW_YEAR (4).
        return DateUtils.formatDateTime(context, time, 20).trim();
    }
}
