/*
 * Shows a chosen gas station and a pending fuel order, works out the payable total, then creates
 * the order on the server and hands off to card or balance payment. onCreate reads the order from
 * the intent, shows its fields and starts loadData, whose callback fills in station details, the
 * first discount rule and the product id. updateTotalPrice rebuilds the total from the order, the
 * discount and the coupon, and clears any created order. Submit creates the order once and opens
 * PopPayChoose, whose choice comes back through onChoose. A coupon result and a balance payment
 * result come back through onActivityResult.
 */
package com.garrador.client.ui.index;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalvino.async.AsyncDialog;
import cn.zalvino.async.CallBack;
import cn.zalvino.async.Result;
import cn.zalvino.widget.RatingBar;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.garrador.client.App;
import com.garrador.client.BaseActivity;
import com.garrador.client.R;
import com.garrador.client.bean.Coupon;
import com.garrador.client.bean.OilStationInfo;
import com.garrador.client.bean.Order;
import com.garrador.client.bean.OrderCreateResult;
import com.garrador.client.data.OSData;
import com.garrador.client.data.OrderData;
import com.garrador.client.data.Userdata;
import com.garrador.client.ui.my.CoupanActivity;
import com.garrador.client.ui.my.LoginActivity;
import com.garrador.client.utils.StringUtil;

