/*
 * Bank picker for step two of the binding flow. It reads the bank list from the bundled asset
 * BankList.geojson, parses it into Bank objects and shows them in a RecyclerView through
 * BankAdapter. AddCardActivity2 reads the picked bank from this screen's result under the BANK
 * extra.
 */
package com.garrador.client.ui.my;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.zalvino.async.AsyncDialog;
import cn.zalvino.async.CallBack;
import cn.zalvino.async.Result;
import cn.zalvino.recyclerview.DividerItemDecoration;

import com.google.gson.reflect.TypeToken;
import com.garrador.client.App;
import com.garrador.client.BaseActivity;
import com.garrador.client.R;
import com.garrador.client.bean.Bank;
import com.garrador.client.data.BaseEntry;
import com.garrador.client.ui.adapter.BankAdapter;
import com.garrador.client.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class BankActivity extends BaseActivity implements View.OnClickListener {

    public static final String BANK = "bank";

    /**
     * The adapter is given this same list object, so adding to it and calling notifyDataSetChanged
     * updates what is shown.
     */
    ArrayList<Bank> data = new ArrayList<>();

    RecyclerView mRecyclerView;
    BankAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank);
        findViewById(R.id.comm_btn_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.comm_txt_title)).setText("绑定银行卡");
        mRecyclerView = findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(act, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(act, DividerItemDecoration.VERTICAL));
        mAdapter = new BankAdapter(act, data);
        mRecyclerView.setAdapter(mAdapter);
        loadData();
    }

    private void loadData() {
        new AsyncDialog<Result<List<Bank>>>(act).runAsync(new Callable<Result<List<Bank>>>() {
            @Override
            public Result<List<Bank>> call() throws Exception {
                // The parser fills this empty Result. If reading or parsing throws, its message is
                // set to the network error string instead.
                Result<List<Bank>> result = new Result<>();
                try {
                    String jsonData = FileUtils.readAssetResource(act, "BankList.geojson");

                    BaseEntry.parseObjectResult(result, jsonData, new TypeToken<List<Bank>>() {}.getType());

                } catch (Exception e) {
                    result.message = App.self.getResources().getString(R.string.http_err);
                    e.printStackTrace();
                }
                return result;
            }
        }, new CallBack<Result<List<Bank>>>() {
            @Override
            public void run(Result<List<Bank>> result) {
                // Rows are added only after a successful parse; otherwise the list stays as it
                // was, which is empty on the first load.
                if (result != null && result.isOk()) {
                    data.addAll(result.data);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }, R.string.http_connection);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (R.id.comm_btn_left == vid) {
            finish();
        }
    }
}
