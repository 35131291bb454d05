/*
 * Supplies the two tabs of the order screen to TabLayoutActivity: orders in progress and finished
 * orders, each shown by an OrdersFragment built for one order status constant.
 */
package com.garrador.client.ui.my;

import android.support.v4.app.Fragment;

import com.garrador.client.R;
import com.garrador.client.bean.Order;
import com.garrador.client.ui.TabLayoutActivity;

import java.util.LinkedHashMap;

public class OrdersActivity extends TabLayoutActivity {

    @Override
    protected LinkedHashMap<String, Fragment> getFragments() {
        // LinkedHashMap keeps insertion order, so the in-progress tab comes before the finished
        // tab.
        LinkedHashMap<String, Fragment> hashMap = new LinkedHashMap<>();
        hashMap.put(getResources().getString(R.string.order_going), OrdersFragment.getInstance(Order.PAY_SUCCEED));
        hashMap.put(getResources().getString(R.string.order_finished), OrdersFragment.getInstance(Order.FINISHED));
        return hashMap;
    }

    @Override
    protected int getTitleResId() {
        return R.string.my_order_title;
    }
}
