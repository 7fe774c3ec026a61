/*
 * Shows a list of Video entries as item_video rows in a RecyclerView, using a single view type for
 * every position. Each bind fills in the category, title and duration, a view count formatted by
 * FormatUtils and a relative upload time from PrettyTime, then loads a thumbnail with Picasso.
 * Taps on a row and on its overflow area go to two separate listeners, each optional and set after
 * construction.
 */
package com.talneria.videosongs.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.talneria.videosongs.models.Video;
import com.talneria.videosongs.utils.FormatUtils;
import com.squareup.picasso.Picasso;

import talneria.com.kishorekumarhitsongs.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ocpsoft.prettytime.PrettyTime;

public class AdapterFavorite extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Returned from getItemViewType for every position, so all rows share one holder type.
     */
    private final int viewType = 1;
    private Context context;
    private List<Video> videos = new ArrayList<>();
    private CharSequence favoriteLabel = null;

    /**
     * Receives taps on the whole row, while overflowListener receives taps on the overflow ripple;
     * if either is null, that tap does nothing.
     */
    private OnItemClickListener clickListener;
    private OnItemClickListener overflowListener;

    public interface OnItemClickListener {
        void onItemClick(View view, Video obj, int position);
    }

    public AdapterFavorite(Context context, RecyclerView view, List<Video> videos) {
        // Stores the list by reference; later changes to it appear once the RecyclerView is
        // notified.
        this.videos = videos;
        this.context = context;
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOverflowListener(OnItemClickListener overflowListener) {
        this.overflowListener = overflowListener;
    }

    /**
     * Caches the child views of one item_video row, including the two ripple layouts that carry
     * the click handlers.
     */
    public class FavoriteVideoHolder extends RecyclerView.ViewHolder {
        public TextView categoryView;
        public TextView titleView;
        public TextView durationView;
        public TextView dateView;
        public TextView viewsView;
        public TextView spaceView;
        public ImageView thumbnailView;
        public MaterialRippleLayout rippleParent;
        public MaterialRippleLayout overflowRipple;

        public FavoriteVideoHolder(View view) {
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

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, as RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false);
        return new FavoriteVideoHolder(view);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // position indexes the list directly, so it must lie between 0 and getItemCount() - 1,
        // which RecyclerView keeps to when binding.
        final Video video = videos.get(position);
        FavoriteVideoHolder favoriteVideoHolder = (FavoriteVideoHolder) holder;

        favoriteVideoHolder.categoryView.setText(video.category_name);
        favoriteVideoHolder.titleView.setText(video.video_title);
        favoriteVideoHolder.durationView.setText(video.video_duration);
        // The formatted count is followed by a space and the views_count string resource.
        favoriteVideoHolder.viewsView.setText(FormatUtils.formatCount(video.total_views) + " " + context.getResources().getString(R.string.views_count));
        // PrettyTime turns the parsed millisecond timestamp into relative wording such as "3 days
        // ago"; a new instance is made on every bind.
        PrettyTime prettyTime = new PrettyTime();
        long timeInMills = FormatUtils.parseDateMillis(video.date_time);
        favoriteVideoHolder.dateView.setText(prettyTime.format(new Date(timeInMills)));

        // The null check runs first, so a video with no video_type falls through to the server
        // thumbnail instead of throwing.
        if(!(video.video_type == null) && video.video_type.equals("youtube")) {
            // For YouTube videos, the thumbnail comes from YouTube's image service keyed by
            // video_id rather than from video_thumbnail.
            Picasso.with(context).load("http://img.youtube.com/vi/" + video.video_id + "/mqdefault.jpg")
                    .placeholder(R.drawable.ic_thumbnail)
                    .into(favoriteVideoHolder.thumbnailView);
        }else {
            // Any other type appends the video_thumbnail file name to a fixed server upload path.
            Picasso.with(context).load("http://media-server.example/panel/upload/" + video.video_thumbnail)
                    .placeholder(R.drawable.ic_thumbnail)
                    .into(favoriteVideoHolder.thumbnailView);
        }

        // video and position are captured at bind time, so the listener gets the item this row
        // showed when it was last bound.
        favoriteVideoHolder.rippleParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClick(view, video, position);
                }
            }
        });

        favoriteVideoHolder.overflowRipple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(overflowListener != null) {
                    overflowListener.onItemClick(view, video, position);
                }
            }
        });
    }
}
