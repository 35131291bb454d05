/*
 * Checks how data calls fill a Result from the server's reply envelope. A list call sets data, and
 * a paged call also sets totalPage. A rejected login leaves data null and carries the server's own
 * message. A non-JSON body gets the generic http_err message. A second test books a fuel order for
 * a logged-in account and reads the stored book time back from the server.
 */
package com.garrador.client.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garrador.client.Accounts;
import com.garrador.client.App;
import com.garrador.client.R;
import com.garrador.client.bean.City;
import com.garrador.client.bean.Coupon;
import com.garrador.client.bean.User;
import com.garrador.client.ui.index.PayTest;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.GregorianCalendar;
import java.util.List;

import cn.zalvino.async.Result;
import stub.server.AppServer;

/** The envelope every data call reads, through BaseEntry.parseObjectResult against the server. */
@RunWith(RobolectricTestRunner.class)
public class BaseEntryTest {

	@Test
	public void envelopeSuccessFailureAndGarbage() {
		AppServer.start();
		Result<List<City>> cities = OSData.getCitys();
		assertTrue(cities.isOk());
		assertEquals("上海", cities.data.get(0).name);

		Result<List<Coupon>> coupons = CouponData.list(1, 1);
		assertTrue(coupons.isOk());
		assertFalse(coupons.data.isEmpty());
		assertEquals(1, coupons.totalPage);

		Result<User> login = Userdata.login("13900000000", "wrong", "token");
		assertFalse(login.isOk());
		assertNull(login.data);
		assertTrue(login.message.length() > 0);
		// The failed login must carry the server's text, not the generic error given to unreadable
		// replies.
		assertFalse(login.message.equals(App.self.getString(R.string.http_err)));

		Result<List<City>> garbage = new Result<List<City>>();
		// Called directly with an HTML body, as a gateway error page would arrive, using the same
		// list type the city call parses.
		BaseEntry.parseObjectResult(garbage, "<html>502 Bad Gateway</html>", new TypeToken<List<City>>() {
		}.getType());
		assertFalse(garbage.isOk());
		assertEquals(App.self.getString(R.string.http_err), garbage.message);
	}

	@Test
	public void fuelOrderIsBookedForTheChosenTime() {
		AppServer server = AppServer.start();
		Accounts.login();
		// GregorianCalendar months start at 0, so this is 2 January 2030, 08:30 local time. The
		// server must store it in the form asserted below.
		long at = new GregorianCalendar(2030, 0, 2, 8, 30).getTimeInMillis();
		String orderNo = OrderData.create(PayTest.oil(1, "柴油", 7.35f), "10", 0, 1, at, 1).data.orderNo;
		assertEquals("2030-01-02 08:30:00", server.order(orderNo).bookTime);
	}
}
