/*
 * Checks under Robolectric that MainActivity opens on the recent-videos list, that the favorites
 * menu item swaps in the favorites screen, and that the recent item brings back the list with page
 * 1's first video at the top.
 */
package com.talneria.videosongs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;

import com.talneria.videosongs.activities.MainActivity;
import com.talneria.videosongs.fragments.FavoriteFragment;
import com.talneria.videosongs.fragments.RecentFragment;
import com.talneria.videosongs.stubs.VideoServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import talneria.com.kishorekumarhitsongs.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private VideoServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void startShowsRecentAndSwitchesToFavoritesAndBack() throws Exception {
        server = Harness.startServer(VideoServer.readVideos());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(activity) instanceof RecentFragment);
        // Page 1 is expected to fill ten rows before the menu is used.
        Harness.list(activity, 10);

        shadowOf(activity).clickMenuItem(R.id.menu_favorite);
        Harness.idle(100);
        assertTrue(shown(activity) instanceof FavoriteFragment);
        // No favorite is added in this test, so the favorites screen should show its empty layout.
        assertTrue(activity.findViewById(R.id.lyt_no_favorite).isShown());

        shadowOf(activity).clickMenuItem(R.id.menu_recent);
        Harness.idle(100);
        assertTrue(shown(activity) instanceof RecentFragment);
        assertEquals("Evening Rain", Harness.text(Harness.row(Harness.list(activity, 10), 0), R.id.video_title));
    }

    private static Fragment shown(MainActivity activity) {
        // Whichever fragment sits in the lyt_content container is the screen on show.
        return activity.getSupportFragmentManager().findFragmentById(R.id.lyt_content);
    }
}
