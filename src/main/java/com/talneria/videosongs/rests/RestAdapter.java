package com.talneria.videosongs.rests;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestAdapter {

    /** The setting that holds the server's base address; it ends with a slash. */
    public static final String SERVER_SETTING = "videosongs.server";

    /**
     * Builds a new client on each call and reads the server setting then, so a setting changed
     * between calls takes effect.
     */
    public static ApiInterface createAPI() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty(SERVER_SETTING, "http://localhost:8080/"))
                .addConverterFactory(GsonConverterFactory.create())
                // Answers reach the screens on the main thread.
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .build();
        return retrofit.create(ApiInterface.class);
    }
}
