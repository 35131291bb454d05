/*
 * Shows a payment-success screen with the price passed in the intent, and closes itself five
 * seconds after creation or when the title bar's left button is tapped.
 */
package com.garrador.client.ui.index;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.garrador.client.BaseActivity;
import com.garrador.client.R;

public class PaySucceedActivity extends BaseActivity implements View.OnClickListener {

    private static final String PRICE = "price";
    private Handler mHandler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_succeed);
        findViewById(R.id.comm_btn_left).setOnClickListener(this);
        ((TextView)findViewById(R.id.comm_txt_title)).setText(R.string.pay);
        ((TextView)findViewById(R.id.pay_price)).setText(getIntent().getStringExtra(PRICE)+"元整");
        // Posting on the activity's handler keeps the delayed finish on the main thread; it is not
        // cancelled if the user leaves first.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 5000 );
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.comm_btn_left:
                finish();
                break;
        }
    }

    /**
     * Starts the confirmation screen; price is shown as given.
     */
    public static void toPaySucceedActivity(Activity act,String price) {
        Intent intent = new Intent(act,PaySucceedActivity.class);
        intent.putExtra(PRICE,price );
        act.startActivity(intent);
    }
}
