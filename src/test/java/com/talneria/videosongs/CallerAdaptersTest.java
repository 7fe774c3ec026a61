/*
 * Tests AdapterCategory and AdapterSearch on a bare RecyclerView in a plain Activity, with no
 * MainActivity or server involved. Rows are read through Harness helpers, while taps and page
 * requests are collected into lists and checked afterwards.
 */
package com.talneria.videosongs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.talneria.videosongs.adapters.AdapterCategory;
import com.talneria.videosongs.adapters.AdapterSearch;
import com.talneria.videosongs.models.Category;
import com.talneria.videosongs.models.Video;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import talneria.com.kishorekumarhitsongs.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The two adapters that a caller sets on its own RecyclerView. */
@RunWith(RobolectricTestRunner.class)
public class CallerAdaptersTest {

    private Activity activity;
    private RecyclerView list;

    @Before
    public void showList() {
        // A plain Activity is enough, since only the list has to lay out.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
    }

    /**
     * Builds a Category whose image name comes from its name, e.g. "Sad" gives "Sad.jpg".
     */
    private static Category category(String name, int count) {
        Category category = new Category();
        category.category_name = name;
        category.video_count = count;
        category.category_image = name + ".jpg";
        return category;
    }

    @Test
    public void categoryRowsShowNameAndCountAndTapsReachTheListener() throws Exception {
        Category sad = category("Sad", 3);
        AdapterCategory adapter = new AdapterCategory(activity, Arrays.asList(category("Romantic", 12), sad));
        List<Object> taps = new ArrayList<>();
        // The listener records the tapped category and then its position, so one tap adds two
        // entries.
        adapter.setOnItemClickListener((view, category, position) -> taps.addAll(Arrays.asList(category, position)));
        list.setAdapter(adapter);

        View row = Harness.row(list, 1);
        assertEquals("Sad", Harness.text(row, R.id.category_name));
        assertEquals("3 videos", Harness.text(row, R.id.video_count));
        row.performClick();
        // assertSame checks the listener receives the very object given to the adapter.
        assertSame(sad, taps.get(0));
        assertEquals(1, taps.get(1));
    }

    @Test
    public void searchRowsAskForTheNextPageAtTheLastRowAndOfferTheRowMenu() throws Exception {
        List<Video> videos = Harness.videos().subList(0, 10);
        // The adapter gets its own ArrayList holding the ten videos.
        AdapterSearch adapter = new AdapterSearch(activity, list, new ArrayList<>(videos));
        List<Integer> pages = new ArrayList<>();
        adapter.setOnLoadMoreListener(pages::add);
        list.setAdapter(adapter);

        View first = Harness.row(list, 0);
        assertEquals("Evening Rain", Harness.text(first, R.id.video_title));
        assertEquals("15.4K views", Harness.text(first, R.id.total_views));
        // Showing only the first rows must not ask for a page.
        assertTrue(pages.isEmpty());
        View last = Harness.row(list, 9);
        // Reaching the last of ten rows asks exactly once, with the value 1.
        assertEquals(Arrays.asList(1), pages);

        // Runs the add, remove and share sequence through the last row's overflow menu.
        Harness.checkRowMenu(activity, last, videos.get(9).vid, videos.get(9).video_title);
    }
}
