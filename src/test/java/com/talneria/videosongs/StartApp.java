/*
 * main hands the nested Run class to JUnitCore, since Robolectric's Android runtime is set up only
 * by its test runner; failure traces go to standard error and the outcome becomes the exit status,
 * 0 or 1. Run starts the video server, builds MainActivity, waits for rows, then walks the view
 * tree printing visible text.
 */
package com.talneria.videosongs;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talneria.videosongs.activities.MainActivity;
import com.talneria.videosongs.stubs.VideoServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import talneria.com.kishorekumarhitsongs.R;

/**
 * The start: runs the stand-in server from stubs/, launches MainActivity under Robolectric, lets
 * page 1 load, prints the text the screen shows, and exits.
 */
public class StartApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {

        @Test
        public void start() throws Exception {
            VideoServer server = Harness.startServer(VideoServer.readVideos());
            try {
                MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
                RecyclerView list = activity.findViewById(R.id.recyclerView);
                // Rows must be both in the adapter and attached as children, or the printout could
                // miss them.
                Harness.waitUntil(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
                Harness.idle(500);
                print(activity.getWindow().getDecorView());
            } finally {
                server.stop();
            }
        }

        private static void print(View view) {
            // isShown is false under any hidden parent, so a hidden group's whole subtree is
            // skipped.
            if (!view.isShown()) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println(((TextView) view).getText());
            }
            // Children are visited in order, so text prints depth first in layout order.
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
