/*
 * Full-screen photo pager. onCreate reads the photo URL list and the start position from the
 * Intent. An inner PagerAdapter builds one Fresco SimpleDraweeView per page, fitted to show the
 * whole image, and removes that view when the pager drops the page.
 */
package com.garrador.client.ui.news;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garrador.client.BaseActivity;
import com.garrador.client.R;

import java.util.ArrayList;

/**
 * 全屏查看图片：extras "photos" (图片地址) 和 "position" (打开时显示的一张)
 */
public class ViewPagerActivity extends BaseActivity {

    ViewPager mViewPager;
    ArrayList<String> photos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);
        photos = getIntent().getStringArrayListExtra("photos");
        // A missing list becomes empty so getCount never reads null; the pager then has no pages.
        if (photos == null) {
            photos = new ArrayList<>();
        }
        mViewPager = findViewById(R.id.view_pager);
        mViewPager.setAdapter(new PhotoAdapter());
        // Set after the adapter so the start page refers to pages the pager knows about; the
        // default 0 is the first photo.
        mViewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }

    private class PhotoAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so an identity check is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            SimpleDraweeView view = new SimpleDraweeView(act);
            // whole picture on screen
            view.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            view.setImageURI(Uri.parse(photos.get(position)));
            // Each page fills the whole pager.
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page key is the view, so it can be removed directly.
            container.removeView((View) object);
        }
    }
}
