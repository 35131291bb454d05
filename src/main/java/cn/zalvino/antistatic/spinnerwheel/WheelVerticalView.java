/*
 * Draws a vertical wheel: the adapter's item views are measured, laid out and drawn straight onto
 * this view's canvas around the current item, shifted by the drag offset, with two lines around
 * the middle slot. The item views are never added to any parent; mItemsLayout only serves as the
 * parent argument the adapter expects. Every item is treated as being as tall as the first one,
 * which is measured once and cached until the data changes. That height also sets the wheel's
 * measured height.
 */
package cn.zalvino.antistatic.spinnerwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直轮子: 把适配器的item视图围绕当前item竖直排列绘制, 当前item位于中间的两条线之间
 */
public class WheelVerticalView extends AbstractWheel {

    /**
     * Cached item height in pixels; 0 means not yet measured.
     */
    private int mItemHeight = 0;

    /** 传给适配器的父容器(不显示) */
    private LinearLayout mItemsLayout;

    /** 上次绘制用过的item视图, 作为convertView复用 */
    private List<View> mItemViews = new ArrayList<View>();

    private Paint mLinePaint;

    public WheelVerticalView(Context context) {
        super(context);
        init(context);
    }

    public WheelVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelVerticalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mItemsLayout = new LinearLayout(context);
        mItemsLayout.setOrientation(LinearLayout.VERTICAL);
        mLinePaint = new Paint();
        mLinePaint.setColor(Color.parseColor("#CCCCCC"));
        // At least 1px, since dp(1) truncates to 0 below density 1, for example at 0.75.
        mLinePaint.setStrokeWidth(Math.max(1, dp(1)));
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    @Override
    protected void onDataChanged() {
        // Cleared before the base class asks for a new layout, so the next measure uses the new
        // first item.
        mItemHeight = 0;
        super.onDataChanged();
    }

    @Override
    protected int getItemDimension() {
        if (mItemHeight > 0) {
            return mItemHeight;
        }
        // 用第一个item的自然高度
        if (getItemsCount() > 0) {
            View view = mViewAdapter.getItem(0, null, mItemsLayout);
            if (view != null) {
                // Measured with no size limits, so the height comes from the item's own content
                // and padding.
                view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                mItemHeight = view.getMeasuredHeight();
            }
        }
        // The fallback covers no items, a null view and an item that measures 0 tall.
        if (mItemHeight <= 0) {
            mItemHeight = dp(40);
        }
        return mItemHeight;
    }

    @Override
    protected float getMotionEventPosition(MotionEvent event) {
        return event.getY();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = 0;
        int count = getItemsCount();
        View convert = null;
        // Each item is bound into the same convert view in turn; the wheel is as wide as the
        // widest item.
        for (int i = 0; i < count; i++) {
            convert = mViewAdapter.getItem(i, convert, mItemsLayout);
            if (convert != null) {
                convert.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                maxWidth = Math.max(maxWidth, convert.getMeasuredWidth());
            }
        }
        int width = maxWidth + getPaddingLeft() + getPaddingRight();
        // Room for mVisibleItems slots: 40px items with 5 visible give 200px plus padding.
        int height = getItemDimension() * mVisibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemHeight = getItemDimension();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Top of the middle slot: with a 200px content height and 40px items, (200 - 40) / 2 = 80.
        int centerTop = getPaddingTop()
                + (getHeight() - getPaddingTop() - getPaddingBottom() - itemHeight) / 2;

        int count = getItemsCount();
        if (count > 0 && width > 0) {
            // 中间item上下各多画一个, 拖动时边缘不留空
            int half = mVisibleItems / 2 + 1;
            int slot = 0;
            // With 5 visible items this spans current-3 to current+3; indexes outside the adapter
            // are skipped.
            for (int i = mCurrentItemIdx - half; i <= mCurrentItemIdx + half; i++) {
                if (i < 0 || i >= count) {
                    continue;
                }
                // Views are reused by draw slot, not by item index, so each frame rebinds them to
                // whatever item falls in that slot.
                View convert = slot < mItemViews.size() ? mItemViews.get(slot) : null;
                View view = mViewAdapter.getItem(i, convert, mItemsLayout);
                if (view == null) {
                    continue;
                }
                if (slot < mItemViews.size()) {
                    mItemViews.set(slot, view);
                } else {
                    mItemViews.add(view);
                }
                slot++;
                // Sized to exactly one slot and laid out at the origin; the canvas translation
                // below places it.
                view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(itemHeight, View.MeasureSpec.EXACTLY));
                view.layout(0, 0, width, itemHeight);
                // For the next item with offset 10: 80 + 40 + 10 = 130.
                int top = centerTop + (i - mCurrentItemIdx) * itemHeight + mScrollingOffset;
                canvas.save();
                // Clips to the padded area so items sliding past the edges do not paint over the
                // padding; save and restore stop the clip and translation from building up across
                // items.
                canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                        getHeight() - getPaddingBottom());
                canvas.translate(getPaddingLeft(), top);
                view.draw(canvas);
                canvas.restore();
            }
        }

        // 选中区域的上下两条线
        canvas.drawLine(getPaddingLeft(), centerTop, getWidth() - getPaddingRight(), centerTop, mLinePaint);
        // Drawn even with no items, since centerTop depends only on the view and the item height.
        canvas.drawLine(getPaddingLeft(), centerTop + itemHeight, getWidth() - getPaddingRight(),
                centerTop + itemHeight, mLinePaint);
    }
}
