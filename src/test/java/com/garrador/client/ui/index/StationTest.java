/*
 * Tests the station screens against the stub AppServer: the refuel-now list with distance, rating,
 * coupon and discount tags and a keyword search; the station detail with its oil list and outgoing
 * intents; its comments; and claiming a coupon and saving a favourite. Ratings are compared with
 * values fetched through OSData while the test runs. Helpers open a detail screen and wait for its
 * address, check the next started intent, find a row by adapter position, read text and count lit
 * stars.
 */
package com.garrador.client.ui.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.zalvino.recyclerview.RecyclerViewLayout;

import com.baidu.mapapi.map.MapView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.garrador.client.Accounts;
import com.garrador.client.App;
import com.garrador.client.R;
import com.garrador.client.Wait;
import com.garrador.client.bean.Oil;
import com.garrador.client.bean.OilStation;
import com.garrador.client.bean.OilStationInfo;
import com.garrador.client.data.CouponData;
import com.garrador.client.data.OSData;
import com.garrador.client.data.Userdata;
import com.garrador.client.ui.MainActivity;
import com.garrador.client.ui.my.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import stub.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class StationTest {

	@After
	public void tearDown() {
		Fresco.shutDown();
	}

	@Test
	public void refuelNowListsTheCitysStationsAndSearchesAllCities() {
		AppServer.start();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.i_want_oil).performClick();
		NeedFillOilActivity fill = Robolectric.buildActivity(NeedFillOilActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		RecyclerViewLayout layout = fill.findViewById(R.id.list);
		RecyclerView list = layout.getmRecyclerView();
		Wait.until(() -> list.getChildCount() == 2); // city 1 when none is chosen
		View yangshan = row(list, 0), wusong = row(list, 1);
		assertEquals("洋山港船舶加油站", text(yangshan, R.id.station_name));
		// With no fix yet the distance text is empty.
		assertEquals("", text(yangshan, R.id.distance));
		List<OilStation> held = OSData.getStations(1, null).data; // other tests' comments change the scores
		// Lit stars equal the station's credit score from the server.
		assertEquals(held.get(0).credit, stars(yangshan.findViewById(R.id.station_rating)));
		assertEquals("(" + held.get(0).appraiseNum + ")", text(yangshan, R.id.station_rating_count));
		assertEquals("(" + held.get(1).appraiseNum + ")", text(wusong, R.id.station_rating_count));
		assertEquals(View.VISIBLE, yangshan.findViewById(R.id.tag_coupan).getVisibility());
		assertEquals(View.GONE, wusong.findViewById(R.id.tag_coupan).getVisibility());
		assertEquals("满100减10", text(yangshan, R.id.discount)); // first rule of "100-10,500-60"
		assertEquals(View.VISIBLE, yangshan.findViewById(R.id.tag_discount).getVisibility());
		assertEquals(View.GONE, wusong.findViewById(R.id.discount).getVisibility());

		// A fix near the first station, then a pull-down refresh through the SwipeRefreshLayout's
		// private listener, must fill in its distance of 1.1km.
		HomeTest.locate("上海市", 30.6430, 122.0660);
		SwipeRefreshLayout swipe = layout.findViewById(R.id.swipe_layout);
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh(); // pull down
		Wait.until(() -> !text(row(list, 0), R.id.distance).isEmpty());
		assertEquals("1.1km", text(row(list, 0), R.id.distance));

		EditText key = fill.findViewById(R.id.oil_station_key);
		key.setText("沈家门");
		// A send action with a keyword searches all cities and finds one station.
		key.onEditorAction(EditorInfo.IME_ACTION_SEND);
		Wait.until(() -> list.getAdapter().getItemCount() == 1 && !swipe.isRefreshing());
		assertEquals("沈家门渔港加油站", text(row(list, 0), R.id.station_name)); // a station of city 2
		key.onEditorAction(EditorInfo.IME_ACTION_SEND);
		// "android:switcher:<pager id>:0" is the tag a FragmentPagerAdapter gives its page 0, here
		// the station list fragment.
		GasStationListFragment stations = (GasStationListFragment) fill.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
		assertNull(stations.mAsyncDialog); // the same text again starts no load

		// Tapping the result opens its detail with os_id 3.
		row(list, 0).performClick();
		Intent detail = shadowOf(fill).getNextStartedActivity();
		assertEquals(GasStationInfoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(3L, detail.getLongExtra("os_id", 0));
	}

	@Test
	public void stationDetailShowsItsInfoAndOpensItsScreens() {
		AppServer.start();
		GasStationInfoActivity info = open(1);
		assertEquals("洋山港船舶加油站", text(info, R.id.station_name));
		OilStationInfo held = OSData.detail(1).data;
		// Stars show the credit cut to a whole number by the int cast.
		assertEquals((int) held.credit, stars(info.findViewById(R.id.station_rating)));
		assertEquals("信用:" + held.credit + "分", text(info, R.id.station_creit));
		// Quality and service are shown with one decimal, so the test appends ".0" to the fetched
		// values.
		assertEquals("油品:" + held.quality + ".0分", text(info, R.id.station_oil));
		assertEquals("服务:" + held.service + ".0分", text(info, R.id.station_service));
		assertEquals("021-58280001", text(info, R.id.tv_phone));
		assertEquals("上海市浦东新区洋山港区港城路88号", text(info, R.id.gas_loc));
		assertEquals("参与满100减10", text(info, R.id.tv_discount));
		RecyclerView oils = ((RecyclerViewLayout) info.findViewById(R.id.list)).getmRecyclerView();
		Wait.until(() -> oils.getChildCount() == 3);
		assertEquals("柴油", text(row(oils, 0), R.id.gas_name));
		assertEquals("5.2/升", text(row(oils, 1), R.id.gas_value));

		// Buying oil row 1 passes the Oil, the station id as "osid" and the station's discount
		// rule to PayActivity.
		row(oils, 1).findViewById(R.id.buy).performClick();
		Intent pay = next(info, PayActivity.class);
		assertEquals("船舶燃料油", ((Oil) pay.getSerializableExtra("oil")).name);
		assertEquals(1L, pay.getLongExtra("osid", 0));
		assertEquals("100-10", pay.getStringExtra("discount"));

		info.findViewById(R.id.btn_share).performClick();
		Intent share = shadowOf(info).getNextStartedActivity();
		// Sharing goes through a chooser whose wrapped intent's text ends with the station's
		// type=1 link.
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		String shared = share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(shared, shared.endsWith("http://www.shipfuel.example:8080/shipService/api?id=1&type=1"));

		info.findViewById(R.id.station_phone).performClick();
		Intent dial = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:021-58280001", dial.getDataString());

		info.findViewById(R.id.station_loc).performClick();
		// The map screen stays open and centres on the station's latitude.
		LocActivity loc = Robolectric.buildActivity(LocActivity.class, next(info, LocActivity.class)).setup().get();
		assertFalse(loc.isFinishing());
		assertEquals(30.633, ((MapView) loc.findViewById(R.id.bmapView)).getMap().getMapStatus().target.latitude, 1e-9);

		info.findViewById(R.id.station_comment).performClick();
		assertEquals(1L, next(info, GasStationCommentsActivity.class).getLongExtra("os_id", 0));

		info.findViewById(R.id.img_station).performClick();
		GasStationPic pic = Robolectric.buildActivity(GasStationPic.class, next(info, GasStationPic.class)).setup().get();
		// The picture screen titles its action bar with the station's name.
		assertEquals("洋山港船舶加油站", pic.getSupportActionBar().getTitle());
	}

	@Test
	public void commentsListShowsTheStationsComments() {
		AppServer.start();
		GasStationInfoActivity info = open(2);
		info.findViewById(R.id.station_comment).performClick();
		GasStationCommentsActivity comments = Robolectric.buildActivity(GasStationCommentsActivity.class,
				next(info, GasStationCommentsActivity.class)).setup().get();
		RecyclerView list = ((RecyclerViewLayout) comments.findViewById(R.id.list)).getmRecyclerView();
		// Station 2 shows two comments in order.
		Wait.until(() -> list.getChildCount() == 2);
		assertEquals("陈船长", text(row(list, 0), R.id.user_name));
		assertEquals("码头近，加油快。", text(row(list, 1), R.id.comment_content));
	}

	@Test
	public void couponClaimedOnceAndFavouriteSavedOnceOnTheServer() {
		AppServer.start();
		GasStationInfoActivity info = open(3);
		View coupon = info.findViewById(R.id.station_coupan);
		coupon.performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		RecyclerView coupons = pop.getContentView().findViewById(R.id.recycler_view);
		Wait.until(() -> coupons.getChildCount() == 1); // only this station's coupons
		assertEquals("名字:渔港加油券", text(row(coupons, 0), R.id.coupen_desc));
		row(coupons, 0).findViewById(R.id.get_coupan).performClick();
		// Claiming while logged out opens LoginActivity instead.
		next(info, LoginActivity.class); // logged out

		Accounts.login();
		// The first claim succeeds and the second is refused, each answered by its toast; the
		// user's coupon list then holds coupon 3.
		for (String message : new String[] {"领取成功!", "您已经领取过该优惠券"}) {
			row(coupons, 0).findViewById(R.id.get_coupan).performClick();
			Wait.until(() -> message.equals(ShadowToast.getTextOfLatestToast()));
		}
		assertEquals(3L, CouponData.listUser(1).data.get(0).id);

		pop.getContentView().findViewById(R.id.close).performClick();
		// Saving the favourite twice gives one success, one refusal and a single stored favourite.
		for (String message : new String[] {"收藏成功", "您已经收藏过了"}) {
			info.findViewById(R.id.btn_fav).performClick();
			Wait.until(() -> message.equals(ShadowToast.getTextOfLatestToast()));
		}
		assertEquals(1, Userdata.listFavGasStation(1).data.size());
	}

	/**
	 * Opens a station's detail screen and waits until its address text is filled, the sign that
	 * the detail has loaded.
	 */
	private static GasStationInfoActivity open(long osid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GasStationInfoActivity.class).putExtra("os_id", osid);
		GasStationInfoActivity info = Robolectric.buildActivity(GasStationInfoActivity.class, intent).setup().get();
		Wait.until(() -> !text(info, R.id.gas_loc).isEmpty());
		return info;
	}

	private static Intent next(Activity from, Class<?> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * The view holder is null for a row not laid out, so callers wait on child counts first.
	 */
	private static View row(RecyclerView list, int position) {
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Counts child images created from R.drawable.star_on, e.g. children on, on, off give 2.
	 */
	private static int stars(ViewGroup rating) {
		int on = 0;
		for (int i = 0; i < rating.getChildCount(); i++) {
			if (shadowOf(((ImageView) rating.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.star_on) {
				on++;
			}
		}
		return on;
	}
}
