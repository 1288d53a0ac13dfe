/*
 * Lists the device's video folders as albums built from MediaStore. When the network check passes,
 * ad placeholder entries are mixed in, and a long-pressed album can be renamed, deleted, shared or
 * described. onCreateView binds the views and then asks for read-storage permission, and
 * loadAlbums runs once that permission is held. loadAlbums runs again on swipe refresh, from the
 * refresh menu item (directly or after the interstitial is dismissed) and after a rename scan
 * completes. The static albumlist feeds AlbumAdapter, and SetSearchFilter swaps in a filtered
 * copy. A long-press detaches the long-click listener and shows the selection bar until
 * removeSelect or a delete reattaches it.
 */
package com.torvonex.vidplayerpro;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.torvonex.vidplayerpro.adapter.AlbumAdapter;
import com.torvonex.vidplayerpro.database.MediaStoreHelper;
import com.torvonex.vidplayerpro.model.Album;
import com.torvonex.vidplayerpro.playback.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The fragment is itself the long-click listener, so passing null or this to
 * setOnItemLongClickListener switches single-selection mode on or off.
 */
public class AlbumBrowserFragment extends Fragment implements AdapterView.OnItemLongClickListener {
    /**
     * Static, so it is shared by every instance. loadAlbums replaces it with a new list, and a
     * long-press delete removes its album from it.
     */
    public static ArrayList<Album> albumlist = new ArrayList<>();
    /**
     * Set true when the selection bar appears and false by removeSelect and by a confirmed delete;
     * static, so it is shared by every instance.
     */
    public static boolean longpressed = false;
    ListView albumListView;
    ImageView editButton, deleteButton, shareButton, infoButton;
    LinearLayout selectionBar;
    TextView emptyText;
    SwipeRefreshLayout swipeRefresh;
    AlbumAdapter albumAdapter;
    Menu optionsMenu;
    /**
     * Filled by the info button from the long-pressed album just before AlbumInfoDialog is shown,
     * which then reads them.
     */
    String selectedPath, selectedBucketName, selectedSize;
    int selectedCounter;
    /**
     * Result of the last non-empty search, replaced on each call to SetSearchFilter.
     */
    ArrayList<Album> filteredAlbums = new ArrayList<>();
    /**
     * Reset for each album in filterAlbums so an album is added at most once even when several of
     * its words match.
     */
    boolean matchFound = false;
    /**
     * Created in onCreateView; the refresh menu item shows it only once an ad has loaded.
     */
    private InterstitialAd interstitialAd;

