/*
 * Builds a Video from the cursor's current row by reading MediaStore video columns by name. The
 * thumbnail path comes from the caller, not the cursor.
 */
package com.torvonex.vidplayerpro.database;

import android.database.Cursor;
import android.provider.MediaStore;

import com.torvonex.vidplayerpro.model.Video;

public class VideoCursorMapper {

    /**
     * The cursor must already be positioned on a row, and its projection must include every column
     * read here.
     */
    public static Video getVideoDetailsModel(Cursor cur, String thumbdata) {
        Video video = new Video();
        video._ID = cur.getLong(cur.getColumnIndex(MediaStore.Video.Media._ID));
        video.bucketID = cur.getString(cur.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));
        video.bucketName = cur.getString(cur.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
        video.title = cur.getString(cur.getColumnIndex(MediaStore.Video.Media.TITLE));
        video.path = cur.getString(cur.getColumnIndex(MediaStore.Video.Media.DATA));
        video.thumbnailPath = thumbdata;
        // Duration and size stay as the strings returned by the cursor, with no numeric parsing.
        video.duration = cur.getString(cur.getColumnIndex(MediaStore.Video.Media.DURATION));
        video.size = cur.getString(cur.getColumnIndex(MediaStore.Video.Media.SIZE));
        // Overrides the model's default of true.
        video.isImage = false;
        return video;
    }
}
