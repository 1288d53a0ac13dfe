/*
 * Lists the videos of one media-store album (bucket) in a swipe-to-refresh ListView, with banner
 * ads, ad placeholder rows and interstitials on tap. loadVideos queries the media store by the
 * album's bucket id, builds the static list with ad rows mixed in, and binds a new
 * VideoListAdapter to it. Search, refresh and file changes usually update the screen by building a
 * fresh adapter rather than changing one in place. A long press sets the static longpressed flag,
 * shows the selection bar and wires its rename, delete, share and info buttons to that one video;
 * row taps start VideoViewActivity only while the flag is false. Rename and delete change files on
 * disk, then ask the media scanner to update and reload the list once a scan completes.
 */
package com.torvonex.vidplayerpro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.torvonex.vidplayerpro.database.MediaStoreHelper;
import com.torvonex.vidplayerpro.database.VideoCursorMapper;
import com.torvonex.vidplayerpro.model.Album;
import com.torvonex.vidplayerpro.model.Video;
import com.torvonex.vidplayerpro.playback.NetworkUtils;
import com.torvonex.vidplayerpro.playback.PlayerFlags;
import com.torvonex.vidplayerpro.playback.PlaybackState;
import com.torvonex.vidplayerpro.playback.TimeFormat;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public  class AlbumFragment extends Fragment implements AdapterView.OnItemLongClickListener {
    ListView listView;
    private VideoListAdapter adapter;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Static, so one list is shared by every instance of the fragment and outlives it. loadVideos
     * assigns a new ArrayList instead of clearing this one, so adapters built earlier keep the
     * list they were given.
     */
    public static ArrayList<Video> list = new ArrayList<>();
    /**
     * Scratch flag for filterVideos, reset for each video so a title that matches on several words
     * is added only once.
     */
    boolean isMatched = false;
    /**
     * Result of the last non-empty search; while a search is active the adapter is bound to it, so
     * row positions then index this list, not list.
     */
    ArrayList<Video> filteredList = new ArrayList<>();
    /**
     * Reads the length from disk and rounds to two decimals: 3,000,000 bytes is 2.861 MB, times
     * 100 is 286.1, rounded to 286, giving "2.86 MB". A missing file has length 0 and shows "0.0
     * MB".
     */
    private String getSizeInMb(File file) {
        return (Math.round(file.length() / 1024.0/ 1024.0 * 100.0) / 100.0 )+ " MB";
    }

  TextView noDataText;
  RelativeLayout adContainer;
    private int videoCount;
    /**
     * Set from the "album" argument in onCreateView; loadVideos reads its bucketid, so the
     * fragment needs that argument before the first load.
     */
    private Album album;
    File file;
  private Bitmap[] thumbnails;
  private boolean[] thumbnailLoaded;

  ViewHolder holder;


  ImageView editButton,deleteButton,shareButton,infoButton;
Menu menu;
LinearLayout selectionBar;
public List<String> selection;
 private AdView adView;
    private InterstitialAd interstitialAd;

    /**
     * Matches by word prefix, ignoring case, and keeps the order of videos. Each title is checked
     * whole and as the pieces from splitting the full title on spaces, on hyphens and on
     * underscores. For keyword "tri" and title "My-Trip_beach clip", the hyphen split yields
     * "trip_beach clip", which starts with "tri", so the video is kept.
     */
    private ArrayList<Video>  filterVideos( ArrayList<Video> videos, String keyword)
    {

        keyword = keyword.toLowerCase();
        ArrayList<Video> temp = new ArrayList<Video>();
        for( Video video : videos)
        {
            isMatched = false;
            ArrayList<String>  arrWords = new ArrayList<String>( Arrays.asList(video.title.toLowerCase().split(" ")));
           arrWords.addAll( Arrays.asList( video.title.toLowerCase().split("-")));
            arrWords.addAll( Arrays.asList( video.title.toLowerCase().split("_")));
            // The full title goes first, so a keyword that is a prefix of the whole title matches
            // at once.
            arrWords.add(0, video.title.toLowerCase());

            for (String arrWord :arrWords) {
                // Words shorter than the keyword are skipped, since substring would throw for
                // them. Taking the first keyword.length() characters and testing contains makes
                // this a starts-with test.
                if(arrWord.length()>=keyword.length()){
                    String t = arrWord.substring(0,keyword.length()).toLowerCase();
                // isMatched stops a second add of the same video when later words also match.
                if( !isMatched && t.contains(keyword) )
                {
                    temp.add(video);
                   isMatched = true;
                }}
            }
        }
        return  temp;

    }
  /**
   * Rebuilds list from the media store for the current album and rebinds the list view. It touches
   * views at the end, so it must run on the UI thread; the scanner callbacks below post it there
   * with runOnUiThread.
   */
  private void loadVideos() {
      // Any adapter bound earlier still holds the previous list until it is replaced further down.
      list = new ArrayList<>();

    ContentResolver cr = getActivity().getContentResolver();
     String bucketSelection = "bucket_id = ?";
     // The bucket id is passed as a string to bind the single ? in the selection.
     String[] bucketSelectionArgs = { album.bucketid+""};

     Cursor videoCursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
         null,                   // Which columns to return
         bucketSelection,       // Columns for the WHERE clause
          bucketSelectionArgs,   // Values for the WHERE clause
         null);                  // Sort order

    int videoidIndex = videoCursor.getColumnIndex(MediaStore.Video.Media._ID);
      Log.i("gallary", "doInBackground: "+videoCursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));

    videoCount = videoCursor.getCount();
    thumbnails = new Bitmap[videoCount];
    thumbnailLoaded = new boolean[videoCount];
      // With the network available, an ad placeholder leads the list; placeholders are Video
      // objects that carry only isAd.
      if(NetworkUtils.CheckNet(getActivity())) {
          Video adVideo = new Video();
          adVideo.isAd = true;
          list.add(adVideo);
      }

      // count tracks real videos since the last placeholder. The check runs before the next row is
      // added, so with the network up and 9 videos the list is ad, 1-4, ad, 5-8, ad, 9; with
      // exactly 8 no ad follows the last four.
      int count = 0;
      while (videoCursor.moveToNext()) {
          // insert an ad placeholder after every 4 videos
          if(count == 4) {
              if(NetworkUtils.CheckNet(getActivity())) {
                  Video adVideo = new Video();
                  adVideo.isAd = true;
                  list.add(adVideo);
              }
              count = 0;
          }



          int videoId = videoCursor.getInt(videoidIndex);
          int videoPathIndex = videoCursor.getColumnIndex(MediaStore.Video.Media.DATA);
          MediaStore.Video.Thumbnails.getThumbnail(cr, videoId, MediaStore.Video.Thumbnails.MINI_KIND, null);
          videoCursor.getString(videoPathIndex);
          // Thumbnail path is looked up by the video's media-store id and stored in the model for
          // getView to decode.
          String thumbNailPath = MediaStoreHelper.getVideoMediaThumbnailsPathByID(getActivity(), videoId);
          Video videoDetailsModel = VideoCursorMapper.getVideoDetailsModel(videoCursor, thumbNailPath);
          if(videoDetailsModel.size!="0.0 MB"){
              list.add(videoDetailsModel);
           count++;}
      }
      // Everything needed has been copied into list, so the cursor is closed before the views are
      // updated.
      videoCursor.close();
    // check if there are no results before loading data
      if(swipeRefresh.isRefreshing())
          swipeRefresh.setRefreshing(false);
      if(list!=null && list.size()>0){
          swipeRefresh.setVisibility(View.VISIBLE);
          noDataText.setVisibility(View.GONE);

          listView.setVerticalScrollBarEnabled(false);
          listView.setHorizontalScrollBarEnabled(false);

          // A fresh adapter over the new list; the old one would still point at the list replaced
          // above.
          adapter = new VideoListAdapter(list);

          listView.setAdapter(adapter);
      }
      else{
          // With no rows at all, the refresh layout is hidden and the empty text is shown instead.
          swipeRefresh.setVisibility(View.GONE);
          noDataText.setVisibility(View.VISIBLE);
      }
  }

    /**
     * Deletes the media-store row whose DATA column equals the file's absolute path, so the old
     * entry of a renamed file no longer appears in queries.
     */
    private void removeFromMediaStore(Context context, File videoFile) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String where = MediaStore.Video.Media.DATA + "=?";
        String[] selectionArgs = new String[] {
                videoFile.getAbsolutePath()
        };
        contentResolver.delete(uri, where, selectionArgs);
    }
    /**
     * Formats a byte count with SI (1000) or binary (1024) units. Below one unit it returns plain
     * bytes, e.g. 999 with si gives "999 B".
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        // exp is the largest whole power of the unit that fits: 1,500,000 with si gives a log
        // ratio of 2.18, so exp is 2.
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        // exp - 1 indexes the prefix letters, so exp 2 picks 'M' and the result is "1.5 MB"; in
        // binary mode 2048 gives exp 1, prefix "Ki" and "2.0 KiB".
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
        // String.format uses the default locale, so the decimal separator may be a comma.
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

  /**
   * True while a row is selected by long press; the row click handler in getView checks it and
   * skips playback.
   */
  public static boolean longpressed;
    /**
     * Path of the video whose details InfoDialog shows, set in the info button's handler.
     */
    private String selectedPath;

    /**
     * Reattaches this fragment as the long-click listener; onItemLongClick detaches it, so calling
     * this ends the one-selection-at-a-time lock.
     */
    private void enableItemLongClick() {
        listView.setOnItemLongClickListener(this);
    }

    /**
     * Non-empty text binds an adapter over a filtered copy of list; null or empty text restores
     * the full list. Filtering always starts from list, so each call filters afresh rather than
     * narrowing the previous result.
     */
    public void SetSearchFilter(String newText){

        if(newText != null && !newText.equals("")) {

            filteredList = filterVideos(list, newText);
            if (filteredList != null && filteredList.size() > 0) {
                swipeRefresh.setVisibility(View.VISIBLE);
                noDataText.setVisibility(View.GONE);
                adapter = new VideoListAdapter(filteredList);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            } else {
                swipeRefresh.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
            }
        }
        else {
            if (list != null && list.size() > 0) {
                swipeRefresh.setVisibility(View.VISIBLE);
                noDataText.setVisibility(View.GONE);
                adapter = new VideoListAdapter(list);
                listView.setAdapter(adapter);

            } else {
                swipeRefresh.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Asks the media scanner, by broadcast, to scan one file so its media-store row is added or
     * refreshed.
     */
    public void addMedia(Context ctx, File f) {
        Intent m = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        m.setData(Uri.fromFile(f));
        ctx.sendBroadcast(m);
    }

    /**
     * Deletes a file or a whole tree. Children go first because File.delete fails on a non-empty
     * directory; for a plain file the loop is skipped and only the file is deleted. Failures are
     * not reported.
     */
    public void deleteDirectory(File folder) {
        if (folder.isDirectory()) {
            File[] currentFolders = folder.listFiles();
            for (File file : currentFolders)
                deleteDirectory(file);
        }
        folder.delete();
    }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_video_gallary, container, false);

    adContainer = (RelativeLayout) rootView.findViewById(R.id.adViewContainer);

    // Instantiate an BannerView and define its properties
    adView = new AdView(getContext(), "YOUR_BANNER_PLACEMENT_ID", AdSize.c);

    // Add the ad view to your activity layout
    adContainer.addView(adView);

    // Request an ad
    adView.a();

    // The album argument decides the action-bar title; without it the title is "Videos".
    Bundle bundle = this.getArguments();

    if (bundle != null) {
      album = (Album) bundle.getSerializable("album");
      ((HomeActivity) getActivity()).getSupportActionBar().setTitle(album.bucketname);
         }
    else
      ((HomeActivity) getActivity()).getSupportActionBar().setTitle("Videos");

      ((HomeActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        RelativeLayout adViewContainer = (RelativeLayout) rootView.findViewById(R.id.adViewContainer);
    // Instantiate an BannerView and define its properties
        adView = new AdView(getContext(), "YOUR_BANNER_PLACEMENT_ID", AdSize.c);

    // Add the ad view to your activity layout
    adViewContainer.addView(adView);

    // Request an ad
    adView.a();


    noDataText=((TextView)rootView.findViewById(R.id.txtNoData));
      editButton = (ImageView) rootView.findViewById(R.id.imgedit);
      deleteButton = (ImageView) rootView.findViewById(R.id.imgdelete);
      shareButton = (ImageView) rootView.findViewById(R.id.imgshare);
      infoButton = (ImageView) rootView.findViewById(R.id.imginfo);


      listView = (ListView) rootView.findViewById(R.id.PhoneImageGrid);

      selectionBar = (LinearLayout) rootView.findViewById(R.id.lay);

      swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);

      // Long press starts the selection mode handled in onItemLongClick.
      listView.setOnItemLongClickListener(this);
      // Must follow the lookups above: loadVideos writes to swipeRefresh, noDataText and listView,
      // which are still null before them.
      loadVideos();

     // A swipe reloads from the media store; loadVideos then stops the spinner.
     swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadVideos();
        }
    });
      // Needed for onOptionsItemSelected and onPrepareOptionsMenu to be called for this fragment.
      setHasOptionsMenu(true);

    return rootView;
  }




  /**
   * Selects one row: highlights it, shows the selection bar and binds the four action buttons to
   * that row's video. The listener is removed at once, so a second long press is ignored until
   * enableItemLongClick runs again after a delete or in removeSelect.
   */
  @Override
  public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {

    listView.setOnItemLongClickListener(null);
    // The row's video in the list shown, which a search may have filtered
    final Video video = ((VideoListAdapter) parent.getAdapter()).videos.get(position);

    longpressed = true;
    // The highlight is set on the row view itself; rebinding an adapter, as removeSelect and
    // delete do, builds fresh rows without it.
    view.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.greySelect));
      selectionBar.setVisibility(View.VISIBLE);
      // Rename keeps the file in its directory and uses the typed text as the whole new name,
      // extension included: "/sdcard/Movies/a.mp4" renamed to "b.mp4" becomes
      // "/sdcard/Movies/b.mp4".
      editButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
              final EditText renameText = new EditText(getActivity());
              alert.setMessage("Rename to");
              renameText.setText(video.title);
              renameText.setSelectAllOnFocus(true);
              alert.setView(renameText);

              alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int whichButton) {
                      String renameString = renameText.getText().toString();
                      String  oldpath= video.path;

                      File from =new File (oldpath);

                      //getting directory from file path
                      String dirPath = oldpath.substring(0, oldpath.lastIndexOf('/'));

                      File to = new File(dirPath + '/' + renameString);

                      Log.i("xxxxx", "onClick: " + oldpath);
                      Log.i("xxxxx", "onClick: " + dirPath + "/" + renameString);
                      // renameFile updates the media store only if File.renameTo succeeds.
                      boolean isSuccess = AlbumFragment.this.renameFile(getActivity().getApplicationContext(), from, to);

                      // Both paths are broadcast for scanning whatever the result, so the scanner
                      // revisits the old and the new name.
                      getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.fromFile(from)));
                      getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.fromFile(to)));


                      if (isSuccess) {

                          // The list is reloaded only after this scan of the new path completes,
                          // so the query sees the renamed row.
                          MediaScannerConnection.scanFile(getActivity(), new String[]{dirPath + "/" + renameString}, null,
                                  new MediaScannerConnection.OnScanCompletedListener() {
                                      public void onScanCompleted(String path, Uri uri) {
                                          // The scanner calls back on a thread of its own
                                          getActivity().runOnUiThread(new Runnable() {
                                              @Override
                                              public void run() {
                                                  loadVideos();
                                              }
                                          });
                                      }
                                  });


                      } else {

                          // When renameTo fails nothing on disk has changed, so the list is left
                          // as it is.
                          Toast.makeText(getActivity(), "Try again..", Toast.LENGTH_SHORT).show();

                      }
                  }
              });
              alert.setNegativeButton("CANCEL",
                      new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog,
                                              int whichButton) {
                              dialog.dismiss();
                          }
                      });
              alert.show();
          }
      });
      // Delete asks for confirmation, removes the file from disk and, once a scan of the deleted
      // path completes, reloads the list from the media store.
      deleteButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
              builder.setMessage("This video will be deleted..");
              builder.setTitle("DELETE");

              builder.setPositiveButton("OK",
                      new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog, int whichButton) {

                              String  path= video.path;
                              Log.i("vx", "onClick: "+path);

                              // video.path names a single file, so deleteDirectory just deletes
                              // it.
                              deleteDirectory(new File(path));


                              // list still holds the deleted video here; it is rebound as is, and
                              // only the reload after the scan below drops it. loadVideos runs at
                              // this point only when list is empty.
                              if (list != null && list.size() > 0) {
                                  swipeRefresh.setVisibility(View.VISIBLE);
                                  noDataText.setVisibility(View.GONE);
                                  adapter = new VideoListAdapter(list);
                                  listView.setAdapter(adapter);
                                  adapter.notifyDataSetChanged();

                              } else
                                  loadVideos();



                              // Leaves selection mode: row taps play again and long press is
                              // re-enabled.
                              longpressed = false;

                              selectionBar.setVisibility(View.GONE);
                              enableItemLongClick();

                              if (list != null && list.size() > 0) {
                                  swipeRefresh.setVisibility(View.VISIBLE);
                                  noDataText.setVisibility(View.GONE);
                                  adapter = new VideoListAdapter(list);
                                  listView.setAdapter(adapter);
                                  adapter.notifyDataSetChanged();

                              } else
                                  loadVideos();

                              // The scan is started on the path that no longer exists; its
                              // completion callback is the signal to reload.
                              MediaScannerConnection.scanFile(getActivity(), new String[]{path}, null,
                                      new MediaScannerConnection.OnScanCompletedListener() {
                                          public void onScanCompleted(String path, Uri uri) {

                                              Log.i("xxxxx","deleted ");

                                              Log.i("xxxxx","onScanCompleted:before "+list.size());

                                              Log.i("xxxxx","onScanCompleted:after "+list.size());
                                              // The scanner calls back on a thread of its own
                                              getActivity().runOnUiThread(new Runnable() {
                                                  @Override
                                                  public void run() {
                                                      loadVideos();
                                                  }
                                              });


                                          }
                                      });

                          }
                      });
              builder.setNegativeButton("CANCEL",
                      new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog,
                                              int whichButton) {
                              dialog.dismiss();
                          }
                      });

              builder.show();


          }
      });
      shareButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {

              String  path= video.path;
              Log.i("lll", "onClick: "+path);

              Intent share = new Intent(Intent.ACTION_SEND);

              // Receivers open the media store's content URI, not a bare path
              Uri outputFileUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video._ID);
              share.setType("video/*");
              share.putExtra(Intent.EXTRA_STREAM, outputFileUri);

              startActivity(Intent.createChooser(share, "Share video using"));
          }
      });
      infoButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {

              // These must be set before show(): the dialog's onCreate runs on its first show and
              // reads them then.
              selectedPath= video.path;
              selectedTitle=video.title;
              selectedDuration=video.duration;
              selectedSize=video.size;
              Log.i("xxxxx", "onClick: "+selectedPath+"/ "+selectedDuration+"/"+selectedSize);

              InfoDialog alert =new InfoDialog(getActivity());
               alert.show();
          }
      });




    return false;

  }

    /**
     * Duration, title and size of the same selected video, read by InfoDialog.onCreate.
     */
    private String selectedDuration;
    private String selectedTitle;
    private String selectedSize;

    /**
     * Handles the up arrow and the refresh item; both cases still fall through to the superclass
     * call, whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        if (item.getItemId() == android.R.id.home) {


            // Pops back to the gallery entry, inclusive, only when the top back-stack entry
            // carries that name. It reads the entry at count - 1, so it expects at least one entry
            // on the stack.
            if (getActivity().getSupportFragmentManager().getBackStackEntryAt(getActivity().getSupportFragmentManager().getBackStackEntryCount() - 1).getName()!=null)
                if (getActivity().getSupportFragmentManager().getBackStackEntryAt(getActivity().getSupportFragmentManager().getBackStackEntryCount() - 1).getName().equals(getResources().getString(R.string.title_fragment_gallary)))
                    getActivity().getSupportFragmentManager().popBackStack(getResources().getString(R.string.title_fragment_gallary), FragmentManager.POP_BACK_STACK_INCLUSIVE);

        }
        else
        if(item.getItemId()==R.id.refresh)
        {
            Log.e("refresh"," ");
            // The refresh menu item reloads the same way a swipe does.
            loadVideos();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Keeps a reference to the menu each time it is prepared.
        this.menu=menu;
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Ends selection mode: re-enables long press, rebinds the full list (which also drops the row
     * highlight and replaces any search result) and hides the selection bar. With an empty list it
     * reloads instead.
     */
    public void removeSelect(){
        enableItemLongClick();
        if (list != null && list.size() > 0) {
            swipeRefresh.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.GONE);
           adapter = new VideoListAdapter(list);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

        } else
            loadVideos();


        longpressed = false;
        selectionBar.setVisibility(View.GONE);
    }



    /**
     * Renames on disk first; only on success does it delete the old path's media-store row and
     * broadcast a scan of the new file. If renameTo fails it returns false and leaves the media
     * store untouched.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public boolean renameFile(Context context, File source,File destination) {

        if (!source.renameTo(destination)) {
            return false;
        }

        removeFromMediaStore(context, source);
        addMedia(context, destination);
        return true;
    }

  /**
   * Caches the views of one inflated row, stored as the row's tag so a recycled row skips
   * findViewById.
   */
  class ViewHolder{
    private LinearLayout itemLayout;
    ImageView thumbnail;
    TextView filename,filesize,duration;
    int position;

  }

    /**
     * Small untitled dialog showing path, title, size and duration of the video last chosen with
     * the info button, read from the fragment's selected fields.
     */
    public class InfoDialog extends Dialog implements
            android.view.View.OnClickListener  {

        public Activity activity;
        public Dialog dialog;
        public TextView yes;
        TextView titleView,sizeView,location,count;

        public InfoDialog(Activity a) {
            super(a);
            this.activity = a;

        }

        /**
         * Any click that reaches this listener closes the dialog; only the yes button is wired to
         * it.
         */
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_yes) {
                dismiss();
            }
            dismiss();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must come before setContentView, since a window feature cannot be requested once
            // content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.info_dialog_new);

             location =  (TextView) findViewById(R.id.location);
             titleView = (TextView) findViewById(R.id.title);
             sizeView = (TextView) findViewById(R.id.size);
            count = (TextView) findViewById(R.id.count);
            yes = (TextView) findViewById(R.id.btn_yes);
            Log.i("xxxxxt", "onClick: "+selectedPath+selectedDuration+selectedSize);

            yes.setOnClickListener(this);

            // Size comes from the file's current length on disk, not from the stored size string.
            String size = getSizeInMb(new File(selectedPath));
            // A null duration leaves the text empty, as in the list. Any other value must be a
            // whole-number string, or Integer.parseInt throws.
            String duration = "";
            if (selectedDuration != null) {
                Log.e("tag", "getView: " + humanReadableByteCount(Long.parseLong(selectedDuration), true));
                duration = TimeFormat.toFormattedTime(Integer.parseInt(selectedDuration));
            }

            // The count view is used for the duration text.
            location.setText(selectedPath);
            titleView.setText( selectedTitle);
            sizeView.setText(size);
            count.setText(duration);


        }
    }

  /**
   * Adapts a list of Video models to rows; ad placeholders bind to a row whose content is hidden.
   */
  public class VideoListAdapter extends BaseAdapter  {


      /**
       * Holds the list passed in, so it is list or filteredList itself; onItemLongClick reads rows
       * from here so positions match what is on screen.
       */
      private ArrayList<Video> videos;
      private LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);

    public VideoListAdapter(ArrayList<Video> videos) {
      this.videos = videos;
    }

      /**
       * Creates a new interstitial, starts loading it, then attaches the listener; a successful
       * load shows it at once and dismissal clears the field. Each call replaces any earlier
       * interstitial held by the fragment.
       */
      public void LoadAd(){
          interstitialAd = new InterstitialAd(getContext(), "YOUR_INTERSTITIAL_PLACEMENT_ID");

          // Load the interstitial ad
          interstitialAd.loadAd();

          try {
              interstitialAd.setAdListener(new InterstitialAdListener() {
                  @Override
                  public void onInterstitialDisplayed(Ad ad) {

                  }

                  @Override
                  public void onInterstitialDismissed(Ad ad) {
                      // Cleared after the user closes the ad; a later row tap creates a new one.
                      interstitialAd = null;
                  }

                  @Override
                  public void onError(Ad ad, AdError adError) {

                  }

                  @Override
                  public void onAdLoaded(Ad ad) {


                      // Show the ad when it's done loading.
                      interstitialAd.show();

                  }

                  @Override
                  public void onAdClicked(Ad ad) {

                  }

                  @Override
                  public void onLoggingImpression(Ad ad) {

                  }
              });
          }catch(Exception e){

          }
      }

    @Override
    public int getCount() {
      return videos.size();
    }

    /**
     * Returns the position, not the Video; code that needs the model reads videos directly.
     */
    @Override
    public Object getItem(int position) {
      return position;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    /**
     * Binds one row. Real videos show the file name from the path, the size from disk, the
     * duration and a thumbnail decoded from its path on each bind; ad placeholders hide the item
     * layout.
     */
    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      if (convertView == null) {

        // holder is a fragment field, overwritten on every bind and only used within this call.
        holder = new ViewHolder();
        convertView = inflater.inflate(R.layout.vid_list_item, null);
          holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbImage);
          holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.itemOfAlbum);
          holder.filename =(TextView) convertView.findViewById(R.id.filename);
          holder.filesize =(TextView) convertView.findViewById(R.id.filesize);
           holder.duration=(TextView) convertView.findViewById(R.id.fileduration);

        selection = new ArrayList<String>();

        convertView.setTag(holder);

      } else {
        holder = (ViewHolder) convertView.getTag();
      }
        Log.e("position", " " + position);

      if(videos.get(position).isAd) {
          holder.itemLayout.setVisibility(View.GONE);
          NetworkUtils.CheckNet(getActivity());
      }
      else{
          holder.itemLayout.setVisibility(View.VISIBLE);
          final Video video = videos.get(position);
          Log.e("tag",video.path);
          // file is a fragment field reused for each bind.
          file =new File(video.path);
          String contents = getSizeInMb(file);
          // video.size must be a whole-number string here; Long.parseLong throws otherwise.
          humanReadableByteCount(Long.parseLong(video.size), true);
          Log.e("tag", "getView: " + video.duration);
          String duration ="";
          // A null duration leaves the text empty; any other value must parse as an int.
          if(video.duration!=null)
          duration = TimeFormat.toFormattedTime(Integer.parseInt(video.duration));


          // The shown name is the file name on disk, extension included, rather than video.title.
          holder.filename.setText(file.getName());
          holder.filesize.setText(contents);

          File fileimg =new File(video.thumbnailPath);
          // decodeFile returns null for a missing or unreadable file, which leaves the image
          // empty; the decode runs on the UI thread for every bind. thumbnailPath must be
          // non-null, since new File(null) throws.
          holder.thumbnail.setImageBitmap(BitmapFactory.decodeFile(fileimg.getAbsolutePath()));
          Log.i("gallary1","getView: "+fileimg);
          holder.duration.setText(duration);


          holder.position = position;
          holder.itemLayout.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  // An interstitial load starts on every tap, before the selection check, so it
                  // starts in selection mode too.
                  LoadAd();
                  // While a row is selected, taps do not open the player.
                  if (!longpressed) {
                      Log.i("vv", "onItemClick:innnnnn ");
                      Intent videoIntent = new Intent(getActivity(), VideoViewActivity.class);
                      // position indexes this adapter's list, which is filteredList during a
                      // search; the same value goes to PlaybackState.songpostion and is sent with
                      // the file path.
                      videoIntent.putExtra("songpostion", position);
                      PlayerFlags.current=0;
                      PlayerFlags.check=false;
                      PlaybackState.songpostion=position;

                     videoIntent.putExtra("videofilename", videos.get(position).path);
                      startActivity(videoIntent);
                  }
              }
          });
          // assign an OnLongClickListener to the container
          holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
              @Override
              public boolean onLongClick(View v) {
                  // Returning false leaves the long press unhandled by the row view itself.
                  return false;
              }
          });
      }
      return convertView;
    }

  }


}
