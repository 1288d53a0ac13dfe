// Stand-in for the platform's media scanner, which Robolectric lacks (see README): a Robolectric
// shadow of MediaScannerConnection.scanFile that brings the media store stand-in in line with the
// disk, then calls back on a thread of its own, as the platform does. It reads no video, so a new
// row's duration is 0.
package mediastore;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@Implements(MediaScannerConnection.class)
public class ShadowMediaScannerConnection {

    /**
     * A path that is gone loses its rows and those under it; an existing file without a row gets
     * one, and so does each file under an existing folder.
     */
    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   final MediaScannerConnection.OnScanCompletedListener callback) {
        ContentResolver resolver = context.getContentResolver();
        for (final String path : paths) {
            File file = new File(path);
            final Uri uri;
            if (file.exists()) {
                uri = add(resolver, file);
            } else {
                resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Video.Media.DATA + " = ? OR substr(" + MediaStore.Video.Media.DATA + ", 1, ?) = ?",
                        new String[]{path, String.valueOf(path.length() + 1), path + "/"});
                uri = null;
            }
            if (callback != null) {
                // The platform calls back on a thread of its own. This waits for it, and what the
                // listener throws there is thrown here, as the platform would end the app.
                final Throwable[] thrown = new Throwable[1];
                Thread scanner = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            callback.onScanCompleted(path, uri);
                        } catch (Throwable t) {
                            thrown[0] = t;
                        }
                    }
                });
                scanner.start();
                try {
                    scanner.join();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                if (thrown[0] != null) {
                    throw new IllegalStateException("scan listener failed", thrown[0]);
                }
            }
        }
    }

    /**
     * Returns the new row's Uri, or null for a folder or a file that has its row.
     */
    private static Uri add(ContentResolver resolver, File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                add(resolver, child);
            }
            return null;
        }
        Cursor rows = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Video.Media.DATA + " = ?", new String[]{file.getPath()}, null);
        boolean known = rows.getCount() > 0;
        rows.close();
        if (known) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getPath());
        values.put(MediaStore.Video.Media.SIZE, file.length());
        values.put(MediaStore.Video.Media.DURATION, 0);
        return resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }
}
