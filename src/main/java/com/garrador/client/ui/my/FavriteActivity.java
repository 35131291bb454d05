/*
 * Favourites screen built on TabLayoutActivity with two tabs: favourite gas stations, then
 * favourite news.
 */
package com.garrador.client.ui.my;

import android.support.v4.app.Fragment;

import com.garrador.client.R;
import com.garrador.client.ui.TabLayoutActivity;

import java.util.LinkedHashMap;

public class FavriteActivity extends TabLayoutActivity {

    @Override
    protected LinkedHashMap<String, Fragment> getFragments() {
        // LinkedHashMap keeps insertion order, so the put order below is the order of the string
        // keys and their fragments.
        LinkedHashMap<String, Fragment> fragments = new LinkedHashMap<String, Fragment>();
        fragments.put("收藏的加油站", new FavGasStationFragment());
        fragments.put("收藏的资讯", new FavNewsFragment());
        return fragments;
    }

    @Override
    protected int getTitleResId() {
        return R.string.my_fav_title;
    }
}
