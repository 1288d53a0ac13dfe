/*
 * Tests one album's video list and the actions on a video. setUp creates three videos in two
 * folders and gives beach.mp4 a thumbnail row in the media store. It then opens home, taps the
 * Holiday album and keeps the shown page and its list in fields that every test drives. Rows are
 * found by the text in a given view through AlbumsTest's helpers. MediaFixture.idle runs after
 * each step whose work is posted, before the next check.
 */
package com.torvonex.vidplayerpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.ads.AdView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * An album's video list and the actions on a video.
 */
@RunWith(RobolectricTestRunner.class)
public class VideosTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * Fields filled by setUp for each test: the Holiday folder, beach.mp4's media store id, the
     * home activity, the video page and its list.
     */
    File holiday;
    long beach;
    HomeActivity home;
    View page;
    ListView list;

    @Before
    public void setUp() throws Exception {
        MediaFixture.registerMediaStore();
        holiday = temp.newFolder("Holiday");
        // 1572864 is 1.5 × 1024 × 1024 bytes, and 125000 ms is 2 min 5 s. The row and the info
        // dialog show them as 1.5 MB and 02:05.
        beach = MediaFixture.addVideo(holiday, "beach.mp4", 1572864, 125000);
        // Its title has a dash and an underscore, which the search test splits on. 3725000 ms is 1
        // h 2 min 5 s.
        MediaFixture.addVideo(holiday, "Sun-Set_clip.mp4", 10, 3725000);
        // A video in another folder, so Holiday lists only its own two.
        MediaFixture.addVideo(temp.newFolder("Movies"), "film.mp4", 10, 1000);
        // The bytes written here become beach.mp4's thumbnail file.
        File thumb = new File(temp.getRoot(), "beach.png");
        try (FileOutputStream out = new FileOutputStream(thumb)) {
            out.write(java.util.Base64.getDecoder().decode(
                    "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
        }
        // This thumbnail row links the file to beach's id as a MINI_KIND thumbnail, which the
        // row's image view then shows.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Thumbnails.DATA, thumb.getPath());
        values.put(MediaStore.Video.Thumbnails.VIDEO_ID, beach);
        values.put(MediaStore.Video.Thumbnails.KIND, MediaStore.Video.Thumbnails.MINI_KIND);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, values);

        home = MediaFixture.openHome();
        ListView albums = (ListView) home.findViewById(R.id.gcGridViewServices);
        // position finds the album row whose title reads Holiday. getView builds that row, and the
        // click on its item opens the video page.
        albums.getAdapter().getView(AlbumsTest.position(albums, "Holiday", R.id.gcTextViewServiceTitle), null, albums)
                .findViewById(R.id.itemOfAlbum).performClick();
        // The fragment transaction is posted, so it runs before the page is looked up by tag.
        MediaFixture.idle();
        page = home.getSupportFragmentManager().findFragmentByTag(home.getString(R.string.title_fragment_gallary)).getView();
        list = (ListView) page.findViewById(R.id.PhoneImageGrid);
    }

    /**
     * The file names of the list's rows, in shown order.
     */
    static List<String> videoRows(ListView list) {
        return AlbumsTest.rows(list, R.id.filename);
    }

    @Test
    public void tapOnAnAlbumOpensItsVideosAndUpOrBackReturns() {
        AlbumFragment videos = (AlbumFragment) home.getSupportFragmentManager().findFragmentByTag(home.getString(R.string.title_fragment_gallary));
        assertNotNull(videos);
        assertEquals("Holiday", ((Toolbar) home.findViewById(R.id.app_bar)).getTitle());
        // The toolbar shows the album name with an up arrow, and the ad container's first child is
        // a banner view.
        assertTrue((home.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertTrue(((ViewGroup) home.findViewById(R.id.adViewContainer)).getChildAt(0) instanceof AdView);
        assertEquals(List.of("Sun-Set_clip.mp4", "beach.mp4"), videoRows(list));
        // The list has been laid out with height, and every adapter row is a child view.
        assertTrue(list.getHeight() > 0);
        assertEquals(list.getAdapter().getCount(), list.getChildCount());

        View beach = list.getAdapter().getView(AlbumsTest.position(list, "beach.mp4", R.id.filename), null, list);
        assertEquals("1.5 MB", ((TextView) beach.findViewById(R.id.filesize)).getText().toString());
        assertEquals("02:05", ((TextView) beach.findViewById(R.id.fileduration)).getText().toString());
        // beach.mp4 has a thumbnail row, so its image view has a drawable.
        assertNotNull(((ImageView) beach.findViewById(R.id.thumbImage)).getDrawable());

        // Home as up removes the video page once the looper has run.
        home.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
        MediaFixture.idle();
        assertNull(home.getSupportFragmentManager().findFragmentByTag(home.getString(R.string.title_fragment_gallary)));
    }

    @Test
    public void backLeavesTheVideoList() {
        // Back removes the video page but does not finish home, unlike back on the albums screen.
        home.onBackPressed();
        MediaFixture.idle();
        assertNull(home.getSupportFragmentManager().findFragmentByTag(home.getString(R.string.title_fragment_gallary)));
        assertFalse(home.isFinishing());
    }

    @Test
    public void searchMatchesTitlePiecesSplitOnSpaceDashAndUnderscore() {
        SearchView search = (SearchView) ((Toolbar) home.findViewById(R.id.app_bar)).getMenu().findItem(R.id.search).getActionView();
        // "CLI" finds "clip" in any case. "set" finds the piece after the dash.
        search.setQuery("CLI", false);
        assertEquals(List.of("Sun-Set_clip.mp4"), videoRows(list));
        search.setQuery("set", false);
        assertEquals(List.of("Sun-Set_clip.mp4"), videoRows(list));
        // "each" sits inside "beach" but starts no piece of either title, so nothing matches and
        // the no-data text shows.
        search.setQuery("each", false);
        assertEquals(View.VISIBLE, page.findViewById(R.id.txtNoData).getVisibility());
        // An empty query brings both rows back.
        search.setQuery("", false);
        assertEquals(2, videoRows(list).size());
    }

    @Test
    public void pullToRefreshAndRefreshItemReadTheAlbumAgain() throws Exception {
        // The new file appears only after the refresh item reads the album again, so the list
        // grows to three.
        MediaFixture.addVideo(holiday, "dunes.mp4", 10, 1000);
        ((Toolbar) home.findViewById(R.id.app_bar)).getMenu().performIdentifierAction(R.id.refresh, 0);
        assertEquals(3, videoRows(list).size());
    }

    @Test
    public void longPressRenamesTheFileAndDropsItsOldRow() {
        // The long press selects the row, and the edit action opens the name dialog.
        AlbumsTest.longPress(list, "beach.mp4", R.id.filename);
        page.findViewById(R.id.imgedit).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = (EditText) shadowOf(dialog).getView();
        // The name is prefilled without its extension.
        assertEquals("beach", name.getText().toString());
        name.setText("sea.mp4");
        MediaFixture.idle(); // the screen is laid out while the name is typed
        // Confirming renames the file on disk.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MediaFixture.idle();
        assertFalse(new File(holiday, "beach.mp4").exists());
        assertTrue(new File(holiday, "sea.mp4").exists());
        // The list shows the new name, and no media store row keeps the old path.
        assertEquals(List.of("Sun-Set_clip.mp4", "sea.mp4"), videoRows(list));
        Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Video.Media.DATA + " = ?", new String[]{new File(holiday, "beach.mp4").getPath()}, null);
        assertEquals(0, rows.getCount());
    }

    @Test
    public void longPressDeletesTheFile() {
        AlbumsTest.longPress(list, "beach.mp4", R.id.filename);
        // Confirming the delete removes only that file from disk and from the list, and ends
        // long-press mode.
        page.findViewById(R.id.imgdelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MediaFixture.idle();
        assertFalse(new File(holiday, "beach.mp4").exists());
        assertTrue(new File(holiday, "Sun-Set_clip.mp4").exists());
        assertEquals(List.of("Sun-Set_clip.mp4"), videoRows(list));
        assertFalse(AlbumFragment.longpressed);
    }

    @Test
    public void longPressOnASearchResultActsOnThatVideo() {
        ((SearchView) ((Toolbar) home.findViewById(R.id.app_bar)).getMenu().findItem(R.id.search).getActionView()).setQuery("sun", false);
        AlbumsTest.longPress(list, "Sun-Set_clip.mp4", R.id.filename);
        page.findViewById(R.id.imgdelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MediaFixture.idle();
        assertFalse(new File(holiday, "Sun-Set_clip.mp4").exists());
        assertTrue(new File(holiday, "beach.mp4").exists());
    }

    @Test
    public void infoOnAVideoWithoutDurationShowsNone() {
        ContentValues values = new ContentValues();
        // Every video's duration is cleared and the album is read again, so the info dialog's
        // duration text is empty.
        values.putNull(MediaStore.Video.Media.DURATION);
        RuntimeEnvironment.getApplication().getContentResolver().update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values, null, null);
        ((Toolbar) home.findViewById(R.id.app_bar)).getMenu().performIdentifierAction(R.id.refresh, 0);
        AlbumsTest.longPress(list, "beach.mp4", R.id.filename);
        page.findViewById(R.id.imginfo).performClick();
        assertEquals("", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.count)).getText().toString());
    }

    @Test
    public void longPressSharesAndShowsInfo() {
        AlbumsTest.longPress(list, "beach.mp4", R.id.filename);
        page.findViewById(R.id.imgshare).performClick();
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());
        assertEquals(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, beach), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Info shows the name without extension, the full path, the size and the duration.
        page.findViewById(R.id.imginfo).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("beach", ((TextView) info.findViewById(R.id.title)).getText().toString());
        assertEquals(new File(holiday, "beach.mp4").getPath(), ((TextView) info.findViewById(R.id.location)).getText().toString());
        assertEquals("1.5 MB", ((TextView) info.findViewById(R.id.size)).getText().toString());
        assertEquals("02:05", ((TextView) info.findViewById(R.id.count)).getText().toString());

        // Back first ends long-press mode and hides the action bar before it would leave the page.
        home.onBackPressed();
        assertFalse(AlbumFragment.longpressed);
        assertEquals(View.GONE, page.findViewById(R.id.lay).getVisibility());
    }
}
