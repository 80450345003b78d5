/*
 * Turns the current moment into "MM/dd/yyyy HH:mm:ss" wall-clock text for a named zone, and parses
 * that same pattern back into a Date; currentDateIn chains the two steps.
 */
package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeUtils {
    public static String formatCurrentTime( String timeZone) {
        String format = "MM/dd/yyyy HH:mm:ss";
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        formatter.setTimeZone(TimeZone.getTimeZone(timeZone));
        Date date = new Date();
        return formatter.format(date);
    }

    public static Date parseTimestamp( String timestamp )
    {
        String format = "MM/dd/yyyy HH:mm:ss";
        // The parser uses the device's default zone, so currentDateIn yields a Date whose
        // default-zone reading shows the other zone's clock; unparsable text yields the current
        // time.
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        Date date;
        try {
            date = formatter.parse(timestamp);
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date();
        }
        return date;
    }

    public static Date currentDateIn(String timeZone )
    {
        return parseTimestamp(formatCurrentTime(timeZone));
    }
}
