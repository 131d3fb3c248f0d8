package com.lorvezo.vpn.utils;

public class StringUtil {
    /**
     * True when any of the values is null or empty.
     */
    public static boolean isEmpty(String... values) {
        // With no values at all this gives false.
        for (String value : values) {
            if (value == null || value.isEmpty())
                return true;
        }
        return false;
    }

    public static boolean notEmpty(String value) {
        // A null value arrives here as a one-element array, so it counts as empty.
        return !isEmpty(value);
    }

    public static boolean notEmpty(String[] values) {
        // Checks only the array and not its elements, so {null} counts as not empty.
        return values != null && values.length > 0;
    }
}
