/*
 * Converts between epoch milliseconds, compact yyyyMMdd date strings and display formats, and
 * measures the gap between two timestamps. Two thread-local yyyyMMdd formatters back toDate and
 * isToday, so those two can run on several threads without sharing a SimpleDateFormat. The other
 * methods build a new formatter on each call. Parse failures are swallowed: format returns an
 * empty string, toDate returns null, and getTimeSubtraction returns "0 : 0 : 0".
 */
package com.tg.yj.personal.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormat
{
    /**
     * Each thread gets its own formatter, created on its first get. createFormat is called only
     * from initialValue.
     */
    private static final ThreadLocal<SimpleDateFormat> parseFormat = new ThreadLocal<SimpleDateFormat>()
    {
        @Override
        protected SimpleDateFormat initialValue()
        {
            return createFormat();
        }

        protected SimpleDateFormat createFormat()
        {
            return new SimpleDateFormat("yyyyMMdd");
        }
    };

    private static final ThreadLocal<SimpleDateFormat> compareFormat = new ThreadLocal<SimpleDateFormat>()
    {
        @Override
        protected SimpleDateFormat initialValue()
        {
            return createFormat();
        }

        protected SimpleDateFormat createFormat()
        {
            return new SimpleDateFormat("yyyyMMdd");
        }
    };


    /**
     * A primitive long argument picks this overload and a boxed Long picks the next one.
     * format(Object) treats the value as epoch milliseconds in the default locale.
     */
    public static String dateTimeLong2String(long times)
    {
        String pattern = "yyyy-MM-dd HH:mm:ss";

        return new SimpleDateFormat(pattern, Locale.getDefault()).format(times);
    }

    /**
     * 将长整型时间转换为 yyyy-MM-dd HH:mm:ss 格式字符串
     */
    public static String dateTimeLong2String(Long strDate)
    {
        // A null strDate makes unboxing throw, and the catch appends it, so the result is the text
        // "null".
        String outData = "";
        try
        {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            outData = formatter.format(new Date(strDate));
        }
        catch (Exception e)
        {
            outData += strDate;
        }
        return outData;
    }

    public static String format(String format, String time)
    {
        // Reads time as yyyyMMdd and re-emits it in the given pattern. For example, pattern
        // "MM/dd" on an eight-digit date gives month/day. Text that does not parse returns the
        // empty string.
        String result = "";
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        try
        {
            Date date = formatter.parse(time);
            formatter = new SimpleDateFormat(format);
            result = formatter.format(date);

        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        return result;
    }

    public static String formatDate(String strFormat, Date date)
    {
        // Always uses the Chinese locale, which affects month and weekday names in the output.
        SimpleDateFormat formatter = new SimpleDateFormat(strFormat, Locale.CHINA);
        return formatter.format(date);
    }


    /**
     * @param srcTime
     * @param disTime 两个时间字符串 相减
     * @return 相减的时间格式化
     */
    public static String getTimeSubtraction(String srcTime, String disTime)
    {
        String day = "0";
        String hour = "0";
        String minute = "0";
        String second = "0";
        String pattern = "yyyy-MM-dd HH:mm:ss";
        // Both inputs must follow yyyy-MM-dd HH:mm:ss. If either fails to parse, all fields keep
        // their "0" defaults.
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        try
        {
            Date src = formatter.parse(srcTime);
            Date dis = formatter.parse(disTime);
            // Taking the absolute value means argument order does not matter.
            long diff = Math.abs(src.getTime() - dis.getTime());
            // Each step removes the larger units already taken, which keeps hours in 0..23 and
            // minutes and seconds in 0..59.
            long days = diff / (1000 * 60 * 60 * 24);
            long hours = (diff - days
                    * (1000 * 60 * 60 * 24))
                    / (1000 * 60 * 60);
            long minutes = (diff - days
                    * (1000 * 60 * 60 * 24) - hours
                    * (1000 * 60 * 60))
                    / (1000 * 60);
            long seconds = (diff - days
                    * (1000 * 60 * 60 * 24) - hours
                    * (1000 * 60 * 60) - minutes
                    * (1000 * 60))
                    / (1000);
            if (days < 10)
            {
                if(days == 00)
                {
                    day = "0" + days;
                }
            }
            else
            {
                day = days + "";
            }
            // Whole days are folded into a running hour total, zero-padded below 10. For example,
            // a gap of 1 day 2 h 3 min 4 s gives hour 26, minute "03" and second "04", so the
            // result is "26 : 03 : 04".
            if (days * 24 + hours < 10)
            {
                hour = "0" + hours;
            }
            else
            {
                hour = (days * 24 + hours) + "";
            }
            if (minutes < 10)
            {
                minute = "0" + minutes;
            }
            else
            {
                minute = minutes + "";
            }
            if (seconds < 10)
            {
                second = "0" + seconds;
            }
            else
            {
                second = seconds + "";
            }

        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return hour + " : " + minute + " : " + second;

    }

    /**
     * 判断是否为今天
     *
     * @param day 传入的时间
     * @return true今天 false不是
     */
    public static boolean isToday(String day)
    {
        // toDate returns null for text that does not parse, which makes the result false.
        Date date = toDate(day);
        Date today = new Date();
        if (date != null)
        {
            // Both dates are formatted as yyyyMMdd, so only the calendar day in the default time
            // zone is compared.
            String nowDay = compareFormat.get().format(today);
            String old = compareFormat.get().format(date);
            return nowDay.equals(old);
        }
        return false;
    }

    public static Date toDate(String Data)
    {
        Date date = null;
        try
        {
            // Uses this thread's own yyyyMMdd formatter. A ParseException leaves date null.
            date = parseFormat.get().parse(Data);
        }
        catch (ParseException e)
        {
        }
        return date;
    }

}
