/*
 * Runs MainActivity against a VideoServer, opens the detail screen with the intent that a
 * recent-row tap starts, and checks its views, its favorite toggle and its play intent. Each test
 * starts a fresh server and app and stops the server afterwards.
 */
package com.talneria.videosongs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.talneria.videosongs.activities.ActivityDetailVideo;
import com.talneria.videosongs.activities.MainActivity;
import com.talneria.videosongs.databases.FavoritesStore;
import com.talneria.videosongs.stubs.VideoServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import talneria.com.kishorekumarhitsongs.R;

@RunWith(RobolectricTestRunner.class)
public class ActivityDetailVideoTest {

    private VideoServer server;
    private ActivityController<MainActivity> main;

    @Before
    public void startApp() throws Exception {
        // Starting the server first puts the server setting in place before the activity starts.
        server = Harness.startServer(VideoServer.readVideos());
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for ten recent rows so that the first page has loaded before any test taps.
        Harness.list(main.get(), 10);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Taps the recent row and opens the detail screen with the intent that the tap starts. */
    private ActivityDetailVideo openFromRecentRow(int position) throws InterruptedException {
        // Robolectric only records the started intent; the detail activity is then built by hand
        // from it.
        Harness.clickRipple(Harness.row(Harness.list(main.get(), 10), position));
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        return Robolectric.buildActivity(ActivityDetailVideo.class, intent).setup().get();
    }

    /**
     * Clicks play and returns the data address of the ACTION_VIEW intent it started.
     */
    private static String playedAddress(ActivityDetailVideo detail) {
        detail.findViewById(R.id.btn_play).performClick();
        Intent play = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        return play.getDataString();
    }

    @Test
    public void showsTheVideoAndItsFavoriteShowsOnReturnToFavorites() throws Exception {
        ActivityDetailVideo detail = openFromRecentRow(0);
        // Switching to favorites and pausing before the add lets the test see whether that screen
        // picks up a change made while it was covered.
        shadowOf(main.get()).clickMenuItem(R.id.menu_favorite);
        main.pause();
        View screen = detail.getWindow().getDecorView();
        assertEquals("Evening Rain", Harness.text(screen, R.id.video_title));
        assertEquals("Romantic", Harness.text(screen, R.id.category_name));
        assertEquals("03:00", Harness.text(screen, R.id.video_duration));
        assertEquals("15.4K views", Harness.text(screen, R.id.total_views));
        // PrettyTime phrases any past date ending in "ago", so the exact wording is not checked.
        assertTrue(Harness.text(screen, R.id.date_time).endsWith("ago"));
        assertEquals("Stand-in video 23 for the recent list.", Harness.text(screen, R.id.video_description));

        Button favorite = detail.findViewById(R.id.btn_favorite);
        assertEquals("Add to Favorites", favorite.getText().toString());
        favorite.performClick();
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
        assertEquals("Remove from Favorites", favorite.getText().toString());

        // Resuming must reload the favorites list, which then holds one row with the added video.
        main.resume();
        assertEquals("Evening Rain", Harness.text(Harness.row(Harness.list(main.get(), 1), 0), R.id.video_title));

        // A second click deletes the row, checked in the store directly by vid 23.
        favorite.performClick();
        assertEquals("Add to Favorites", favorite.getText().toString());
        assertTrue(new FavoritesStore(detail).getFavoritesById("23").isEmpty());
    }

    @Test
    public void playOpensTheYoutubeWatchAddressOrTheVideoUrl() throws Exception {
        assertEquals("https://www.youtube.com/watch?v=ytStandIn23", playedAddress(openFromRecentRow(0)));
        // Row 2 is not a YouTube video, so play opens its video_url unchanged.
        assertEquals("http://media-server.example/panel/upload/video/song_21.mp4", playedAddress(openFromRecentRow(2)));
    }
}
