package com.torvonex.vidplayerpro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentUris;
import android.content.ContentValues;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import mediastore.MediaStoreProvider;

/**
 * Files on disk and their media store rows, put in as the platform's scanner would.
 */
class MediaFixture {

    static void registerMediaStore() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /**
     * Writes a file of the given size and inserts its row; returns the row id.
     */
    static long addVideo(File folder, String name, int bytes, int durationMs) throws IOException {
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Video.Media.SIZE, bytes);
        values.put(MediaStore.Video.Media.DURATION, durationMs);
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values));
    }

    /**
     * Starts the home screen with storage access granted. The selection flags are static: they
     * are cleared as a new process would have them.
     */
    static HomeActivity openHome() {
        AlbumBrowserFragment.longpressed = false;
        AlbumFragment.longpressed = false;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return home;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
