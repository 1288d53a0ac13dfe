/*
 * Robolectric tests of the home screen's album list, run against the content provider that
 * MediaFixture registers under "media", with real files in a temporary folder. setUp puts two
 * videos in Holiday and one in Movies, so most expectations read Holiday with 2 and Movies with 1.
 * The helpers read rows straight from the list adapter and long-press by calling the list's
 * listener. The tests then check the rows, the no-data text and the files on disk after a refresh,
 * search, rename, delete, share or info action.
 */
package com.torvonex.vidplayerpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The album list, its refresh, search and actions.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumsTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    File holiday, movies;
    long beach, hills;

    @Before
    public void setUp() throws Exception {
        MediaFixture.registerMediaStore();
        holiday = temp.newFolder("Holiday");
        movies = temp.newFolder("Movies");
        beach = MediaFixture.addVideo(holiday, "beach.mp4", 10, 1000);
        hills = MediaFixture.addVideo(holiday, "hills.mp4", 10, 1000);
        MediaFixture.addVideo(movies, "film.mp4", 10, 1000);
    }

    /**
     * The visible rows of a list: name and counter text of an album row, file name of a video row.
     */
    static List<String> rows(ListView list, int... textIds) {
        // Skips rows whose itemOfAlbum view is hidden and joins the given text views of each kept
        // row with no separator. The result is sorted so adapter order does not matter, and a list
        // with no adapter gives an empty list.
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.itemOfAlbum).getVisibility() == View.VISIBLE) {
                StringBuilder text = new StringBuilder();
                for (int id : textIds) {
                    text.append(((TextView) row.findViewById(id)).getText());
                }
                rows.add(text.toString());
            }
        }
        Collections.sort(rows);
        return rows;
    }

    static List<String> albumRows(HomeActivity home) {
        return rows((ListView) home.findViewById(R.id.gcGridViewServices), R.id.gcTextViewServiceTitle, R.id.gcTextCounter);
    }

    @Test
    public void listsOneRowPerExistingFolderWithItsCount() throws Exception {
        // Gone gets a store row, but its file and folder are deleted again; the expected list
        // shows that albums appear only for folders still on disk, and Holiday's 2 comes from its
        // two rows.
        MediaFixture.addVideo(new File(temp.getRoot(), "Gone"), "old.mp4", 10, 1000);
        new File(temp.getRoot(), "Gone/old.mp4").delete();
        new File(temp.getRoot(), "Gone").delete();
        HomeActivity home = MediaFixture.openHome();
        assertEquals(List.of("Holiday Video 2", "Movies Video 1"), albumRows(home));
        assertEquals(View.GONE, home.findViewById(R.id.txtNoData).getVisibility());
    }

    @Test
    public void noVideosShowsTheNoDataText() {
        // Both the store rows and the active network are cleared before the screen opens; the
        // empty store must show txtNoData and hide the swipe layout.
        RuntimeEnvironment.getApplication().getContentResolver().delete(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        HomeActivity home = MediaFixture.openHome();
        assertEquals(View.VISIBLE, home.findViewById(R.id.txtNoData).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.swipeRefreshLayout).getVisibility());
    }

    @Test
    public void pullToRefreshAndTheRefreshItemReadTheStoreAgain() throws Exception {
        HomeActivity home = MediaFixture.openHome();
        MediaFixture.addVideo(temp.newFolder("Clips"), "a.mp4", 10, 1000);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.swipeRefreshLayout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        assertEquals(List.of("Clips Video 1", "Holiday Video 2", "Movies Video 1"), albumRows(home));

        MediaFixture.addVideo(movies, "second.mp4", 10, 1000);
        ((Toolbar) home.findViewById(R.id.app_bar)).getMenu().performIdentifierAction(R.id.refresh, 0);
        assertEquals(List.of("Clips Video 1", "Holiday Video 2", "Movies Video 2"), albumRows(home));
    }

    @Test
    public void searchViewFiltersTheAlbumsAndEmptyTextRestoresThem() throws Exception {
        MediaFixture.addVideo(temp.newFolder("My Trip"), "a.mp4", 10, 1000);
        HomeActivity home = MediaFixture.openHome();
        SearchView search = (SearchView) ((Toolbar) home.findViewById(R.id.app_bar)).getMenu().findItem(R.id.search).getActionView();
        // "TRI" finds "My Trip", so matching ignores case and is not limited to the start of the
        // name; "x" matches nothing and must show txtNoData.
        search.setQuery("TRI", false);
        assertEquals(List.of("My Trip Video 1"), albumRows(home));
        search.setQuery("x", false);
        assertEquals(View.VISIBLE, home.findViewById(R.id.txtNoData).getVisibility());
        // An empty query brings back all three albums and hides the no-data text again.
        search.setQuery("", false);
        assertEquals(3, albumRows(home).size());
        assertEquals(View.GONE, home.findViewById(R.id.txtNoData).getVisibility());
    }

    /**
     * The position of the row that shows text.
     */
    static int position(ListView list, String text, int textId) {
        // Unlike rows, this does not skip hidden rows, so positions match the adapter's own; when
        // no row matches, it throws an AssertionError, which fails the test.
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            View row = list.getAdapter().getView(position, null, list);
            if (text.contentEquals(((TextView) row.findViewById(textId)).getText())) {
                return position;
            }
        }
        throw new AssertionError("no row " + text);
    }

    static void longPress(ListView list, String text, int textId) {
        int position = position(list, text, textId);
        // Calls the listener directly, passing the row's position as both the position and the id.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void longPressRenamesAFolderOnDisk() {
        HomeActivity home = MediaFixture.openHome();
        ListView list = (ListView) home.findViewById(R.id.gcGridViewServices);
        longPress(list, "Holiday", R.id.gcTextViewServiceTitle);
        // A long press shows the lay action bar and sets the static
        // AlbumBrowserFragment.longpressed flag, which openHome resets before each screen it
        // opens.
        assertEquals(View.VISIBLE, home.findViewById(R.id.lay).getVisibility());
        assertTrue(AlbumBrowserFragment.longpressed);

        home.findViewById(R.id.imgedit).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The rename dialog's view is its EditText, filled in with the current folder name.
        EditText name = (EditText) shadowOf(dialog).getView();
        assertEquals("Holiday", name.getText().toString());
        name.setText("Summer");
        MediaFixture.idle(); // the screen is laid out while the name is typed
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MediaFixture.idle();
        // The confirmed rename moves the folder on disk and lists it as Summer with both videos;
        // no store row is left at the old beach.mp4 path.
        assertFalse(holiday.exists());
        assertTrue(new File(temp.getRoot(), "Summer/beach.mp4").exists());
        assertEquals(List.of("Movies Video 1", "Summer Video 2"), albumRows(home));
        Cursor old = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Video.Media.DATA + " = ?", new String[]{new File(holiday, "beach.mp4").getPath()}, null);
        assertEquals(0, old.getCount());
    }

    @Test
    public void longPressDeletesAFolderAndItsFiles() {
        HomeActivity home = MediaFixture.openHome();
        ListView list = (ListView) home.findViewById(R.id.gcGridViewServices);
        longPress(list, "Movies", R.id.gcTextViewServiceTitle);
        home.findViewById(R.id.imgdelete).performClick();
        // Confirming deletes only the Movies folder; afterwards the selection flag and the action
        // bar are cleared.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MediaFixture.idle();
        assertFalse(movies.exists());
        assertTrue(holiday.exists());
        assertEquals(List.of("Holiday Video 2"), albumRows(home));
        assertFalse(AlbumBrowserFragment.longpressed);
        assertEquals(View.GONE, home.findViewById(R.id.lay).getVisibility());
    }

    @Test
    public void longPressOnASearchResultActsOnThatAlbum() {
        HomeActivity home = MediaFixture.openHome();
        ((SearchView) ((Toolbar) home.findViewById(R.id.app_bar)).getMenu().findItem(R.id.search).getActionView()).setQuery("mov", false);
        // The long press is made on the filtered list, which shows only Movies; the delete must
        // remove that folder and keep Holiday.
        longPress((ListView) home.findViewById(R.id.gcGridViewServices), "Movies", R.id.gcTextViewServiceTitle);
        home.findViewById(R.id.imgdelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MediaFixture.idle();
        assertFalse(movies.exists());
        assertTrue(holiday.exists());
    }

    @Test
    public void longPressSharesShowsInfoAndBackClearsTheSelection() {
        HomeActivity home = MediaFixture.openHome();
        ListView list = (ListView) home.findViewById(R.id.gcGridViewServices);
        longPress(list, "Holiday", R.id.gcTextViewServiceTitle);
        home.findViewById(R.id.imgshare).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("video/*", share.getType());
        assertEquals(List.of(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, beach), ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, hills)),
                share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        home.findViewById(R.id.imginfo).performClick();
        // Info opens a dialog with the folder name, its full path and "2 Video" for its two files.
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Holiday", ((TextView) info.findViewById(R.id.title)).getText().toString());
        assertEquals(holiday.getPath(), ((TextView) info.findViewById(R.id.location)).getText().toString());
        assertEquals("2 Video", ((TextView) info.findViewById(R.id.count)).getText().toString());

        // Back with a selection open clears the flag and hides the action bar.
        home.onBackPressed();
        assertFalse(AlbumBrowserFragment.longpressed);
        assertEquals(View.GONE, home.findViewById(R.id.lay).getVisibility());
    }
}
