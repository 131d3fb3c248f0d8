package com.lorvezo.vpn.utils;

public class Tools {
    public static String toString(Object value) {
        return value == null ? "" : value.toString();
    }

    /**
     * 0 when the text is not a number.
     */
    public static long toLong(String value) {
        try {
            // A null value throws inside the try and also gives 0.
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Compares dotted versions part by part as numbers, so "1.10" is newer than "1.9".
     */
    public static int compareVersion(String a, String b) {
        String[] x = toString(a).split("\\.");
        String[] y = toString(b).split("\\.");
        // Missing or non-numeric parts count as 0, so "1" equals "1.0" and "1.a", and null
        // compares as "". Example: "1.10" against "1.9" gives 10 - 9, so the result is 1.
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long diff = (i < x.length ? toLong(x[i]) : 0) - (i < y.length ? toLong(y[i]) : 0);
            // Only -1, 0 or 1 is returned.
            if (diff != 0)
                return diff > 0 ? 1 : -1;
        }
        return 0;
    }
}
