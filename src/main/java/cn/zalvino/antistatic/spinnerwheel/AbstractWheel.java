/*
 * Turns drags along a wheel into changes of its current item, and leaves measuring and drawing to
 * subclasses. A drag adds its pixel distance to mScrollingOffset. Each full item dimension moves
 * the current item one step and takes that amount back out of the offset. On release the wheel
 * snaps to the nearest item and clears the offset. The adapter is watched through mDataObserver,
 * so any data change resets the offset and pulls the current item back into range, and listeners
 * hear of each change of current item, whatever its cause.
 */
package cn.zalvino.antistatic.spinnerwheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import java.util.LinkedList;
import java.util.List;

import cn.zalvino.antistatic.spinnerwheel.adapters.WheelViewAdapter;

/**
 * 轮子基类: 保存适配器、当前item和监听器, 把沿轮子的拖动换成item的改变; 子类负责测量和绘制item
 */
public abstract class AbstractWheel extends View {

    /** 可见的item数量 */
    protected int mVisibleItems = 5;

    /**
     * Index of the item in the middle slot; kept within 0..count-1 while the adapter has items,
     * and 0 when it has none.
     */
    protected int mCurrentItemIdx = 0;

    /** 拖动中未满一个item的偏移(像素), 正数表示内容向下/向右移动 */
    protected int mScrollingOffset = 0;

    /**
     * May be null, which counts as zero items.
     */
    protected WheelViewAdapter mViewAdapter;

    /**
     * Set once a drag passes the touch slop; until then moves are ignored and a release does not
     * snap.
     */
    private boolean mIsScrollingPerformed;
    private float mDownPos;
    private float mLastPos;
    private int mTouchSlop;

    private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

    // 适配器数据改变时: 当前item不超出范围, 重绘
    private DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            onDataChanged();
        }

        @Override
        public void onInvalidated() {
            onDataChanged();
        }
    };

    public AbstractWheel(Context context) {
        super(context);
        init();
    }

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AbstractWheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /** item在滚动方向上的尺寸(像素) */
    protected abstract int getItemDimension();

    /** 触摸点在滚动方向上的坐标 */
    protected abstract float getMotionEventPosition(MotionEvent event);

    /**
     * Unregistering from the old adapter stops its later changes from reaching this wheel;
     * onDataChanged then fits the current item to the new adapter.
     */
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (mViewAdapter != null) {
            mViewAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mViewAdapter = viewAdapter;
        if (mViewAdapter != null) {
            mViewAdapter.registerDataSetObserver(mDataObserver);
        }
        onDataChanged();
    }

    /**
     * Example: with current item 9, an adapter shrinking to 5 items runs setCurrentItem(4) and
     * listeners hear 9 -> 4. With no items the index drops to 0 without telling listeners.
     * requestLayout is needed because item count and size set the wheel's measured size.
     */
    protected void onDataChanged() {
        mScrollingOffset = 0;
        int count = getItemsCount();
        if (count > 0 && mCurrentItemIdx >= count) {
            setCurrentItem(count - 1);
        } else if (count == 0) {
            mCurrentItemIdx = 0;
        }
        requestLayout();
        invalidate();
    }

    protected int getItemsCount() {
        return mViewAdapter == null ? 0 : mViewAdapter.getItemsCount();
    }

    public int getCurrentItem() {
        return mCurrentItemIdx;
    }

    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // Out-of-range indexes are clamped, so 12 with 10 items becomes 9, and any part-item drag
        // offset is cleared.
        index = Math.max(0, Math.min(count - 1, index));
        mScrollingOffset = 0;
        changeCurrentItem(index);
        invalidate();
    }

    private void changeCurrentItem(int index) {
        // Listeners are called only on a real change, with the old and new index.
        if (index != mCurrentItemIdx) {
            int old = mCurrentItemIdx;
            mCurrentItemIdx = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return super.onTouchEvent(event);
        }
        float pos = getMotionEventPosition(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownPos = pos;
                mLastPos = pos;
                mIsScrollingPerformed = false;
                ViewParent parent = getParent();
                if (parent != null) {
                    // Keeps a parent, such as a scrolling list, from taking over a gesture that
                    // starts here.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Resetting mLastPos when the slop is crossed makes scrolling start from this
                // point, so the slop distance itself does not move the wheel.
                if (!mIsScrollingPerformed && Math.abs(pos - mDownPos) > mTouchSlop) {
                    mIsScrollingPerformed = true;
                    mLastPos = pos;
                }
                if (mIsScrollingPerformed) {
                    doScroll((int) (pos - mLastPos));
                    mLastPos = pos;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsScrollingPerformed) {
                    finishScroll();
                }
                break;
        }
        // Consumes every event while enabled and non-empty, so the following MOVE and UP arrive
        // here.
        return true;
    }

    /** 按拖动距离移动, 每满一个item高度换一个当前item */
    private void doScroll(int delta) {
        int itemDimension = getItemDimension();
        if (itemDimension <= 0) {
            return;
        }
        mScrollingOffset += delta;
        int count = getItemsCount();
        // 内容向下移动 -> 前面的item来到中间
        int shift = mScrollingOffset / itemDimension;
        // Example with 40px items, current item 5 and offset 0: a delta of +90 gives offset 90,
        // shift 2 and index 3. Integer division truncates toward zero, so an offset of -30 gives
        // no shift.
        int index = Math.max(0, Math.min(count - 1, mCurrentItemIdx - shift));
        // Only the steps actually taken are removed: 90 - 2*40 leaves 10. From current item 1 with
        // offset 100, the index clamps to 0 and 60 is left, which the end limit below cuts to 20.
        mScrollingOffset -= (mCurrentItemIdx - index) * itemDimension;
        // 两端最多拖出半个item
        int half = itemDimension / 2;
        if (index == 0 && mScrollingOffset > half) {
            mScrollingOffset = half;
        }
        if (index == count - 1 && mScrollingOffset < -half) {
            mScrollingOffset = -half;
        }
        changeCurrentItem(index);
        invalidate();
    }

    /** 拖动结束: 对齐到最近的item */
    private void finishScroll() {
        int itemDimension = getItemDimension();
        int index = mCurrentItemIdx;
        // Snaps past the halfway mark: with 40px items, an offset of 25 moves one item back while
        // 20 stays put. setCurrentItem clamps the result and clears the offset.
        if (itemDimension > 0 && Math.abs(mScrollingOffset) > itemDimension / 2) {
            index += mScrollingOffset > 0 ? -1 : 1;
        }
        mIsScrollingPerformed = false;
        setCurrentItem(index);
    }
}
