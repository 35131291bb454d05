/*
 * Shows the signed-in user's own news posts in a pull-to-refresh list that loads one page at a
 * time from NewsData.myInfo. page, data and resultData are shared between the refresh and
 * load-more callbacks and loadData's result callback. mAsyncDialog stays non-null while a request
 * runs, which keeps refresh and load-more from starting another.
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
import com.garrador.client.bean.News;
import com.garrador.client.data.NewsData;
import com.garrador.client.ui.adapter.NewsAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class MyNewsActivity extends BaseActivity implements View.OnClickListener,
        RecyclerViewLayout.OnRefreshLoadMoreListener{

    RecyclerViewLayout mRecyclerViewLayout;
    NewsAdapter mAdapter;
    ArrayList<News> data = new ArrayList<>();
    Result<List<News>> resultData;
    /**
     * Page number of the latest request, counting from 1. Load-more raises it before fetching, and
     * a failed fetch lowers it again.
     */
    int page = 1;
    /**
     * Holds what runAsync returned while a load is running and is reset to null in its callback.
     * Refresh and load-more check it so requests don't overlap.
     */
    AsyncDialog mAsyncDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_recyclerview);
        findViewById(R.id.comm_btn_left).setOnClickListener(this);
        ((TextView)findViewById(R.id.comm_txt_title)).setText(R.string.my_pub_title);

        mRecyclerViewLayout = findViewById(R.id.list);
        mRecyclerViewLayout.removeItemDecoration();
        mAdapter = new NewsAdapter(act, data, "del", 1);
        mRecyclerViewLayout.setAdapter(mAdapter);
        mRecyclerViewLayout.setOnRefreshLoadMoreListener(this);
        loadData();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(R.id.comm_btn_left == id) {
            finish();
        }
    }

    @Override
    public void onRefresh() {
        if(mAsyncDialog == null) {
            page = 1;
            loadData();
        }
    }

    @Override
    public void onLoaderMore() {
        // More is fetched only while the last response reports further pages; e.g. with totalPage
        // 3 and page 3, nothing more loads.
        if(resultData != null && resultData.totalPage > page && mAsyncDialog == null) {
            page++;
            loadData();
        }
    }

    private void loadData() {
        mRecyclerViewLayout.onRefreshing();
        mAsyncDialog = new AsyncDialog<Result<List<News>>>(act).runAsync(new Callable<Result<List<News>>>() {
                                            @Override
                                            public Result<List<News>> call() throws Exception {
                                                return NewsData.myInfo(page);
                                            }
                                        }, new CallBack<Result<List<News>>>() {
                                            @Override
                                            public void run(Result<List<News>> result) {
                                                mRecyclerViewLayout.onRefreshComplete();
                                                if (result != null && result.isOk()) {
                                                    resultData = result;
                                                    // Page 1 replaces the list and later pages append to
                                                    // it, so a refresh drops the items already shown.
                                                    if (page <= 1)
                                                        data.clear();
                                                    data.addAll(result.data);
                                                    mAdapter.notifyDataSetChanged();
                                                } else if (page != 1)
                                                    page--;
                                                // Cleared last, on success or failure, so the next
                                                // refresh or load-more can start.
                                                mAsyncDialog = null;
                                            }
                                        }, 0);
    }

}
