/*
 * Declares one paged GET of recent videos; page and count go as query parameters.
 */
package com.talneria.videosongs.rests;

import com.talneria.videosongs.callbacks.CallbackListVideo;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiInterface {

    @GET("api/get_recent_posts/")
    Call<CallbackListVideo> getPostByPage(@Query("page") int page, @Query("count") int count);
}
