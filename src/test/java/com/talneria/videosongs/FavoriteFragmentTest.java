/*
 * Tests MainActivity's favorites screen against rows put straight into FavoritesStore before the
 * activity opens. The store opened on the application context reaches the same database the screen
 * reads, so the tests can add and remove favorites behind the screen's back. A VideoServer is
 * started before each test and stopped after it.
 */
package com.talneria.videosongs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.talneria.videosongs.activities.ActivityDetailVideo;
import com.talneria.videosongs.activities.MainActivity;
import com.talneria.videosongs.databases.FavoritesStore;
import com.talneria.videosongs.models.Video;
import com.talneria.videosongs.stubs.VideoServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import talneria.com.kishorekumarhitsongs.R;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoriteFragmentTest {

    private VideoServer server;
    private MainActivity activity;
    private List<Video> videos;
    private FavoritesStore store;

    @Before
    public void startServer() throws Exception {
        server = Harness.startServer(VideoServer.readVideos());
        videos = Harness.videos();
        // Opened on the application context, it reaches the same favorites.db as the activity.
        store = new FavoritesStore(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Builds a new MainActivity, switches it to favorites, then runs the pending looper tasks so
     * the switch takes effect.
     */
    private void openFavorites() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.menu_favorite);
        Harness.idle(0);
    }

    @Test
    public void storedFavoritesShowAndRemovingOneReloadsWithoutIt() throws Exception {
        // Added in this order, so rowid order lists index 0 first.
        store.addFavorite(videos.get(0));
        store.addFavorite(videos.get(2));
        openFavorites();
        View row = Harness.row(Harness.list(activity, 2), 0);
        // With rows present, the empty-state layout must stay hidden.
        assertFalse(activity.findViewById(R.id.lyt_no_favorite).isShown());
        assertEquals("Evening Rain", Harness.text(row, R.id.video_title));

        Harness.clickRipple(row.findViewById(R.id.ripple_overflow));
        assertEquals("Remove from Favorites", Harness.menuTitle(R.id.menu_context_favorite));
        // Removing through the row menu must reload the list to one row that now starts with the
        // other video.
        Harness.choose(R.id.menu_context_favorite);
        assertEquals("Removed from favorites", ShadowToast.getTextOfLatestToast());
        assertTrue(store.getFavoritesById("23").isEmpty());
        row = Harness.row(Harness.list(activity, 1), 0);
        assertEquals(videos.get(2).video_title, Harness.text(row, R.id.video_title));

        Harness.clickRipple(row.findViewById(R.id.ripple_overflow));
        Harness.choose(R.id.menu_context_favorite);
        // Removing the last favorite leaves no rows and shows lyt_no_favorite.
        Harness.list(activity, 0);
        assertTrue(activity.findViewById(R.id.lyt_no_favorite).isShown());
    }

    @Test
    public void rowTapOpensDetailAndRowMenuOffersAddAndShares() throws Exception {
        Video video = videos.get(2);
        store.addFavorite(video);
        openFavorites();
        View row = Harness.row(Harness.list(activity, 1), 0);

        // A row tap must start the detail screen with the video's fields as extras.
        Harness.clickRipple(row);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityDetailVideo.class.getName(), intent.getComponent().getClassName());
        assertEquals(video.vid, intent.getStringExtra("vid"));
        assertEquals(video.video_url, intent.getStringExtra("video_url"));

        // Removed elsewhere while the screen still lists it: the menu offers to add it again.
        store.removeFavorite(video);
        // The menu must consult the store when it opens, not the screen's copy, so it offers Add
        // after the removal.
        Harness.clickRipple(row.findViewById(R.id.ripple_overflow));
        assertEquals("Add to Favorites", Harness.menuTitle(R.id.menu_context_favorite));
        // Share must start an ACTION_SEND carrying the title and the store link.
        Harness.choose(R.id.menu_context_share);
        Harness.assertShared(activity, video.video_title);
    }
}
