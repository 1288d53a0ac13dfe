/*
 * Reads and writes playback state in the app's default shared preferences. Each resume position is
 * stored with the media path itself as its key, so a path never played reads as 0 and an unset
 * last-played entry reads as null; commit writes synchronously.
 */
package com.torvonex.vidplayerpro;

import android.content.Context;
import android.preference.PreferenceManager;

public class PlaybackPreferences {
    public static String getLastPlayedMedia(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(MediaConstants.LAST_PLAYED_MEDIA, null);
    }

    public static int getResumePositionByPath(Context mContext, String mPath) {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getInt(mPath, 0);
    }

    public static void setLastPlayedMedia(Context mContext, String mPath) {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString(MediaConstants.LAST_PLAYED_MEDIA, mPath).commit();
    }

    public static void setResumePositionByPath(Context context, PlaybackPosition playbackPosition) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(playbackPosition.getPath(), playbackPosition.getResumePosition()).commit();
    }
}
