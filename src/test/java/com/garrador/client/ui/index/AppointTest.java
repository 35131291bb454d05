/*
 * Drives the fuel appointment form in NeedFillOilActivity's second tab against AppServer. Tests
 * feed the location manager a GPS fix and set ShadowCityGeocoder's city, so the form's city either
 * fills in from the fix or has to be picked in SelectCityActivity. One test submits a full form
 * while logged in and checks the stored order and the cleared form. One submits with fields
 * missing, expects each field's toast in turn, and ends on the login screen. One moves the default
 * time zone to set the local clock and drags the time picker's wheels.
 */
package com.garrador.client.ui.index;

import static com.garrador.client.ui.index.PayTest.click;
import static com.garrador.client.ui.index.PayTest.follow;
import static com.garrador.client.ui.index.PayTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.garrador.client.Accounts;
import com.garrador.client.App;
import com.garrador.client.R;
import com.garrador.client.ShadowCityGeocoder;
import com.garrador.client.Wait;
import com.garrador.client.bean.User;
import com.garrador.client.ui.MainActivity;
import com.garrador.client.ui.my.LoginActivity;

import cn.zalvino.antistatic.spinnerwheel.AbstractWheel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import stub.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class AppointTest {
	/**
	 * Started once per test instance, before any activity is built.
	 */
	private final AppServer server = AppServer.start();
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
		Fresco.shutDown();
	}

	@Test
	public void appointFromHome() {
		User user = Accounts.login();
		// The geocoder answers 舟山市, and the form is expected to show it as 舟山.
		ShadowCityGeocoder.city = "舟山市";
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(29.94);
		fix.setLongitude(122.3);
		shadowOf((LocationManager) App.self.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// The fix reaches App.self.loc through the main looper, so the looper runs until it is set
		// before the form reads it.
		Wait.until(() -> App.self.loc != null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Wait.until(() -> main.findViewById(R.id.i_want_oil) != null);
		click(main, R.id.i_want_oil);
		FillOilAppointFragment f = appointTab(follow(main, NeedFillOilActivity.class));
		Wait.until(() -> "舟山".equals(f.mCity.getText().toString()));

		click(f.getView(), R.id.choice_oil);
		click(f.mMenuPop.getContentView(), R.id.cancel);
		assertFalse(f.mMenuPop.isShowing());
		click(f.getView(), R.id.choice_oil);
		click(f.mMenuPop.getContentView(), R.id.jiyou);
		click(f.getView(), R.id.choice_oil_time);
		click(f.mTimePop.getContentView(), R.id.tv_ok);
		f.mAddEt.setText("码头8号");
		// The count starts at 20, the value the form returns to afterwards, so one add gives the
		// 21 stored in the order.
		click(f.getView(), R.id.count_add);
		click(f.getView(), R.id.submit);
		Wait.until(() -> "下单成功，等待客服联系推送相关订单".equals(ShadowToast.getTextOfLatestToast()));
		AppServer.Order order = server.orders(user.phone).get(0);
		// The stored order holds the product, the count, and the city and detail address joined by
		// ||, followed by its status.
		assertEquals("船舶燃料油 21 舟山||码头8号 11", order.productName + " " + order.num + " " + order.addr + " " + order.status);
		// After success the oil and city fields are cleared and the count is back at 20.
		assertEquals("选择你需要的油品||20", f.mOil.getText() + "|" + f.mCity.getText() + "|" + f.mOilCount.getText()); // reset
	}

	@Test
	public void missingFieldsThenLogin() {
		ShadowCityGeocoder.city = null; // located, but the geocoder finds no city
		// A Location with no coordinates set still counts as a fix, so loc becomes non-null while
		// the city stays empty.
		shadowOf((LocationManager) App.self.getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(new Location(LocationManager.GPS_PROVIDER));
		Wait.until(() -> App.self.loc != null);
		NeedFillOilActivity need = Robolectric.buildActivity(NeedFillOilActivity.class).setup().get();
		FillOilAppointFragment f = appointTab(need);
		View form = f.getView();
		// Each submit toasts the first missing field, in the order oil, time, city, detail
		// address.
		submit(f, "选择你需要的油品");
		click(form, R.id.choice_oil);
		click(f.mMenuPop.getContentView(), R.id.caiyou);
		submit(f, "选择您预约加油的时间");
		click(form, R.id.choice_oil_time);
		click(f.mTimePop.getContentView(), R.id.tv_ok);
		submit(f, "选择城市");
		click(form, R.id.goods_city_ll);
		// The city picker is started for a result, and that result is handed back by hand with
		// receiveResult.
		Intent request = shadowOf(need).getNextStartedActivity();
		SelectCityActivity cities = Robolectric.buildActivity(SelectCityActivity.class, request).setup().get();
		android.support.v7.widget.RecyclerView list = cities.findViewById(R.id.list);
		// The server's city list gives three rows, and the third is expected to be 宁波.
		Wait.until(() -> list.getChildCount() == 3);
		list.getChildAt(2).performClick();
		shadowOf(need).receiveResult(request, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		assertEquals("宁波", f.mCity.getText().toString());
		submit(f, "请填写详细地址");
		f.mAddEt.setText("镇海码头");
		click(form, R.id.submit);
		// With every field filled but no login in this test, submitting leads to LoginActivity.
		follow(need, LoginActivity.class);
	}

	@Test
	public void timeWheels() {
		FillOilAppointFragment f = appointTab(Robolectric.buildActivity(NeedFillOilActivity.class).setup().get());
		// At 10:57 local time, item 0 of the hour and minute wheels gives 11:05, and picking it
		// gives today's date.
		clockAt(10, 57);
		DialogPickTime time = openTime(f);
		assertEquals("11时", time.mHourAdapter.getItemText(0));
		assertEquals(" 5分", time.mMinuteAdapter.getItemText(0));
		picked(f, time, 0, "11:05");

		time = openTime(f);
		// Moving off the first hour to item 2 makes the minute wheel start at 0. Choosing the next
		// day (date item 1) makes the hours start at 0. Hour 0 with minute item 3 then gives 00:15
		// tomorrow, a 5-minute step.
		drag(time.wlHour, 2);
		assertEquals(" 0分", time.mMinuteAdapter.getItemText(0));
		drag(time.wlMinute, 3);
		drag(time.wlDate, 1);
		assertEquals(" 0时", time.mHourAdapter.getItemText(0));
		drag(time.wlHour, 0);
		picked(f, time, 1, "00:15");

		clockAt(23, 57); // today is over: tomorrow from 00:00
		picked(f, openTime(f), 1, "00:00");
	}

	private static void picked(FillOilAppointFragment f, DialogPickTime time, int days, String at) {
		click(time.getContentView(), R.id.tv_ok);
		// The expected text is the local date this many days ahead, a space, then the time. The
		// default zone set by clockAt applies here as well.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_YEAR, days);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd ").format(day.getTime()) + at, f.mTime.getText().toString());
	}

	private static DialogPickTime openTime(FillOilAppointFragment f) {
		click(f.getView(), R.id.choice_oil_time);
		Wait.until(() -> f.mTimePop.wlHour.getHeight() > 0);
		return f.mTimePop;
	}

	/** Drags a wheel a few pixels at a time until the item wanted is in the middle. */
	private static void drag(AbstractWheel wheel, int item) {
		// All events share one timestamp. y starts at 200 and moves 3 px per event: up, with a
		// negative step, to reach a higher item, and down for a lower one. After 1000 moves the
		// assert fails if the wheel has not landed on the item.
		long t = SystemClock.uptimeMillis();
		float y = 200;
		float step = item > wheel.getCurrentItem() ? -3 : 3;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
		for (int i = 0; i < 1000 && wheel.getCurrentItem() != item; i++) {
			y += step;
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 20, y, 0));
		}
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 20, y, 0));
		assertEquals(item, wheel.getCurrentItem());
	}

	/** Moves the local clock (the default time zone) to hh:mm of the present minute. */
	private static void clockAt(int hour, int minute) {
		// Minute of the UTC day, e.g. 02:10 UTC gives 130. To show 10:57 (657) the zone offset is
		// 527 minutes, that is 31,620,000 ms. A negative difference gives a zone behind UTC.
		long utcMinute = System.currentTimeMillis() / 60000 % (24 * 60);
		TimeZone.setDefault(new SimpleTimeZone((int) ((hour * 60 + minute - utcMinute) * 60000), "test"));
	}

	private static void submit(FillOilAppointFragment f, String message) {
		click(f.getView(), R.id.submit);
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}

	private static FillOilAppointFragment appointTab(NeedFillOilActivity need) {
		((TabLayout) need.findViewById(R.id.tablayout)).getTabAt(1).select();
		// Selecting tab 1 brings up the appointment fragment, which is then found among the
		// activity's fragments. The test fails if it is absent.
		for (Fragment fragment : need.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof FillOilAppointFragment) {
				return (FillOilAppointFragment) fragment;
			}
		}
		throw new AssertionError("no appointment tab");
	}
}
