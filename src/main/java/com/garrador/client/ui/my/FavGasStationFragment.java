/*
 * Fragment that lists the user's favourite gas stations page by page from
 * Userdata.listFavGasStation. Each FavGasStation is unwrapped into its OilStation, with cid set to
 * the favourite record's id, so the adapter works on a plain station list. mAsyncDialog is
 * non-null while a request runs and blocks refresh and load-more in the meantime. Page 1 replaces
 * the rows, later pages append, and a failed later page rolls the page counter back.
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
import com.garrador.client.bean.FavGasStation;
import com.garrador.client.bean.OilStation;
import com.garrador.client.data.Userdata;
import com.garrador.client.ui.adapter.FavGasStationAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class FavGasStationFragment extends BaseFragment implements RecyclerViewLayout.OnRefreshLoadMoreListener {
    RecyclerViewLayout mRecyclerViewLayout;
    FavGasStationAdapter mFavGasStationAdapter;
    /**
     * The adapter holds this same list, so it is changed in place and then notified.
     */
    ArrayList<OilStation> data = new ArrayList<OilStation>();
    /**
     * Last successful response. Its totalPage limits load-more.
     */
    Result<List<FavGasStation>> resultData;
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
        mFavGasStationAdapter = new FavGasStationAdapter(act, data);
        mRecyclerViewLayout.setAdapter(mFavGasStationAdapter);
        // The first page loads as soon as the view exists; act is used both here and in loadData.
        loadData();
    }

    private void loadData() {
        mAsyncDialog = new AsyncDialog<Result<List<FavGasStation>>>(act).runAsync(new Callable<Result<List<FavGasStation>>>() {
            @Override
            public Result<List<FavGasStation>> call() throws Exception {
                return Userdata.listFavGasStation(page);
            }
        }, new CallBack<Result<List<FavGasStation>>>() {
            @Override
            public void run(Result<List<FavGasStation>> result) {
                // The refresh indicator is stopped whether the request succeeded or not.
                mRecyclerViewLayout.onRefreshComplete();
                if (result != null && result.isOk()) {
                    resultData = result;
                    if (page <= 1) {
                        data.clear();
                    }

                    for (FavGasStation fs : result.data) {
                        // Copies the favourite record's id into the station's cid, so the station
                        // object alone carries it once it is added to the list.
                        fs.oilStation.cid = fs.id;
                        data.add(fs.oilStation);
                    }
                    mFavGasStationAdapter.notifyDataSetChanged();
                } else {
                    // Undoes the increment from onLoaderMore, so the failed page is requested
                    // again next time.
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
        // For example, with totalPage 2 and page 2, nothing more is loaded.
        if (resultData != null && resultData.totalPage > page && mAsyncDialog == null) {
            page++;
            loadData();
        }
    }
}
