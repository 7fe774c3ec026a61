/*
 * Shows the videos saved in the local favorites store as a vertical list, with a placeholder
 * layout when none are saved. The list is read in onCreateView and again in onResume, each time
 * into a new AdapterFavorite, so changes made while the fragment was hidden show up on return.
 * Tapping a row opens ActivityDetailVideo with the video's fields and may show an interstitial ad.
 * A row's overflow menu either toggles the favorite or shares the video; the favorite item's
 * title, stored in favoriteTitle when the menu opens, decides whether a later tap adds or removes,
 * and a removal rebuilds the view through reload.
 */
package com.talneria.videosongs.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.talneria.videosongs.activities.ActivityDetailVideo;
import com.talneria.videosongs.adapters.AdapterFavorite;
import com.talneria.videosongs.databases.FavoritesStore;
import com.talneria.videosongs.models.Video;
import com.talneria.videosongs.utils.FormatUtils;

import talneria.com.kishorekumarhitsongs.R;

import java.util.ArrayList;
import java.util.List;

public class FavoriteFragment extends Fragment {

    View rootView;
    View contentLayout;
    LinearLayout noFavoriteLayout;
    RecyclerView recyclerView;
    AdapterFavorite adapter;
    FavoritesStore database;
    /**
     * Replaced by a fresh list on every read from the store, not updated in place.
     */
    private List<Video> favorites = new ArrayList<>();
    /**
     * Title of the popup's favorite item, captured when the popup opens and compared when an item
     * in it is tapped.
     */
    private CharSequence favoriteTitle = null;
    private InterstitialAd interstitialAd;

    int adCounter = 1;

    /**
     * Initializes the ads SDK with the app id from resources and starts loading one interstitial.
     * Each close starts loading the next one, so a later click can find an ad ready.
     */
    private void initAds() {
        MobileAds.initialize(getActivity(), getResources().getString(R.string.admob_app_id));

        this.interstitialAd = new InterstitialAd(getActivity());
        this.interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_unit_id));
        this.interstitialAd.loadAd(FormatUtils.getAdRequest(getActivity()));

        this.interstitialAd.setAdListener(new AdListener() {
           public void onAdClosed() {
               FavoriteFragment.this.interstitialAd.loadAd(FormatUtils.getAdRequest(FavoriteFragment.this.getActivity()));
           }
        });
    }

    /**
     * Shows the ad only when one has finished loading and adCounter equals 1, otherwise increments
     * adCounter. With no loaded ad, nothing changes.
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
     * Detaching and reattaching recreates the fragment's view, so onCreateView runs again and
     * rereads the store. Used after a removal so the deleted row disappears.
     */
    public void reload() {
        getFragmentManager().beginTransaction().detach(this).attach(this).commit();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_favorite, null);
        contentLayout = getActivity().findViewById(R.id.lyt_content);

        initAds();

        noFavoriteLayout = (LinearLayout) rootView.findViewById(R.id.lyt_no_favorite);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter receives the same list that decides the placeholder's visibility below.
        database = new FavoritesStore(getActivity());
        favorites = database.getAllFavorites();
        adapter = new AdapterFavorite(getActivity(), recyclerView, favorites);
        recyclerView.setAdapter(adapter);
        // INVISIBLE keeps the placeholder's space in the layout, unlike GONE.
        noFavoriteLayout.setVisibility(favorites.size() == 0 ? View.VISIBLE : View.INVISIBLE);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rereads the store and swaps in a new adapter, so rows added or removed from other
        // screens appear on return. The listeners are set on this new adapter, which is why they
        // are attached here and not in onCreateView.
        favorites = this.database.getAllFavorites();
        adapter = new AdapterFavorite(getActivity(), recyclerView, favorites);
        recyclerView.setAdapter(adapter);

        adapter.setClickListener(new AdapterFavorite.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Video obj, int position) {
                Intent intent = new Intent(getActivity(), ActivityDetailVideo.class);
                // Besides the video's fields, the adapter position is passed under POSITION_ID.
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
                startActivity(intent);

                // Show interstitial ad.
                showAdIfReady();
            }
        });

        adapter.setOverflowListener(new AdapterFavorite.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final Video video, int position) {
                // The popup is anchored to the tapped overflow view.
                PopupMenu popup = new PopupMenu(getActivity(), view);
                popup.getMenuInflater().inflate(R.menu.menu_popup, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_context_favorite:
                                // favoriteTitle holds the title set when this popup opened;
                                // matching it against the add and remove strings picks the action.
                                if(FavoriteFragment.this.favoriteTitle.equals(FavoriteFragment.this.getString(R.string.favorite_add))){
                                    // Stores a new Video built from the row's fields.
                                    FavoriteFragment.this.database.addFavorite(new Video(video.category_name, video.vid, video.video_title, video.video_url, video.video_id, video.video_thumbnail, video.video_duration, video.video_description, video.video_type, video.total_views, video.date_time));
                                    Toast.makeText(getActivity(), FavoriteFragment.this.getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();
                                }else if(FavoriteFragment.this.favoriteTitle.equals(FavoriteFragment.this.getString(R.string.favorite_remove))){
                                    // The Video handed to removal is built from vid alone.
                                    FavoriteFragment.this.database.removeFavorite(new Video(video.vid));
                                    Toast.makeText(getActivity(), FavoriteFragment.this.getString(R.string.favorite_removed), Toast.LENGTH_SHORT).show();
                                    FavoriteFragment.this.reload();
                                }
                                return true;
                            case R.id.menu_context_share:
                                // Shared text is the title with HTML markup stripped, a blank
                                // line, the share_text resource, another blank line and the store
                                // listing URL ending in this app's package name.
                                String share =  Html.fromHtml(video.video_title).toString();
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_SEND);
                                intent.putExtra(Intent.EXTRA_TEXT, share + "\n\n" + Html.fromHtml(FavoriteFragment.this.getResources().getString(R.string.share_text)).toString() + "\n\n" + "https://play.google.com/store/apps/details?id=" + FavoriteFragment.this.getActivity().getPackageName());
                                intent.setType("text/plain");
                                startActivity(intent);
                                return true;
                            default:
                        }
                        // Items not handled above return false, so the tap is reported as not
                        // consumed.
                        return false;
                    }
                });
                popup.show();

                // Each opening replaces the database field with a new store and looks the video up
                // by vid. No result titles the item as add. A first result with the same vid
                // titles it as remove. Any other result returns early and leaves favoriteTitle
                // unchanged.
                FavoriteFragment.this.database = new FavoritesStore(FavoriteFragment.this.getActivity());
                List<Video> list = FavoriteFragment.this.database.getFavoritesById(video.vid);
                if(list.size() == 0){
                    popup.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.favorite_add);
                }else if(list.get(0).getVid().equals(video.vid)){
                    popup.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.favorite_remove);
                }else{
                    return;
                }
                FavoriteFragment.this.favoriteTitle = popup.getMenu().findItem(R.id.menu_context_favorite).getTitle();
            }
        });

        // Checked again because the list was just reread.
        noFavoriteLayout.setVisibility(favorites.size() == 0 ? View.VISIBLE : View.INVISIBLE);
    }
}
