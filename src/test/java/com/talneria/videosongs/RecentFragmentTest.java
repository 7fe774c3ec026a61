/*
 * Drives the recent-videos list of MainActivity under Robolectric against a local VideoServer,
 * whose address reaches the app through the RestAdapter.SERVER_SETTING system property. Each test
 * builds the activity through start, then scrolls, pulls, taps or repoints that property and waits
 * for the list or a status layout to settle. The tests cover paging up to count_total, refresh, a
 * failed page and its retry, an empty first page, leaving early, and row actions.
 */
package com.talneria.videosongs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.talneria.videosongs.activities.ActivityDetailVideo;
import com.talneria.videosongs.activities.MainActivity;
import com.talneria.videosongs.rests.RestAdapter;
import com.talneria.videosongs.stubs.VideoServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import talneria.com.kishorekumarhitsongs.R;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class RecentFragmentTest {

    private VideoServer server;
    private MainActivity activity;
    private RecyclerView list;

    @After
    public void stopServer() {
        // Null when a test never starts a server, as leavingBeforeTheDelayedRequestStartsNoLoad
        // does.
        if (server != null) {
            server.stop();
        }
    }

    private void start(JsonArray videos) throws Exception {
        // The server goes up before the activity is built, because the screen asks for page 1 by
        // itself once started.
        server = Harness.startServer(videos);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = activity.findViewById(R.id.recyclerView);
    }

    private void startWithPage1() throws Exception {
        start(VideoServer.readVideos());
        Harness.list(activity, 10);
    }

    /** Scrolls to the last row and waits for the next page to replace the progress row. */
    private void loadMore(int expectedCount) throws InterruptedException {
        // Showing the last row is what makes the list ask for the next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitForVideos(expectedCount);
    }

    private void waitForVideos(int count) throws InterruptedException {
        // Both parts are needed: after page 1, scrolling to the end first yields 11 rows with a
        // type 0 row last, so waiting for 20 passes only once index 19 is a type 1 row.
        Harness.waitUntil(() -> list.getAdapter().getItemCount() == count
                && list.getAdapter().getItemViewType(count - 1) == 1);
    }

    /** Points the app at a port that was just closed, so that its requests are refused. */
    private static void refuseConnections() throws IOException {
        // Port 0 lets the system pick a free port; the setting is written while the socket is
        // bound, and the port closes when the try block ends, before the app connects.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty(RestAdapter.SERVER_SETTING, "http://localhost:" + socket.getLocalPort() + "/");
        }
    }

    @Test
    public void page1ShowsRows() throws Exception {
        startWithPage1();
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_layout_home)).isRefreshing());

        View row = Harness.row(list, 0);
        assertEquals("Romantic", Harness.text(row, R.id.category_name));
        assertEquals("Evening Rain", Harness.text(row, R.id.video_title));
        assertEquals("03:00", Harness.text(row, R.id.video_duration));
        assertEquals("15.4K views", Harness.text(row, R.id.total_views));
        // Only the suffix is checked, since the relative time depends on the clock the test runs
        // at.
        assertTrue(Harness.text(row, R.id.date_time).endsWith("ago"));
        assertNotNull(((ImageView) row.findViewById(R.id.video_thumbnail)).getDrawable());
    }

    @Test
    public void lastRowLoadsNextPagesUntilCountTotal() throws Exception {
        startWithPage1();
        list.scrollToPosition(9);
        Harness.step(() -> list.getAdapter().getItemCount() == 11);
        // Index 10 is the extra row shown while page 2 loads, not a video.
        assertEquals(0, list.getAdapter().getItemViewType(10));

        waitForVideos(20);
        // 23 is two full pages of ten plus three.
        loadMore(23);
        list.scrollToPosition(22);
        Harness.idle(1000);
        // After another scroll to the end and a wait, the count stays at 23: count_total is
        // reached, so no further page or loading row is added.
        assertEquals(23, list.getAdapter().getItemCount());
        assertEquals("Dancing Train", Harness.text(Harness.row(list, 22), R.id.video_title));
    }

    @Test
    public void pullToRefreshClearsAndLoadsPage1AgainWithTheSpinner() throws Exception {
        startWithPage1();
        loadMore(20);
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipe_refresh_layout_home);
        // The refresh listener sits in SwipeRefreshLayout's private mListener field; reading it by
        // reflection fires the callback a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // The spinner turns on before the delayed request for page 1 runs.
        Harness.step(refresh::isRefreshing);
        // The old twenty rows are cleared before page 1 comes back.
        assertEquals(0, list.getAdapter().getItemCount());

        Harness.waitUntil(() -> list.getAdapter().getItemCount() == 10 && !refresh.isRefreshing());
        assertEquals("Evening Rain", Harness.text(Harness.row(list, 0), R.id.video_title));
    }

    @Test
    public void failedPageShowsFailedLayoutAndRetryLoadsThatPage() throws Exception {
        startWithPage1();
        String live = System.getProperty(RestAdapter.SERVER_SETTING);
        View failed = activity.findViewById(R.id.lyt_failed_home);
        // An answer with no "ok" body (a 404 here) fails as a refused connection does.
        System.setProperty(RestAdapter.SERVER_SETTING, live + "missing/");
        list.scrollToPosition(9);
        Harness.waitUntil(failed::isShown);
        assertEquals("Failed to load videos", Harness.text(failed, R.id.failed_message));
        assertFalse(list.isShown());
        // The ten rows already loaded stay in the adapter while the failure layout hides the list.
        assertEquals(10, list.getAdapter().getItemCount());

        refuseConnections();
        // A retry against the refused port fails again and keeps the failure layout on show.
        activity.findViewById(R.id.failed_retry).performClick();
        Harness.waitUntil(failed::isShown);

        System.setProperty(RestAdapter.SERVER_SETTING, live);
        activity.findViewById(R.id.failed_retry).performClick();
        loadMore(20);
        assertFalse(failed.isShown());
        // Row 10 is the first video of page 2, so the retry loaded the failed page and did not
        // start over.
        assertEquals("Dancing Moon", Harness.text(Harness.row(list, 10), R.id.video_title));
    }

    @Test
    public void leavingBeforeTheDelayedRequestStartsNoLoad() throws Exception {
        refuseConnections();
        // Page 1 is asked for 250 ms after the screen starts; the screen is gone before that. A
        // load that ran anyway would fail here and show its failure on the gone screen.
        Robolectric.buildActivity(MainActivity.class).create().start().stop().destroy();
        // Twenty rounds of Harness.idle and real sleeps let time pass beyond the delay; the test
        // passes if nothing throws meanwhile.
        for (int i = 0; i < 20; i++) {
            Harness.idle(50);
            Thread.sleep(25);
        }
    }

    @Test
    public void emptyFirstPageShowsNoPostFound() throws Exception {
        start(new JsonArray());
        View empty = activity.findViewById(R.id.lyt_no_item_home);
        Harness.waitUntil(empty::isShown);
        assertEquals("No post found", Harness.text(empty, R.id.no_item_message));
        assertFalse(list.isShown());
    }

    @Test
    public void rowTapOpensDetailWithTheRowsVideo() throws Exception {
        startWithPage1();
        Harness.clickRipple(Harness.row(list, 1));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityDetailVideo.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("POSITION_ID", -1));
        assertEquals("22", intent.getStringExtra("vid"));
        assertEquals("ytStandIn22", intent.getStringExtra("video_id"));

        // The detail screen built from that intent is expected to show the same video's title and
        // views.
        ActivityDetailVideo detail = Robolectric.buildActivity(ActivityDetailVideo.class, intent).setup().get();
        assertEquals("Monsoon River", Harness.text(detail.getWindow().getDecorView(), R.id.video_title));
        assertEquals("981 views", Harness.text(detail.getWindow().getDecorView(), R.id.total_views));
    }

    @Test
    public void rowMenuAddsRemovesFavoriteAndShares() throws Exception {
        startWithPage1();
        // Row 0's video id and title are handed to the shared helper that checks the menu's
        // favorite and share actions.
        Harness.checkRowMenu(activity, Harness.row(list, 0), "23", "Evening Rain");
    }
}
