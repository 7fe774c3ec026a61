/*
 * Shows one video rebuilt from the extras of the starting intent, lets the user store or drop it
 * as a favorite, and opens it for playing. The favorite button looks the vid up in FavoritesStore
 * on each click and again when relabeling, so its text follows the database rather than a cached
 * flag. The play button starts an ACTION_VIEW intent whose address isYoutube chooses. The extra
 * keys must match the ones the launching screen puts.
 */
package com.talneria.videosongs.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.talneria.videosongs.databases.FavoritesStore;
import com.talneria.videosongs.models.Video;
import com.talneria.videosongs.utils.FormatUtils;

import talneria.com.kishorekumarhitsongs.R;

import java.util.Date;

import org.ocpsoft.prettytime.PrettyTime;

/**
 * Shows the video that a row tap put in the extras, adds or removes it as a favorite, and plays it.
 */
public class ActivityDetailVideo extends Activity {

    /**
     * Built once in onCreate; both click listeners and isYoutube read it later.
     */
    private Video video;
    private FavoritesStore favoritesStore;
    private Button favoriteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_video);

        Intent intent = getIntent();
        // A missing string extra arrives as null and a missing total_views as 0; the constructor
        // takes category_name before vid.
        video = new Video(intent.getStringExtra("category_name"),
                intent.getStringExtra("vid"),
                intent.getStringExtra("video_title"),
                intent.getStringExtra("video_url"),
                intent.getStringExtra("video_id"),
                intent.getStringExtra("video_thumbnail"),
                intent.getStringExtra("video_duration"),
                intent.getStringExtra("video_description"),
                intent.getStringExtra("video_type"),
                intent.getLongExtra("total_views", 0),
                intent.getStringExtra("date_time"));

        ((TextView) findViewById(R.id.video_title)).setText(video.video_title);
        ((TextView) findViewById(R.id.category_name)).setText(video.category_name);
        ((TextView) findViewById(R.id.video_duration)).setText(video.video_duration);
        ((TextView) findViewById(R.id.total_views)).setText(FormatUtils.formatCount(video.total_views) + " " + getString(R.string.views_count));
        ((TextView) findViewById(R.id.date_time)).setText(new PrettyTime().format(new Date(FormatUtils.parseDateMillis(video.date_time))));
        ((TextView) findViewById(R.id.video_description)).setText(video.video_description);

        // A YouTube video's thumbnail is derived from video_id; any other type appends
        // video_thumbnail to the upload folder address.
        String thumbnail = isYoutube() ? "http://img.youtube.com/vi/" + video.video_id + "/mqdefault.jpg"
                : "http://media-server.example/panel/upload/" + video.video_thumbnail;
        Picasso.with(this).load(thumbnail).placeholder(R.drawable.ic_thumbnail).into((ImageView) findViewById(R.id.video_thumbnail));

        // The store and the button must both exist before showFavoriteState runs.
        favoritesStore = new FavoritesStore(this);
        favoriteButton = (Button) findViewById(R.id.btn_favorite);
        showFavoriteState();
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty result for this vid means it is not stored, so the click adds it;
                // otherwise it deletes it by vid.
                if (favoritesStore.getFavoritesById(video.vid).size() == 0) {
                    favoritesStore.addFavorite(video);
                    Toast.makeText(ActivityDetailVideo.this, getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();
                } else {
                    favoritesStore.removeFavorite(video);
                    Toast.makeText(ActivityDetailVideo.this, getString(R.string.favorite_removed), Toast.LENGTH_SHORT).show();
                }
                // Relabels from a fresh query instead of flipping the text, so after an add the
                // query finds one row and the button shows the remove label.
                showFavoriteState();
            }
        });

        findViewById(R.id.btn_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String address = isYoutube() ? "https://www.youtube.com/watch?v=" + video.video_id : video.video_url;
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
            }
        });
    }

    /**
     * Exact, case-sensitive match; a null or any other video_type counts as not YouTube.
     */
    private boolean isYoutube() {
        return "youtube".equals(video.video_type);
    }

    private void showFavoriteState() {
        boolean stored = favoritesStore.getFavoritesById(video.vid).size() != 0;
        favoriteButton.setText(stored ? R.string.favorite_remove : R.string.favorite_add);
    }
}
