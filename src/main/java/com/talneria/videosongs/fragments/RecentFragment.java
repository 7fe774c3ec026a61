/*
 * Lists recent videos from the REST API in a single-column grid, fetching ten per page and adding
 * later pages as the adapter asks for more. requestPage shows the swipe spinner for page 1 or a
 * load-more row for later pages. After 250 ms, loadPage enqueues one Retrofit call whose result
 * goes either to showPosts or to onLoadFailed. currentCall and handler are shared with onRefresh
 * and onDestroy so that pending work can be canceled. totalCount from the last good response gates
 * paging, and currentPage keeps the failed page for the retry button.
 */
package com.talneria.videosongs.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.talneria.videosongs.activities.ActivityDetailVideo;
import com.talneria.videosongs.adapters.AdapterRecent;
import com.talneria.videosongs.callbacks.CallbackListVideo;
import com.talneria.videosongs.models.Video;
import com.talneria.videosongs.rests.RestAdapter;
import com.talneria.videosongs.utils.FormatUtils;
import com.talneria.videosongs.utils.SpacingItemDecoration;

import talneria.com.kishorekumarhitsongs.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecentFragment extends Fragment {

    View rootView;
    View contentLayout;
    private RecyclerView recyclerView;
    private AdapterRecent adapter;
    private SwipeRefreshLayout refreshLayout;
    private InterstitialAd interstitialAd;
    /**
     * Latest enqueued call, kept so a refresh or destroy can cancel it.
     */
    private Call<CallbackListVideo> currentCall = null;
    /**
     * Holds the delayed page requests; removing its callbacks drops requests still waiting.
     */
    private final Handler handler = new Handler();
    private int totalCount = 0;          //total count of item from query
    /**
     * Set only in onLoadFailed, so retry asks again for the page that failed.
     */
    private int currentPage = 0;         //current page will load for query

    int adCounter = 1;

    /**
     * Sets up the interstitial as in other fragments: an initial load, then a fresh load each time
     * an ad is closed.
     */
    private void initAds() {
        MobileAds.initialize(getActivity(), getResources().getString(R.string.admob_app_id));

        this.interstitialAd = new InterstitialAd(getActivity());
        this.interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_unit_id));
        this.interstitialAd.loadAd(FormatUtils.getAdRequest(getActivity()));

        this.interstitialAd.setAdListener(new AdListener() {
           public void onAdClosed() {
               RecentFragment.this.interstitialAd.loadAd(FormatUtils.getAdRequest(RecentFragment.this.getActivity()));
           }
        });
    }

    /**
     * The page number is captured final so both callbacks can report the same page to
     * onLoadFailed.
     */
    private void loadPage(final int page) {
        // Requests the given page with a page size of 10.
        currentCall = RestAdapter.createAPI().getPostByPage(page, 10);
        currentCall.enqueue(new Callback<CallbackListVideo>() {
            public void onResponse(Call<CallbackListVideo> call, Response<CallbackListVideo> response) {
                CallbackListVideo resp = response.body();
                // A null body or a status other than "ok" is handled as a failure, like a network
                // error.
                if (resp != null && resp.status.equals("ok")) {
                    RecentFragment.this.totalCount = resp.count_total;
                    RecentFragment.this.showPosts(resp.posts);
                } else {
                    RecentFragment.this.onLoadFailed(page);
                }
            }

            public void onFailure(Call<CallbackListVideo> call, Throwable t) {
                // Calls canceled by onRefresh or onDestroy end here and are ignored.
                if (!call.isCanceled()) {
                    RecentFragment.this.onLoadFailed(page);
                }
            }
        });
    }

    /**
     * Appends the page to the adapter and stops the spinner.
     */
    private void showPosts(List<Video> posts) {
        this.adapter.appendVideos(posts);
        setRefreshing(false);
        // Only this page's size is checked, not the adapter's total.
        if (posts.size() == 0) {
            showEmptyState(true);
        }
    }

    /**
     * Sets the no-post message on each call. true hides the list and shows the empty layout; false
     * does the reverse.
     */
    private void showEmptyState(boolean isEmpty) {
        View lyt_no_item = this.rootView.findViewById(R.id.lyt_no_item_home);
        ((TextView) this.rootView.findViewById(R.id.no_item_message)).setText(R.string.no_post_found);
        if (isEmpty) {
            this.recyclerView.setVisibility(View.GONE);
            lyt_no_item.setVisibility(View.VISIBLE);
            return;
        }
        this.recyclerView.setVisibility(View.VISIBLE);
        lyt_no_item.setVisibility(View.GONE);
    }

    /**
     * Works like showEmptyState for the failure layout, with the given message. The retry listener
     * is attached again on every call and requests currentPage.
     */
    private void showError(boolean show, String message) {
        View lyt_failed = this.rootView.findViewById(R.id.lyt_failed_home);
        ((TextView) this.rootView.findViewById(R.id.failed_message)).setText(message);
        if (show) {
            this.recyclerView.setVisibility(View.GONE);
            lyt_failed.setVisibility(View.VISIBLE);
        } else {
            this.recyclerView.setVisibility(View.VISIBLE);
            lyt_failed.setVisibility(View.GONE);
        }
        this.rootView.findViewById(R.id.failed_retry).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RecentFragment.this.requestPage(RecentFragment.this.currentPage);
            }
        });
    }

    /**
     * Shows the ad only when one is loaded and adCounter equals 1, otherwise increments adCounter.
     */
    private void showAdIfReady() {
        if (this.interstitialAd != null && this.interstitialAd.isLoaded()) {
            if (this.adCounter == 1) {
                this.interstitialAd.show();
                this.adCounter = 1;
            } else {
                this.adCounter++;
            }
        }
    }

    /**
     * Records the page for retry and removes the adapter's null items, which include a load-more
     * row added by requestPage, before showing the failure layout.
     */
    private void onLoadFailed(int page) {
        this.currentPage = page;
        this.adapter.removeNullItems();
        setRefreshing(false);
        FormatUtils.checkConnection(getActivity());
        showError(true, getString(R.string.failed_text));
    }

    /**
     * Turning the spinner on is posted to the layout's queue so it runs after the view is laid
     * out. Turning it off takes effect at once.
     */
    private void setRefreshing(final boolean refreshing) {
        if (refreshing) {
            this.refreshLayout.post(new Runnable() {
                public void run() {
                    RecentFragment.this.refreshLayout.setRefreshing(refreshing);
                }
            });
        } else {
            this.refreshLayout.setRefreshing(refreshing);
        }
    }

    /**
     * Clears both the error and empty layouts before loading. Page 1 uses the pull-to-refresh
     * spinner, and any other page adds a load-more row to the list.
     */
    private void requestPage(final int page) {
        showError(false, "");
        showEmptyState(false);
        if (page == 1) {
            setRefreshing(true);
        } else {
            this.adapter.addLoadMoreItem();
        }
        // The 250 ms delay goes through handler so a refresh or destroy can drop the request
        // before it is sent.
        this.handler.postDelayed(new Runnable() {
            public void run() {
                RecentFragment.this.loadPage(page);
            }
        }, 250);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_recent, null);
        this.contentLayout = getActivity().findViewById(R.id.lyt_content);

        initAds();

        setHasOptionsMenu(true);

        this.refreshLayout = (SwipeRefreshLayout) this.rootView.findViewById(R.id.swipe_refresh_layout_home);
        this.refreshLayout.setColorSchemeResources(R.color.colorOrange, R.color.colorGreen, R.color.colorBlue, R.color.colorRed);

        this.recyclerView = (RecyclerView) this.rootView.findViewById(R.id.recyclerView);
        this.recyclerView.addItemDecoration(new SpacingItemDecoration(0));
        this.recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        // setHasFixedSize tells the RecyclerView that content changes do not alter its own size.
        this.recyclerView.setHasFixedSize(true);

        // Starts empty; rows arrive only through appendVideos.
        this.adapter = new AdapterRecent(getActivity(), this.recyclerView, new ArrayList<Video>());
        this.recyclerView.setAdapter(this.adapter);

        this.adapter.setOnItemClickListener(new AdapterRecent.OnItemClickListener() {
            public void onItemClick(View view, Video obj, int position) {
                Intent intent = new Intent(RecentFragment.this.getActivity(), ActivityDetailVideo.class);
                // The adapter position is passed under POSITION_ID alongside each field of the
                // video.
                intent.putExtra("POSITION_ID", position);
                intent.putExtra("category_id", obj.cat_id);
                intent.putExtra("category_name", obj.category_name);
                intent.putExtra("vid", obj.vid);
                intent.putExtra("video_title", obj.video_title);
                intent.putExtra("video_url", obj.video_url);
                intent.putExtra("video_id", obj.video_id);
                intent.putExtra("video_thumbnail", obj.video_thumbnail);
                intent.putExtra("video_duration", obj.video_duration);
                intent.putExtra("video_description", obj.video_description);
                intent.putExtra("video_type", obj.video_type);
                intent.putExtra("total_views", obj.total_views);
                intent.putExtra("date_time", obj.date_time);
                RecentFragment.this.startActivity(intent);

                // Show interstitial ad.
                RecentFragment.this.showAdIfReady();
            }
        });

        this.adapter.setOnLoadMoreListener(new AdapterRecent.OnLoadMoreListener() {
            public void onLoadMore(int current_page) {
                // Paging stops when the adapter already holds totalCount items or reports page 0.
                // totalCount is 0 until the first good response, so any earlier load-more request
                // is dropped. Example: with totalCount 25 and 10 items after page 1, current_page
                // 1 requests page 2; at 25 items the load-more rows are removed instead.
                if (RecentFragment.this.totalCount <= RecentFragment.this.adapter.getItemCount() || current_page == 0) {
                    RecentFragment.this.adapter.removeNullItems();
                } else {
                    RecentFragment.this.requestPage(current_page + 1);
                }
            }
        });

        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // Cancels the call still in flight and any request still waiting in its delay, so
                // no late page is appended to the cleared list. isExecuted is true once the call
                // has been enqueued.
                RecentFragment.this.handler.removeCallbacksAndMessages(null);
                if (RecentFragment.this.currentCall != null && RecentFragment.this.currentCall.isExecuted()) {
                    RecentFragment.this.currentCall.cancel();
                }
                // The list is emptied before page 1 is requested, so the reloaded rows are not
                // appended after old ones.
                RecentFragment.this.adapter.clearVideos();
                RecentFragment.this.requestPage(1);
            }
        });

        // First load when the view is created.
        requestPage(1);

        return this.rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any pending call and any request still waiting in its delay. A canceled call's
        // onFailure sees isCanceled and skips onLoadFailed, which would touch views.
        setRefreshing(false);
        this.handler.removeCallbacksAndMessages(null);
        if (this.currentCall != null && this.currentCall.isExecuted()) {
            this.currentCall.cancel();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
