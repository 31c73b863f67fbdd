/*
 * Tracks a start time and formats elapsed milliseconds.
 */
package com.company.utils;

public class MyTimer {
    private static long startTime = System.currentTimeMillis();

    public static void reset() {
        startTime = System.currentTimeMillis();
    }

    /**
     * Milliseconds as h:mm:ss.SSS.
     */
    public static String convert(long millis) {
        // Example: 3723004 gives 1:02:03.004. Hours are not capped at 24.
        return String.format("%d:%02d:%02d.%03d", millis / 3600000, millis / 60000 % 60, millis / 1000 % 60, millis % 1000);
    }
}
