/*
 * Paged list of the user's consumption records, shown through ConsumptionAdapter over the shared
 * data list. loadData fetches the current page from Userdata.consumeInfo. mAsyncDialog is non-null
 * while a request is running, which stops refresh and load-more from overlapping. Page 1 replaces
 * the list and later pages append to it; if a later page fails, the page counter is rolled back.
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
import com.garrador.client.bean.Consumption;
import com.garrador.client.data.Userdata;
import com.garrador.client.ui.adapter.ConsumptionAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ConsumptionActivity extends BaseActivity implements View.OnClickListener, RecyclerViewLayout.OnRefreshLoadMoreListener {

    RecyclerViewLayout mRecyclerViewLayout;
    ConsumptionAdapter mAdapter;
    /**
     * The adapter holds this same list instance, so it is changed in place and then
     * notifyDataSetChanged is called.
     */
    ArrayList<Consumption> data = new ArrayList<Consumption>();
    /**
     * Last successful response. Its totalPage limits how far load-more can go.
     */
    Result<List<Consumption>> resultData;
    /**
     * Non-null only while a request is in flight; the callback clears it.
     */
    AsyncDialog mAsyncDialog;
    int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        findViewById(R.id.comm_btn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.comm_txt_title)).setText(R.string.consumption_title);
        mRecyclerViewLayout = findViewById(R.id.list);
        mRecyclerViewLayout.setOnRefreshLoadMoreListener(this);
        mAdapter = new ConsumptionAdapter(data, this);
        mRecyclerViewLayout.setAdapter(mAdapter);
        loadData();
    }

    private void loadData() {
        mAsyncDialog = new AsyncDialog<Result<List<Consumption>>>(act).runAsync(new Callable<Result<List<Consumption>>>() {
            @Override
            public Result<List<Consumption>> call() throws Exception {
                return Userdata.consumeInfo(page);
            }
        }, new CallBack<Result<List<Consumption>>>() {
            @Override
            public void run(Result<List<Consumption>> result) {
                // The pull or load indicator is stopped whether the request succeeded or not.
                mRecyclerViewLayout.onRefreshComplete();
                if (result != null && result.isOk()) {
                    resultData = result;
                    // Only the first page clears old rows. Later pages append to what is already
                    // shown.
                    if (page <= 1) {
                        data.clear();
                    }
                    data.addAll(result.data);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // Undoes the increment from onLoaderMore. For example, if page 3 fails, page
                    // goes back to 2 and the next load-more asks for page 3 again.
                    if (page != 1) {
                        page--;
                    }
                }
                mAsyncDialog = null;
            }
        },0);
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
        // A refresh is ignored while a request is still running.
        if (mAsyncDialog == null) {
            page = 1;
            loadData();
        }
    }

    @Override
    public void onLoaderMore() {
        // For example, with totalPage 3 and page 3, nothing more is requested.
        if (resultData != null && resultData.totalPage > page && mAsyncDialog == null) {
            page++;
            loadData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mAsyncDialog != null){
            // Cancels a request that is still pending when the screen is destroyed.
            mAsyncDialog.cancle();
        }
    }
}
