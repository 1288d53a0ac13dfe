/*
 * Process-wide playback values held only in static fields, so every reader sees the last value any
 * class wrote.
 */
package com.torvonex.vidplayerpro.playback;

public class PlaybackState {
    public static int slideshow = 0;
    public static int stopsongstop = 0;
    public static int unhidealllayout = 0;
    public static int songpostion = 0;
    public static int rotationscreen = 0;
    public static String videoduration;
    public static int screenrotationobject = 0;
    public static String albumname;
}
