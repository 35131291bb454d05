/*
 * Drives the orders screen end to end under Robolectric against a stub server. One test pages
 * sixteen card orders, pays one of them again by card with a verification code, comments on it and
 * opens its station from the completed tab. The other pays an appointment order that was assigned
 * to a station, using a coupon and the balance. Both log in first. Rows are read through row(),
 * which scrolls before it reads, and a tab's fragment is found through tab(), which matches the
 * fragment's status argument.
 */
package com.garrador.client.ui.my;

import static com.garrador.client.ui.index.PayTest.click;
import static com.garrador.client.ui.index.PayTest.follow;
import static com.garrador.client.ui.index.PayTest.getCode;
import static com.garrador.client.ui.index.PayTest.pay;
import static com.garrador.client.ui.index.PayTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.garrador.client.Accounts;
import com.garrador.client.App;
import com.garrador.client.R;
import com.garrador.client.Wait;
import com.garrador.client.bean.Comment;
import com.garrador.client.bean.Oil;
import com.garrador.client.bean.User;
import com.garrador.client.data.CouponData;
import com.garrador.client.data.OSData;
import com.garrador.client.data.OrderData;
import com.garrador.client.ui.MainActivity;
import com.garrador.client.ui.index.FeaturedGasStationActivity;
import com.garrador.client.ui.index.PayBalanceActivity;
import com.garrador.client.ui.index.PayCodeActivity;
import com.garrador.client.ui.index.PayTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

