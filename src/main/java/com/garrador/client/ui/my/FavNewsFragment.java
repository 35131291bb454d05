/*
 * Fragment that lists the user's favourite news items page by page from Userdata.listFavNews. Each
 * FavNews is unwrapped into its News info, with cid set to the favourite record's id, and shown
 * through NewsAdapter. mAsyncDialog marks a running request and blocks refresh and load-more until
 * it finishes. Page 1 replaces the rows, later pages append, and a failed later page rolls page
 * back.
 */
package com.garrador.client.ui.my;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zalvino.async.AsyncDialog;
import cn.zalvino.async.CallBack;
import cn.zalvino.async.Result;
import cn.zalvino.recyclerview.RecyclerViewLayout;

import com.garrador.client.BaseFragment;
import com.garrador.client.R;
import com.garrador.client.bean.FavNews;
import com.garrador.client.bean.News;
import com.garrador.client.data.Userdata;
import com.garrador.client.ui.adapter.NewsAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class FavNewsFragment extends BaseFragment implements RecyclerViewLayout.OnRefreshLoadMoreListener {
    RecyclerViewLayout mRecyclerViewLayout;
    NewsAdapter mNewsAdapter;
    /**
     * The adapter holds this same list, so it is changed in place and then notified.
     */
    ArrayList<News> data = new ArrayList<News>();
    /**
     * Last successful response. Its totalPage limits load-more.
     */
    Result<List<FavNews>> resultData;
    AsyncDialog mAsyncDialog;
    int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_fav, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mRecyclerViewLayout = view.findViewById(R.id.list);
        mRecyclerViewLayout.setOnRefreshLoadMoreListener(this);
        mNewsAdapter = new NewsAdapter(act, data, "delfav", 0);
        mRecyclerViewLayout.setAdapter(mNewsAdapter);
        // The first page is requested as soon as the view is created.
        loadData();
    }

    private void loadData() {
        mAsyncDialog = new AsyncDialog<Result<List<FavNews>>>(act).runAsync(new Callable<Result<List<FavNews>>>() {
            @Override
            public Result<List<FavNews>> call() throws Exception {
                return Userdata.listFavNews(page);
            }
        }, new CallBack<Result<List<FavNews>>>() {
            @Override
            public void run(Result<List<FavNews>> result) {
                // The refresh indicator is stopped whether the request succeeded or not.
                mRecyclerViewLayout.onRefreshComplete();
                if (result != null && result.isOk()) {
                    resultData = result;
                    if (page <= 1) {
                        data.clear();
                    }

                    for (FavNews f : result.data) {
                        // Copies the favourite record's id into the news item's cid before adding
                        // the item to the list.
                        f.info.cid = f.id;
                        data.add(f.info);
                    }
                    mNewsAdapter.notifyDataSetChanged();
                } else {
                    // Undoes the increment from onLoaderMore so the same page is retried next
                    // time.
                    if (page != 1) {
                        page--;
                    }
                }
                mAsyncDialog = null;
            }
        }, 0);
    }

    @Override
    public void onRefresh() {
        // A refresh is ignored while a request is still in flight.
        if (mAsyncDialog == null) {
            this.page = 1;
            loadData();
        }
    }

    @Override
    public void onLoaderMore() {
        // For example, with totalPage 4 and page 4, nothing more is loaded.
        if (resultData != null && resultData.totalPage > page && mAsyncDialog == null) {
            page++;
            loadData();
        }
    }
}
