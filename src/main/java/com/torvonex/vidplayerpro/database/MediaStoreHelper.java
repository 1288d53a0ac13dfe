package com.torvonex.vidplayerpro.database;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

public class MediaStoreHelper {

    /**
     * The _ID column of the bucket's (folder's) videos.
     */
    public static Cursor queryBucket(Context context, long bucketId) {
        return context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.BUCKET_ID + " = ?",
                new String[]{String.valueOf(bucketId)}, null);
    }

    /**
     * How many videos the bucket (folder) holds.
     */
    public static int getNumber(Context context, long bucketId) {
        Cursor cursor = queryBucket(context, bucketId);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * The thumbnail path of the bucket's first video, or "" when it has none.
     */
    public static String getVideoMediaThumbnailsPathByBucket(Context context, long bucketId) {
        Cursor cursor = queryBucket(context, bucketId);
        int videoId = cursor.moveToFirst() ? cursor.getInt(0) : -1;
        cursor.close();
        return videoId == -1 ? "" : getVideoMediaThumbnailsPathByID(context, videoId);
    }

    /**
     * The path of the video's MINI_KIND thumbnail, or "" when there is none.
     */
    public static String getVideoMediaThumbnailsPathByID(Context context, int videoId) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Thumbnails.DATA},
                MediaStore.Video.Thumbnails.VIDEO_ID + " = ? AND " + MediaStore.Video.Thumbnails.KIND + " = ?",
                new String[]{String.valueOf(videoId), String.valueOf(MediaStore.Video.Thumbnails.MINI_KIND)}, null);
        String path = cursor.moveToFirst() && cursor.getString(0) != null ? cursor.getString(0) : "";
        cursor.close();
        return path;
    }
}
