/*
 * Pays an existing order from the account balance after a text-message check. The get-code button
 * calls payByAccountCheck for the order number. On success, a 60-second TimeCount keeps the button
 * disabled and shows the seconds left. Submit requires a code and a local balance at least equal
 * to the price, then calls payByAccount. On success it broadcasts an order-list reload and returns
 * RESULT_OK, which the caller uses to close itself. The order number and price come only from the
 * launch intent built by toPayBalanceActivity.
 */
package com.garrador.client.ui.index;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalvino.async.AsyncDialog;
import cn.zalvino.async.CallBack;
import cn.zalvino.async.Result;

import com.garrador.client.App;
import com.garrador.client.BaseActivity;
import com.garrador.client.R;
import com.garrador.client.data.BandCardData;
import com.garrador.client.ui.my.OrdersFragment;
import com.garrador.client.utils.StringUtil;

import java.util.concurrent.Callable;

/**
 * 余额支付
 */
public class PayBalanceActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Extra keys shared by toPayBalanceActivity and onCreate.
	 */
	private static final String ORDER_NO = "orderNo";
	private static final String PRICE = "price";

	TimeCount mTimeCount;
	TextView changeCardTv;
	TextView mGetCode;
	EditText mCodeEt;

	String orderNo;
	String price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_by_code);
		findViewById(R.id.comm_btn_left).setOnClickListener(this);
		((TextView) findViewById(R.id.comm_txt_title)).setText(R.string.pay);

		orderNo = getIntent().getStringExtra(ORDER_NO);
		// There is nothing to pay without an order number, so the screen closes.
		if (orderNo == null) {
			finish();
			return;
		}

		price = getIntent().getStringExtra(PRICE);

		mCodeEt = findViewById(R.id.code_edite_view);
		mGetCode = findViewById(R.id.get_code_rv);
		mGetCode.setOnClickListener(this);
		findViewById(R.id.pay_submit).setOnClickListener(this);

		((TextView) findViewById(R.id.oil_price_total)).setText(price);

		// The change-card link is shown on this screen; tapping it just closes this screen and
		// returns to the previous one.
		findViewById(R.id.change_card_tip).setVisibility(View.VISIBLE);
		changeCardTv = findViewById(R.id.change_card);
		changeCardTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		hideKeyBoard(act);
		switch (v.getId()) {
		case R.id.comm_btn_left:
			finish();
			break;
		case R.id.change_card:
			finish();
			break;
		case R.id.get_code_rv:
			new AsyncDialog<Result<Integer>>(act).runAsync(new Callable<Result<Integer>>() {
				@Override
				public Result<Integer> call() throws Exception {
					return BandCardData.payByAccountCheck(orderNo);
				}
			}, new CallBack<Result<Integer>>() {
				@Override
				public void run(Result<Integer> result) {
					if (result.isOk()) {
						// A timer still running from an earlier request is cancelled, so only one
						// countdown updates the button.
						if (mTimeCount != null) {
							mTimeCount.cancel();
						}
						mTimeCount = new TimeCount(60000, 1000);
						mTimeCount.start();
						Toast.makeText(act, R.string.get_code_ok, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(act, result.message, Toast.LENGTH_SHORT).show();
					}
				}
			}, R.string.http_connection);
			break;

		case R.id.pay_submit:
			// The code is trimmed, so input that is only spaces counts as missing.
			final String code = mCodeEt.getText().toString().trim();
			if (StringUtil.isNull(code)) {
				Toast.makeText(act, "请输入验证码", Toast.LENGTH_SHORT).show();
				break;
			}

			// This local balance check runs only after a code was entered.
			if (App.self.user.balance < Double.parseDouble(price)) {
				Toast.makeText(act, "对不起，您的账号余额小于需要支付的金额，请充值或选择其它交易方式", Toast.LENGTH_SHORT).show();
				break;
			}
			new AsyncDialog<Result<Integer>>(act).runAsync(new Callable<Result<Integer>>() {
				@Override
				public Result<Integer> call() throws Exception {
					return BandCardData.payByAccount(orderNo, code);
				}
			}, new CallBack<Result<Integer>>() {
				@Override
				public void run(Result<Integer> result) {
					if (result.isOk()) {
						Toast.makeText(act, "支付成功", Toast.LENGTH_SHORT).show();
						// The reload broadcast lets the orders list refresh; RESULT_OK then lets
						// PayActivity finish too.
						LocalBroadcastManager.getInstance(act).sendBroadcast(new Intent(OrdersFragment.ACTION_RELOAD));
						setResult(Activity.RESULT_OK);
						finish();
					} else {
						Toast.makeText(act, result.message, Toast.LENGTH_SHORT).show();
					}
				}
			}, R.string.http_connection);
			break;

		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops onTick and onFinish from touching views after the activity is
		// destroyed.
		if (mTimeCount != null) {
			mTimeCount.cancel();
		}
	}

	/**
	 * Inner countdown that drives the get-code button through the outer activity's views and
	 * fields.
	 */
	class TimeCount extends CountDownTimer {

		private String mRestTime;

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			mRestTime = getResources().getString(R.string.get_auth_code_rest_time);
		}

		@Override
		public void onFinish() {
			// Clearing the field marks no countdown running, so a later request or onDestroy has
			// nothing to cancel.
			mTimeCount = null;
			mGetCode.setText(R.string.get_code);
			mGetCode.setClickable(true);
			mGetCode.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 59,400 ms left shows as 59.
			mGetCode.setText(String.format(mRestTime, millisUntilFinished / 1000));
			mGetCode.setClickable(false);
			mGetCode.setEnabled(false);
		}
	}

	/**
	 * Started for a result so the caller learns of a successful payment through RESULT_OK.
	 */
	public static void toPayBalanceActivity(Activity act, String orderNo, String price, int rq) {
		Intent intent = new Intent(act, PayBalanceActivity.class);
		intent.putExtra(ORDER_NO, orderNo);
		intent.putExtra(PRICE, price);
		act.startActivityForResult(intent, rq);
	}
}
