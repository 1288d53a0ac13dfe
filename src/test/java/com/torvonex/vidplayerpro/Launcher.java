package com.torvonex.vidplayerpro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import mediastore.MediaStoreProvider;

/**
 * Starts the app the way a user does, with Robolectric as its host (see README; not part of the
 * test suite): fills the media store stand-in from the files under -Dfolder, grants storage
 * access, opens the launcher activity, lets the splash pass and prints the album rows shown.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // The media scanner stand-in puts in a row for each file under the folder.
        MediaScannerConnection.scanFile(app, new String[]{new File(System.getProperty("folder")).getAbsolutePath()}, null, null);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = start(intent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        Activity home = start(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();

        ListView albums = (ListView) home.findViewById(R.id.gcGridViewServices);
        ListAdapter adapter = albums.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, albums);
            if (row.findViewById(R.id.itemOfAlbum).getVisibility() == View.VISIBLE) {
                System.out.println(((TextView) row.findViewById(R.id.gcTextViewServiceTitle)).getText()
                        + " |" + ((TextView) row.findViewById(R.id.gcTextCounter)).getText());
            }
        }
        if (adapter == null) {
            System.out.println(((TextView) home.findViewById(R.id.txtNoData)).getText());
        }
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
