/*
 * Hosts one fragment at a time in lyt_content, starting with RecentFragment and swapping between
 * it and FavoriteFragment from the options menu. Each swap builds a new fragment and replaces the
 * current one.
 */
package com.talneria.videosongs.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.talneria.videosongs.fragments.FavoriteFragment;
import com.talneria.videosongs.fragments.RecentFragment;

import talneria.com.kishorekumarhitsongs.R;

/**
 * The launcher: shows the recent videos, and switches between them and the favorites from the
 * options menu.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // A null bundle means a first start; after recreation the fragment manager restores the
        // shown fragment, so this keeps it from being replaced.
        if (savedInstanceState == null) {
            showFragment(new RecentFragment());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_recent:
                showFragment(new RecentFragment());
                return true;
            case R.id.menu_favorite:
                showFragment(new FavoriteFragment());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * No back-stack entry is added, so Back does not return to the list shown before.
     */
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.lyt_content, fragment).commit();
    }
}
