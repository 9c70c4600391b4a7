/*
 * Formats and parses dates in UTC with the US locale. The current time is written in the
 * millisecond pattern that ends in 'Z', and server text is read in the plain seconds pattern. Each
 * call builds its own SimpleDateFormat through utcFormat, so no formatter instance is shared
 * between threads.
 */
package com.lanravo.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as the server writes them: UTC, "yyyy-MM-dd HH:mm:ss".
 */
public class DateUtils {
    private static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String PRECISE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    private static SimpleDateFormat utcFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static String getPreciseUtcDatetimeAsString() {
        return utcFormat(PRECISE_FORMAT).format(new Date());
    }

    /**
     * Returns null when the text is not a server date.
     */
    public static Date getServerDate(String aDate) {
        try {
            // Text that does not fit the seconds pattern is logged with the exception and yields
            // null, so callers must check for null.
            return utcFormat(SERVER_FORMAT).parse(aDate);
        } catch (ParseException e) {
            Timber.e(e, "Could not parse server date %s", aDate);
            return null;
        }
    }

    public static Date getUtcDatetimeAsDate() {
        // A Date holds an instant with no time zone, so the current time needs no UTC conversion
        // here; only formatting applies a zone.
        return new Date();
    }
}
