/*
 * Static time helpers that read the current time, format and parse epoch milliseconds with fixed
 * Locale.US patterns, and compute day-based times. getNextDailyMilis combines getTodayStartMilis,
 * hourToMilis and getTimeInMilis to find the next moment a given clock time occurs.
 */
package com.lorrirex.i3drc.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public final static String ISO = "yyyy-MM-dd HH:mm:ss";
    public final static String YYYYMMDDHHMMSS = "yyyyMMddHHmmss";

    public static long getTimeInMilis() {
        Calendar lCDateTime = Calendar.getInstance();
        return lCDateTime.getTimeInMillis();
    }

    public static String getIsoFormatted(long milis) {
        return getFormatted(ISO, milis);
    }

    public static String getFormatted(String form, long milis) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(form, Locale.US);
        Date date = new Date(milis);
        return dateFormat.format(date);
    }

    /**
     * Parses only the ISO pattern. On a ParseException it prints the stack trace and returns 0.
     */
    public static long getMilis(String dateTime) {
        long dateInMilis = 0;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(ISO, Locale.US);
            Date date = dateFormat.parse(dateTime);
            dateInMilis = date.getTime();
        } catch (ParseException e){
            e.printStackTrace();
        }
        return dateInMilis;
    }

    /**
     * Clears the fields from milliseconds up to hour, giving midnight at the start of the current
     * day in the default time zone.
     */
    public static Long getTodayStartMilis() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.MILLISECOND, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.HOUR_OF_DAY, 0);
        return today.getTimeInMillis();
    }

    public static Long hourToMilis(int hour) {
        // The 60L literal makes the whole product long, so large hour counts do not overflow int.
        // For example, 2 gives 7,200,000.
        return hour * 60L * 60 * 1000;
    }

    /**
     * The next time of day "HH:mm" from now on: today if it is still ahead, else tomorrow.
     */
    public static long getNextDailyMilis(String hourMinute) {
        // Expects at least two colon-separated integer parts; otherwise indexing or
        // Integer.parseInt throws.
        String[] parts = hourMinute.split(":");
        long milis = getTodayStartMilis() + hourToMilis(Integer.parseInt(parts[0]))
                + Integer.parseInt(parts[1]) * 60L * 1000;
        // For example, "07:30" gives today's start plus 25,200,000 + 1,800,000 = 27,000,000 ms. If
        // that moment is not later than now, 86,400,000 ms are added to move it to tomorrow.
        return milis > getTimeInMilis() ? milis : milis + hourToMilis(24);
    }


}
