package com.talneria.videosongs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.talneria.videosongs.databases.FavoritesStore;
import com.talneria.videosongs.models.Video;
import com.talneria.videosongs.rests.RestAdapter;
import com.talneria.videosongs.stubs.VideoServer;

import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import talneria.com.kishorekumarhitsongs.R;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests and the start share: the stand-in server, and running the main looper. */
public class Harness {

    /** Starts the stand-in server over the videos and points the app's server setting at it. */
    public static VideoServer startServer(JsonArray videos) throws IOException {
        VideoServer server = new VideoServer(videos);
        // Set before any screen builds its client, since createAPI reads the setting on every
        // call.
        System.setProperty(RestAdapter.SERVER_SETTING, server.address());
        return server;
    }

    /** Runs the main looper, its clock moving, until the condition holds; fails after 10 s. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // A wall-clock deadline, so an answer from a server thread has real time to arrive.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round moves the looper's clock 50 ms so delayed tasks run; the sleep gives
            // other threads time to work.
            idle(50);
            Thread.sleep(5);
        }
    }

    /**
     * Runs the main looper one task at a time until the condition holds, so that a state that an
     * idle would pass through at once (its clock runs through animation frames) can be seen.
     */
    public static void step(BooleanSupplier condition) {
        // At most 50 tasks; the assert below fails when the condition still does not hold.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue("never reached", condition.getAsBoolean());
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A MaterialRippleLayout hands its click listener to its one child. */
    public static void clickRipple(View ripple) {
        ((ViewGroup) ripple).getChildAt(0).performClick();
        // Runs whatever the click posted to the main looper.
        idle(0);
    }

    /** The activity's list once it holds that many rows; a reload gives it a new view. */
    public static RecyclerView list(Activity activity, int rows) throws InterruptedException {
        // Looks up the view on each round, since a reload swaps in a new RecyclerView.
        waitUntil(() -> ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == rows);
        // Returns the view found after the wait, not an earlier one.
        return activity.findViewById(R.id.recyclerView);
    }

    /** The row at the position, scrolled into view. */
    public static View row(RecyclerView list, int position) throws InterruptedException {
        // Scrolling binds the row; the wait lets the layout pass run.
        list.scrollToPosition(position);
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The stand-in server's videos, as the app reads them. */
    public static List<Video> videos() throws IOException {
        // Parsed with Gson as the app parses it, and returned as a list that the caller may
        // change.
        return new ArrayList<>(Arrays.asList(new Gson().fromJson(VideoServer.readVideos(), Video[].class)));
    }

    public static String menuTitle(int itemId) {
        // Reads the latest popup, so call it only once the menu is open.
        return ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(itemId).getTitle().toString();
    }

    public static void choose(int itemId) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly instead of clicking a menu view.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        idle(0);
    }

    public static void assertShared(Activity activity, String title) {
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text is the title, a blank line, the line about the app, a blank line, then
        // the store address.
        assertEquals(title + "\n\nWatch this video on the Video Songs app\n\n"
                + "https://play.google.com/store/apps/details?id=talneria.com.kishorekumarhitsongs",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The overflow menu of a recent or search row: add the favorite, remove it, then share. */
    public static void checkRowMenu(Activity activity, View row, String vid, String title) {
        // A separate store over the same database file that the app writes.
        FavoritesStore store = new FavoritesStore(activity);
        View overflow = row.findViewById(R.id.ripple_overflow);
        clickRipple(overflow);
        assertEquals("Add to Favorites", menuTitle(R.id.menu_context_favorite));
        choose(R.id.menu_context_favorite);
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
        // The stored row is found by vid and carries the row's title.
        assertEquals(title, store.getFavoritesById(vid).get(0).video_title);

        clickRipple(overflow);
        assertEquals("Remove from Favorites", menuTitle(R.id.menu_context_favorite));
        choose(R.id.menu_context_favorite);
        assertEquals("Removed from favorites", ShadowToast.getTextOfLatestToast());
        assertTrue(store.getFavoritesById(vid).isEmpty());

        // The menu opens a third time, now with the favorite removed, to check sharing.
        clickRipple(overflow);
        choose(R.id.menu_context_share);
        assertShared(activity, title);
    }
}
