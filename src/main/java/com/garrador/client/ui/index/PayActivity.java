/*
 * Builds one oil order and hands it to payment. Each quantity edit, whether typed or from the +/-
 * buttons, runs updateTotalPrice. It recomputes the total from the unit price, the threshold rule
 * and the chosen coupon, and writes it to mOilTotalPrice. It also drops any order already created.
 * Submit creates the order once through OrderData.create and then opens PopPayChoose. Its onChoose
 * callback passes the order number and the displayed total text to the card popup or to
 * PayBalanceActivity. A successful balance payment returns RESULT_OK here and closes this screen
 * as well.
 */
package com.garrador.client.ui.index;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.garrador.client.bean.Coupon;
import com.garrador.client.bean.Oil;
import com.garrador.client.bean.OrderCreateResult;
import com.garrador.client.data.OrderData;
import com.garrador.client.ui.my.CoupanActivity;
import com.garrador.client.ui.my.LoginActivity;

import java.math.BigDecimal;
import java.util.concurrent.Callable;

/**
 * Order screen for one oil product: picks a quantity, applies a threshold discount and an optional
 * coupon, creates the order (again once the quantity or coupon has changed), then offers card or
 * balance payment.
 */
public class PayActivity extends BaseActivity implements View.OnClickListener, PopPayChoose.OnOptionChoose {

	/**
	 * Intent extra keys written by toPayActivity and read in onCreate; both sides must use the
	 * same strings.
	 */
	private static final String OIL = "oil";
	private static final String OSID = "osid";
	private static final String DISCOUNT = "discount";

	/**
	 * Request codes that let onActivityResult tell a returned coupon pick from a finished balance
	 * payment.
	 */
	private static final int RQ_COUPAN = 9678;
	private static final int RQ_PAY_BALANCE = 96789;

	TextView mOilTotalPrice;
	PopPay mPopPay;
	PopPayChoose mPopPayChoose;

	TextView mOildiscount;
	EditText mOilCount;

