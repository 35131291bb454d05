/*
 * Shows one status's orders as a paged, pull-to-refresh list and offers payment for a chosen
 * order. getInstance stores the status in the fragment arguments, onCreateView reads it back, and
 * onViewCreated wires the adapter, the refresh/load-more listener and a local broadcast receiver
 * before the first load. Refresh, load-more and the ACTION_RELOAD broadcast all go through
 * loadData, which shares page, data, resultData and mAsyncDialog. A non-null mAsyncDialog marks a
 * load in flight. onDestroy releases the receiver and any open payment popup.
 */
package com.garrador.client.ui.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zalvino.async.AsyncDialog;
import cn.zalvino.async.CallBack;
import cn.zalvino.async.Result;
import cn.zalvino.recyclerview.RecyclerViewLayout;

import com.garrador.client.BaseFragment;
import com.garrador.client.R;
import com.garrador.client.bean.Order;
import com.garrador.client.data.Userdata;
import com.garrador.client.ui.adapter.OrderAdapter;
import com.garrador.client.ui.index.PayBalanceActivity;
import com.garrador.client.ui.index.PopPay;
import com.garrador.client.ui.index.PopPayChoose;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class OrdersFragment extends BaseFragment implements RecyclerViewLayout.OnRefreshLoadMoreListener {

    /**
     * Local broadcast action; sending it makes each fragment whose view has been created reload
     * from page one, unless that fragment already has a load running.
     */
    public static final String ACTION_RELOAD = "com.garrador.order.fresh";

    private static final String STATUS = "status";
    /**
     * Order status sent with every request; onCreateView replaces this initial value with the one
     * from the arguments.
     */
    private int status = 4;

    /**
     * Backing list shared with the adapter, so it is cleared and appended in place and never
     * replaced.
     */
    ArrayList<Order> data = new ArrayList<>();
    /**
     * One-based page of the most recent request; a failed load-more rolls it back.
     */
    int page = 1;
    /**
     * Last successful response; its totalPage bounds load-more, and it stays null until a load
     * succeeds.
     */
    Result<List<Order>> resultData;

    AsyncDialog mAsyncDialog;

    RecyclerViewLayout mRecyclerViewLayout;
    OrderAdapter mAdapter;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onRefresh();
        }
    };

    public static OrdersFragment getInstance(int status) {
        OrdersFragment fragment = new OrdersFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(STATUS, status);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        status = getArguments().getInt(STATUS);
        return inflater.inflate(R.layout.fragment_orders, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mRecyclerViewLayout = view.findViewById(R.id.list);
        mAdapter = new OrderAdapter(act, data, this, getActivity());
        mRecyclerViewLayout.setAdapter(mAdapter);
        mRecyclerViewLayout.setOnRefreshLoadMoreListener(this);
        registReceiver();
        loadData();
    }

    private void loadData() {

        mAsyncDialog = new AsyncDialog<Result<List<Order>>>(act).runAsync(new Callable<Result<List<Order>>>() {
            @Override
            public Result<List<Order>> call() throws Exception {
                return Userdata.getOrder(status,page);
            }
        }, new CallBack<Result<List<Order>>>() {
            @Override
            public void run(Result<List<Order>> result) {
                mRecyclerViewLayout.onRefreshComplete();
                if (result != null && result.isOk()) {
                    resultData = result;
                    // Page 1 replaces the list and later pages append, e.g. page 2 adds its orders
                    // after page 1's.
                    if (page <= 1)
                        data.clear();
                    data.addAll(result.data);
                    mAdapter.notifyDataSetChanged();
                }else{
                    // A failed load-more undoes its increment, so the next scroll asks for the
                    // same page again; a failed page 1 stays at 1.
                    if (page != 1)
                        page--;
                }
                mAsyncDialog = null;
            }
        }, 0);

    }

    @Override
    public void onRefresh() {
        // mAsyncDialog is set while a load runs and cleared when it ends, so loads never overlap.
        if (mAsyncDialog == null) {
            page = 1;
            loadData();
        }
    }

    @Override
    public void onLoaderMore() {
        // Needs a prior success and pages left, e.g. with totalPage 3, page 3 does nothing while
        // page 2 moves on to request page 3.
        if (resultData != null && resultData.totalPage > page && mAsyncDialog == null) {
            page++;
            loadData();
        }

    }

    PopPayChoose mPopPayChoose;
    /**
     * Only one chooser shows at a time, because an open one is dismissed first. Card payment opens
     * PopPay centred over the list, again replacing any open one. Balance payment starts
     * PayBalanceActivity with the order number, the amount and 9.
     */
    public void showPayChoose(final Order o) {
        if (mPopPayChoose != null && mPopPayChoose.isShowing()) {
            mPopPayChoose.dismiss();
        }
        mPopPayChoose = new PopPayChoose(act, o.money, new PopPayChoose.OnOptionChoose() {
            @Override
            public void onChoose(int id) {
                if(R.id.pay_by_card==id ){
                    if (mPopPay != null && mPopPay.isShowing()) {
                        mPopPay.dismiss();
                    }
                    mPopPay = new PopPay(act, o.orderNo, o.money,true);
                    mPopPay.showAtLocation(mRecyclerViewLayout, Gravity.CENTER, 0, 0);
                }else if(R.id.pay_by_count==id ){
                    PayBalanceActivity.toPayBalanceActivity(act,o.orderNo, o.money, 9);
                }
            }
        });
        mPopPayChoose.showAtLocation(mRecyclerViewLayout, Gravity.CENTER, 0, 0);
    }

    PopPay mPopPay;
    @Override
    public void onDestroy() {
        // Closes open payment popups and stops listening for reload broadcasts, which pairs with
        // the registration made in onViewCreated.
        super.onDestroy();
        if (mPopPay != null && mPopPay.isShowing()) {
            mPopPay.dismiss();
        }
        if (mPopPayChoose != null && mPopPayChoose.isShowing()) {
            mPopPayChoose.dismiss();
        }
        unregistReceiver();
    }

    private void registReceiver() {
        IntentFilter filter = new IntentFilter(ACTION_RELOAD);
        LocalBroadcastManager.getInstance(act).registerReceiver(receiver, filter);
    }

    private void unregistReceiver() {
        LocalBroadcastManager.getInstance(act).unregisterReceiver(receiver);
    }

}
