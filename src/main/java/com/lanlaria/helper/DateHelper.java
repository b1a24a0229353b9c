/*
 * Converts between Date and strings, both for display and for exchange with the server and the
 * database, with one shared static formatter per pattern. Display formatters follow the default
 * locale and time zone. The API, SQL and ISO date-time formatters are switched to UTC before use,
 * and that change stays on the shared formatter for later calls. Each format method returns an
 * empty string for a null date, and the parse methods throw ParseException on text that does not
 * match.
 */
package com.lanlaria.helper;

import android.content.Context;

import com.lanlaria.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateHelper {

    private static DateFormat longDateFormat = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
    private static DateFormat fullDateFormat = DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault());
    private static DateFormat longDateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, Locale.getDefault());
    private static SimpleDateFormat monthYearDateFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
    /**
     * The Z pattern writes a numeric offset, so the output carries its zone, for example +0000
     * once formatApiDateTime has set UTC.
     */
    private static SimpleDateFormat apiDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault());
    private static SimpleDateFormat sqlDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Here 'Z' is a quoted literal, not a zone. The text is correct only because both uses set the
     * zone to UTC first.
     */
    private static DateFormat isoDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    /**
     * Date only, in the default zone, with no time part.
     */
    private static SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    private static DateFormat shortDateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
    private static DateFormat shortDateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
    private static SimpleDateFormat dayMonthFormat = new SimpleDateFormat("dd MMM", Locale.getDefault());

    private static DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());


    /**
     * A new GregorianCalendar takes the default zone, so this returns the device's zone id.
     */
    public static String getTimeZoneId() {
        TimeZone tz = new GregorianCalendar().getTimeZone();
        return tz.getID();
    }

    /**
     * Builds a sign plus hh:mm from the current offset, daylight saving included. For +5:30,
     * 19800000 ms gives 19800000/3600000 = 5 and (19800000/60000)%60 = 330%60 = 30, so the result
     * is +05:30. For -3:30, -12600000 gives -3 and -210%60 = -30; abs removes both minus signs and
     * the prefix restores one, giving -03:30.
     */
    public static String getUtcOffsetString() {
        TimeZone tz = TimeZone.getDefault();
        Calendar cal = GregorianCalendar.getInstance(tz);
        int offsetInMillis = tz.getOffset(cal.getTimeInMillis());
        String offset = String.format("%02d:%02d", Math.abs(offsetInMillis / 3600000), Math.abs((offsetInMillis / 60000) % 60));
        offset = (offsetInMillis >= 0 ? "+" : "-") + offset;

        return offset;
    }

    /**
     * Uses the zone-bearing API pattern in UTC. It is the counterpart of parseApiDateTime.
     */
    public static String formatApiDateTime(Date date) {
        String dateString = "";
        if (date != null) {
            apiDateTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            dateString = apiDateTimeFormat.format(date);
        }
        return dateString;
    }

    public static String formatShortDateTime(Date date) {
        String dateString = "";
        if (date != null) {
            dateString = shortDateTimeFormat.format(date);
        }
        return dateString;
    }

    public static String formatShortDate(Date date) {
        String dateString = "";
        if (date != null) {
            dateString = shortDateFormat.format(date);
        }
        return dateString;
    }

    public static String formatDayMonth(Date date) {
        String dateString = "";
        if (date != null) {
            dateString = dayMonthFormat.format(date);
        }
        return dateString;
    }

    public static String formatLongDate(Date date) {
        String dateString = "";
        if (date != null) {
            dateString = longDateFormat.format(date);
        }
        return dateString;
    }

    public static String formatLongDateTime(Date date) {
        String dateString = "";
        if (date != null) {
            dateString = longDateTimeFormat.format(date);
        }
        return dateString;
    }

    /**
     * Uses the same formatter and gives the same output as formatUtcDateTime. The text has no zone
     * marker, so readers must treat it as UTC.
     */
    public static String formatSqlDateTime(Date date) {
        String dateString = "";
        if (date != null) {
            sqlDateTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            dateString = sqlDateTimeFormat.format(date);
        }
        return dateString;
    }

    public static String formatFullDate(Date date) {
        String dateString = "";
        if (date != null) {
            dateString = fullDateFormat.format(date);
        }
        return dateString;
    }

    public static String formatUtcDateTime(Date date) {
        String dateString = "";
        if (date != null) {
            sqlDateTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            dateString = sqlDateTimeFormat.format(date);
        }
        return dateString;
    }

    public static String formatTime(Date date) {
        String dateString = "";
        if (date != null) {
            dateString = timeFormat.format(date);
        }
        return dateString;
    }



    public static String formatIsoDateTime(Date date) {
        isoDateTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String dateString = "";
        if (date != null) {
            dateString = isoDateTimeFormat.format(date);
        }
        return dateString;
    }


    /**
     * Sets no zone. The offset in the text decides the instant, so the input must end with an
     * offset that the Z pattern accepts.
     */
    public static Date parseApiDateTime(String date) throws ParseException {
        return apiDateTimeFormat.parse(date);
    }

    /**
     * Reads the text as UTC, which matches what formatSqlDateTime and formatUtcDateTime write.
     */
    public static Date parseSqlDateTime(String date) throws ParseException {
        sqlDateTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sqlDateTimeFormat.parse(date);
    }

    /**
     * The result is midnight of that day in the default zone.
     */
    public static Date parseIsoDate(String date) throws ParseException {
        return isoDateFormat.parse(date);
    }

    public static String formatIsoDate(Date date) {
        if (date != null) {
            return isoDateFormat.format(date);
        } else {
            return "";
        }
    }

    public static Date parseIsoDateTime(String date) throws ParseException {
        isoDateTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return isoDateTimeFormat.parse(date);
    }

    /**
     * Compares day of year only when both dates fall in the same calendar year. For example, day
     * 45 against today's 46 gives -1 and the R.string.ieri text. Dates one day apart across a year
     * boundary get the full date format instead.
     */
    public static String formatRelativeDate(Calendar calendar, Context context) {
        String dateString;
        Calendar currentDate = Calendar.getInstance();

        if (calendar.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR)) {
            int dayDiff = calendar.get(Calendar.DAY_OF_YEAR) - currentDate.get(Calendar.DAY_OF_YEAR);
            switch (dayDiff) {
                case 0:
                    dateString = context.getString(R.string.oggi);
                    break;
                case -1:
                    dateString = context.getString(R.string.ieri);
                    break;
                case 1:
                    dateString = context.getString(R.string.domani);
                    break;
                default:
                    dateString = formatFullDate(calendar.getTime());
                    break;
            }
        } else {
            dateString = formatFullDate(calendar.getTime());
        }
        return dateString;
    }

}
