// Stand-in for the platform's media store, which Robolectric lacks (see README): a ContentProvider
// for the authority "media" over an in-memory SQLite database. Tests and the launcher register it
// with Robolectric.setupContentProvider and insert rows the way the platform's scanner would.
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                + " title TEXT, bucket_id INTEGER, bucket_display_name TEXT, duration INTEGER, _size INTEGER)");
        db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                + " video_id INTEGER, kind INTEGER)");
        return true;
    }

    /**
     * content://media/external/video/thumbnails is the thumbnail table; every other video URI the
     * media table.
     */
    private static String table(Uri uri) {
        return uri.getPathSegments().contains("thumbnails") ? "thumbnails" : "media";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Like the platform's provider, it fills the name and folder (bucket) columns of a video from
     * its path where they are not given.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String path = values.getAsString(MediaStore.Video.Media.DATA);
        if (table(uri).equals("media") && path != null) {
            File file = new File(path);
            String name = file.getName();
            putIfAbsent(values, MediaStore.Video.Media.DISPLAY_NAME, name);
            putIfAbsent(values, MediaStore.Video.Media.TITLE, name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name);
            putIfAbsent(values, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
            if (!values.containsKey(MediaStore.Video.Media.BUCKET_ID)) {
                values.put(MediaStore.Video.Media.BUCKET_ID, file.getParent().toLowerCase().hashCode());
            }
        }
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    private static void putIfAbsent(ContentValues values, String key, String value) {
        if (!values.containsKey(key)) {
            values.put(key, value);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
