/*
 * Popup that lists coupons for one osid, loaded page by page through CouponData on a background
 * task and shown by CoupanAdapter. The constructor loads page 1 at once. Pull-to-refresh reloads
 * page 1, and load-more asks for the next page. The shared fields page, resultData and
 * mAsyncDialog keep the two from starting overlapping requests and let a failed page be retried.
 */
package com.garrador.client.ui.index;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.zalvino.async.AsyncDialog;
import cn.zalvino.async.CallBack;
import cn.zalvino.async.Result;
import cn.zalvino.recyclerview.RecyclerViewLayout;

import com.garrador.client.R;
import com.garrador.client.bean.Coupon;
import com.garrador.client.data.CouponData;
import com.garrador.client.ui.adapter.CoupanAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class PopCoupan extends PopupWindow implements View.OnClickListener,RecyclerViewLayout.OnRefreshLoadMoreListener {

    AsyncDialog mAsyncDialog;
    Activity act;

    CoupanAdapter adapter;
    /**
     * Backing list owned by the adapter; it is changed in place and then the adapter is notified,
     * never replaced.
     */
    ArrayList<Coupon> data = new ArrayList<>();
    RecyclerViewLayout mRecyclerView;
    /**
     * One-based page number of the most recent request, moved before the request and rolled back
     * if it fails.
     */
    int page = 1;
    /**
     * Last successful result, read only for its totalPage count when deciding whether load-more
     * may go on.
     */
    Result<List<Coupon>> resultData;
    long osid;
    public PopCoupan(Activity act,long osid) {
        super(act);
        this.act = act;
        this.osid = osid;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setFocusable(true);
        View root = LayoutInflater.from(act).inflate(R.layout.pop_get_coupan,null);
        setContentView(root);
        View close = root.findViewById(R.id.close);
        close.setOnClickListener(this);
        mRecyclerView = root.findViewById(R.id.recycler_view_coupan);

        mRecyclerView.setOnRefreshLoadMoreListener(this);
        adapter = new CoupanAdapter(act,data);
        mRecyclerView.setAdapter(adapter);


        loadData();
    }

    private void loadData(){
         // mAsyncDialog is non-null while a request is pending and is cleared in the callback, so
         // onRefresh and onLoaderMore ignore gestures during a load.
         mAsyncDialog = new AsyncDialog<Result<List<Coupon>>>(act).runAsync(new Callable<Result<List<Coupon>>>() {
            @Override
            public Result<List<Coupon>> call() throws Exception {
                // Runs off the main thread and reads page when it runs, so the caller must set
                // page before calling loadData.
                return CouponData.list(osid,page);
            }
        }, new CallBack<Result<List<Coupon>>>() {
            @Override
            public void run(Result<List<Coupon>> result) {
                // The refresh indicator is stopped whether or not the request succeeded.
                mRecyclerView.onRefreshComplete();
                if (result!=null && result.isOk()){
                    resultData = result;
                    // Page 1 replaces the list and later pages append. For example, a successful
                    // refresh after three pages leaves only page 1's items.
                    if (page<=1)
                    data.clear();
                    data.addAll(result.data);
                    adapter.notifyDataSetChanged();
                }else {
                    // Undoes the increment from onLoaderMore. If page 3 fails, page returns to 2
                    // and the next load-more asks for 3 again.
                    if (page!=1)
                        page--;
                }
                mAsyncDialog = null;
            }
        },0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.close:
                dismiss();
                break;
        }
    }

    @Override
    public void onRefresh() {
        if (mAsyncDialog==null) {
            page = 1;
            loadData();
        }
    }

    @Override
    public void onLoaderMore() {
        // No load-more before a first success or once page reaches totalPage. For example, with
        // totalPage 3 and page 3, nothing happens.
        if (resultData!=null && resultData.totalPage>page && mAsyncDialog==null) {
            page++;
            loadData();

        }
    }
}
