/*
 * Abstract page with a title bar, tabs and a swipeable pager. Subclasses supply a title resource
 * and an ordered map from tab title to fragment. onCreate fills a pager adapter from that map and
 * binds the tabs to the pager. The left title-bar button finishes the page.
 */
package com.garrador.client.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.garrador.client.BaseFragmentActivity;
import com.garrador.client.R;
import com.garrador.client.ui.news.NewsFragment;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 标题栏 + TabLayout + ViewPager 的页面；页面和标题来自 getFragments()，按 map 的顺序排列，key 为标题
 */
public abstract class TabLayoutActivity extends BaseFragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_layout);
        findViewById(R.id.comm_btn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.comm_txt_title)).setText(getTitleResId());

        ViewPager viewPager = findViewById(R.id.viewpager);
        // Reuses the adapter type declared in NewsFragment; fragments and their titles are added
        // in the map's insertion order.
        NewsFragment.Adapter adapter = new NewsFragment.Adapter(getSupportFragmentManager());
        for (Map.Entry<String, Fragment> entry : getFragments().entrySet()) {
            adapter.addFragment(entry.getValue(), entry.getKey());
        }
        // The adapter is set before the tabs are bound, so the tab layout finds the pages already
        // in place.
        viewPager.setAdapter(adapter);
        ((TabLayout) findViewById(R.id.tablayout)).setupWithViewPager(viewPager);
    }

    /**
     * 页面：key 为标签标题，按插入顺序显示
     */
    protected abstract LinkedHashMap<String, Fragment> getFragments();

    /**
     * 标题的字符串资源
     */
    protected abstract int getTitleResId();

    @Override
    public void onClick(View v) {
        if (R.id.comm_btn_left == v.getId()) {
            finish();
        }
    }
}
