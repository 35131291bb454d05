/*
 * Shows the failure message passed in the launch intent and closes itself after five seconds, or
 * earlier when back is tapped.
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

/**
 * 支付失败
 */
public class PayFailedActivity extends BaseActivity implements View.OnClickListener {

	private static final String MSG = "msg";

	/**
	 * Posts the delayed close on the main thread.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_failed);
		findViewById(R.id.comm_btn_left).setOnClickListener(this);
		((TextView) findViewById(R.id.comm_txt_title)).setText(R.string.pay);

		((TextView) findViewById(R.id.pay_succeed_tip)).setText(getIntent().getStringExtra(MSG));

		// The screen closes on its own after 5000 ms, so the user does not have to dismiss it.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 5000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comm_btn_left:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Starts the failure screen with the message to show; a null message leaves the tip text
	 * empty.
	 */
	public static void toPayFailedActivity(Activity act, String msg) {
		Intent intent = new Intent(act, PayFailedActivity.class);
		intent.putExtra(MSG, msg);
		act.startActivity(intent);
	}
}
