/*
 * Serializable record of one video folder, passed in a Bundle to AlbumFragment.
 */
package com.torvonex.vidplayerpro.model;

import java.io.Serializable;

public class Album implements Serializable {

    public int counter;
    public long bucketid;
    public String bucketname;
    public String size;
    public String fullpath;
    public boolean isAd;
}
