/*
 * Tests the fuel purchase flow: the order screen's total and reduction rules, coupon picking,
 * order creation on submit, and payment by bound card or by balance with an SMS code, against the
 * stub AppServer in the server field. Screens are chained by follow, which checks the next started
 * intent's class and builds that activity; popups are reached through the screens' mPopPayChoose
 * and mPopPay fields. The static helpers take any Activity or View root and are public for reuse.
 * Amounts are compared as the strings the screens print, such as "137.0".
 */
package com.garrador.client.ui.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.garrador.client.Accounts;
import com.garrador.client.App;
import com.garrador.client.R;
import com.garrador.client.Wait;
import com.garrador.client.bean.BankCardAddReq;
import com.garrador.client.bean.Oil;
import com.garrador.client.bean.Order;
import com.garrador.client.bean.User;
import com.garrador.client.data.BandCardData;
import com.garrador.client.data.CouponData;
import com.garrador.client.data.OrderData;
import com.garrador.client.ui.my.AddCardActivity;
import com.garrador.client.ui.my.CoupanActivity;
import com.google.gson.Gson;

import cn.zalvino.recyclerview.RecyclerViewLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
	/**
	 * The server handle gives the tests its orders, users and last SMS codes.
	 */
	private final AppServer server = AppServer.start();

	@After
	public void tearDown() {
		Fresco.shutDown();
	}

	@Test
	public void buyFromStationAndPayByCard() {
		User user = Accounts.login();
		// Two cards are bound before the station opens; each card's phone is built from its last
		// four digits.
		bind("ICBC", "中国工商银行", "6222020000001111");
		bind("CCB", "中国建设银行", "6217000000002222");
		GasStationInfoActivity station = Robolectric.buildActivity(GasStationInfoActivity.class,
				new Intent().putExtra("os_id", 1L)).setup().get();
		ViewGroup oils = ((RecyclerViewLayout) station.findViewById(R.id.list)).getmRecyclerView();
		Wait.until(() -> oils.getChildCount() > 0);
		click(oils.getChildAt(0), R.id.buy); // 柴油 7.35 x 20 = 147, 满100减10
		PayActivity pay = follow(station, PayActivity.class);
		assertEquals("已经优惠10.0", text(pay, R.id.oil_discount_tip));
		click(pay, R.id.submit);
		Wait.until(() -> pay.mPopPayChoose != null);
		View choose = pay.mPopPayChoose.getContentView();
		// The pay-method popup shows the reduced total: 147 - 10 = 137.0.
		assertEquals("137.0", text(choose, R.id.oil_price_total));
		// The agreement link opens a WebActivity while the popup stays, so the card choice is made
		// in the same popup.
		click(choose, R.id.pay_agree);
		follow(pay, WebActivity.class);
		click(choose, R.id.pay_by_card);
		ViewGroup cards = (ViewGroup) pay.mPopPay.getContentView().findViewById(R.id.recycler_view);
		Wait.until(() -> cards.getChildCount() == 2);
		// The card bound second is row 0 and the first-bound card, ending 1111, is row 1.
		assertEquals("中国建设银行", text(cards.getChildAt(0), R.id.bank_name));
		assertEquals("尾号 1111  借记卡", text(cards.getChildAt(1), R.id.bank_no));
		// The row's logo image must load before the row is tapped.
		Wait.until(((SimpleDraweeView) cards.getChildAt(1).findViewById(R.id.card_logo)).getHierarchy()::hasImage);
		// Choosing a card finishes the order screen and opens PayCodeActivity.
		cards.getChildAt(1).performClick();
		assertTrue(pay.isFinishing());

		PayCodeActivity code = follow(pay, PayCodeActivity.class);
		// change_card reopens the card list; row 0 switches payment to the card ending 2222.
		click(code, R.id.change_card);
		ViewGroup again = (ViewGroup) code.mPopPay.getContentView().findViewById(R.id.recycler_view);
		Wait.until(() -> again.getChildCount() == 2);
		again.getChildAt(0).performClick();
		assertEquals("使用中国建设银行储蓄卡(2222)付款", text(code, R.id.bank_info));
		getCode(code);
		// The 60-second idle lets the code countdown run out, so the button is enabled again.
		Wait.idleFor(60000);
		assertTrue(code.findViewById(R.id.get_code_rv).isEnabled());
		// A wrong code is refused with a toast; the right one is the server's last code for
		// 13800002222, the phone bind built for the card ending 2222.
		pay(code, "x");
		Wait.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		pay(code, server.lastCode("13800002222"));
		Wait.until(code::isFinishing);
		// The paid order has status 1, the reduced money and an 8-character consume code.
		AppServer.Order order = server.orders(user.phone).get(0);
		assertEquals(1, order.status);
		assertEquals("137.0", order.money);
		assertEquals(8, order.consumeCode.length());
		PaySucceedActivity succeed = follow(code, PaySucceedActivity.class);
		assertEquals("137.0元整", text(succeed, R.id.pay_price));
		// The success screen closes itself after five seconds.
		Wait.idleFor(5000);
		assertTrue(succeed.isFinishing());
	}

	@Test
	public void payByBalanceRefusedWhenShort() {
		User user = Accounts.login();
		// start leaves the order screen at 94.0.
		PayActivity pay = start();
		click(pay, R.id.submit);
		Wait.until(() -> pay.mPopPayChoose != null);
		click(pay.mPopPayChoose.getContentView(), R.id.pay_by_count);
		Intent request = shadowOf(pay).getNextStartedActivity();
		PayBalanceActivity balance = Robolectric.buildActivity(PayBalanceActivity.class, request).setup().get();
		pay(balance, "123456");
		// With the account's starting balance the payment is refused with the shortfall toast.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("对不起，您的账号余额小于"));

		// Both copies of the balance are raised to 100, the server's and the one in App.self.user.
		server.user(user.phone).balance = 100;
		App.self.user.balance = 100;
		getCode(balance);
		pay(balance, server.lastCode(user.phone));
		Wait.until(balance::isFinishing);
		// 100 - 94 leaves 6.0 on the server, and the order is paid.
		assertEquals(6.0, server.user(user.phone).balance, 0.001);
		assertEquals(1, server.orders(user.phone).get(0).status);
		// Feeding RESULT_OK back from the balance screen makes the order screen finish.
		shadowOf(pay).receiveResult(request, Activity.RESULT_OK, null);
		assertTrue(pay.isFinishing());
	}

	@Test
	public void totalRulesCouponAndOneOrder() {
		User user = Accounts.login();
		CouponData.get(1); // 柴油 10元
		CouponData.get(2); // 船舶燃料油 20元
		PayActivity pay = start();
		count(pay, "40"); // 208: 满100减10 twice
		// 208 - 20 = 188.0.
		assertEquals("188.0", text(pay, R.id.oil_price_total));
		assertEquals("已经优惠20.0", text(pay, R.id.oil_discount_tip));
		// An empty count gives a total of 5.2, one litre's price with no reduction.
		count(pay, "");
		assertEquals("5.2", text(pay, R.id.oil_price_total));
		// Two decrements from the empty field end at 0, never below; one increment gives 1.
		click(pay, R.id.count_sub);
		click(pay, R.id.count_sub);
		assertEquals("0", text(pay, R.id.iol_count));
		click(pay, R.id.count_add);
		assertEquals("1", text(pay, R.id.iol_count));

		count(pay, "20");
		pickCoupon(pay, "20.0元");
		// 104 - 10 reduction - 20 coupon = 74.0.
		assertEquals("74.0", text(pay, R.id.oil_price_total));
		count(pay, "3"); // 15.6 is not above 20: the coupon is dropped for good
		count(pay, "20");
		// Back at 20 litres the total is 94.0, the dropped coupon no longer counted.
		assertEquals("94.0", text(pay, R.id.oil_price_total));
		pickCoupon(pay, "20.0元");
		click(pay, R.id.submit);
		Wait.until(() -> pay.mPopPayChoose != null);
		pay.mPopPayChoose.dismiss();
		// Submitting again after dismissing reopens the popup without a second order: the server
		// holds one order of 74.0.
		click(pay, R.id.submit);
		assertTrue(pay.mPopPayChoose.isShowing());
		assertEquals(1, server.orders(user.phone).size());
		assertEquals("74.0", server.orders(user.phone).get(0).money);

		// With card payment chosen, add_new_card leaves for AddCardActivity and finishes the order
		// screen.
		click(pay.mPopPayChoose.getContentView(), R.id.pay_by_card);
		click(pay.mPopPay.getContentView(), R.id.add_new_card);
		follow(pay, AddCardActivity.class);
		assertTrue(pay.isFinishing());
	}

	@Test
	public void agreementAndANewOrderForANewQuantity() {
		Accounts.login();
		CouponData.get(2); // 船舶燃料油 20元
		PayActivity pay = start();
		pickCoupon(pay, "20.0元");
		click(pay, R.id.submit);
		Wait.until(() -> pay.mPopPayChoose != null);
		PopPayChoose first = pay.mPopPayChoose;
		first.dismiss();
		count(pay, "10"); // 52, no reduction, less the coupon the first order holds unpaid
		click(pay, R.id.submit);
		// A new quantity makes submit build a new popup, so its identity is compared with the
		// first.
		Wait.until(() -> pay.mPopPayChoose != first);
		View choose = pay.mPopPayChoose.getContentView();
		// checkbox_step1 starts ticked; one click unticks it, so paying is refused with a toast
		// and starts nothing.
		click(choose, R.id.checkbox_step1); // the agreement unticked: no payment
		click(choose, R.id.pay_by_count);
		assertEquals("必须要同意支付协议", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(pay).getNextStartedActivity());
		click(choose, R.id.checkbox_step1);
		click(choose, R.id.pay_by_count);
		Intent request = shadowOf(pay).getNextStartedActivity();
		// 52 - 20 = 32.0, both in the balance request's price extra and on the new server order.
		assertEquals("32.0 32.0", request.getStringExtra("price") + " " + server.order(request.getStringExtra("orderNo")).money);
	}

	@Test
	public void stationOrderTakesTheCouponPickedAfterSubmit() {
		Accounts.login();
		CouponData.get(1); // 柴油 10元
		// An appointment order for 2 of 柴油 is created through the app's data layer and the server
		// assigns station 1; the Gson round trip turns the server record into the app's Order
		// bean.
		String orderNo = OrderData.createAppointOrder("柴油", "2", 1900000000000L, "上海||外高桥码头").data.orderNo;
		server.assignStation(orderNo, 1);
		Order order = new Gson().fromJson(new Gson().toJson(server.order(orderNo)), Order.class);
		FeaturedGasStationActivity station = Robolectric.buildActivity(FeaturedGasStationActivity.class,
				new Intent().putExtra("order", order)).setup().get();
		Wait.until(() -> "洋山港船舶加油站".equals(text(station, R.id.station_name)));
		// 7.35 x 2 = 14.7, below 100, so no reduction.
		assertEquals("14.7", text(station, R.id.oil_price_total));
		click(station, R.id.submit);
		Wait.until(() -> station.mPopPayChoose != null);
		PopPayChoose first = station.mPopPayChoose;
		first.dismiss();
		pickCoupon(station, "10.0元");
		pickCoupon(station, "10.0元"); // picked again: 10 is below 14.7, though not below 4.7
		// The second pick must not be refused with the coupon-too-large toast.
		assertFalse("支付总计必须大于所选优惠劵价格！".equals(ShadowToast.getTextOfLatestToast()));
		click(station, R.id.submit);
		Wait.until(() -> station.mPopPayChoose != first);
		// After submit the new order takes the coupon: 14.7 - 10 = 4.7, on screen and on the
		// server.
		assertEquals("4.7 4.7", text(station.mPopPayChoose.getContentView(), R.id.oil_price_total) + " " + server.order(orderNo).money);
	}

	@Test
	public void resultScreens() {
		OrderSucceedActivity ordered = Robolectric.buildActivity(OrderSucceedActivity.class).setup().get();
		assertTrue(ordered.getWindow().getDecorView().findViewById(android.R.id.content).isShown());
		// The failure message passed in becomes the tip, and the screen closes itself after five
		// seconds.
		PayFailedActivity.toPayFailedActivity(ordered, "银行卡余额不足");
		PayFailedActivity failed = follow(ordered, PayFailedActivity.class);
		assertEquals("银行卡余额不足", text(failed, R.id.pay_succeed_tip));
		Wait.idleFor(5000);
		assertTrue(failed.isFinishing());
	}

	/** Only the coupon for the oil's type is offered; picking it returns it to the order screen. */
	public static void pickCoupon(Activity pay, String face) {
		click(pay, R.id.oil_counpan);
		Intent request = shadowOf(pay).getNextStartedActivity();
		CoupanActivity coupons = Robolectric.buildActivity(CoupanActivity.class, request).setup().get();
		ViewGroup list = ((RecyclerViewLayout) coupons.findViewById(R.id.list)).getmRecyclerView();
		Wait.until(() -> list.getChildCount() > 0);
		// Exactly one coupon must be listed for the oil.
		assertEquals(1, list.getChildCount());
		list.getChildAt(0).performClick();
		// The coupon screen's result is delivered by hand; the coupon field then shows the face
		// value.
		shadowOf(pay).receiveResult(request, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
		assertEquals(face, text(pay, R.id.oil_counpan));
	}

	/**
	 * Builds an Oil priced per 升, as passed to the order screen in its "oil" extra.
	 */
	public static Oil oil(long id, String name, float price) {
		Oil oil = new Oil();
		oil.id = id;
		oil.name = name;
		oil.price = price;
		oil.unit = "升";
		return oil;
	}

	/** The order screen for 船舶燃料油 5.2 x 20 = 104 at station 1 (满100减10). */
	private static PayActivity start() {
		// The "discount" extra "100-10" takes 10 off from 100 up, so 104 becomes 94.0.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class)
				.putExtra("oil", oil(2, "船舶燃料油", 5.2f)).putExtra("osid", 1L).putExtra("discount", "100-10");
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
		assertEquals("94.0", text(pay, R.id.oil_price_total));
		return pay;
	}

	/**
	 * Sets the quantity text directly; the screen's total follows that text.
	 */
	private static void count(Activity pay, String count) {
		((TextView) pay.findViewById(R.id.iol_count)).setText(count);
	}

	public static void click(Activity screen, int id) {
		// Searching from the decor view reaches any view in the window.
		click(screen.getWindow().getDecorView(), id);
	}

	public static void click(View root, int id) {
		root.findViewById(id).performClick();
	}

	/** Asks for the SMS code: the button counts down, disabled. */
	public static void getCode(Activity screen) {
		click(screen, R.id.get_code_rv);
		// The button turning disabled shows the code request was taken.
		Wait.until(() -> !screen.findViewById(R.id.get_code_rv).isEnabled());
	}

	/**
	 * The same code field and submit ids serve both the card and the balance screens.
	 */
	public static void pay(Activity screen, String code) {
		((TextView) screen.findViewById(R.id.code_edite_view)).setText(code);
		click(screen, R.id.pay_submit);
	}

	/**
	 * Binds a card in two server steps: pfs returns a request number, and sign must accept the SMS
	 * code sent for it. The phone is 1380000 plus the card's last four digits, e.g.
	 * 6217000000002222 gives 13800002222.
	 */
	public static void bind(String bankCode, String bankName, String cardNo) {
		BankCardAddReq req = new BankCardAddReq();
		req.bankCode = bankCode;
		req.bankName = bankName;
		req.bankCardNo = cardNo;
		req.realName = "张三";
		req.idNo = "310101199001011234";
		req.mobileNo = "1380000" + cardNo.substring(cardNo.length() - 4);
		String requestNo = BandCardData.pfs(req).data.requestNo;
		assertTrue(BandCardData.sign(requestNo, AppServer.start().lastCode(requestNo)).isOk());
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Asserts the next started activity is of the given type and builds it through its lifecycle
	 * from that intent; if nothing was started, next is null and the call fails.
	 */
	public static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}
}
