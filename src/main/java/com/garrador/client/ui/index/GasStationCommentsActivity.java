/*
 * Shows the comments for one gas station, chosen by the os_id extra, in a paged
 * RecyclerViewLayout. loadData requests the current page from OSData.appraise. Its callback either
 * replaces the shared list (page 1) or appends to it, then refreshes the CommentAdapter. Pull to
 * refresh resets page to 1. Load more advances page while the last successful result reports more
 * pages, and a failed load rolls page back.
 */
package com.garrador.client.ui.index;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.zalvino.async.AsyncDialog;
import cn.zalvino.async.CallBack;
import cn.zalvino.async.Result;
import cn.zalvino.recyclerview.RecyclerViewLayout;

import com.garrador.client.BaseActivity;
import com.garrador.client.R;
import com.garrador.client.bean.Comment;
import com.garrador.client.data.OSData;
import com.garrador.client.ui.adapter.CommentAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/***
 *加油站评论
 */
public class GasStationCommentsActivity extends BaseActivity implements View.OnClickListener, RecyclerViewLayout.OnRefreshLoadMoreListener {

    /**
     * Intent extra key for the station id; toGasStationCommentsActivity writes it and onCreate
     * reads it.
     */
    private static final String OSID = "os_id";
    //列表
    RecyclerViewLayout mRecyclerViewLayout;
    //适配器
    CommentAdapter mAdapter;
    //ID
    long osid;
    //数据
    Result<List<Comment>> resultData;
    /**
     * onRefresh and onLoaderMore start a load only while this is null, and the load callback sets
     * it back to null.
     */
    AsyncDialog mAsyncDialog;
    //当前页
    int page = 1;

    /**
     * List shared with mAdapter; loadData changes it in place and then notifies the adapter.
     */
    ArrayList<Comment> data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_recyclerview);
        // A missing extra reads as 0, which closes the screen before any view is wired up.
        osid = getIntent().getLongExtra(OSID, 0);
        if (osid == 0) {
            finish();
        } else {
            findViewById(R.id.comm_btn_left).setOnClickListener(this);
            ((TextView) findViewById(R.id.comm_txt_title)).setText("评价");
            mRecyclerViewLayout = findViewById(R.id.list);
            mAdapter = new CommentAdapter(act, data);
            mRecyclerViewLayout.setAdapter(mAdapter);
            mRecyclerViewLayout.setOnRefreshLoadMoreListener(this);
            loadData();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.comm_btn_left == id) {
            finish();
        }
    }

    private void loadData() {
        new AsyncDialog<Result<List<Comment>>>(act).runAsync(new Callable<Result<List<Comment>>>() {
                                                                           @Override
                                                                           public Result<List<Comment>> call() throws Exception {
                                                                               return OSData.appraise(osid, page);
                                                                           }
                                                                       }, new CallBack<Result<List<Comment>>>() {
                                                                           @Override
                                                                           public void run(Result<List<Comment>> result) {
                                                                               // Stops the refresh indicator for every result,
                                                                               // success or failure.
                                                                               mRecyclerViewLayout.onRefreshComplete();
                                                                               if (result != null && result.isOk()) {
                                                                                   resultData = result;
                                                                                   // Page 1 replaces the list, so a refresh does not
                                                                                   // duplicate comments; later pages append to it.
                                                                                   if (page <= 1) {
                                                                                       data.clear();
                                                                                   }
                                                                                   data.addAll(result.data);
                                                                                   mAdapter.notifyDataSetChanged();
                                                                               } else {
                                                                                   // Undoes a failed page so the next load more asks
                                                                                   // for it again. A failure on page 3 sets page back
                                                                                   // to 2, and page 1 is never decremented.
                                                                                   if (page != 1) {
                                                                                       page--;
                                                                                   }
                                                                                   // An empty list is still notified so the adapter
                                                                                   // redraws with no items.
                                                                                   if (data.size() == 0) {
                                                                                       mAdapter.notifyDataSetChanged();
                                                                                   }
                                                                               }
                                                                               mAsyncDialog = null;
                                                                           }
                                                                       }, 0
        );
    }

    @Override
    public void onRefresh() {
        if (mAsyncDialog == null) {
            page = 1;
            loadData();
        }
    }

    @Override
    public void onLoaderMore() {
        // Loads more only when the last successful result reports more pages than page. With
        // totalPage 3 and page 3 nothing happens. Before the first success resultData is null, so
        // load more is ignored.
        if (resultData != null && resultData.totalPage > page && mAsyncDialog == null) {
            page++;
            loadData();
        }
    }

    /**
     * Opens the screen for one station; an osid of 0 makes onCreate finish at once.
     */
    public static void toGasStationCommentsActivity(Activity act, long osid) {
        Intent intent = new Intent(act, GasStationCommentsActivity.class);
        intent.putExtra(OSID, osid);
        act.startActivity(intent);
    }
}
