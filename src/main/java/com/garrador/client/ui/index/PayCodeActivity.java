/*
 * Pays an order, or completes a top-up, with a chosen bank card confirmed by a text-message code.
 * pay() asks BandCardData.pfp to send the code for the order and the current card's id, and starts
 * a 60-second countdown on the button. Submit sends the code with BandCardData.pay. On success it
 * either adds the price to the locally held balance, when launched with from = "charge", or
 * broadcasts an order reload and opens the success screen. The change-card popup calls back
 * onChoosed, which replaces bankCard, so later code requests use the new card.
 */
package com.garrador.client.ui.index;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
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
import com.garrador.client.bean.BankCard;
import com.garrador.client.data.BandCardData;
import com.garrador.client.ui.my.OrdersFragment;
import com.garrador.client.utils.StringUtil;

import java.util.concurrent.Callable;

/**
 * 输入验证码ACtivity
 */
public class PayCodeActivity extends BaseActivity implements View.OnClickListener, PopPay.OnBankCardChoosed {

	/**
	 * Extra keys shared by toPayCodeActivity and onCreate.
	 */
	private static final String ORDER_NO = "orderNo";
	private static final String BANKCARD = "bank";
	private static final String FROM = "from";
	private static final String PRICE = "price";

	TimeCount mTimeCount;
	TextView mBankInfo;
	TextView mGetCode;
	EditText mCodeEt;

	String orderNo;
	BankCard bankCard;
	String price;
	/**
	 * "charge" marks a top-up; any other value, including null, is treated as an order payment.
	 */
	String from;

	PopPay mPopPay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_by_code);
		findViewById(R.id.comm_btn_left).setOnClickListener(this);
		((TextView) findViewById(R.id.comm_txt_title)).setText("输入短信验证码");

		from = getIntent().getStringExtra(FROM);
		orderNo = getIntent().getStringExtra(ORDER_NO);
		// Without an order number nothing can be paid, so the screen closes.
		if (orderNo == null) {
			finish();
			return;
		}

		// A card extra is required, because the label below reads its fields directly.
		bankCard = (BankCard) getIntent().getSerializableExtra(BANKCARD);
		price = getIntent().getStringExtra(PRICE);

		mCodeEt = findViewById(R.id.code_edite_view);
		mGetCode = findViewById(R.id.get_code_rv);
		mGetCode.setOnClickListener(this);
		findViewById(R.id.pay_submit).setOnClickListener(this);

		((TextView) findViewById(R.id.oil_price_total)).setText(price);

		mBankInfo = findViewById(R.id.bank_info);
		mBankInfo.setText(String.format("使用%s储蓄卡(%s)付款", bankCard.bankName, bankCard.cardNo));

		findViewById(R.id.change_card).setOnClickListener(this);
	}

	/**
	 * Only sends the code; the payment itself happens on submit. Each success restarts the
	 * countdown, cancelling any earlier one.
	 */
	private void pay() {
		// 1.发送支付短信
		new AsyncDialog<Result<Integer>>(act).runAsync(new Callable<Result<Integer>>() {
			@Override
			public Result<Integer> call() throws Exception {
				return BandCardData.pfp(orderNo, String.valueOf(bankCard.id));
			}
		}, new CallBack<Result<Integer>>() {
			@Override
			public void run(Result<Integer> result) {
				if (result.isOk()) {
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
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		hideKeyBoard(act);
		if (R.id.comm_btn_left == id) {
			finish();
		} else if (R.id.get_code_rv == id) {
			pay();
		} else if (R.id.pay_submit == id) {
			// Trimmed, so a code of only spaces is rejected before any server call.
			final String code = mCodeEt.getText().toString().trim();
			if (StringUtil.isNull(code)) {
				Toast.makeText(act, "请输入验证码", Toast.LENGTH_SHORT).show();
				return;
			}
			new AsyncDialog<Result<Integer>>(act).runAsync(new Callable<Result<Integer>>() {
				@Override
				public Result<Integer> call() throws Exception {
					return BandCardData.pay(orderNo, code);
				}
			}, new CallBack<Result<Integer>>() {
				@Override
				public void run(Result<Integer> result) {
					if (result.isOk()) {
						// 如果是充值成功页面做处理，如果不是开始跳转到支付成功页面
						if ("charge".equals(from)) {
							// For a top-up, the local balance grows by the price; if the price
							// text does not parse, it grows by 0. That balance is what
							// PayBalanceActivity checks before paying.
							double p = 0;
							try {
								p = Double.valueOf(price);
							} catch (Exception e) {
							}
							App.self.user.balance += p;
							Toast.makeText(act, "充值成功", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(act, "支付成功", Toast.LENGTH_SHORT).show();
							LocalBroadcastManager.getInstance(act).sendBroadcast(new Intent(OrdersFragment.ACTION_RELOAD));
							// The success screen gets the price to show; this screen then closes
							// in either case.
							PaySucceedActivity.toPaySucceedActivity(act, price);
						}
						finish();
					} else {
						Toast.makeText(act, result.message, Toast.LENGTH_SHORT).show();
					}
				}
			}, R.string.http_connection);
		} else if (R.id.change_card == id) {
			if (mPopPay != null && mPopPay.isShowing()) {
				mPopPay.dismiss();
			}
			// The popup is built with false as its last argument and this activity as listener; a
			// new one replaces any that is showing.
			mPopPay = new PopPay(act, orderNo, price, false);
			mPopPay.setOnBankCardChoosed(this);
			mPopPay.showAtLocation(v, Gravity.CENTER, 0, 0);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Open popups and a running countdown are cleared so nothing touches this window after
		// destruction.
		if (mPopPay != null && mPopPay.isShowing()) {
			mPopPay.dismiss();
		}
		if (mTimeCount != null) {
			mTimeCount.cancel();
		}
	}

	/**
	 * Same countdown as in PayBalanceActivity: it disables the get-code button and shows the
	 * seconds left, truncated, until onFinish re-enables it.
	 */
	class TimeCount extends CountDownTimer {

		private String mRestTime;

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			mRestTime = getResources().getString(R.string.get_auth_code_rest_time);
		}

		@Override
		public void onFinish() {
			// Clearing the field shows no countdown is running any more.
			mTimeCount = null;
			mGetCode.setText(R.string.get_code);
			mGetCode.setClickable(true);
			mGetCode.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			mGetCode.setText(String.format(mRestTime, millisUntilFinished / 1000));
			mGetCode.setClickable(false);
			mGetCode.setEnabled(false);
		}
	}

	/**
	 * Starts without a result; the from value decides between the top-up and order-payment
	 * endings.
	 */
	public static void toPayCodeActivity(Activity act, String orderNo, BankCard bank, String price, String from) {
		Intent intent = new Intent(act, PayCodeActivity.class);
		intent.putExtra(FROM, from);
		intent.putExtra(ORDER_NO, orderNo);
		intent.putExtra(BANKCARD, bank);
		intent.putExtra(PRICE, price);
		act.startActivity(intent);
	}

	@Override
	public void onChoosed(BankCard bankCard) {
		this.bankCard = bankCard;
		mBankInfo.setText(String.format("使用%s储蓄卡(%s)付款", bankCard.bankName, bankCard.cardNo));
	}
}