	Oil oil;
	long osid;
	/**
	 * Threshold rule as "threshold-cut" text, such as "100-10"; null means no threshold discount
	 * applies.
	 */
	String discount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);

		oil = (Oil) getIntent().getSerializableExtra(OIL);
		// Every price calculation reads oil, so the screen closes at once without it.
		if(oil == null) {
			finish();
			return;
		}
		
		osid = getIntent().getLongExtra(OSID, 0);
		discount = getIntent().getStringExtra(DISCOUNT);
		
		findViewById(R.id.comm_btn_left).setOnClickListener(this);
		((TextView) findViewById(R.id.comm_txt_title)).setText(R.string.pay);

		((TextView) findViewById(R.id.oil_name)).setText(oil.name);
		((TextView) findViewById(R.id.oil_price)).setText(oil.price + "/" + oil.unit);

		findViewById(R.id.count_sub).setOnClickListener(this);
		findViewById(R.id.count_add).setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);

		mOilTotalPrice = findViewById(R.id.oil_price_total);
		if (App.self.mNumTypeface != null) {
			mOilTotalPrice.setTypeface(App.self.mNumTypeface);
		}

		mOildiscount = findViewById(R.id.oil_discount_tip);

		mOilCount = findViewById(R.id.iol_count);
		// mCoupan must be assigned before the watcher is added and the first text is set below,
		// because updateTotalPrice writes to it.
		mCoupan = findViewById(R.id.oil_counpan);
		mCoupan.setOnClickListener(this);

		mOilCount.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateTotalPrice();
			}
		});
		if (App.self.mNumTypeface != null) {
			mOilCount.setTypeface(App.self.mNumTypeface);
		}
		// Setting the start quantity fires the watcher, so the first total and discount label are
		// computed here.
		mOilCount.setText("20");
	}

	TextView mCoupan;
	Coupon coupon;

	// 更新价格
	private void updateTotalPrice() {
		// Empty text is priced as 1 while the field stays empty; text that fails to parse leaves
		// count at 0, giving a zero total.
		int count = 0;
		try {
			String res = mOilCount.getText().toString();
			if("".equals(res)) {
				res = "1";
			}
			count = Integer.valueOf(res);
		} catch (Exception e) {
		}
		float result = count * oil.price;
		if (discount != null) {
			try {
				// The cut applies once per full multiple of the threshold: with "100-10" and a 250
				// total, (int)(250/100) = 2, so 20 comes off, leaving 230. A malformed rule is
				// ignored and the total stays undiscounted.
				String[] info = discount.split("-");
				float max = Float.valueOf(info[0]);
				float cut = Float.valueOf(info[1]);
				mOildiscount.setText("满" + max + "减" + cut);
				if (result >= max) {
					float tcut = cut * (int) (result / max);
					result -= tcut;
					mOildiscount.setText("已经优惠" + tcut);
				}
			} catch (Exception e) {
			}
		}

		// The coupon is used only when the total is strictly above its face value; otherwise it is
		// dropped, so it stays cleared even after the total rises again, and its label goes back.
		if (coupon != null && result > coupon.faceValue) {
			result -= coupon.faceValue;
		} else {
			coupon = null;
			mCoupan.setText("选择优惠券 >");
		}
		// An order created earlier no longer matches a new quantity or coupon, so the next submit
		// creates it again.
		mOrderCreateResult = null;

		// Float math is rounded half-up to two decimals for display; this text is the amount later
		// passed to the payment screens, so it must stay numeric.
		mOilTotalPrice.setText(String.valueOf(new BigDecimal(result).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		hideKeyBoard(act);

		// Refilling an empty field fires the watcher, which recomputes the total and clears any
		// created order before the branch below runs.
		if("".equals(mOilCount.getText().toString())) {
			mOilCount.setText("1");
		}
		
		if (R.id.comm_btn_left == id) {
			finish();
		} else if (R.id.count_sub == id) {
			int count = 0;
			try {
				count = Integer.valueOf(mOilCount.getText().toString());
			} catch (Exception e) {
			}
			// The quantity never goes below 0; text that fails to parse counts as 0, so plus then
			// gives 1.
			mOilCount.setText(String.valueOf(count > 0 ? count - 1 : 0));
		} else if (R.id.count_add == id) {
			int count = 0;
			try {
				count = Integer.valueOf(mOilCount.getText().toString());
			} catch (Exception e) {
			}
			mOilCount.setText(String.valueOf(count + 1));
		} else if (R.id.oil_counpan == id) {
			if(App.self.user == null) {
				turnToActivity(LoginActivity.class, false);
				return;
			}
			
			Intent intent = new Intent(act, CoupanActivity.class);
			// The coupon list gets the oil name so it can offer coupons for this product; the pick
			// comes back in onActivityResult.
			intent.putExtra("oilType", oil.getName());
			startActivityForResult(intent, RQ_COUPAN);
		} else if (R.id.submit == id) {
			
			if(App.self.user == null) {
				turnToActivity(LoginActivity.class, false);
				return;
			}
			
			// 开始创建或者获取订单
			if (mOrderCreateResult != null) {
				showPayChoose();
				return;
			}
			// Creates the order from the current quantity text, the coupon id and osid, and stores
			// it only on success; a failure shows the server message and leaves the next submit to
			// try again.
			new AsyncDialog<Result<OrderCreateResult>>(act).runAsync(new Callable<Result<OrderCreateResult>>() {
				@Override
				public Result<OrderCreateResult> call() throws Exception {
					// A coupon id of 0 means none.
					return OrderData.create(oil, mOilCount.getText().toString(), coupon != null ? coupon.id : 0L, osid, 0L, 1);
				}
			}, new CallBack<Result<OrderCreateResult>>() {
				@Override
				public void run(Result<OrderCreateResult> result) {
					if (result.isOk()) {
						mOrderCreateResult = result.data;
						showPayChoose();
					} else {
						Toast.makeText(act, result.message, Toast.LENGTH_SHORT).show();
					}
				}
			}, R.string.http_connection);
		}
	}

	private void showPayChoose() {
		if (mPopPayChoose != null && mPopPayChoose.isShowing()) {
			mPopPayChoose.dismiss();
		}
		// A fresh chooser is built each time so it shows the current total text.
		mPopPayChoose = new PopPayChoose(act, mOilTotalPrice.getText().toString(), this);
		mPopPayChoose.showAtLocation(mOilCount, Gravity.CENTER, 0, 0);
	}

	OrderCreateResult mOrderCreateResult;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Activity.RESULT_OK == resultCode) {
			if (requestCode == RQ_COUPAN) {
				// The label shows the coupon first; the recalculation then clears it again if the
				// total is not above its face value.
				coupon = (Coupon) data.getSerializableExtra(CoupanActivity.COUPAN);
				mCoupan.setText(coupon.faceValue + "元");
				updateTotalPrice();
			} else if (RQ_PAY_BALANCE == requestCode) {
				// The balance screen reported a completed payment, so the order screen closes too.
				finish();
			}
		}
	}

	@Override
	public void onChoose(int id) {
		if (R.id.pay_by_card == id) {// 刷卡支付
			if (mPopPay != null) {
				mPopPay.dismiss();
			}
			// Card payment opens a popup for the stored order number and total.
			mPopPay = new PopPay(act, mOrderCreateResult.orderNo, mOilTotalPrice.getText().toString(), true);
			mPopPay.showAtLocation(mOilCount, Gravity.CENTER, 0, 0);
		} else if (R.id.pay_by_count == id) {
			// Started for a result, so its RESULT_OK reaches onActivityResult under
			// RQ_PAY_BALANCE.
			PayBalanceActivity.toPayBalanceActivity(act, mOrderCreateResult.orderNo, mOilTotalPrice.getText().toString(), RQ_PAY_BALANCE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Open popups are dismissed so they do not outlive this activity's window.
		if (mPopPay != null && mPopPay.isShowing()) {
			mPopPay.dismiss();
		}
		if (mPopPayChoose != null && mPopPayChoose.isShowing()) {
			mPopPayChoose.dismiss();
		}
	}

	/**
	 * Starts the order screen; discount may be null, which turns off the threshold discount.
	 */
	public static void toPayActivity(Activity act, Oil o, long osid, String discount) {
		Intent intent = new Intent(act, PayActivity.class);
		intent.putExtra(OIL, o);
		intent.putExtra(OSID, osid);
		intent.putExtra(DISCOUNT, discount);
		act.startActivity(intent);
	}
}
