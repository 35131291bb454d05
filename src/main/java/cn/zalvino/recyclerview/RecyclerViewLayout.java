/*
 * Wraps a vertical RecyclerView inside a SwipeRefreshLayout, with a footer spinner and an optional
 * empty view inflated from ViewStubs, and reports pull-to-refresh and reaching the last item to an
 * OnRefreshLoadMoreListener. The isLoadingMore flag ties these together: onRefreshing, onLoadMore
 * and the bottom-reached scroll check set it, and only onRefreshComplete clears it, so the host
 * must call onRefreshComplete after each refresh or load. setAdapter must come before the first
 * scroll event, because the scroll listener reads the adapter's item count.
 */
package cn.zalvino.recyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import cn.zalvino.R;

public class RecyclerViewLayout extends FrameLayout {

    private RecyclerView mRecyclerView;

    private RecyclerView.ItemDecoration divider;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private OnRefreshLoadMoreListener onRefreshLoaderListener;

    /**
     * While true, reaching the bottom does not request another page.
     */
    private boolean isLoadingMore = false;

    protected ViewStub mMoreProgress;
    protected View mMoreProgressView;

    protected ViewStub mEmpty;
    protected View mEmptyView;

    /**
     * Layout resource for the empty view, read from the recyclerviewEmptyView attribute; 0 leaves
     * mEmptyView null.
     */
    private int mEmptyId;

    /**
     * Without attributes mEmptyId stays 0, so this layout never shows an empty view.
     */
    public RecyclerViewLayout(Context context) {
        super(context);
        initView();
    }

    public RecyclerViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
        initView();
    }

    protected void initAttrs(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.RecyclerviewLayout);
        try {
            mEmptyId = ta.getResourceId(R.styleable.RecyclerviewLayout_recyclerviewEmptyView, 0);
        } finally {
            ta.recycle();
        }
    }

    private void initView() {
        // In the layout editor nothing is inflated and every view field stays null.
        if (isInEditMode()) {
            return;
        }
        divider = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);

        View v = LayoutInflater.from(getContext()).inflate(R.layout.layout_recyclerview, this);
        mSwipeRefreshLayout = v.findViewById(R.id.swipe_layout);
        mSwipeRefreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE);
        // Pull-to-refresh stays off until setOnRefreshLoadMoreListener turns it on.
        mSwipeRefreshLayout.setEnabled(false);
        mRecyclerView = v.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (isLoadingMore) {
                    return;
                }

                int totalItemCount = mRecyclerView.getAdapter().getItemCount();
                LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                // With 20 items and position 19 last visible, 20 == 19 + 1, so stopping there asks
                // for more.
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                //判断是否滚动到底部
                if (totalItemCount == lastVisibleItem + 1
                        && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //加载更多功能的代码
                    isLoadingMore = true;
                    // The flag is set even with no listener, so bottom detection stays off until
                    // onRefreshComplete; the footer appears only if the host calls onLoadMore.
                    if (onRefreshLoaderListener != null) {
                        onRefreshLoaderListener.onLoaderMore();
                    }
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Swiping is enabled only while the first item is fully visible, so a downward
                // drag in mid-list scrolls instead of refreshing.
                mSwipeRefreshLayout.setEnabled(((LinearLayoutManager) (mRecyclerView.getLayoutManager())).findFirstCompletelyVisibleItemPosition() == 0);
            }
        });

        addItemDecoration();

        mMoreProgress = v.findViewById(R.id.more_progress);
        mMoreProgress.setLayoutResource(R.layout.layout_more_progress);
        mMoreProgressView = mMoreProgress.inflate();
        // After inflation the ViewStub forwards visibility to the inflated footer, so this hides
        // the spinner until onLoadMore.
        mMoreProgress.setVisibility(GONE);

        mEmpty = v.findViewById(R.id.empty_stub);
        if (mEmptyId != 0) {
            mEmpty.setLayoutResource(mEmptyId);
            mEmptyView = mEmpty.inflate();
        }
        // With no custom layout the stub is never inflated, and GONE keeps it that way.
        mEmpty.setVisibility(GONE);
    }

    public RecyclerView getmRecyclerView() {
        return mRecyclerView;
    }

    public void removeItemDecoration() {
        mRecyclerView.removeItemDecoration(divider);
    }

    /**
     * initView already adds the divider once; pair this with removeItemDecoration.
     */
    public void addItemDecoration() {
        mRecyclerView.addItemDecoration(divider);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
        // The observer below toggles the empty view only on change notifications, so an adapter
        // that starts empty shows it only after its first notification. Each call registers
        // another observer on the adapter passed in.
        mRecyclerView.setVisibility(VISIBLE);

        //监听一下数据变化
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);
                update();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                update();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                update();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                update();
            }

            @Override
            public void onChanged() {
                super.onChanged();
                update();
            }

            // Reads the RecyclerView's current adapter, which need not be the one this observer
            // was registered on.
            private void update() {
                //判断数量
                if (mRecyclerView.getAdapter().getItemCount() == 0) {
                    if (mEmptyView != null) {
                        mEmptyView.setVisibility(VISIBLE);
                    }
                } else {
                    if (mEmptyView != null) {
                        mEmptyView.setVisibility(GONE);
                    }
                }
            }
        });
    }

    public void onRefreshing() {
        isLoadingMore = true;
        // setRefreshing runs later through post, while the flag and the hidden views take effect
        // at once.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });
        mMoreProgress.setVisibility(GONE);
        if (mEmptyView != null) {
            mEmptyView.setVisibility(GONE);
        }
    }

    public void onLoadMore() {
        isLoadingMore = true;
        // Stops any refresh spinner so only the footer shows while a page loads.
        mSwipeRefreshLayout.setRefreshing(false);
        mMoreProgress.setVisibility(VISIBLE);
        // Scrolls to the end so the footer spinner comes into view.
        mRecyclerView.smoothScrollToPosition(mRecyclerView.getLayoutManager().getItemCount() - 1);
    }

    /**
     * Clears the flag that both refresh and load-more set, re-arming bottom detection; the empty
     * view is updated by the adapter observer, not here.
     */
    public void onRefreshComplete() {
        isLoadingMore = false;
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        mMoreProgress.setVisibility(GONE);
    }

    public void setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener onRefreshLoaderMoreListener) {
        this.onRefreshLoaderListener = onRefreshLoaderMoreListener;
        // Enabled here even if the list is scrolled down; the next scroll event corrects it.
        mSwipeRefreshLayout.setEnabled(true);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // onRefreshing runs first, so isLoadingMore blocks load-more while the listener
                // fetches.
                onRefreshing();
                onRefreshLoaderListener.onRefresh();
            }
        });
    }

    /**
     * onRefresh follows a swipe; onLoaderMore follows an idle stop on the last item.
     */
    public interface OnRefreshLoadMoreListener {
        void onRefresh();

        void onLoaderMore();
    }

}
