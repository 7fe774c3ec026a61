/*
 * Holds one category's name, video count and image name, set field by field.
 */
package com.talneria.videosongs.models;

public class Category {

    public String category_name;
    public int video_count;
    public String category_image;
}
