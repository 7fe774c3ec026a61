package com.talneria.videosongs.callbacks;

import com.talneria.videosongs.models.Video;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of videos as the REST server answers it.
 */
public class CallbackListVideo {

    /**
     * These defaults stand for keys the answer leaves out.
     */
    public String status = "";
    public int count_total = -1;
    public List<Video> posts = new ArrayList<>();
}
