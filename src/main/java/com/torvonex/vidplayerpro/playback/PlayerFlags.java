/*
 * Two process-wide static values that start as false and zero.
 */
package com.torvonex.vidplayerpro.playback;

public class PlayerFlags {
    public static boolean check = false;
    public static int current = 0;
}