    /**
     * On API 23 and up, loads at once when READ_EXTERNAL_STORAGE is already granted, otherwise
     * requests it with code 22 and leaves loading to onRequestPermissionsResult. Below 23 the
     * permission comes with the install, so it loads directly.
     */
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
            } else {
                loadAlbums();
                return;
            }

            // Reached only when the permission is missing, since the granted branch returns.
            if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 22);
            }
        } else {
            loadAlbums();
        }
    }

    /**
     * Case-insensitive prefix search that skips ad entries. Example: name "My Movies" and text
     * "mov" give the candidates "my movies", "my" and "movies". "my " is not "mov", and "my" is
     * shorter than the text, so it is skipped. "movies" starts with "mov", so the album is kept.
     */
    private ArrayList<Album> filterAlbums(ArrayList<Album> arr, String text) {
        CharSequence constraint = text.toLowerCase();
        ArrayList<Album> list = new ArrayList<Album>();
        for (Album album : arr) {
            matchFound = false;
            // Ad entries have no name to match
            if (album.isAd) {
                continue;
            }

            // Match the prefix against the whole name and each of its words
            ArrayList<String> compList = new ArrayList<String>(Arrays.asList(album.bucketname.toLowerCase().split(" ")));
            compList.add(0, album.bucketname.toLowerCase());

            for (String s : compList) {
                // Shorter candidates cannot match, and substring would throw on them.
                if (s.length() >= constraint.length()) {
                    // Both strings now have the same length, so the contains check below amounts
                    // to equality.
                    String tempName = s.substring(0, constraint.length()).toLowerCase();
                    // Without matchFound, "movies" would add an album named "Movies" twice, once
                    // for the whole name and once for the word.
                    if (!matchFound && tempName.contains(constraint)) {
                        list.add(album);
                        matchFound = true;
                    }
                }


            }

        }
        return list;
    }

    /**
     * Reattaching this fragment as listener ends the single-selection lock set in onItemLongClick.
     */
    private void enableItemLongClick() {
        albumListView.setOnItemLongClickListener(this);
    }

    /**
     * Deletes MediaStore video rows whose DATA is the absolute path or lies under it.
     */
    private void removeMediaStoreEntry(Context context, File file) {
        // Example: for /sdcard/Movies (14 characters) the second test compares the first 15
        // characters of DATA with "/sdcard/Movies/". It matches /sdcard/Movies/a.mp4 but not
        // /sdcard/MoviesOld/a.mp4.
        context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.DATA + "=? OR substr(" + MediaStore.Video.Media.DATA + ", 1, ?) = ?",
                new String[]{file.getAbsolutePath(), String.valueOf(file.getAbsolutePath().length() + 1), file.getAbsolutePath() + "/"});
    }

    /**
     * Walks all external videos sorted by BUCKET_ID and creates an Album whenever the bucket id
     * differs from the previous row's. Because of the sort, each bucket's rows are adjacent, so
     * each bucket yields one album. It writes to swipeRefresh, emptyText and albumListView, so it
     * must run on the UI thread after onCreateView has bound them.
     */
    private void loadAlbums() {

        List<String> thumbsID = new ArrayList<String>();
        thumbsID.clear();
        albumlist = new ArrayList<>();
        ContentResolver cr = getActivity().getContentResolver();

        String[] projection = {MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.BUCKET_ID};

        // Sorting by BUCKET_ID keeps one folder's videos adjacent, which the change test in the
        // loop relies on.
        final Cursor videoCursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Video.Media.BUCKET_ID);

        // Column indexes are looked up by name, so they do not depend on the projection order.
        int BUCKET_DISPLAY_NAME_INDEX = videoCursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
        int DATA_INDEX = videoCursor.getColumnIndex(MediaStore.Video.Media.DATA);
        int BUCKET_ID_INDEX = videoCursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);


        albumlist = new ArrayList<>();

        albumlist.clear();
        if (videoCursor.getCount() < 0) {
            swipeRefresh.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            Log.i("", "doInBackground: ");
        } else {
            int counter = 0;
            albumlist.clear();
            // The list starts with an ad entry when the network check passes.
            if (NetworkUtils.CheckNet(getActivity())) {
                Album albumAd = new Album();
                albumAd.isAd = true;
                albumlist.add(albumAd);
            }

            // Holds the bucket id of the previous row, so only the first row of each bucket starts
            // an album.
            long tempBucketID = 0;
            while (videoCursor.moveToNext()) {
                // An ad entry after every four albums
                if (counter == 4) {
                    if (NetworkUtils.CheckNet(getActivity())) {
                        Album albumAd = new Album();
                        albumAd.isAd = true;
                        albumlist.add(albumAd);
                    }
                    counter = 0;
                }
                // The id is read with getInt and widened to long for comparison and storage.
                long bucketID = videoCursor.getInt(BUCKET_ID_INDEX);

                if (tempBucketID != bucketID) {
                    Album album = new Album();
                    album.bucketid = bucketID;
                    album.bucketname = videoCursor.getString(BUCKET_DISPLAY_NAME_INDEX);
                    Log.i("", "doInBackground: counter" + album.counter);
                    // Thumbnail path and video count take further per-bucket lookups through
                    // MediaStoreHelper, one pair for each album.
                    String thumb = MediaStoreHelper.getVideoMediaThumbnailsPathByBucket(getActivity(), album.bucketid);
                    album.counter = MediaStoreHelper.getNumber(getActivity(), album.bucketid);
                    String videoPath = videoCursor.getString(DATA_INDEX);
                    // The folder comes from the first video row seen for the bucket:
                    // "/sdcard/Movies/a.mp4" gives "/sdcard/Movies".
                    album.fullpath = videoPath.substring(0, videoPath.lastIndexOf('/'));
                    Log.i("", "path: " + album.fullpath);

                    // Folders MediaStore still lists but that are gone from disk are left out.
                    if (new File(album.fullpath).exists()) {
                        albumlist.add(album);
                    }
                    thumbsID.add(thumb);
                    counter++;
                    tempBucketID = bucketID;
                }
            }

            videoCursor.close();

        }
        // Stops the spinner whether this load came from a swipe or from elsewhere.
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }

        // A new adapter is built on every load. A list holding only the ad entry counts as
        // non-empty here.
        if (albumlist != null && albumlist.size() > 0) {
            swipeRefresh.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            albumAdapter = new AlbumAdapter(getActivity(), albumlist);
            albumListView.setAdapter(albumAdapter);
            albumAdapter.notifyDataSetChanged();
        } else {
            swipeRefresh.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }

        thumbsID.clear();
    }

    /**
     * Non-empty text shows the filtered albums, while null or empty text restores the full
     * albumlist. Because the adapter is replaced, a long-press afterwards indexes into whatever
     * list is shown.
     */
    public void SetSearchFilter(String fillter) {
        if (fillter != null && !fillter.equals("")) {
            filteredAlbums = filterAlbums(albumlist, fillter);
            if (filteredAlbums != null && filteredAlbums.size() > 0) {
                swipeRefresh.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
                albumAdapter = new AlbumAdapter(getActivity(), filteredAlbums);
                albumListView.setAdapter(albumAdapter);
            } else {
                swipeRefresh.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            }
        } else {
            if (albumlist != null && albumlist.size() > 0) {
                swipeRefresh.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
                albumAdapter = new AlbumAdapter(getActivity(), albumlist);
                albumListView.setAdapter(albumAdapter);
                albumAdapter.notifyDataSetChanged();
            } else {
                swipeRefresh.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Broadcasts a scan-file request so the media scanner indexes the given path; renameFile uses
     * it for the new folder.
     */
    public void addMedia(Context context, final File file) {
        Intent ix = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        ix.setData(Uri.fromFile(file));
        context.sendBroadcast(ix);
    }

    /**
     * Deletes depth-first, so each directory is emptied before its own delete, since File.delete
     * fails on a non-empty directory. The boolean results are ignored.
     */
    public void deleteDirectory(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File child : files)
                deleteDirectory(child);
        }

        file.delete();
    }

    /**
     * The hosting activity must be a HomeActivity because of the casts below. Views are bound
     * before requestStoragePermission because it may call loadAlbums synchronously, and loadAlbums
     * uses them.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_gallery_list, container, false);
        ((HomeActivity) getActivity()).getSupportActionBar().setTitle("Albums");
        ((HomeActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        albumListView = (ListView) view.findViewById(R.id.gcGridViewServices);
        emptyText = (TextView) view.findViewById(R.id.txtNoData);
        editButton = (ImageView) view.findViewById(R.id.imgedit);
        deleteButton = (ImageView) view.findViewById(R.id.imgdelete);
        shareButton = (ImageView) view.findViewById(R.id.imgshare);
        infoButton = (ImageView) view.findViewById(R.id.imginfo);
        selectionBar = (LinearLayout) view.findViewById(R.id.lay);
        albumListView.setOnItemLongClickListener(this);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        requestStoragePermission();
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadAlbums();
            }
        });

        setHasOptionsMenu(true);
        // Any exception from setting the listener or from loadAd is swallowed, so the view is
        // still returned.
        interstitialAd = new InterstitialAd(getContext(), "YOUR_PLACEMENT_ID");


        try {
            interstitialAd.setAdListener(new InterstitialAdListener() {

                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Interstitial displayed callback
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Reload the list and load the next ad
                    AlbumBrowserFragment.this.loadAlbums();
                    // Each show uses up the loaded ad, so a new one is requested for the next
                    // refresh.
                    interstitialAd.loadAd();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Interstitial ad is loaded and ready to be displayed
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                }
            });


            interstitialAd.loadAd();
        } catch (Exception e) {
        }

        return view;
    }

    /**
     * Clears the long-click listener so only one row can be selected at a time.
     * enableItemLongClick restores it. Highlights the row, shows the selection bar and binds the
     * four buttons to the album at this position of the list shown, which a search may have
     * filtered. Returns false, so the event is not reported as consumed.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // The album is taken from the adapter's own list, so it matches the pressed row even after
        // a search has filtered the list.
        final Album album = ((AlbumAdapter) parent.getAdapter()).gal_albumlist.get(position);
        albumListView.setOnItemLongClickListener(null);
        view.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.greySelect));
        longpressed = true;
        selectionBar.setVisibility(View.VISIBLE);
        // All four button listeners are replaced on each long-press, so they act on the album
        // captured here.
        editButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                final EditText edittext = new EditText(getActivity());
                alert.setMessage("Rename to");
                edittext.setText(album.bucketname);
                edittext.setSelectAllOnFocus(true);
                alert.setView(edittext);

                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        String name = edittext.getText().toString();
                        String path = album.fullpath;
                        File from = new File(path);
                        // The renamed folder stays beside the old one: "/sdcard/Movies" renamed to
                        // "Clips" becomes "/sdcard/Clips".
                        String rawPath = path.substring(0, path.lastIndexOf('/'));
                        File to = new File(rawPath + "/" + name);
                        Log.i("xxxxx", "onClick: " + path);
                        Log.i("xxxxx", "onClick: " + rawPath + "/" + name);
                        boolean isSuccess = renameFile(getActivity().getApplicationContext(), from, to);
                        // Scan requests for both old and new paths are sent whether or not the
                        // rename succeeded.
                        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(from)));
                        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(to)));
                        if (isSuccess) {
                            // Only after success is the new folder scanned, and the list reloads
                            // once that scan finishes, so the renamed bucket shows up.
                            MediaScannerConnection.scanFile(getActivity(),
                                    new String[]{rawPath + "/" + name}, null,
                                    new MediaScannerConnection.OnScanCompletedListener() {
                                        public void onScanCompleted(String path, Uri uri) {
                                            // updating list after refresh, on the UI thread: the
                                            // scanner calls back on a thread of its own
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    loadAlbums();
                                                }
                                            });
                                        }
                                    });


                        } else {
                            Toast.makeText(getActivity(), "Try again..", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                alert.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Canceled.
                        dialog.dismiss();
                    }
                });
                alert.show();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setMessage("All files under these folder will be deleted..");
                alert.setTitle("DELETE");
                alert.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    final int which) {
                                final String path = album.fullpath;
                                Log.i("vx", "onClick: " + path);
                                // Files go from disk first; the scan below then brings MediaStore
                                // in line.
                                deleteDirectory(new File(path));

                                // The list shown right away still holds the deleted album, which
                                // the scan callback then removes.
                                if (albumlist != null && albumlist.size() > 0) {
                                    swipeRefresh.setVisibility(View.VISIBLE);
                                    emptyText.setVisibility(View.GONE);
                                    albumAdapter = new AlbumAdapter(getActivity(), albumlist);
                                    albumListView.setAdapter(albumAdapter);
                                    albumAdapter.notifyDataSetChanged();
                                } else {
                                    loadAlbums();
                                }
                                // Leaves selection mode and reattaches the long-click listener
                                // before the scan finishes.
                                longpressed = false;
                                selectionBar.setVisibility(View.GONE);
                                enableItemLongClick();

                                // Scanning the deleted path lets MediaStore drop rows for files no
                                // longer on disk.
                                MediaScannerConnection.scanFile(getActivity(),
                                        new String[]{path}, null,
                                        new MediaScannerConnection.OnScanCompletedListener() {
                                            public void onScanCompleted(String path, Uri uri) {
                                                // The scanner calls back on a thread of its own
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // updating list after refresh
                                                        Log.i("", "deleted ");
                                                        Log.i("", "onScanCompleted:before " + albumlist.size());
                                                        // Drops the album captured at long-press, then
                                                        // refreshes the view. An emptied list
                                                        // triggers a full reload.
                                                        albumlist.remove(album);
                                                        if (albumlist != null && albumlist.size() > 0) {
                                                            swipeRefresh.setVisibility(View.VISIBLE);
                                                            emptyText.setVisibility(View.GONE);
                                                            albumAdapter = new AlbumAdapter(getActivity(), albumlist);
                                                            albumListView.setAdapter(albumAdapter);
                                                            albumAdapter.notifyDataSetChanged();
                                                        } else {
                                                            loadAlbums();
                                                        }
                                                        Log.i("xxxxx", "onScanCompleted:after " + albumlist.size());
                                                    }
                                                });

                                            }
                                        });

                            }
                        });

                alert.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Canceled.
                        dialog.dismiss();
                    }
                });
                alert.show();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // A folder is no stream: the album's videos go as their media store content URIs
                Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                ArrayList<Uri> videoUris = new ArrayList<>();
                // Column 0 of each row is appended as the id to the video content URI, one URI per
                // video in the bucket.
                Cursor videos = MediaStoreHelper.queryBucket(getActivity(), album.bucketid);
                while (videos.moveToNext())
                    videoUris.add(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videos.getLong(0)));
                videos.close();
                shareIntent.setType("video/*");
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, videoUris);
                // The chooser lets the user pick a target app every time instead of using a saved
                // default.
                startActivity(Intent.createChooser(shareIntent, "Share video using"));
            }
        });
        infoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Stored in fields because AlbumInfoDialog reads them in its onCreate.
                selectedPath = album.fullpath;
                selectedCounter = album.counter;
                selectedSize = album.size;
                selectedBucketName = album.bucketname;
                Log.i("xxxxx", "onClick: " + selectedPath + selectedCounter + selectedSize);

                // The dialog is an inner class, so it reads the selected* fields set just above.
                new AlbumInfoDialog(getActivity()).show();
            }
        });
        return false;
    }

    /**
     * The refresh item shows the interstitial when one has loaded and lets its dismissal reload
     * the list; otherwise it reloads directly. Every item is still passed on to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {

            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            } else {
                loadAlbums();
            }

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Keeps the menu handed in each time the menu is prepared.
        optionsMenu = menu;
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 22 is the one requestStoragePermission and the repeat request below use.
            case 22: {
                // When denied, the request is repeated while the permission is still missing, unless
                // the user chose never to be asked again. An interrupted request has no results.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadAlbums();
                } else {
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED
                                && shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 22);
                        }
                    }


                }
            }
        }
    }

    /**
     * Ends selection mode from outside the fragment. Setting a new adapter makes the list rebuild
     * its rows, dropping the grey background set at long-press; an empty list triggers a full
     * reload instead.
     */
    public void removeSelect() {
        enableItemLongClick();

        if (albumlist != null && albumlist.size() > 0) {
            swipeRefresh.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            albumAdapter = new AlbumAdapter(getActivity(), albumlist);
            albumListView.setAdapter(albumAdapter);
            albumAdapter.notifyDataSetChanged();
        } else {
            loadAlbums();
        }
        longpressed = false;
        selectionBar.setVisibility(View.GONE);

    }

    /**
     * On success, removes MediaStore rows for the old folder and everything under it, then asks
     * for the new path to be scanned. The return value is renameTo's result, so a failed rename
     * leaves MediaStore untouched.
     */
    public boolean renameFile(Context context, File oldFile, File newFile) {
        if (oldFile.renameTo(newFile)) {
            removeMediaStoreEntry(context, oldFile);
            // Add the newly renamed file to the media store.
            addMedia(context, newFile);
            return true;
        }

        // Rename failed
        return false;
    }

    /**
     * Inner, non-static dialog that shows the fragment's selected* fields in onCreate, so they
     * must be set before show, as the info button does.
     */
    public class AlbumInfoDialog extends Dialog implements
            View.OnClickListener {

        public Activity activity;
        public Dialog ownerDialog;
        public TextView yes;
        TextView titleText, locationText, sizeText, countText;


        public AlbumInfoDialog(Activity a) {
            super(a);
            this.activity = a;
        }

        /**
         * Every click dismisses the dialog; the btn_yes case does the same as the fallthrough
         * below.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_yes:
                    dismiss();
                    break;
            }
            dismiss();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must come before setContentView, since window features cannot be requested once
            // content is added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.vid_info);
            titleText = (TextView) findViewById(R.id.title);
            locationText = (TextView) findViewById(R.id.location);
            sizeText = (TextView) findViewById(R.id.size);
            countText = (TextView) findViewById(R.id.count);
            yes = (TextView) findViewById(R.id.btn_yes);
            Log.i("xxxxx", "onClick: " + selectedPath + selectedCounter + selectedSize);
            yes.setOnClickListener(this);
            locationText.setText(selectedPath);
            titleText.setText(selectedBucketName);
            // A counter of 3 shows "3 Video".
            countText.setText(selectedCounter + " Video");
        }
    }

}
