package com.calvitia.positioning.core.utils.helpers;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@SuppressWarnings("unused")
public class TimeHelper
{
    /**
     * Multiply milliseconds by this to get minutes: 90000 ms becomes 1.5.
     */
    public static final double MILLISECONDS_TO_MINUTES = 1d / (60 * 1000);

    // Date - time formats, cached per thread.
    private static ThreadLocal<SimpleDateFormat> threadFormat = new ThreadLocal<>();
    private static ThreadLocal<SimpleDateFormat> simplifiedThreadFormat = new ThreadLocal<>();

    /**
     * SimpleDateFormat is not thread-safe, so each thread builds its own formatter on first use
     * and reuses it.
     */
    public static String getSimplifiedTimeDateFromTimeStamp(long timeStamp)
    {
        SimpleDateFormat formatter = simplifiedThreadFormat.get();
        if (formatter == null)
        {
            // Uses the device default time zone. Locale.US keeps day and month names in English,
            // as in "Tue, Mar 5, 14:07".
            formatter = new SimpleDateFormat("EEE, MMM d, HH:mm", Locale.US);
            simplifiedThreadFormat.set(formatter);
        }

        return formatter.format(new Date(timeStamp));
    }

    public static String getTimeDateFromTimeStamp(long timeStamp)
    {
        SimpleDateFormat formatter = threadFormat.get();
        if (formatter == null)
        {
            // 'Z' here is literal text, not an offset. The zone is set to GMT so that the text is
            // correct.
            formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            formatter.setTimeZone(TimeZone.getTimeZone("gmt"));
            threadFormat.set(formatter);
        }

        return formatter.format(new Date(timeStamp));
    }

    public static long getTimeStampFromTimeDate(String s)
    {
        try
        {
            // Shares the per-thread formatter with getTimeDateFromTimeStamp, so its output parses
            // back to the same millisecond.
            SimpleDateFormat formatter = threadFormat.get();
            if (formatter == null)
            {
                formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                formatter.setTimeZone(TimeZone.getTimeZone("gmt"));
                threadFormat.set(formatter);
            }

            Date date = formatter.parse(s);
            return date.getTime();
        }
        catch (ParseException ex)
        {
            // -1 means the parse failed. Callers cannot tell it apart from a real timestamp of -1.
            return -1;
        }

    }

    /**
     * Needs at least one entry, because an empty list throws ArithmeticException at the division.
     * The result is truncated: {1000, 2000, 4000} gives 7000 / 3 = 2333.
     */
    public static long getAverageTimeStamp(ArrayList<Long> timeStamps)
    {
        if (timeStamps.size() == 1)
        {
            return timeStamps.get(0);
        }
        else
        {
            long sum = 0;

            for (long timestamp : timeStamps)
            {
                sum += timestamp;
            }

            return sum / timeStamps.size();
        }
    }

    /**
     * Return the total difference in hours between the two dates given.
     *
     * @param cal1 start date
     * @param cal2 end date
     * @return hours from cal1 to cal2
     */
    public static double getHourDifferenceAll(Date cal1, Date cal2)
    {
        // the best way to subtract a date is to get the time
        long c1 = cal1.getTime();
        long c2 = cal2.getTime();
        // The result is negative when cal2 is before cal1. For example, 5400000 ms gives 1.5
        // hours.
        double difference = c2 - c1;

        double secondDifference = 1d / (1000);
        // 1/1000 seconds per ms, divided by 3600, gives hours per ms.
        double hourDifference = secondDifference / (60 * 60);

        difference *= hourDifference;

        return difference;
    }

    /**
     * Return the time difference between the two dates excluding the dates and year.
     *
     * @param cal1 start date
     * @param cal2 end date
     * @return hours from cal1 to cal2, time of day only
     */
    public static double getHourDifferenceTimeOnly(Date cal1, Date cal2)
    {
        Calendar SampleTime = Calendar.getInstance();
        Calendar RunTime = Calendar.getInstance();
        SampleTime.setTime(cal1);
        RunTime.setTime(cal2);

        // Both calendars are set to the same day, and set() keeps the hour, minute, second and ms,
        // so only clock time differs. 23:00 to 01:00 therefore gives -22, not 2.
        int year = 2017;
        int month = Calendar.FEBRUARY;
        int day = 1;

        SampleTime.set(year, month, day);
        RunTime.set(year, month, day);
        Date Time1 = SampleTime.getTime();
        Date Time2 = RunTime.getTime();

        double difference = Time2.getTime() - Time1.getTime();

        double secondDifference = 1d / (1000);
        double hourDifference = secondDifference / (60 * 60);

        difference *= hourDifference;

        return difference;
    }
}
