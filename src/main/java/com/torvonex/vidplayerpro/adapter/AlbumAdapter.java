/*
 * Binds a list of Album records to rows inflated from folder_list_item, reusing each row through a
 * ViewHolder stored in the row's tag. Each visible row stores its Album as the tag of its item
 * layout. A tap reads that tag back, puts the album in a Bundle under "album", and hands a new
 * AlbumFragment to the hosting activity, so the context must be a HomeActivity or the cast fails.
 * Rows whose album has isAd set are hidden with GONE rather than removed, so adapter positions
 * still match list indexes.
 */
package com.torvonex.vidplayerpro.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvonex.vidplayerpro.AlbumBrowserFragment;
import com.torvonex.vidplayerpro.AlbumFragment;
import com.torvonex.vidplayerpro.HomeActivity;
import com.torvonex.vidplayerpro.R;
import com.torvonex.vidplayerpro.model.Album;

import java.util.List;

public class AlbumAdapter extends BaseAdapter {

    public final Activity gal_context;
    public List<Album> gal_albumlist;
    /**
     * Static, so every adapter shares one inflater, and each new adapter replaces it with one
     * built from its own context.
     */
    public static LayoutInflater gal_inflater;

    public AlbumAdapter(Activity context, List<Album> albumList) {

        Log.e("in", "service");
        this.gal_context = context;
        this.gal_albumlist = albumList;
        gal_inflater = LayoutInflater.from(context);

    }

    public int getCount() {

        // The count includes ad entries, because they are hidden in getView rather than left out
        // of the list.
        return this.gal_albumlist.size();
    }

    public Object getItem(int position) {

        // Returns the boxed position, not the Album, so callers must index gal_albumlist
        // themselves.
        return position;
    }

    public long getItemId(int position) {

        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {

            convertView = gal_inflater.inflate(
                    R.layout.folder_list_item, null);

            viewHolder = new ViewHolder();
            viewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.itemOfAlbum);
            viewHolder.thumbnailView =
                    (ImageView) convertView.findViewById(R.id.gcImageViewService);
            viewHolder.titleView =
                    (TextView) convertView.findViewById(R.id.gcTextViewServiceTitle);
            viewHolder.counterView =
                    (TextView) convertView.findViewById(R.id.gcTextCounter);
            // The listener is attached once, when the row is inflated. It reads the album from the
            // view's tag at click time, so a recycled row opens whichever album it currently
            // shows.
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Taps are ignored while AlbumBrowserFragment.longpressed is set.
                    if (!AlbumBrowserFragment.longpressed) {
                        Album album = (Album) view.getTag();

                        Fragment fragment = new AlbumFragment();
                        Bundle data = new Bundle();
                        data.putSerializable("album", album);
                        fragment.setArguments(data);
                        ((HomeActivity) gal_context).AddFragment(fragment, gal_context.getResources().getString(R.string.title_fragment_gallary));
                    }
                }
            });
            viewHolder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning false leaves the long press unconsumed, so its release can still
                    // be delivered as a click.
                    return false;
                }
            });
            convertView.setTag(viewHolder);
        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (gal_albumlist.get(position).isAd) {
            viewHolder.itemLayout.setVisibility(View.GONE);
        } else {
            viewHolder.itemLayout.setVisibility(View.VISIBLE);

            viewHolder.titleView.setText(gal_albumlist.get(position).bucketname);
            // A counter of 12, for example, shows " Video 12".
            viewHolder.counterView.setText(" Video " + gal_albumlist.get(position).counter);
            // Resetting the tag on every bind keeps a recycled row's click pointed at this
            // position's album.
            viewHolder.itemLayout.setTag(gal_albumlist.get(position));
        }
        return convertView;
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById.
     */
    private class ViewHolder {

        private ImageView thumbnailView;
        private TextView titleView;
        LinearLayout itemLayout;
        private TextView counterView;
    }
}