import java.math.BigDecimal;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public class FeaturedGasStationActivity extends BaseActivity implements
		View.OnClickListener, PopPayChoose.OnOptionChoose {

	private static final String OSID = "os_id";

	SimpleDraweeView mHead;
	TextView mName;
	TextView mOilCount;
	RatingBar mRatingBar;
	TextView mOilTotalPrice;
	TextView mOildiscount;
	TextView mCoupan;

	/**
	 * Station id used for the detail load, favoriting, coupons, comments and order creation.
	 */
	long osid;
	Order order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_featured_station);

		// The order comes either as JSON text under "data" or as a serialized Order under "order".
		// If the JSON is there, the Gson-built Order replaces the serialized one.
		String orderJson = getIntent().getStringExtra("data");
		order = (Order) getIntent().getSerializableExtra("order");
		if (orderJson != null) {
			try {
				JSONObject json = new JSONObject(orderJson);

				String osId = json.getString("osId");// 加油站id
				osid = Long.valueOf(osId);
				Gson gson = new Gson();
				order = gson.fromJson(orderJson, Order.class);

			} catch (Exception e) {
				// Any parse failure, such as a missing or non-numeric osId, closes the screen
				// before any view is bound.
				finish();
				return;
			}
		}
		// The order's osId overrides the one read from the JSON.
		if (order != null) {
			osid = order.osId;
		}
		mHead = findViewById(R.id.img_station);
		mName = findViewById(R.id.station_name);
		mRatingBar = findViewById(R.id.station_rating);

		findViewById(R.id.comm_btn_left).setOnClickListener(this);
		findViewById(R.id.btn_fav).setOnClickListener(this);
		findViewById(R.id.btn_share).setOnClickListener(this);

		findViewById(R.id.station_coupan).setOnClickListener(this);
		findViewById(R.id.station_phone).setOnClickListener(this);
		findViewById(R.id.station_loc).setOnClickListener(this);
		findViewById(R.id.station_comment).setOnClickListener(this);

		((TextView) findViewById(R.id.oil_name_tv)).setText(order.productName);

		mOilCount = findViewById(R.id.iol_count);
		mOilCount.setText(order.num);
		((TextView) findViewById(R.id.oil_time2)).setText(order.bookTime);

		if (order.addr == null) {
			((TextView) findViewById(R.id.oil_loc2)).setText("");
		} else {
			((TextView) findViewById(R.id.oil_loc2)).setText(order.addr);
		}
		mCoupan = findViewById(R.id.oil_counpan);
		findViewById(R.id.oil_counpan).setOnClickListener(this);

		mOilTotalPrice = findViewById(R.id.oil_price_total);
		mOildiscount = findViewById(R.id.oil_discount_tip);

		findViewById(R.id.submit).setOnClickListener(this);

		// The total is first shown without a discount because the station's rule is not known yet.
		// The loadData callback sets discount and computes the total again.
		updateTotalPrice();
		loadData();
	}

	OilStationInfo info;

	/**
	 * Loads the station detail behind a progress dialog. On success it stores info and fills the
	 * header, phone, address, picture and rating. On failure it shows the server message and
	 * closes the screen.
	 */
	private void loadData() {
		new AsyncDialog<Result<OilStationInfo>>(act).runAsync(
				new Callable<Result<OilStationInfo>>() {
					@Override
					public Result<OilStationInfo> call() throws Exception {
						return OSData.detail(osid);
					}
				}, new CallBack<Result<OilStationInfo>>() {
					@Override
					public void run(Result<OilStationInfo> result) {
						if (result.isOk()) {

							info = result.data;
							// Needs info set first, because it looks up the product id by matching
							// the order's product name against the station's oils.
							findProductId();
							mName.setText(info.name);
							try {
								if (!StringUtil.isNull(info.derate)) {
									// derate holds comma-separated rules, and only the first is
									// used, in "threshold-cut" form such as "50-5". If derate is
									// empty, discount keeps its earlier value.
									discount = info.derate.split(",")[0];
								}
							} catch (Exception e) {
							}
							updateTotalPrice();
							((TextView) findViewById(R.id.tv_phone))
									.setText(info.phone);
							try {
								if (!StringUtil.isNull(discount)) {
									String[] temp = discount.split("-");
									if (temp.length > 0)
										((TextView) findViewById(R.id.tv_discount))
												.setText("参与满" + temp[0]
														+ "减" + temp[1]);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							((TextView) findViewById(R.id.gas_loc))
									.setText(info.address);
							if (!StringUtil.isNull(info.picUrl))
								mHead.setImageURI(Uri.parse(info.picUrl));
							((RatingBar) findViewById(R.id.station_rating))
									.setStar((int)info.credit);
						} else {
							Toast.makeText(act, result.message,
									Toast.LENGTH_SHORT).show();
							finish();
						}
					}
				}, R.string.http_connection);
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (R.id.comm_btn_left == vid) {
			finish();
		} else if (R.id.btn_fav == vid) {
			new AsyncDialog<Result<Integer>>(act).runAsync(
					new Callable<Result<Integer>>() {
						@Override
						public Result<Integer> call() throws Exception {
							// The first argument 1 is passed as given along with the station id.
							// Success only shows a toast and changes no local state.
							return Userdata.savefavorite(1, osid);
						}
					}, new CallBack<Result<Integer>>() {
						@Override
						public void run(Result<Integer> result) {
							if (result.isOk()) {
								Toast.makeText(act, "收藏成功", Toast.LENGTH_SHORT)
										.show();
							} else {
								Toast.makeText(act, result.message,
										Toast.LENGTH_SHORT).show();
							}
						}
					}, R.string.http_connection);
		} else if (R.id.btn_share == vid) {

		} else if (R.id.station_coupan == vid) {
			// A new coupon popup opens only when none is showing, so a second tap does not stack
			// two popups.
			if (mPopCoupan == null || !mPopCoupan.isShowing()) {
				mPopCoupan = new PopCoupan(act, osid);
				mPopCoupan.showAtLocation(v, Gravity.CENTER, 0, 0);
			}
		} else if (R.id.station_phone == vid) {
			// Any failure to start the dialer is ignored, so the tap just does nothing.
			try {
				Intent dialIntent = new Intent(Intent.ACTION_DIAL);
				Uri data = Uri.parse("tel:" + info.phone);
				dialIntent.setData(data);
				startActivity(dialIntent);
			} catch (Exception e) {

			}
		} else if (R.id.station_loc == vid) {
			LocActivity.toLocActivity(act, info.latitude, info.longitude);
		} else if (R.id.station_comment == vid) {
			GasStationCommentsActivity.toGasStationCommentsActivity(act, osid);
		} else if (R.id.oil_counpan == vid) {
			if (App.self.user == null) {
				turnToActivity(LoginActivity.class, false);
				return;
			}
			Intent intent = new Intent(act, CoupanActivity.class);
			intent.putExtra("oilType", order.productName);
			// The product name is passed so the coupon list can be narrowed to this fuel. The
			// chosen coupon comes back under RQ_COUPAN.
			startActivityForResult(intent, RQ_COUPAN);
		} else if (R.id.submit == vid) {
			if (App.self.user == null) {
				turnToActivity(LoginActivity.class, false);
				return;
			}
			// Once an order has been created, later submits reuse it and go straight to payment
			// choice, until a new total (a coupon change) clears it and the order is sent again.
			if (mOrderCreateResult != null) {
				showPayChoose();
			} else {
				new AsyncDialog<Result<OrderCreateResult>>(act).runAsync(
						new Callable<Result<OrderCreateResult>>() {
							@Override
							public Result<OrderCreateResult> call()
									throws Exception {
								// orProductId is null until loadData has matched a product. A
								// coupon id of 0 means no coupon. The count is read from the shown
								// text, not from order.num.
								return OrderData.create2((orProductId),
										order.productName,
										order.price,
										mOilCount.getText().toString(),
										coupon != null ? coupon.id : 0L, // 优惠券id
										osid, // osId
										1, // type
										order.orderNo,
										order.bookTime);
							}
						}, new CallBack<Result<OrderCreateResult>>() {
							@Override
							public void run(Result<OrderCreateResult> result) {
								if (result.isOk()) {
									mOrderCreateResult = result.data;
									showPayChoose();
								} else {
									Toast.makeText(act, result.message,
											Toast.LENGTH_SHORT).show();
								}
							}
						}, R.string.http_connection);
			}
		}
	}
	
	String discount = null;

	/**
	 * Works from order.num and order.price, using 0 for any value that does not parse. Example: 10
	 * units at 12 gives 120. The rule "50-5" fits twice, so 10 is taken off and 110 is left. A
	 * 10-unit coupon then brings it to 100.
	 */
	private void updateTotalPrice() {
		int count = 0;
		float price = 0f;
		try {
			count = Integer.valueOf(order.num);
			price = Float.valueOf(order.price);
		} catch (Exception e) {
		}
		float total = count * price;
		// 判断满减
		boolean iscut = false;
		if (discount != null) {
			try {
				String[] temp = discount.split("-");
				float max = Float.valueOf(temp[0]);
				float cut = Float.valueOf(temp[1]);
				if (total >= max) {
					// The cut is applied once for every whole multiple of the threshold, and the
					// integer cast drops any remainder.
					int mult = (int) (total / max);
					float tcut = cut * mult;
					total -= tcut;
					iscut = true;
					mOildiscount.setText("已经优惠" + tcut);
				}
			} catch (Exception e) {

			}
		}
		if (iscut) {
			mOildiscount.setVisibility(View.VISIBLE);
		} else {
			mOildiscount.setVisibility(View.GONE);
		}
		// 判断优惠券
		if (coupon != null) {
			// A coupon must be strictly below the running total. Otherwise it is dropped and the
			// label is reset, so a discount change can silently remove a chosen coupon.
			if (coupon.faceValue < total) {
				total -= coupon.faceValue;
			} else {
				coupon = null;// 移除优惠券 价钱不满足
				mCoupan.setText("选择优惠券 >");
			}
		}
		// An order created before this total no longer matches it, so the next submit sends it again.
		mOrderCreateResult = null;
		// The shown text is the total rounded half-up to two decimals. Later code reads it back as
		// the amount to pay, so its format matters.
		BigDecimal b = new BigDecimal(total).setScale(2,
				BigDecimal.ROUND_HALF_UP);
		mOilTotalPrice.setText(String.valueOf(b.doubleValue()));
	}

	PopCoupan mPopCoupan;
	PopPay mPopPay;
	PopPayChoose mPopPayChoose;
	OrderCreateResult mOrderCreateResult;
	Coupon coupon;
	String orProductId;

	/**
	 * Any open chooser is closed before a new one is built from the currently shown total.
	 */
	private void showPayChoose() {
		if (mPopPayChoose != null && mPopPayChoose.isShowing()) {
			mPopPayChoose.dismiss();
		}
		mPopPayChoose = new PopPayChoose(act, mOilTotalPrice.getText()
				.toString(), this);
		mPopPayChoose.showAtLocation(mOilCount, Gravity.CENTER, 0, 0);
	}

	@Override
	public void onChoose(int id) {
		// Both branches read mOrderCreateResult, which submit sets before this popup is ever
		// shown.
		if (R.id.pay_by_card == id) {
			if (mPopPay != null)
				mPopPay.dismiss();
			mPopPay = new PopPay(act, mOrderCreateResult.orderNo, mOilTotalPrice
					.getText().toString(), true);
			mPopPay.showAtLocation(mOilCount, Gravity.CENTER, 0, 0);
		} else if (R.id.pay_by_count == id) {
			// The balance screen reports back under RQ_PAY_BALANCE, and onActivityResult closes
			// this screen when it returns RESULT_OK.
			PayBalanceActivity.toPayBalanceActivity(act, mOrderCreateResult.orderNo,
					mOilTotalPrice.getText().toString(), RQ_PAY_BALANCE);
		}

	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Every popup still showing is dismissed so none outlives the activity window.
		if (mPopCoupan != null && mPopCoupan.isShowing())
			mPopCoupan.dismiss();
		if (mPopPay != null && mPopPay.isShowing())
			mPopPay.dismiss();
		if (mPopPayChoose != null && mPopPayChoose.isShowing())
			mPopPayChoose.dismiss();
	}

	/**
	 * These request codes tell the coupon result apart from the balance payment result in
	 * onActivityResult.
	 */
	private static final int RQ_COUPAN = 9678;
	private static final int RQ_PAY_BALANCE = 967778;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Activity.RESULT_OK == resultCode) {
			if (requestCode == RQ_COUPAN) {
				Coupon selected = (Coupon) data.getSerializableExtra(CoupanActivity.COUPAN);

				// A coupon worth as much as the total before any coupon or more is refused, which
				// matches the strict rule in updateTotalPrice.
				if (selected.faceValue >= Double
						.parseDouble(mOilTotalPrice.getText().toString().trim())
						+ (coupon != null ? coupon.faceValue : 0)) {

					Toast.makeText(this, "支付总计必须大于所选优惠劵价格！",
							Toast.LENGTH_SHORT).show();
				} else {
					coupon = selected;
					mCoupan.setText(coupon.faceValue + "元");
					updateTotalPrice();
				}
			}
			else if (RQ_PAY_BALANCE == requestCode) {
				// A successful balance payment ends the flow, so this screen closes.
				this.finish();
			}
		}
	}

	/**
	 * Scans every oil and keeps the id of the last one whose name equals the order's product name.
	 * If none match, orProductId keeps its earlier value, which is null at first.
	 */
	private void findProductId() {
		if (info != null) {
			for (int i = 0; i < info.getOils().length; i++) {
				if (info.getOils()[i].getName().equals(
						order.productName)) {
					orProductId = String.valueOf(info.getOils()[i].getId());
				}
			}
		}
	}

}
