/*
 * Bottom-tab button built in code: a vertical, centered LinearLayout that holds a 24dp icon and a
 * 12sp title whose color follows the selected state. The view is its own click listener. It
 * forwards each click as the index given to setIndex to the listener set with setClickListener.
 */
package com.garrador.client.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrador.client.R;
import com.garrador.client.utils.DensityUtils;

/**
 * 底部标签按钮：图标 + 标题。setSelected 会传给图标 (selector) 和标题 (选中时蓝色)
 */
public class TabButton extends LinearLayout implements View.OnClickListener {

    private ImageView mIcon;
    private TextView mTitle;
    private int mIndex;
    private OnClickListener mClickListener;

    public TabButton(Context context) {
        this(context, null);
    }

    public TabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        // 24dp in pixels through dp2px, e.g. density 2.0 gives (int)(48+0.5) = 48px.
        int size = DensityUtils.dp2px(context, 24);
        mIcon = new ImageView(context);
        mIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(mIcon, new LayoutParams(size, size));

        mTitle = new TextView(context);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // The first matching state wins, so selected is listed before the empty catch-all;
        // unselected titles use the gray color.
        mTitle.setTextColor(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                new int[]{getResources().getColor(R.color.app_blue), getResources().getColor(R.color.text_gray)}));
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Leaves a 2dp gap between the icon and the title.
        lp.topMargin = DensityUtils.dp2px(context, 2);
        addView(mTitle, lp);

        // Clicks on the whole button reach onClick, which reports mIndex instead of the view.
        super.setOnClickListener(this);
    }

    public void setTitle(int resId) {
        mTitle.setText(resId);
    }

    /**
     * 图标，一般是按 state_selected 切换的 selector
     */
    public void setDrawable(int resId) {
        mIcon.setImageResource(resId);
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public void setClickListener(OnClickListener l) {
        mClickListener = l;
    }

    @Override
    public void onClick(View v) {
        if (mClickListener != null) {
            // mIndex is 0 if setIndex was never called.
            mClickListener.onClick(mIndex);
        }
    }

    public interface OnClickListener {
        void onClick(int index);
    }
}