import stub.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
	private final AppServer server = AppServer.start();

	@After
	public void tearDown() {
		// Fresco keeps static state between tests that run in one JVM, so it is shut down after
		// every test.
		Fresco.shutDown();
	}

	@Test
	public void pagedOrdersPayAgainCommentAndRefuel() {
		User user = Accounts.login();
		PayTest.bind("ICBC", "中国工商银行", "6222020000003333");
		Oil oil = PayTest.oil(1, "柴油", 7.35f);
		for (int i = 0; i < 16; i++) {
			// Ten litres at 7.35 make 73.5 per order. Sixteen orders are one more than a first
			// page of fifteen, so the list must load a second page.
			OrderData.create(oil, "10", 0, 1, 0, 1); // 73.5 each
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.tab_my);
		Wait.until(() -> main.findViewById(R.id.menu_orders) != null);
		click(main, R.id.menu_orders);
		OrdersActivity orders = follow(main, OrdersActivity.class);
		OrdersFragment going = tab(orders, 0);
		RecyclerView list = going.mRecyclerViewLayout.getmRecyclerView();
		// The first page holds fifteen orders. Scrolling to position 14, its last row, asks for
		// the next page, which brings the sixteenth.
		Wait.until(() -> list.getAdapter().getItemCount() == 15);
		list.smoothScrollToPosition(14);
		Wait.until(() -> list.getAdapter().getItemCount() == 16);
		// a scroll to the end while a refresh still loads starts no second load
		CountDownLatch hold = new CountDownLatch(1);
		// This task waits on the latch and so occupies the serial executor; AsyncTask work queued
		// behind it cannot run until countDown. onRefresh and onLoaderMore are therefore both
		// called while the refresh is still pending.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
			}
		});
		going.onRefresh();
		going.onLoaderMore();
		hold.countDown();
		Wait.forBackground();
		Wait.until(() -> going.mAsyncDialog == null);
		// Fifteen rows means only the refresh's first page arrived. A second page from the scroll
		// made during the refresh would have made sixteen.
		assertEquals(15, list.getAdapter().getItemCount());
		// With the refresh done, a scroll to the end loads the second page again.
		going.onLoaderMore();
		Wait.until(() -> list.getAdapter().getItemCount() == 16);
		View row = row(list, 0);
		assertEquals("待支付", text(row, R.id.order_status));
		assertEquals("73.5元", text(row, R.id.oil_price));

		server.order(text(row(list, 1), R.id.order_id)).status = 13; // checked by the station: to be commented
		// Row 2 becomes a type 3 order with status 88, a pair for which the list shows neither a
		// status nor an action.
		AppServer.Order crm = server.order(text(row(list, 2), R.id.order_id));
		crm.type = 3;
		crm.status = 88;

		// Tapping the unpaid row's action opens a popup with the 73.5 total and a choice of
		// payment. The card popup then lists the single card bound above.
		click(row, R.id.order_action);
		assertEquals("73.5", text(going.mPopPayChoose.getContentView(), R.id.oil_price_total));
		click(going.mPopPayChoose.getContentView(), R.id.pay_by_card);
		ViewGroup cards = (ViewGroup) going.mPopPay.getContentView().findViewById(R.id.recycler_view);
		Wait.until(() -> cards.getChildCount() == 1);
		cards.getChildAt(0).performClick();
		// The payment screen is followed, a code is requested, and the server's last code for the
		// bound card's phone is typed in.
		PayCodeActivity code = follow(orders, PayCodeActivity.class);
		getCode(code);
		pay(code, server.lastCode("13800003333"));
		Wait.until(() -> "付款成功".equals(text(row(list, 0), R.id.order_status)));
		String orderNo = text(row(list, 0), R.id.order_id);
		// Once paid, the row shows the consume code the server assigned to that order and offers a
		// comment as its action.
		assertEquals(server.order(orderNo).consumeCode, text(row(list, 0), R.id.consumeCode));
		assertEquals("评价", text(row(list, 0), R.id.order_action));
		assertEquals("后台已验证 评价", text(row(list, 1), R.id.order_status) + " " + text(row(list, 1), R.id.order_action));
		assertEquals(" ", text(row(list, 2), R.id.order_status) + " " + text(row(list, 2), R.id.order_action)); // nothing of the row's last order

		click(row(list, 0), R.id.order_action);
		CommentActivity comment = follow(orders, CommentActivity.class);
		ViewGroup credit = comment.findViewById(R.id.rating_bar_credit);
		// Star children count from zero: child 3 gives a credit of 4, child 4 a quality of 5.0 and
		// child 1 a service of 2, as the saved comment checks below.
		credit.getChildAt(3).performClick();
		((ViewGroup) comment.findViewById(R.id.rating_bar_oil)).getChildAt(4).performClick();
		((ViewGroup) comment.findViewById(R.id.rating_bar_service)).getChildAt(1).performClick();
		click(comment, R.id.cmt_mid);
		// Submitting with no text is refused with a toast and leaves the screen open.
		click(comment, R.id.submit);
		assertEquals("写点儿评价吧", ShadowToast.getTextOfLatestToast());
		((TextView) comment.findViewById(R.id.content_edite_view)).setText("加油很快");
		click(comment, R.id.submit);
		Wait.until(comment::isFinishing);
		// Commenting moves the order to status 9, the status the completed tab lists.
		assertEquals(9, server.order(orderNo).status);
		Comment saved = OSData.appraise(1, 1).data.get(0);
		assertEquals("加油很快 4 5.0 2", saved.content + " " + saved.credit + " " + saved.quality + " " + saved.service);

		// Selecting tab 1 shows the fragment for status 9, and the commented order is its only
		// row.
		RecyclerView done = tab(orders, 1).mRecyclerViewLayout.getmRecyclerView();
		Wait.until(() -> done.getAdapter().getItemCount() == 1);
		assertEquals("已完成", text(row(done, 0), R.id.order_status));
		click(row(done, 0), R.id.order_action);
		// The completed row's action starts the station screen for the order's station, id 1.
		assertEquals(1L, shadowOf(orders).getNextStartedActivity().getLongExtra("os_id", 0)); // the station
	}

	@Test
	public void assignedAppointmentIsPaidAtItsStation() {
		User user = Accounts.login();
		// Claims coupon 1 for this user so that it can be picked at payment.
		CouponData.get(1); // 柴油 10元
		server.giveCoupon(user.phone, 4); // 柴油, expired: not offered
		String orderNo = OrderData.createAppointOrder("柴油", "30", 1900000000000L, "上海||外高桥码头").data.orderNo;
		// Assigning station 1 turns the appointment's action into a pay button that opens that
		// station's screen.
		server.assignStation(orderNo, 1);
		OrdersActivity orders = Robolectric.buildActivity(OrdersActivity.class).setup().get();
		RecyclerView list = tab(orders, 0).mRecyclerViewLayout.getmRecyclerView();
		Wait.until(() -> list.getAdapter().getItemCount() == 1);
		assertEquals("新建预约订单", text(row(list, 0), R.id.order_status));
		assertEquals("支付", text(row(list, 0), R.id.order_action));
		click(row(list, 0), R.id.order_action);
		FeaturedGasStationActivity station = follow(orders, FeaturedGasStationActivity.class);
		assertEquals("柴油", text(station, R.id.oil_name_tv));
		assertEquals("30", text(station, R.id.iol_count));
		assertEquals(server.order(orderNo).bookTime, text(station, R.id.oil_time2));
		assertEquals("上海||外高桥码头", text(station, R.id.oil_loc2));
		Wait.until(() -> "洋山港船舶加油站".equals(text(station, R.id.station_name)));
		// Thirty litres at 7.35 make 220.5 before the discount.
		assertEquals("200.5", text(station, R.id.oil_price_total)); // 220.5, 满100减10 twice
		PayTest.pickCoupon(station, "10.0元");
		// Picking the claimed coupon takes 10 more off: 200.5 − 10 = 190.5.
		assertEquals("190.5", text(station, R.id.oil_price_total));

		click(station, R.id.submit);
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Wait.until(() -> app.getLatestPopupWindow() != null);
		View choose = app.getLatestPopupWindow().getContentView();
		assertEquals("190.5", text(choose, R.id.oil_price_total));
		// Submitting has already stored the discounted 190.5 and status 12 on the appointment
		// itself, and created no second order.
		assertEquals("190.5 12", server.order(orderNo).money + " " + server.order(orderNo).status);
		assertEquals(1, server.orders(user.phone).size());
		// The balance is set both on the server and in the app's cached user, so both see 200,
		// which is enough for 190.5.
		server.user(user.phone).balance = 200;
		App.self.user.balance = 200;
		click(choose, R.id.pay_by_count);
		Intent request = shadowOf(station).getNextStartedActivity();
		// Robolectric starts no activity on its own, so the balance screen is built from the
		// recorded intent.
		PayBalanceActivity balance = Robolectric.buildActivity(PayBalanceActivity.class, request).setup().get();
		getCode(balance);
		pay(balance, server.lastCode(user.phone));
		Wait.until(balance::isFinishing);
		assertEquals(1, server.order(orderNo).status);
		// Hands the balance screen's result code back to the station screen, which finishes on it.
		shadowOf(station).receiveResult(request, shadowOf(balance).getResultCode(), null);
		assertTrue(station.isFinishing());
	}

	/**
	 * Scrolls first because the RecyclerView only has a view holder for a laid-out position, then
	 * waits for layout to create one.
	 */
	private static View row(RecyclerView list, int position) {
		list.scrollToPosition(position);
		Wait.until(() -> list.findViewHolderForAdapterPosition(position) != null);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	private static OrdersFragment tab(OrdersActivity orders, int index) {
		((TabLayout) orders.findViewById(R.id.tablayout)).getTabAt(index).select();
		// Tab 0 lists status 1 orders and tab 1 status 9 orders. The fragment is found by its
		// status argument rather than by its index, and a missing fragment fails the test.
		int status = index == 0 ? 1 : 9;
		for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
			if (f.getArguments().getInt("status") == status) {
				return (OrdersFragment) f;
			}
		}
		throw new AssertionError("no tab " + index);
	}
}
