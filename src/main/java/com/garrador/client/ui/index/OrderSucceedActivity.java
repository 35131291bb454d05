/*
 * Shows a static order-success screen. It only inflates activity_order_succeed and adds no
 * behaviour of its own.
 */
package com.garrador.client.ui.index;

import android.os.Bundle;

import com.garrador.client.BaseActivity;
import com.garrador.client.R;

public class OrderSucceedActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_succeed);
    }

}
