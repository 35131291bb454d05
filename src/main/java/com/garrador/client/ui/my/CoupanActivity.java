/*
 * Paged list of the user's coupons fetched from CouponData.listUser. Each page is filtered before
 * it is shown: a coupon is kept only if its end time is still in the future and, when an "oilType"
 * extra is present, its type equals convertType of that extra. Paging works as elsewhere in these
 * lists: mAsyncDialog guards against overlapping loads, page 1 replaces the rows, later pages
 * append, and a failed later page rolls the counter back. Because of the filter, a page can add
 * fewer rows than the server returned, or none.
 */
package com.garrador.client.ui.my;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.zalvino.async.AsyncDialog;
import cn.zalvino.async.CallBack;
import cn.zalvino.async.Result;
import cn.zalvino.recyclerview.RecyclerViewLayout;

import com.garrador.client.BaseActivity;
import com.garrador.client.R;
import com.garrador.client.bean.Coupon;
import com.garrador.client.data.CouponData;
import com.garrador.client.ui.adapter.MyCoupanAdapter;
import com.garrador.client.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class CoupanActivity extends BaseActivity
        implements View.OnClickListener, RecyclerViewLayout.OnRefreshLoadMoreListener {

    public static final String COUPAN = "coupan";

    RecyclerViewLayout mRecyclerViewLayout;
    MyCoupanAdapter mAdapter;
    ArrayList<Coupon> data = new ArrayList<Coupon>();
    Result<List<Coupon>> resultData;
    AsyncDialog mAsyncDialog;
    int page = 1;
    /**
     * The "" default is overwritten in onCreate by getStringExtra, which returns null when the
     * extra is absent. Null turns off the type filter.
     */
    String mOilType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any load starts, because the filter in loadData uses it.
        mOilType = getIntent().getStringExtra("oilType");
        setContentView(R.layout.activity_common_recyclerview);
        findViewById(R.id.comm_btn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.comm_txt_title)).setText(R.string.my_coupan_title);
        mRecyclerViewLayout = findViewById(R.id.list);
        mRecyclerViewLayout.removeItemDecoration();
        mAdapter = new MyCoupanAdapter(act, data);
        mRecyclerViewLayout.setAdapter(mAdapter);
        mRecyclerViewLayout.setOnRefreshLoadMoreListener(this);
        loadData();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.comm_btn_left == id) {
            finish();
        }
    }

    @Override
    public void onRefresh() {
        if (mAsyncDialog == null) {
            this.page = 1;
            loadData();
        }
    }

    @Override
    public void onLoaderMore() {
        if (resultData != null && resultData.totalPage > page && mAsyncDialog == null) {
            page++;
            loadData();
        }
    }

    private void loadData() {
        // The refreshing indicator is shown for every load, including the first one and load-more.
        mRecyclerViewLayout.onRefreshing();
        mAsyncDialog = new AsyncDialog<Result<List<Coupon>>>(act).runAsync(new Callable<Result<List<Coupon>>>() {
            @Override
            public Result<List<Coupon>> call() throws Exception {
                return CouponData.listUser(page);
            }
        }, new CallBack<Result<List<Coupon>>>() {
            @Override
            public void run(Result<List<Coupon>> result) {
                mRecyclerViewLayout.onRefreshComplete();
                if (result != null && result.isOk()) {
                    resultData = result;
                    // Only the first page clears old rows; later pages append to what is already
                    // shown.
                    if (page <= 1) {
                        data.clear();
                    }

                    // keep only unexpired coupons matching the requested oil type
                    for (Coupon c : result.data) {
                        // endTime is parsed with the pattern "yy-MM-dd HH:mm:ss". A coupon is kept
                        // while now minus the end time is negative, that is, before it expires. An
                        // oil name other than the three mapped ones converts to 0, so it matches
                        // only coupons whose type is 0.
                        if ((System.currentTimeMillis() - DateUtil.stringToLong(c.endTime, "yy-MM-dd HH:mm:ss") < 0 &&
                                (mOilType == null || c.type == convertType(mOilType)))) {
                            data.add(c);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    // Undoes the increment from onLoaderMore so the failed page is requested again
                    // next time.
                    if (page != 1) {
                        page--;
                    }
                }
                mAsyncDialog = null;
            }
        }, 0);
    }

    /**
     * Maps an oil name to the coupon type code: "柴油"→1, "船舶燃料油"→2, "180"→3. Any other name gives
     * 0.
     */
    private long convertType(String strOilName) {
        // compareTo returning 0 means an exact string match. This method is only reached when
        // mOilType is non-null.
        return strOilName.compareTo("柴油") == 0 ? 1 : strOilName.compareTo("船舶燃料油") == 0 ? 2 :
                strOilName.compareTo("180") == 0 ? 3 : 0;
    }
}
