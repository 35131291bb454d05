/*
 * Shows a row of five star images, with the first mStar of them lit. While clickable, a tap on a
 * star lights every star up to it and reports that count to the listener. setStar changes the
 * stars without calling the listener.
 */
package cn.zalvino.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.zalvino.R;

/**
 * Five stars in a row. setStar lights the first n; when clickable, a tap on a star sets the rating
 * to that star and tells the listener.
 */
public class RatingBar extends LinearLayout {

    private static final int STAR_COUNT = 5;

    private ImageView[] mStars = new ImageView[STAR_COUNT];

    private int mStar = 0;

    private boolean mClickable = true;

    private OnRatingChangeListener onRatingChangeListener;

    public RatingBar(Context context) {
        super(context);
        init();
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics());
        for (int i = 0; i < STAR_COUNT; i++) {
            ImageView star = new ImageView(getContext());
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (i > 0) {
                // 2dp between neighbouring stars, none before the first.
                lp.leftMargin = gap;
            }
            // Captured per star, so tapping the third star gives 3.
            final int count = i + 1;
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickable) {
                        setStar(count);
                        if (onRatingChangeListener != null) {
                            onRatingChangeListener.onRatingChange(RatingBar.this, count);
                        }
                    }
                }
            });
            addView(star, lp);
            mStars[i] = star;
        }
        // Gives every star its unlit image, since a new ImageView starts with none.
        setStar(0);
    }

    /** 点亮前star颗星 (0-5) */
    public void setStar(int star) {
        // Clamped to 0..5: 7 lights all five stars and -1 lights none.
        mStar = Math.max(0, Math.min(STAR_COUNT, star));
        for (int i = 0; i < STAR_COUNT; i++) {
            mStars[i].setImageResource(i < mStar ? R.drawable.star_on : R.drawable.star_off);
        }
    }

    /** false: 只显示, 点击星星不改变评分, 点击交给外面的视图 */
    public void setmClickable(boolean clickable) {
        mClickable = clickable;
        for (ImageView star : mStars) {
            // Non-clickable stars leave taps to the parent, and mClickable also blocks the rating
            // change if a click still arrives.
            star.setClickable(clickable);
        }
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.onRatingChangeListener = listener;
    }

    public interface OnRatingChangeListener {
        void onRatingChange(RatingBar self, int ratingCount);
    }
}
