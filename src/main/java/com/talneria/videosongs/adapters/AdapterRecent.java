/*
 * Shows a paged list of Video entries in a RecyclerView, where null entries in the list stand for
 * loading rows with a progress bar. A scroll listener added in the constructor calls the load-more
 * listener with a page number once the last row is visible. It also sets a loading flag that stays
 * on until removeNullItems runs, either directly or through appendVideos. Because appendVideos
 * clears placeholders before adding, a caller can add one with addLoadMoreItem, fetch the next
 * page, then call appendVideos. Row taps go to an optional item listener, and the overflow control
 * opens a popup menu that adds or removes the video in a FavoritesStore or shares it through a
 * send intent.
 */
package com.talneria.videosongs.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialripple.MaterialRippleLayout;
import com.talneria.videosongs.models.Video;
import com.talneria.videosongs.databases.FavoritesStore;
import com.talneria.videosongs.utils.FormatUtils;
import com.squareup.picasso.Picasso;

import talneria.com.kishorekumarhitsongs.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ocpsoft.prettytime.PrettyTime;

public class AdapterRecent extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids returned by getItemViewType: 1 for a real video, 0 for a null placeholder row.
     */
    private final int viewTypeVideo = 1;
    private final int viewTypeLoading = 0;

    private Context context;

    /**
     * Created in showPopupMenu and reused by the menu click handler, so it is null until a popup
     * has been shown.
     */
    private FavoritesStore favoriteStore;
    /**
     * Title of the favorite menu item as set in showPopupMenu; onMenuItemClick compares it with
     * the add and remove strings to pick an action.
     */
    private CharSequence favoriteLabel = null;

    /**
     * The video whose overflow control was tapped last; the popup and all its menu actions work on
     * it.
     */
    private Video selectedVideo;
    private List<Video> videos = new ArrayList<>();

    private OnLoadMoreListener loadMoreListener;
    private OnItemClickListener itemClickListener;

    /**
     * Set when a page is requested or a placeholder is added, and cleared only in removeNullItems;
     * while it is true, scrolling to the end requests no further page.
     */
    private boolean loading;

    public interface OnItemClickListener {
        void onItemClick(View view, Video obj, int position);
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int currentPage);
    }

    /**
     * view must already have its layout manager, since attachScrollListener checks it immediately;
     * without a LinearLayoutManager no scroll listener is added and onLoadMore is never called.
     */
    public AdapterRecent(Context context, RecyclerView view, List<Video> videos) {
        this.videos = videos;
        this.context = context;

        attachScrollListener(view);
    }

    private void attachScrollListener(RecyclerView view) {
        if (view.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) view.getLayoutManager();
            view.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // The end counts as reached when the last visible position equals the last
                    // index; for example, with 20 rows, seeing position 19 triggers a request.
                    int lastItem = layoutManager.findLastVisibleItemPosition();
                    if (!loading && lastItem == getItemCount() - 1 && loadMoreListener != null) {
                        if (loadMoreListener != null) {
                            // pages hold 10 videos each
                            int nextPage = getItemCount() / 10;
                            // Integer division gives the number of full pages already held: 20
                            // rows give page 2, and 25 rows also give 2.
                            loadMoreListener.onLoadMore(nextPage);
                        }
                        // Set so that further scroll events at the end do not repeat the request
                        // until removeNullItems runs.
                        loading = true;
                    }
                }
            });
        }
    }

    public class RecentVideoHolder extends RecyclerView.ViewHolder {
        public TextView categoryView;
        public TextView titleView;
        public TextView durationView;
        public TextView dateView;
        public TextView viewsView;
        public TextView spaceView;
        public ImageView thumbnailView;
        public MaterialRippleLayout rippleParent;
        public MaterialRippleLayout overflowRipple;

        public RecentVideoHolder(View view) {
            super(view);
            categoryView = (TextView) view.findViewById(R.id.category_name);
            titleView = (TextView) view.findViewById(R.id.video_title);
            durationView = (TextView) view.findViewById(R.id.video_duration);
            dateView = (TextView) view.findViewById(R.id.date_time);
            viewsView = (TextView) view.findViewById(R.id.total_views);
            spaceView = (TextView) view.findViewById(R.id.space);
            thumbnailView = (ImageView) view.findViewById(R.id.video_thumbnail);
            rippleParent = (MaterialRippleLayout) view.findViewById(R.id.lyt_parent);
            overflowRipple = (MaterialRippleLayout) view.findViewById(R.id.ripple_overflow);
        }
    }

    /**
     * Static because it needs only its own view; it holds the progress bar shown for a null entry.
     */
    public static class LoadMoreHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadMoreHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.load_more);
        }
    }

    // Drops the null placeholder rows used for the loading indicator
    public void removeNullItems() {
        // The loading flag is cleared before rows are removed, so the next scroll to the end can
        // request another page.
        loading = false;
        for (int i = 0; i < getItemCount(); i++) {
            if (videos.get(i) == null) {
                // Each null is removed and reported at its own index, so RecyclerView can animate
                // that single row away.
                videos.remove(i);
                notifyItemRemoved(i);
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        itemClickListener = onItemClickListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        loadMoreListener = onLoadMoreListener;
    }

    public void appendVideos(List<Video> videos) {
        // The placeholder is removed first, so new videos land after the last real video rather
        // than after the progress row.
        this.removeNullItems();
        // Measured after the removal; for example, 10 videos plus a placeholder leave 10, and
        // appending 10 more reports an insertion at positions 10 to 19.
        int previousSize = getItemCount();
        int videoCount = videos.size();
        this.videos.addAll(videos);
        notifyItemRangeInserted(previousSize, videoCount);
    }

    // A null entry is shown as the progress row
    public void addLoadMoreItem() {
        // On an empty list no placeholder is added and the loading flag is left as it was.
        if (getItemCount() != 0) {
            videos.add(null);
            // The placeholder sits at the new last index, which is getItemCount() - 1 after the
            // add.
            notifyItemInserted(getItemCount() - 1);
            loading = true;
        }
    }

    public void clearVideos() {
        // Replaces the list instead of clearing it, so the list handed to the constructor keeps
        // its contents and is no longer tied to this adapter.
        videos = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry maps to the loading type, which onCreateViewHolder turns into a
        // LoadMoreHolder.
        return videos.get(position) != null ? viewTypeVideo : viewTypeLoading;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == viewTypeVideo) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false);
            holder = new RecentVideoHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_load_more, parent, false);
            holder = new LoadMoreHolder(view);
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The holder class decides the branch; it matches the list entry because both follow from
        // getItemViewType for the same position.
        if (holder instanceof RecentVideoHolder) {
            final Video video = videos.get(position);
            final RecentVideoHolder recentVideoHolder = (RecentVideoHolder)holder;

            recentVideoHolder.categoryView.setText(video.category_name);
            recentVideoHolder.titleView.setText(video.video_title);
            recentVideoHolder.durationView.setText(video.video_duration);
            // Formatted the same way as the other video rows: a count from FormatUtils, a space,
            // then the views_count string.
            recentVideoHolder.viewsView.setText(FormatUtils.formatCount(video.total_views) + " " + context.getResources().getString(R.string.views_count));
            PrettyTime prettyTime = new PrettyTime();
            long timeInMills = FormatUtils.parseDateMillis(video.date_time);
            recentVideoHolder.dateView.setText(prettyTime.format(new Date(timeInMills)));

            // video_type is checked for null first; only the value youtube uses YouTube's image
            // service keyed by video_id, and all other videos use video_thumbnail on the fixed
            // upload path.
            if(!(video.video_type == null) && video.video_type.equals("youtube")) {
                Picasso.with(context).load("http://img.youtube.com/vi/" + video.video_id + "/mqdefault.jpg")
                        .placeholder(R.drawable.ic_thumbnail)
                        .into(recentVideoHolder.thumbnailView);
            }else {
                Picasso.with(context).load("http://media-server.example/panel/upload/" + video.video_thumbnail)
                        .placeholder(R.drawable.ic_thumbnail)
                        .into(recentVideoHolder.thumbnailView);
            }

            // video and position are captured at bind time and passed to the item listener, if one
            // is set.
            recentVideoHolder.rippleParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(view, video, position);
                    }
                }
            });

            recentVideoHolder.overflowRipple.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the list at click time by the bound position; showPopupMenu needs
                    // selectedVideo set before it runs.
                    selectedVideo = videos.get(position);
                    showPopupMenu(recentVideoHolder.overflowRipple);
                }
            });
        }else{
            LoadMoreHolder loadMoreHolder = (LoadMoreHolder) holder;
            // The bar spins without a value, since the load length is unknown.
            loadMoreHolder.progressBar.setIndeterminate(true);
        }
    }

    /**
     * The menu is shown first, then its favorite item is retitled from a FavoritesStore lookup by
     * the selected video's vid.
     */
    private void showPopupMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(context, view);
        popupMenu.getMenuInflater().inflate(R.menu.menu_popup, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new MenuItemClickListener());
        popupMenu.show();
        favoriteStore = new FavoritesStore(context);
        List<Video> temp;
        temp = favoriteStore.getFavoritesById(selectedVideo.vid);
        // No stored match means the item offers to add; a first match with the same vid means it
        // offers to remove.
        if(temp.size() == 0) {
            popupMenu.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.favorite_add);
        }else if(temp.get(0).getVid().equals(selectedVideo.vid)) {
            popupMenu.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.favorite_remove);
        }else{
            return;
        }
        // Saved so the click handler knows which action the shown title offers.
        favoriteLabel = popupMenu.getMenu().findItem(R.id.menu_context_favorite).getTitle();
    }

    public class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        /**
         * The private constructor means only this adapter creates the listener.
         */
        private MenuItemClickListener() {}

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.menu_context_favorite:
                    // The action is chosen by comparing the saved title with the string resources,
                    // so the favorite_add and favorite_remove texts must differ.
                    if(favoriteLabel.equals(context.getString(R.string.favorite_add))) {
                        // Stores a new Video built field by field from the selected one.
                        favoriteStore.addFavorite(new Video(selectedVideo.category_name,
                                selectedVideo.vid,
                                selectedVideo.video_title,
                                selectedVideo.video_url,
                                selectedVideo.video_id,
                                selectedVideo.video_thumbnail,
                                selectedVideo.video_duration,
                                selectedVideo.video_description,
                                selectedVideo.video_type,
                                selectedVideo.total_views,
                                selectedVideo.date_time));
                        Toast.makeText(context, context.getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();
                    }else if(favoriteLabel.equals(context.getString(R.string.favorite_remove))) {
                        // Removal builds a Video from the vid alone, which is all the call is
                        // given to identify the entry.
                        favoriteStore.removeFavorite(new Video(selectedVideo.vid));
                        Toast.makeText(context, context.getString(R.string.favorite_removed), Toast.LENGTH_SHORT).show();
                    }
                    // Returns true to mark the click handled, whether or not either label matched.
                    return true;
                case R.id.menu_context_share:
                    String videoTitle = selectedVideo.video_title;
                    String appShareText = context.getResources().getString(R.string.share_text);
                    // Html.fromHtml strips markup and decodes entities, e.g. "&amp;" becomes "&".
                    videoTitle = Html.fromHtml(videoTitle).toString();
                    appShareText = Html.fromHtml(appShareText).toString();
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    // The shared text is the title, a blank line, the share_text string, a blank
                    // line, then a store listing link ending in this app's package name.
                    intent.putExtra(Intent.EXTRA_TEXT, videoTitle + "\n\n"
                            + appShareText + "\n\n"
                            +"https://play.google.com/store/apps/details?id="
                            + context.getPackageName());
                    intent.setType("text/plain");
                    // Started from the adapter's context without a chooser, so the system resolves
                    // an app that accepts plain text.
                    context.startActivity(intent);
                    return true;
                default:
                    // Other menu ids are left unhandled.
                    return false;
            }
        }
    }
}
