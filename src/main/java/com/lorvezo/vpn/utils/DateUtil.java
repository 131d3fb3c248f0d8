package com.lorvezo.vpn.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    public enum Type {
        Minute(60000L);

        public final long millis;

        Type(long millis) {
            this.millis = millis;
        }
    }

    /**
     * Style 2 is "yyyy-MM-dd HH:mm:ss", any other the date alone.
     */
    public static String format(long millis, int style) {
        String pattern = style == 2 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
        // A new formatter per call, since SimpleDateFormat is not thread-safe; Locale.US keeps the
        // digits ASCII, and the device time zone applies.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    /**
     * Seconds from now to the server's time (epoch millis); positive when the server is ahead.
     */
    public static long SecDiff(long serverTime) {
        // Integer division truncates toward zero: 1999 ms gives 1, and -1999 ms gives -1.
        return (serverTime - System.currentTimeMillis()) / 1000;
    }

    /**
     * a minus b in whole units of type.
     */
    public static long dateDiff(Type type, Date a, Date b) {
        // Truncates too, so 119999 ms is 1 Minute.
        return (a.getTime() - b.getTime()) / type.millis;
    }
}
