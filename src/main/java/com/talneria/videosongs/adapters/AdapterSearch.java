/*
 * Shows a paged list of videos in a RecyclerView, where a null entry in the list marks a progress
 * row at the bottom. A scroll listener asks the OnLoadMoreListener for the next page once the last
 * row is visible, and sets loadingMore so that the request is not repeated. addVideos then clears
 * that flag, drops the null rows and appends the new page. The overflow button on each row opens a
 * popup for sharing or toggling a favorite. That popup relies on state shared across calls: the
 * click stores selectedVideo, showPopupMenu stores favoritesStore and favoriteTitle, and
 * VideoMenuListener reads all three.
 */
package com.talneria.videosongs.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialripple.MaterialRippleLayout;
import com.talneria.videosongs.databases.FavoritesStore;
import com.talneria.videosongs.models.Video;
import com.talneria.videosongs.utils.FormatUtils;
import com.squareup.picasso.Picasso;

import talneria.com.kishorekumarhitsongs.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ocpsoft.prettytime.PrettyTime;

public class AdapterSearch extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, Video videoItem, int pos);
    }

    /**
     * getItemViewType returns these two values. onCreateViewHolder tests only for videoViewType,
     * so any other type gets the load-more layout.
     */
    private final int videoViewType = 1;
    private final int loadMoreViewType = 0;

    private Context context;
    private OnItemClickListener itemClickListener;
    private OnLoadMoreListener loadMoreListener;
    /**
     * Set to true when a load-more request fires and reset only by removeLoadingItems, which
     * addVideos also calls. It stops every further scroll event at the bottom from sending another
     * request.
     */
    private boolean loadingMore;
    /**
     * The constructor keeps the caller's list object itself, so changes made here show in the
     * caller's list until clearVideos swaps in a new one.
     */
    private List<Video> videos = new ArrayList<>();
    private FavoritesStore favoritesStore;
    /**
     * Set by the overflow click and read later by the popup's click handler.
     */
    private Video selectedVideo;
    private CharSequence favoriteTitle = null;

    /**
     * The scroll listener is attached only if the RecyclerView already has a LinearLayoutManager,
     * so the layout manager must be set before this constructor runs.
     */
    public AdapterSearch(Context context, RecyclerView recyclerView, List<Video> videos) {
        this.videos = videos;
        this.context = context;
        attachLoadMoreListener(recyclerView);
    }

    /**
     * Fires when the last visible position is the list's last index. For example, with 20 entries
     * and position 19 visible, the page is 20 / 10 = 2. Null progress rows count toward
     * getItemCount, so they change this result.
     */
    private void attachLoadMoreListener(RecyclerView recyclerView) {
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int lastItem = layoutManager.findLastVisibleItemPosition();
                    if (!loadingMore && lastItem == getItemCount() - 1) {
                        if (loadMoreListener != null) {
                            if (loadMoreListener != null) {
                                // pages hold 10 items each
                                int page = getItemCount() / 10;
                                loadMoreListener.onLoadMore(page);
                            }
                            loadingMore = true;
                        }
                    }
                }
            });
        }
    }

    /**
     * The popup is shown first, and the favorite item's title is then set from the store. A lookup
     * by vid that finds nothing gives the "add" title. A first match with the same vid gives
     * "remove". Any other result returns early, so favoriteTitle keeps its previous value.
     */
    private void showPopupMenu(View view) {

        PopupMenu popup = new PopupMenu(context, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_popup, popup.getMenu());
        popup.setOnMenuItemClickListener(new VideoMenuListener());

        popup.show();

        // Kept in a field because VideoMenuListener adds or removes favorites through this same
        // instance.
        favoritesStore = new FavoritesStore(context);
        List<Video> favoriteVideos = favoritesStore.getFavoritesById(selectedVideo.vid);
        if (favoriteVideos.size() == 0) {
            popup.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.favorite_add);
        } else if (favoriteVideos.get(0).getVid().equals(selectedVideo.vid)) {
            popup.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.favorite_remove);
        } else {
            return;
        }
        // The title is captured so the menu click handler can tell which action it stands for by
        // comparing it with the string resources.
        favoriteTitle = popup.getMenu().findItem(R.id.menu_context_favorite).getTitle();
    }

    /**
     * Removes the null progress entries and announces each removal, so RecyclerView animates them
     * away instead of redrawing everything.
     */
    public void removeLoadingItems() {
        loadingMore = false;
        for (int i = 0; i < getItemCount(); i++) {
            if (videos.get(i) == null) {
                videos.remove(i);
                notifyItemRemoved(i);
            }
        }
    }

    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.loadMoreListener = onLoadMoreListener;
    }

    /**
     * The insert index is read after the placeholders are removed, so the range starts at the
     * first new item. For example, 10 videos plus one null row, then 10 new videos, gives an
     * insert at index 10 with a count of 10.
     */
    public void addVideos(List<Video> videos) {
        removeLoadingItems();
        int insertIndex = getItemCount();
        int itemCount = videos.size();
        this.videos.addAll(videos);
        notifyItemRangeInserted(insertIndex, itemCount);
    }

    /**
     * Swaps in a fresh list, unlinking the caller's list, and redraws everything. It does not
     * reset loadingMore.
     */
    public void clearVideos() {
        videos = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == videoViewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false);
            return new VideoViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_load_more, parent, false);
            return new LoadMoreViewHolder(view);
        }
    }

    /**
     * The holder's class, chosen by getItemViewType, decides whether to fill in a video row or
     * just start the progress spinner.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof VideoViewHolder) {
            final Video video = videos.get(position);
            final VideoViewHolder videoViewHolder = (VideoViewHolder) viewHolder;
            videoViewHolder.categoryView.setText(video.category_name);
            videoViewHolder.titleView.setText(video.video_title);
            videoViewHolder.durationView.setText(video.video_duration);
            // The count is formatted by FormatUtils and followed by a localized label.
            videoViewHolder.viewsView.setText(FormatUtils.formatCount(video.total_views) + " " + context.getResources().getString(R.string.views_count));
            PrettyTime prettyTime = new PrettyTime();
            // The stored date string is turned into milliseconds and shown as a relative phrase
            // through PrettyTime.
            long dateMili=FormatUtils.parseDateMillis(video.date_time);
            videoViewHolder.dateView.setText(prettyTime.format(new Date(dateMili)));
            // YouTube videos take their thumbnail from the video_id. Others load video_thumbnail
            // from the upload path. Picasso shows ic_thumbnail until the image arrives.
            if (video.video_type != null && video.video_type.equals("youtube")) {
                Picasso.with(context).load("http://img.youtube.com/vi/" + video.video_id + "/mqdefault.jpg").placeholder(R.drawable.ic_thumbnail).into(videoViewHolder.thumbnailView);
            } else {
                Picasso.with(context).load("http://thumbs.example/songs/upload/" + video.video_thumbnail).placeholder(R.drawable.ic_thumbnail).into(videoViewHolder.thumbnailView);
            }

            videoViewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // The listener gets the position captured when the row was bound, not its
                        // current adapter position.
                        itemClickListener.onItemClick(v, video, position);
                    }
                }
            });

            videoViewHolder.overflowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Must be set before showPopupMenu, which reads selectedVideo.vid to choose
                    // the favorite title.
                    selectedVideo = videos.get(position);
                    showPopupMenu(videoViewHolder.overflowLayout);
                }
            });

        } else {
            ((LoadMoreViewHolder) viewHolder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // a null entry stands for the load-more row
        return videos.get(position) != null ? videoViewType : loadMoreViewType;
    }

    /**
     * Null progress rows are included, and the scroll trigger and page number rely on that.
     */
    @Override
    public int getItemCount() {
        return videos.size();
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public TextView categoryView;
        public TextView titleView;
        public TextView durationView;
        public TextView viewsView;
        public TextView dateView;
        public ImageView thumbnailView;
        public MaterialRippleLayout parentLayout;
        public MaterialRippleLayout overflowLayout;
        public TextView spaceView;

        public VideoViewHolder(View view) {
            super(view);
            categoryView = (TextView) view.findViewById(R.id.category_name);
            titleView = (TextView) view.findViewById(R.id.video_title);
            durationView = (TextView) view.findViewById(R.id.video_duration);
            dateView = (TextView) view.findViewById(R.id.date_time);
            viewsView = (TextView) view.findViewById(R.id.total_views);
            spaceView = (TextView) view.findViewById(R.id.space);
            thumbnailView = (ImageView) view.findViewById(R.id.video_thumbnail);
            parentLayout = (MaterialRippleLayout) view.findViewById(R.id.lyt_parent);
            overflowLayout = (MaterialRippleLayout) view.findViewById(R.id.ripple_overflow);
        }
    }

    /**
     * Holds only the indeterminate progress bar shown for a null entry.
     */
    public static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadMoreViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.load_more);
        }
    }

    /**
     * Receives the page number computed in the scroll listener. The implementer is expected to
     * call addVideos, which clears loadingMore.
     */
    public interface OnLoadMoreListener {
        void onLoadMore(int page);
    }

    /**
     * The constructor is private, so only this adapter creates it, and it reads the fields that
     * showPopupMenu set.
     */
    public class VideoMenuListener implements PopupMenu.OnMenuItemClickListener {

        private VideoMenuListener() {
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {

                case R.id.menu_context_share:

                    // HTML is stripped from the title and the share text, so the shared message is
                    // plain text ending with a store link built from the app's package name.
                    String title = Html.fromHtml(selectedVideo.video_title).toString();
                    String shareText = Html.fromHtml(context.getResources().getString(R.string.share_text)).toString();

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, title + "\n\n" + shareText + "\n\n" + "https://play.google.com/store/apps/details?id=" + context.getPackageName());
                    sendIntent.setType("text/plain");
                    context.startActivity(sendIntent);

                    return true;
                case R.id.menu_context_favorite:
                    // The action is picked from the title captured when the popup opened. "Add"
                    // stores a full copy of the video's fields, and "remove" passes a Video built
                    // from the vid alone. The case returns true to consume the click, and
                    // unmatched items fall through to return false.
                    if (favoriteTitle.equals(context.getString(R.string.favorite_add))) {
                        favoritesStore.addFavorite(new Video(selectedVideo.category_name, selectedVideo.vid, selectedVideo.video_title, selectedVideo.video_url, selectedVideo.video_id, selectedVideo.video_thumbnail, selectedVideo.video_duration, selectedVideo.video_description, selectedVideo.video_type, selectedVideo.total_views, selectedVideo.date_time));
                        Toast.makeText(context, context.getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();
                    } else if (favoriteTitle.equals(context.getString(R.string.favorite_remove))) {
                        favoritesStore.removeFavorite(new Video(selectedVideo.vid));
                        Toast.makeText(context, context.getString(R.string.favorite_removed), Toast.LENGTH_SHORT).show();
                    }
                    return true;
                default:
            }
            return false;
        }
    }

}
