/*
 * Displays a list of Category objects in a RecyclerView, one inflated item_category row per entry,
 * showing the name, a video count label and a thumbnail loaded by Picasso from a fixed server
 * upload path. RecyclerView calls onCreateViewHolder and onBindViewHolder, which forward to
 * createHolder and bindCategory. Taps on a row go to the listener set through
 * setOnItemClickListener, if one is set.
 */
package com.talneria.videosongs.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talneria.videosongs.models.Category;
import com.squareup.picasso.Picasso;

import talneria.com.kishorekumarhitsongs.R;

import java.util.List;

public class AdapterCategory extends RecyclerView.Adapter {

    /**
     * Kept by reference, so the row count and row contents follow changes the caller makes to this
     * list once the adapter is notified.
     */
    private List<Category> categories;
    private Context context;

    /**
     * Null until setOnItemClickListener is called; row taps do nothing while it is null.
     */
    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, Category obj, int position);
    }

    public AdapterCategory(Context context, List<Category> categories) {
        this.context = context;
        this.categories = categories;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    /**
     * Looks up the row's child views once per inflated row, so binding only has to set values.
     */
    public class CategoryHolder extends RecyclerView.ViewHolder{
        public TextView nameView;
        public TextView countView;
        public ImageView thumbnailView;
        public LinearLayout parentLayout;

        public CategoryHolder(View view){
            super(view);
            nameView = (TextView)view.findViewById(R.id.category_name);
            countView = (TextView)view.findViewById(R.id.video_count);
            thumbnailView = (ImageView)view.findViewById(R.id.category_image);
            parentLayout = (LinearLayout)view.findViewById(R.id.lyt_parent);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Inflates with attachToRoot false because RecyclerView adds the row itself; the parent is
     * still passed so the layout params resolve against it.
     */
    public CategoryHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false);
        return new CategoryHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only source of holders for this adapter.
        bindCategory(((CategoryHolder) holder), position);
    }

    public void bindCategory(CategoryHolder holder, final int position) {

        final Category category = categories.get(position);

        holder.nameView.setText(category.category_name);
        // For example, a video_count of 12 gives "12 " followed by the video_count_text string
        // resource.
        holder.countView.setText(category.video_count + " " + context.getResources().getString(R.string.video_count_text));

        // The URL is a fixed upload path plus the category_image file name; the ic_thumbnail
        // drawable shows until Picasso finishes loading.
        Picasso.with(context).load("http://media-server.example/panel/upload/category/" + category.category_image)
                .placeholder(R.drawable.ic_thumbnail)
                .into(holder.thumbnailView);

        // The listener is set again on each bind, so a recycled row reports the category and
        // position it now shows.
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(itemClickListener != null) {
                    itemClickListener.onItemClick(view, category, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }
}
