/*
 * Checks the small rules the screens rest on. Stored playback preferences read back per key, and
 * times and byte counts are formatted as the lists show them. MediaStoreHelper counts one folder's
 * videos and returns an empty string when it finds no thumbnail. The album list gains ad rows only
 * while a network is active. The media tests prepare the media store through MediaFixture and add
 * videos in folders under a fresh TemporaryFolder.
 */
package com.torvonex.vidplayerpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.torvonex.vidplayerpro.database.MediaStoreHelper;
import com.torvonex.vidplayerpro.model.Album;
import com.torvonex.vidplayerpro.playback.TimeFormat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Playback preferences, time and size formatting, and the rules the lists rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * JUnit gives each test a new root folder and deletes it afterward, so the videos of one test
     * never reach another.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * The Robolectric application is the context for preferences and for the media store queries
     * below.
     */
    Context context = RuntimeEnvironment.getApplication();

    @Test
    public void playbackPreferencesReadBackWhatWasStored() {
        // Before anything is stored there is no last played path, and an unknown path resumes at
        // 0.
        assertNull(PlaybackPreferences.getLastPlayedMedia(context));
        assertEquals(0, PlaybackPreferences.getResumePositionByPath(context, "/a.mp4"));
        PlaybackPreferences.setLastPlayedMedia(context, "/b.mp4");
        PlaybackPosition position = new PlaybackPosition();
        position.setPath("/a.mp4");
        position.setResumePosition(4200);
        PlaybackPreferences.setResumePositionByPath(context, position);
        assertEquals("/b.mp4", PlaybackPreferences.getLastPlayedMedia(context));
        assertEquals(4200, PlaybackPreferences.getResumePositionByPath(context, "/a.mp4"));
        // Setting /b.mp4 as the last played media gives it no resume position, so the two settings
        // are read apart.
        assertEquals(0, PlaybackPreferences.getResumePositionByPath(context, "/b.mp4"));
    }

    @Test
    public void timesAndSizesAreFormatted() {
        // 3725000 ms is 3725 s, which is 1 h 2 min 5 s, so the hours field appears.
        assertEquals("01:02:05", TimeFormat.toFormattedTime(3725000));
        // 125999 ms holds 125 whole seconds, which is 2 min 5 s. The 999 ms remainder is dropped,
        // not rounded up, and with no hours only minutes and seconds show.
        assertEquals("02:05", TimeFormat.toFormattedTime(125999));
        // With si true the step is 1000, so 1500 gives 1.5 kB. With false the step is 1024, so
        // 1536 gives 1.5 KiB.
        assertEquals("1.5 kB", AlbumFragment.humanReadableByteCount(1500, true));
        assertEquals("1.5 KiB", AlbumFragment.humanReadableByteCount(1536, false));
        // Below one step there is no prefix and no decimal.
        assertEquals("999 B", AlbumFragment.humanReadableByteCount(999, true));
    }

    @Test
    public void mediaStoreHelperCountsABucketAndGivesNoThumbnailAsEmpty() throws Exception {
        MediaFixture.registerMediaStore();
        File folder = temp.newFolder("Clips");
        int id = (int) MediaFixture.addVideo(folder, "a.mp4", 10, 1000);
        MediaFixture.addVideo(folder, "b.mp4", 10, 1000);
        MediaFixture.addVideo(temp.newFolder("Other"), "c.mp4", 10, 1000);
        // The bucket key is the hash code of the folder's lowercased path, and the test expects
        // the two rows added there to carry it.
        long bucket = folder.getPath().toLowerCase().hashCode();
        assertEquals(2, MediaStoreHelper.getNumber(context, bucket));
        // A key that matches no row counts 0 rather than failing.
        assertEquals(0, MediaStoreHelper.getNumber(context, 1));
        // No thumbnail row was inserted, so the lookup by video id and both lookups by bucket give
        // the empty string, not null.
        assertEquals("", MediaStoreHelper.getVideoMediaThumbnailsPathByID(context, id));
        assertEquals("", MediaStoreHelper.getVideoMediaThumbnailsPathByBucket(context, bucket));
        assertEquals("", MediaStoreHelper.getVideoMediaThumbnailsPathByBucket(context, 1));
    }

    @Test
    public void adRowsAreAddedOnlyWhileOnline() throws Exception {
        MediaFixture.registerMediaStore();
        // Five albums with one video each, in F0 to F4.
        for (int i = 0; i < 5; i++) {
            MediaFixture.addVideo(temp.newFolder("F" + i), "a.mp4", 10, 1000);
        }
        MediaFixture.openHome();
        int ads = 0;
        for (Album album : AlbumBrowserFragment.albumlist) {
            ads += album.isAd ? 1 : 0;
        }
        // one first, one after four albums
        assertEquals(2, ads);
        assertTrue(AlbumBrowserFragment.albumlist.get(0).isAd);

        // Clearing the active network makes the next home screen see itself as offline. Its
        // rebuilt static albumlist then holds only the five albums.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        HomeActivity offline = MediaFixture.openHome();
        assertEquals(5, AlbumBrowserFragment.albumlist.size());
        // The list view's adapter shows the same five rows.
        assertEquals(5, ((ListView) offline.findViewById(R.id.gcGridViewServices)).getAdapter().getCount());
        for (Album album : AlbumBrowserFragment.albumlist) {
            assertFalse(album.isAd);
        }
    }
}
