/*
 * Converts a millisecond count into a clock string with two-digit fields.
 */
package com.torvonex.vidplayerpro.playback;

public class TimeFormat {

    public static String toFormattedTime(int ms) {
        int h;
        int m;
        int s;

        h = ms / (3600*1000);
        ms -= h*(3600*1000);
        m = ms/(60*1000);
        // For example, 3,725,000 ms gives h=1, leaves 125,000, then m=2 and s=5, producing
        // "01:02:05"; 65,000 ms gives "01:05".
        s = (ms - m*(60*1000)) / 1000;

        if (h > 0) {
            return String.format("%02d:%02d:%02d", h, m, s);
        } else {
            return String.format("%02d:%02d", m, s);
        }
    }
}
