package com.torvonex.vidplayerpro.model;

import java.io.Serializable;

/**
 * Serializable model of one media entry. Fields default to empty strings and isImage to true until
 * filled in.
 */
public class Video implements Serializable {

    /*ID Of the Video*/
    public long _ID = 0;
    /*Bucket ID of the Video*/
    public String bucketID = "";
    /*Bucket Name of the Video*/
    public String bucketName = "";
    /*Duration of the Video*/
    public String duration = "";
    /*Condition if its an Image or Video*/
    public boolean isImage = true, isSelected = false;
    /*Path for the Video*/
    public String path = "";
    /*Size for the Video*/
    public String size = "";
    /*Thumbnail Path for the Video*/
    public String thumbnailPath = "";
    /*Title of the Video*/
    public String title = "";
    public boolean isAd;
}
