/*
 * Column names for media store queries, intent extra keys for passing a folder's name, path and
 * videos, and the preference key for the last played media. The audio and video column constants
 * share the same strings. The static field holds a VideoViewActivity reference that any class can
 * reach.
 */
package com.torvonex.vidplayerpro;

public class MediaConstants {
    public static final String AUDIO_DATA = "_data";
    public static final String AUDIO_DISPLAY_NAME = "_display_name";
    public static final String AUDIO_DURATION = "duration";
    public static final String AUDIO_ID = "_id";
    public static final String AUDIO_SIZE = "_size";
    public static final String INTENT_FOLDER_NAME = "FOLDER_NAME";
    public static final String INTENT_FOLDER_PATH = "FOLDER_PATH";
    public static final String INTENT_FOLDER_VIDEOS = "FOLDER_VIDEOS";
    public static final String LAST_PLAYED_MEDIA = "last_played_media";
    public static final String MEDIA_PATH = "media_path";
    public static final String VIDEO_DATA = "_data";
    public static final String VIDEO_DISPLAY_NAME = "_display_name";
    public static final String VIDEO_DURATION = "duration";
    public static final String VIDEO_ID = "_id";
    public static final String VIDEO_SIZE = "_size";
    public static VideoViewActivity videoviewactivity;

}
