/*
 * Holds one video's fields; it is filled either by the long constructor from intent extras or
 * database rows, or by Gson matching JSON keys to field names.
 */
package com.talneria.videosongs.models;

/**
 * One video as the REST server sends it; the field names are the server's JSON keys.
 */
public class Video {

    /**
     * No constructor sets cat_id, so it gets a value only when fields are filled by name.
     */
    public String cat_id;
    public String category_name;
    public String vid;
    public String video_title;
    public String video_url;
    public String video_id;
    public String video_thumbnail;
    public String video_duration;
    public String video_description;
    public String video_type;
    public long total_views;
    public String date_time;

    /**
     * Takes category_name before vid, unlike the field order, so callers must keep this argument
     * order.
     */
    public Video(String category_name, String vid, String video_title, String video_url, String video_id,
                 String video_thumbnail, String video_duration, String video_description, String video_type,
                 long total_views, String date_time) {
        this.category_name = category_name;
        this.vid = vid;
        this.video_title = video_title;
        this.video_url = video_url;
        this.video_id = video_id;
        this.video_thumbnail = video_thumbnail;
        this.video_duration = video_duration;
        this.video_description = video_description;
        this.video_type = video_type;
        this.total_views = total_views;
        this.date_time = date_time;
    }

    /**
     * Leaves every other field null and total_views at 0.
     */
    public Video(String vid) {
        this.vid = vid;
    }

    public String getVid() {
        return vid;
    }
}
