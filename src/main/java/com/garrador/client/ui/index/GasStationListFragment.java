/*
 * Shows a pull-to-refresh list of gas stations for the current city, filtered by the keyword typed
 * in the search field. Every load goes through loadData, which runs OSData.getStations in the
 * background with the city id from App.self.city and the field text, then refills the shared data
 * list and redraws the adapter. mAsyncDialog marks a request in flight. While it is set, further
 * loads only stop the refresh indicator. It is cleared when the result arrives, when a new search
 * cancels it, or on destroy.
 */
package com.garrador.client.ui.index;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.zalvino.async.AsyncDialog;
import cn.zalvino.async.CallBack;
import cn.zalvino.async.Result;
import cn.zalvino.recyclerview.RecyclerViewLayout;

import com.garrador.client.App;
import com.garrador.client.BaseFragment;
import com.garrador.client.R;
import com.garrador.client.bean.OilStation;
import com.garrador.client.data.OSData;
import com.garrador.client.ui.adapter.GasStationAapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class GasStationListFragment extends BaseFragment implements RecyclerViewLayout.OnRefreshLoadMoreListener {
    RecyclerViewLayout mRecyclerViewLayout;
    GasStationAapter mAdapter;
    /**
     * Backing list handed to the adapter at creation; results are written into this same instance
     * rather than replacing it.
     */
    ArrayList<OilStation> data = new ArrayList<>();

    AsyncDialog mAsyncDialog;

    EditText mEditText;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fillgas
                , container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mRecyclerViewLayout = view.findViewById(R.id.list);
        mAdapter = new GasStationAapter(act, data);
        mRecyclerViewLayout.setAdapter(mAdapter);
        mRecyclerViewLayout.setOnRefreshLoadMoreListener(this);

        mEditText = view.findViewById(R.id.oil_station_key);
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Fires on the IME send action or on any Enter key event; event is null for plain
                // IME actions.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                    String text = mEditText.getText().toString();
                    // Resubmitting unchanged text does nothing but still consumes the action. For
                    // example, with key "shell", submitting "shell" again skips the reload, while
                    // "shel" cancels any pending request so the guard in loadData does not block
                    // it, then starts a fresh refresh.
                    if (!text.equals(key)) {
                        key = text;
                        hideKeyBoard(act);
                        if (mAsyncDialog != null) {
                            mAsyncDialog.cancle();
                            mAsyncDialog = null;
                        }
                        mRecyclerViewLayout.onRefreshing();
                        onRefresh();
                    }
                    handled = true;
                }
                return handled;
            }
        });
        loadData();
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onLoaderMore() {

    }
    /**
     * Last search text sent, compared on each submit to skip repeated searches.
     */
    private  String key;
    private void loadData() { //按城市和关键字获取加油站
        // A request is already running, so this call is dropped and only the refresh indicator is
        // released; the running request will deliver its own result.
        if (mAsyncDialog != null) {
            mRecyclerViewLayout.onRefreshComplete();
            return;
        }
        // key is set again from the field before the background call, so it always holds the
        // text the latest request used.
        key = mEditText.getText().toString();
        // Captured in a final local so the background call uses this request's text even if key
        // changes meanwhile.
        final String search = key;
        mAsyncDialog = new AsyncDialog<Result<List<OilStation>>>(act)
                .runAsync(new Callable<Result<List<OilStation>>>() {
                    @Override
                    public Result<List<OilStation>> call() throws Exception {
                        // Without a chosen city the query falls back to city id 1.
                        return OSData.getStations(App.self.city == null ? 1L : App.self.city.id, search);
                    }
                }, new CallBack<Result<List<OilStation>>>() {
                    @Override
                    public void run(Result<List<OilStation>> result) {
                        // On failure the list keeps its previous contents, but the indicator and
                        // the in-flight marker are still reset so a later refresh can run.
                        if (result.isOk()) {
                            data.clear();
                            data.addAll(result.data);
                            mAdapter.notifyDataSetChanged();
                        }

                        mRecyclerViewLayout.onRefreshComplete();
                        mAsyncDialog = null;
                    }
                },0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any pending request and clears the marker as the fragment goes away.
        if (mAsyncDialog != null) {
            mAsyncDialog.cancle();
            mAsyncDialog = null;
        }
    }
}
