/*
 * Robolectric tests that drive the main screen against the stub AppServer: the advert banner, the
 * city picker and the shortcut menus. Each test starts the server, builds MainActivity through its
 * lifecycle, clicks views and reads the next started intent from the activity's shadow, building
 * the target activity from that intent when its screen must be checked. Loads are awaited with
 * Wait.until, which polls a condition, and timed behaviour such as banner rotation is waited out
 * with Wait.idleFor. The static locate helper, also used by StationTest, sets the geocoder city,
 * feeds a GPS fix and waits until App.self.loc holds it.
 */
package com.garrador.client.ui.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.garrador.client.Accounts;
import com.garrador.client.App;
import com.garrador.client.R;
import com.garrador.client.ShadowCityGeocoder;
import com.garrador.client.Wait;
import com.garrador.client.ui.MainActivity;
import com.garrador.client.ui.my.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import stub.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@After
	public void tearDown() {
		// Fresco's image pipeline is global; shutting it down after each test keeps one test's
		// cached banner images from carrying into the next.
		Fresco.shutDown();
	}

	@Test
	public void bannerPagesAdvertsAndTapsOpenStationPageOrCoupons() {
		AppServer.start();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// While logged out, the top-right text button is visible and opens LoginActivity; the end
		// of the test checks that it is hidden after a login.
		View login = main.findViewById(R.id.comm_txt_btn_right);
		assertEquals(View.VISIBLE, login.getVisibility());
		login.performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// The banner container holds the ViewPager as its first child, and three adverts must
		// arrive from the server.
		ViewPager pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner_ad)).getChildAt(0);
		Wait.until(() -> pager.getAdapter().getCount() == 3);
		for (int i = 0; i < 3; i++) {
			Uri picture = Uri.parse("http://www.appserver.example:8080/shipService/img/ad" + (i + 1) + ".png");
			// Page i shows ad(i+1).png, so waiting for that image in Fresco's bitmap memory cache
			// means the page is drawn before it is tapped.
			Wait.until(() -> Fresco.getImagePipeline().isInBitmapMemoryCache(picture));
			// Each advert leads somewhere else: index 0 to the station page with os_id 1, index 1
			// to a WebActivity, index 2 to the coupon popup.
			currentPage(pager).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			if (i == 0) {
				assertEquals(GasStationInfoActivity.class.getName(), next.getComponent().getClassName());
				assertEquals(1L, next.getLongExtra("os_id", 0));
			} else if (i == 1) {
				WebActivity web = Robolectric.buildActivity(WebActivity.class, next).setup().get();
				assertEquals(web.getString(R.string.app_name), ((TextView) web.findViewById(R.id.comm_txt_title)).getText().toString());
				WebView loading = ReflectionHelpers.getField(web, "webView");
				// Robolectric's shadow WebView does not call its client, so onPageFinished is
				// called by hand with the last loaded URL.
				shadowOf(loading).getWebViewClient().onPageFinished(loading, shadowOf(loading).getLastLoadedUrl());
				Wait.idleFor(10); // the page is shown once loaded
				// The page view sits as the first child of the content frame and must have loaded
				// the promo page.
				WebView page = (WebView) ((ViewGroup) web.findViewById(R.id.content)).getChildAt(0);
				assertEquals("http://www.appserver.example:8080/shipService/page/promo.html", shadowOf(page).getLastLoadedUrl());
			} else {
				// The third advert shows a PopCoupan popup whose list fills with two coupons; it
				// is dismissed before the banner moves on.
				PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				assertTrue(pop instanceof PopCoupan && pop.isShowing());
				RecyclerView coupons = pop.getContentView().findViewById(R.id.recycler_view);
				Wait.until(() -> coupons.getAdapter().getItemCount() == 2);
				pop.dismiss();
			}
			Wait.idleFor(4000); // the banner turns to the next advert
			// (i + 1) % 3 wraps from the last advert back to the first, e.g. i = 2 expects page 0.
			assertEquals((i + 1) % 3, pager.getCurrentItem());
		}

		Accounts.login();
		// After Accounts.login, the pause and resume cycle is what refreshes the header, so the
		// login button must then be gone.
		controller.pause().resume();
		assertEquals(View.GONE, login.getVisibility());
	}

	@Test
	public void pickedCityIsShownAndKeptAcrossRestarts() {
		AppServer.start();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Located in 杭州, which is not among the served cities, the picker lists three cities and a
		// tip naming 杭州 as not yet served.
		locate("杭州市", 30.27, 120.15);
		main.findViewById(R.id.comm_btn_left).performClick();
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		// The picker is built from the very intent the main screen started for a result, so its
		// result can be fed back with receiveResult.
		SelectCityActivity cities = Robolectric.buildActivity(SelectCityActivity.class, request.intent).setup().get();
		TextView tip = cities.findViewById(R.id.city_tip);
		RecyclerView list = cities.findViewById(R.id.list);
		Wait.until(() -> list.getAdapter().getItemCount() == 3);
		assertEquals("你所在的城市杭州还没有开通航运宝加油服务", tip.getText().toString());

		// A second fix in 舟山, one of the listed cities, and a fresh picker: the tip names it, and
		// its row (position 1) shows the select mark while row 0 does not.
		locate("舟山市", 29.94, 122.30);
		cities = Robolectric.buildActivity(SelectCityActivity.class, request.intent).setup().get();
		RecyclerView list2 = cities.findViewById(R.id.list);
		// Waiting on getChildCount as well makes sure the rows are laid out before their view
		// holders are looked up.
		Wait.until(() -> list2.getAdapter().getItemCount() == 3 && list2.getChildCount() == 3);
		assertEquals("目前航运宝已开通城市，您定位所在城市 舟山", ((TextView) cities.findViewById(R.id.city_tip)).getText().toString());
		View zhoushan = list2.findViewHolderForAdapterPosition(1).itemView;
		assertEquals("舟山", ((TextView) zhoushan.findViewById(R.id.city_name)).getText().toString());
		assertEquals(View.VISIBLE, zhoushan.findViewById(R.id.select).getVisibility());
		assertEquals(View.GONE, list2.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.select).getVisibility());

		// Tapping row 2 finishes the picker; its result intent is delivered to MainActivity by
		// hand, which then shows 宁波 on the left header button.
		list2.findViewHolderForAdapterPosition(2).itemView.performClick();
		assertTrue(cities.isFinishing());
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
		assertEquals("宁波", ((TextView) main.findViewById(R.id.comm_btn_left)).getText().toString());

		// With the cached city cleared, a newly built MainActivity must restore 宁波, id 3, from
		// what the app stored.
		App.self.city = null;
		MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("宁波", ((TextView) restarted.findViewById(R.id.comm_btn_left)).getText().toString());
		assertEquals(3L, App.self.city.id);
	}

	@Test
	public void shortcutsOpenTheNewsTabOnTheirPage() {
		AppServer.start();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Shortcut ids in the order of the news tab's pages: menu n must open page n.
		int[] menus = {R.id.menu_commodities, R.id.menu_ship_service, R.id.menu_sea_service, R.id.menu_distribution};
		// Counting down means page 0 is reached after page 1, so it is checked as a move of the
		// pager and not just its starting page.
		for (int page = 3; page >= 0; page--) {
			// Fragment tag "0" holds the shortcuts and tag "1" the news view with its pager.
			main.getSupportFragmentManager().findFragmentByTag("0").getView().findViewById(menus[page]).performClick();
			Wait.idleFor(200);
			View news = main.getSupportFragmentManager().findFragmentByTag("1").getView();
			assertTrue(news.isShown());
			assertEquals(page, ((ViewPager) news.findViewById(R.id.viewpager)).getCurrentItem());
			// tab_indx brings the first tab back so the next shortcut can be clicked.
			main.findViewById(R.id.tab_indx).performClick();
			Wait.idleFor(50);
		}
	}

	/**
	 * Sets the city the shadow geocoder reports, then pushes a GPS fix through the shadow
	 * LocationManager. The elapsed-realtime stamp is taken after the one-second idle, so it
	 * matches the clock the app sees when the fix arrives.
	 */
	static void locate(String city, double latitude, double longitude) {
		ShadowCityGeocoder.city = city;
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		Wait.idleFor(1000); // the app asks for a fix at most every second
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(manager).simulateLocation(location);
		// Matching the latitude tells this fix apart from an earlier one already held in
		// App.self.loc.
		Wait.until(() -> App.self.loc != null && App.self.loc.getLatitude() == latitude);
	}

	/**
	 * Finds the child laid out at the current item's offset, page n sitting at left = n * width,
	 * e.g. item 2 in a 1080 px pager is the child with left 2160; children are matched by
	 * position, not by index.
	 */
	private static View currentPage(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				return pager.getChildAt(i);
			}
		}
		// No child at that offset means the current page is not laid out.
		throw new AssertionError("no page " + pager.getCurrentItem());
	}
}
