/*
 * Shows a list of adverts as swipeable full-size pictures with a row of dots along the bottom, and
 * turns to the next picture every INTERVAL milliseconds. setAdList swaps the list, rebuilds every
 * page and the dots, and returns to the first page. The pager's page-change events drive both the
 * dots and the auto-play timer. The timer is a single Runnable posted on this view, and
 * startAutoPlay always removes it before posting again, so a swipe, an automatic turn or a new
 * list each restart the full delay instead of stacking posts. Auto-play runs only between attach
 * and detach, and only when there are at least two adverts.
 */
package cn.zalvino.ad;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Advert banner: a ViewPager of the adverts' pictures with a row of dots; it turns to the next
 * advert every few seconds while attached, and reports a tap with the advert's position.
 */
public class BannerAdView extends FrameLayout {

    /** 自动翻页间隔 */
    private static final long INTERVAL = 4000;

    private ViewPager mViewPager;

    /**
     * Receives every page event of mViewPager and the page count from setAdList; here it is always
     * the DotIndicator added in init.
     */
    private AdIndicator mIndicator;

    /**
     * Never null, because setAdList replaces null with an empty list; the adapter reads this list
     * directly.
     */
    private List<Advert> mAdList = new ArrayList<Advert>();

    private OnItemClickListener onItemClickListener;

    /**
     * True between onAttachedToWindow and onDetachedFromWindow; startAutoPlay posts nothing while
     * it is false.
     */
    private boolean mAttached;

    /**
     * One automatic page turn, wrapping from the last page to the first: with 3 adverts, page 2
     * gives (2 + 1) % 3 = 0. setCurrentItem also fires onPageSelected, which calls startAutoPlay;
     * the second call still leaves only one pending post because startAutoPlay removes before
     * posting.
     */
    private final Runnable mNextPage = new Runnable() {
        @Override
        public void run() {
            int count = mAdList.size();
            if (count > 1) {
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % count);
            }
            startAutoPlay();
        }
    };

    public BannerAdView(Context context) {
        super(context);
        init();
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mViewPager = new ViewPager(getContext());
        mViewPager.setAdapter(mAdapter);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        DotIndicator dots = new DotIndicator(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = dp(8);
        addView(dots, lp);
        mIndicator = dots;

        // Forwards every pager event to the indicator, so the dots follow both swipes and
        // automatic turns.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                mIndicator.onPageSelected(position);
                // 手动翻页后重新计时
                startAutoPlay();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                mIndicator.onPageScrollStateChanged(state);
            }
        });
    }

    /**
     * Converts dp to pixels for this screen, and the cast truncates: 8dp at density 1.5 gives
     * 12px.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public void setAdList(List<Advert> ads) {
        // A null list becomes empty, so getCount returns 0 and no dots or timer follow.
        mAdList = ads == null ? new ArrayList<Advert>() : ads;
        // Because getItemPosition returns POSITION_NONE, the pager drops every existing page and
        // instantiates new ones from the new list.
        mAdapter.notifyDataSetChanged();
        // Jumps without animation to the first advert, which the indicator is told to highlight
        // next.
        mViewPager.setCurrentItem(0, false);
        mIndicator.notifyPageCountChanged(0, mAdList.size());
        // Restarts the delay for the new list, or only cancels it when the list has fewer than two
        // adverts.
        startAutoPlay();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    private void startAutoPlay() {
        // Removing first keeps at most one pending turn, whichever path calls this.
        removeCallbacks(mNextPage);
        if (mAttached && mAdList.size() > 1) {
            postDelayed(mNextPage, INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
        startAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        mAttached = false;
        // Drops the pending turn so it cannot run off screen; mAttached is already false, so
        // nothing posts it again.
        removeCallbacks(mNextPage);
        super.onDetachedFromWindow();
    }

    private final PagerAdapter mAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return mAdList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the page's key, so identity is the
            // match.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            SimpleDraweeView image = new SimpleDraweeView(getContext());
            image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            image.setImageURI(mAdList.get(position).picUrl);
            // The listener is read at tap time, so a listener set after the pages exist still gets
            // the tap; position is the advert's index in mAdList.
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position);
                    }
                }
            });
            container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // 换了广告列表后重建所有页
            return POSITION_NONE;
        }
    };

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /** 广告下方的小圆点, 当前页为白色 */
    private static class DotIndicator extends LinearLayout implements AdIndicator {

        DotIndicator(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
        }

        @Override
        public void notifyPageCountChanged(int nextAdindex, int adLength) {
            // Rebuilds the dots from scratch, one per advert, each 6dp square with half that (3dp)
            // on either side.
            removeAllViews();
            // 只有一张广告时不显示圆点
            if (adLength > 1) {
                int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                        getResources().getDisplayMetrics());
                for (int i = 0; i < adLength; i++) {
                    View dot = new View(getContext());
                    LayoutParams lp = new LayoutParams(size, size);
                    lp.leftMargin = lp.rightMargin = size / 2;
                    addView(dot, lp);
                }
            }
            // Colours the dots for nextAdindex; with no dots the loop in onPageSelected does
            // nothing.
            onPageSelected(nextAdindex);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // A fresh oval per dot on every selection: white for position, translucent grey for
            // the rest. A position with no matching dot leaves every dot grey.
            for (int i = 0; i < getChildCount(); i++) {
                GradientDrawable d = new GradientDrawable();
                d.setShape(GradientDrawable.OVAL);
                d.setColor(i == position ? Color.WHITE : Color.argb(0x88, 0x66, 0x66, 0x66));
                getChildAt(i).setBackground(d);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
