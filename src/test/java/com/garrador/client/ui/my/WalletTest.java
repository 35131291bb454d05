/*
 * Exercises the wallet screens under Robolectric against a stub server: opening the wallet from
 * either tab, paging consumption records, recharging by card, listing claimed coupons and
 * rejecting bad recharge amounts. Test data is created through the app's data classes before any
 * screen is built. Each later screen is opened through next(), from the intent its predecessor
 * recorded. Pull-to-refresh is driven with raw touch events and forced drawing, because
 * Robolectric does not run the refresh spinner's animation by itself.
 */
package com.garrador.client.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.garrador.client.Accounts;
import com.garrador.client.App;
import com.garrador.client.R;
import com.garrador.client.Wait;
import com.garrador.client.bean.Oil;
import com.garrador.client.bean.User;
import com.garrador.client.data.BandCardData;
import com.garrador.client.data.CouponData;
import com.garrador.client.data.OrderData;
import com.garrador.client.ui.MainActivity;
import com.garrador.client.ui.index.IndexFragment;
import com.garrador.client.ui.index.PayCodeActivity;
import com.garrador.client.ui.index.PopPay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.server.AppServer;

/** Job 11: the wallet, its consumption records and recharge by card. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

	@After
	public void tearDown() {
		Fresco.shutDown();
	}

	@Test
	public void walletOpensFromHomeOrMyTabAndLoginWhenLoggedOut() {
		// The stub server must be running before the main screen makes its first requests. No one
		// is logged in yet.
		AppServer.start();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Wait.until(() -> fragment(main, IndexFragment.class) != null);
		fragment(main, IndexFragment.class).getView().findViewById(R.id.my_wallt).performClick();
		// While logged out, the wallet button sends the user to the login screen instead of the
		// wallet.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		User user = Accounts.login();
		// After login, the my tab's own wallet button opens the wallet, which shows the user's
		// balance and a card count of zero because no card is bound.
		myTab(main).findViewById(R.id.my_wallt).performClick();
		WalltActivity wallet = next(main, WalltActivity.class);
		assertEquals(String.valueOf(user.balance), text(wallet, R.id.wallt_value));
		assertEquals("0张", text(wallet, R.id.my_card_num));
	}

	@Test
	public void consumptionRecordsArePagedWithKindSignAndColour() {
		User user = Accounts.login();
		// bindCard returns the card's id, which the recharges and the fuel payment pay with.
		int card = BankCardTest.bindCard("CCB", "建设银行", "6217000011112222");
		for (int i = 1; i <= 16; i++) {
			// Sixteen recharges of 1 to 16, the 16 being newest, plus the fuel payment below give
			// seventeen records.
			recharge(card, i);
		}
		Oil diesel = new Oil();
		diesel.id = 1;
		diesel.name = "柴油";
		diesel.price = 7.4f;
		// Two litres at 7.4 make 14.8, the newest record. pfp prepares the card payment, and pay
		// confirms it with the last code sent to the user's phone.
		String orderNo = OrderData.create(diesel, "2", 0, 2, 0, 1).data.orderNo;
		BandCardData.pfp(orderNo, String.valueOf(card));
		BandCardData.pay(orderNo, AppServer.start().lastCode(user.phone));

		WalltActivity wallet = Robolectric.buildActivity(WalltActivity.class).setup().get();
		wallet.findViewById(R.id.money_ll).performClick();
		ConsumptionActivity records = next(wallet, ConsumptionActivity.class);
		RecyclerView list = records.mRecyclerViewLayout.getmRecyclerView();
		Wait.until(() -> list.getChildCount() > 0);
		// One page holds fifteen records, newest first: the fuel payment in red with a minus sign,
		// then the 16 recharge in blue with a plus sign.
		assertEquals(15, list.getAdapter().getItemCount());
		assertRow(list.getChildAt(0), "成功加油", "-14.8", R.color.app_red);
		assertRow(list.getChildAt(1), "在线充值", "+16.0", R.color.app_blue);

		// Reaching the last row asks for page two, which adds the remaining two records for
		// seventeen. Position 16, the oldest, is the recharge of 1.
		list.smoothScrollToPosition(14);
		Wait.idleFor(1000);
		Wait.until(() -> list.getAdapter().getItemCount() == 17);
		list.scrollToPosition(16);
		Wait.idleFor(1000);
		assertEquals("+1.0", ((TextView) list.findViewHolderForAdapterPosition(16).itemView.findViewById(R.id.item_value)).getText().toString());

		list.scrollToPosition(0);
		Wait.idleFor(500);
		// A pull from the top reloads page one and replaces the list, so the count drops back to
		// fifteen.
		pullToRefresh(records.mRecyclerViewLayout);
		Wait.until(() -> list.getAdapter().getItemCount() == 15);
	}

	@Test
	public void rechargeByCardRaisesTheBalance() {
		User user = Accounts.login();
		BankCardTest.bindCard("ICBC", "工商银行", "6222000033334444");
		ActivityController<WalltActivity> walletController = Robolectric.buildActivity(WalltActivity.class).setup();
		WalltActivity wallet = walletController.get();
		wallet.findViewById(R.id.recharge).performClick();
		ChargeActivity charge = next(wallet, ChargeActivity.class);
		// A decimal amount, checked later to reach the server's balance as 50.5.
		charge.mNumberEt.setText("50.5");
		charge.findViewById(R.id.recharge).performClick();
		ViewGroup cards = charge.mPopPay.getContentView().findViewById(R.id.recycler_view);
		Wait.until(() -> cards.getChildCount() == 1);
		cards.getChildAt(0).performClick();
		// Picking the card closes the charge screen and starts the code payment screen, which
		// names the bound card and its last four digits.
		Wait.until(charge::isFinishing);

		PayCodeActivity pay = next(charge, PayCodeActivity.class);
		assertEquals("使用工商银行储蓄卡(4444)付款", text(pay, R.id.bank_info));
		pay.findViewById(R.id.get_code_rv).performClick();
		// The code button is disabled once the code request has gone out; the code is then read
		// from the server.
		Wait.until(() -> !pay.findViewById(R.id.get_code_rv).isEnabled());
		((TextView) pay.findViewById(R.id.code_edite_view)).setText(AppServer.start().lastCode(user.phone));
		pay.findViewById(R.id.pay_submit).performClick();
		Wait.until(pay::isFinishing);
		assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
		assertEquals(50.5, AppServer.start().user(user.phone).balance, 0.001);

		// Pausing and resuming the wallet makes it show the new balance without being rebuilt.
		walletController.pause().resume();
		assertEquals("50.5", text(wallet, R.id.wallt_value));
	}

	@Test
	public void myCouponsFromMyTabAreTheUnexpiredOnesIClaimed() {
		User user = Accounts.login();
		CouponData.get(3);
		CouponData.get(1);
		AppServer.start().giveCoupon(user.phone, 4); // expired since
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		myTab(main).findViewById(R.id.my_coupan).performClick();
		CoupanActivity coupons = next(main, CoupanActivity.class);
		RecyclerView list = coupons.mRecyclerViewLayout.getmRecyclerView();
		Wait.until(() -> list.getChildCount() > 0);
		// Only the two claimed, unexpired coupons are listed; the expired one given by the server
		// is left out.
		assertEquals(2, list.getChildCount());
		assertCoupon(list.getChildAt(0), "5.0", "渔港加油券");
		assertCoupon(list.getChildAt(1), "10.0", "柴油优惠券");
	}

	@Test
	public void rechargeNeedsAReadableAmountAboveZero() {
		Accounts.login();
		ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class).setup().get();
		// A valid amount first opens the card popup. That popup is kept and dismissed, so later
		// taps can be checked not to replace it.
		charge.mNumberEt.setText("30");
		charge.findViewById(R.id.recharge).performClick();
		PopPay cards = charge.mPopPay;
		cards.dismiss();
		// Both text that is not a number and zero get the amount prompt toast.
		for (String amount : new String[] { "abc", "0" }) {
			charge.mNumberEt.setText(amount);
			charge.findViewById(R.id.recharge).performClick();
			assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
		}
		assertSame(cards, charge.mPopPay); // no card popup for a sum typed before
	}

	/** Pays a recharge of the amount by card through the app's data calls. */
	static void recharge(int card, double amount) {
		// Needs a logged-in user, because the payment code is looked up by that user's phone.
		String phone = App.self.user.phone;
		String orderNo = BandCardData.chargeOrder(String.valueOf(card), amount).data.orderNo;
		BandCardData.pfp(orderNo, String.valueOf(card));
		// A failed payment fails the calling test at once, rather than leaving the record count
		// short later.
		if (!BandCardData.pay(orderNo, AppServer.start().lastCode(phone)).isOk()) {
			throw new AssertionError("recharge failed");
		}
	}

	private static void assertRow(View row, String kind, String money, int colour) {
		TextView value = row.findViewById(R.id.item_value);
		assertEquals(kind, ((TextView) row.findViewById(R.id.item_desc)).getText().toString());
		assertEquals(money, value.getText().toString());
		// The colour resource is resolved to its value, because the view reports the packed colour
		// and not the resource id.
		assertEquals(row.getResources().getColor(colour), value.getCurrentTextColor());
	}

	private static void assertCoupon(View row, String value, String name) {
		assertEquals(value, ((TextView) row.findViewById(R.id.coupen_face_value)).getText().toString());
		assertEquals(name, ((TextView) row.findViewById(R.id.coupen_desc)).getText().toString());
		assertEquals("有效期至: 2035-12-31", ((TextView) row.findViewById(R.id.coupen_time)).getText().toString());
	}

	/** Drags the list down past the trigger, then draws frames so the spinner's animation ends and tells its listener. */
	private static void pullToRefresh(View layout) {
		View swipe = layout.findViewById(cn.zalvino.R.id.swipe_layout);
		long t = SystemClock.uptimeMillis();
		// The finger goes down at y 10, moves down in 20-pixel steps to 400, a drag long enough to
		// cross the refresh trigger, and lifts at 400.
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 20; y <= 400; y += 20) {
			swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 400, 0));
		View root = swipe.getRootView();
		Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 3; i++) {
			// Views read their drawing time from the attach info, which Robolectric does not
			// advance. It is set to now before each frame so the animation sees time pass.
			ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
			root.draw(new Canvas(frame));
			// Three frames 300 ms apart give the spinner's settle animation time to end and call
			// the refresh listener.
			Wait.idleFor(300);
		}
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The screen the activity started, built and shown as the app would. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails with the started class's name if the previous screen opened something else.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The my tab's view, opened by its tab button. */
	private static View myTab(MainActivity main) {
		// Waiting for the home fragment first ensures the tab bar is set up before the my tab is
		// tapped. The my fragment must also be visible before its view is returned.
		Wait.until(() -> fragment(main, IndexFragment.class) != null);
		main.findViewById(R.id.tab_my).performClick();
		Wait.until(() -> fragment(main, MyFragment.class) != null && fragment(main, MyFragment.class).isVisible());
		return fragment(main, MyFragment.class).getView();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
		// Returns the first attached fragment of the type, or null while none is attached yet,
		// which lets callers wait on it.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return (T) f;
			}
		}
		return null;
	}
}
