/*
 * Exercises the news board under Robolectric against a stub server. It covers the category pages
 * with their type, sub-type, city, action and price filters, paging and pull-to-refresh, recovery
 * after a failed load, the item detail screen, and screen recreation. Rows are read through
 * texts(), which binds every adapter position into a fresh holder, so checks also cover rows that
 * are off screen. Network failures come from installing a default ProxySelector that throws, and
 * each such test restores the previous selector in a finally block.
 */
package com.garrador.client.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.garrador.client.Accounts;
import com.garrador.client.App;
import com.garrador.client.R;
import com.garrador.client.Wait;
import com.garrador.client.bean.News;
import com.garrador.client.data.NewsData;
import com.garrador.client.data.Userdata;
import com.garrador.client.ui.MainActivity;
import com.garrador.client.ui.my.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import cn.zalvino.recyclerview.RecyclerViewLayout;
import stub.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class NewsBoardTest {

	@Before
	public void setUp() {
		// Each test needs the stub server before the first screen loads its categories.
		AppServer.start();
	}

	@After
	public void tearDown() {
		Fresco.shutDown();
	}

	@Test
	public void newsTabShowsACategoryWithItsTypesOpensItemsAndTheAddButton() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		NewsCategoryFragment page = openNewsTab(main, 0);
		assertEquals(Arrays.asList("全部", "船用物料", "船舶设备", "二手船舶"), texts(page.getView().findViewById(R.id.news_type), R.id.type_name));
		RecyclerView list = list(page);
		Wait.until(() -> titles(list).contains("出售尼龙缆绳 直径40mm"));
		assertTrue(titles(list).containsAll(Arrays.asList("求购主机配件 喷油器", "船用防锈油漆 批发")));
		assertFalse(titles(list).contains("专业船舶主机维修"));

		// Tapping a row starts the detail screen with the row's News object as a serializable
		// extra.
		list.findViewHolderForAdapterPosition(0).itemView.performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsInfoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(titles(list).get(0), ((News) detail.getSerializableExtra("news")).title);

		// The add button is looked up under the tab strip's parent, so the news header's button is
		// used and not another view with the same id.
		View right = ((View) main.findViewById(R.id.tablayout).getParent()).findViewById(R.id.comm_btn_right);
		// Logged out, the add button leads to login; after Accounts.login it opens the type picker
		// instead.
		right.performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		Accounts.login();
		right.performClick();
		assertEquals(NewsTypeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void filtersSendTheChosenTypeSubTypeCityActionAndPriceOrder() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		NewsCategoryFragment page = openNewsTab(main, 0);
		RecyclerView list = list(page);
		Wait.until(() -> titles(list).size() > 0);
		RecyclerView types = page.getView().findViewById(R.id.news_type);
		// Picking type 1 sends that type alone, so both of its items come back.
		types.findViewHolderForAdapterPosition(1).itemView.performClick();
		shows(list, "船用防锈油漆 批发", "出售尼龙缆绳 直径40mm"); // no sub-type -1, no "全部地区" sent

		// Option 2 of the sub-type drop-down narrows the list to one item and its name becomes the
		// button's label. Option 0 then clears the filter again.
		choose(page, R.id.op_type_ll, 2);
		assertEquals("油漆", text(page.getView(), R.id.op_type));
		shows(list, "船用防锈油漆 批发");
		choose(page, R.id.op_type_ll, 0);
		shows(list, "船用防锈油漆 批发", "出售尼龙缆绳 直径40mm");
		// Price options 2 and 1 give the same two items in opposite orders.
		choose(page, R.id.op_price_ll, 2);
		shows(list, "出售尼龙缆绳 直径40mm", "船用防锈油漆 批发");
		choose(page, R.id.op_price_ll, 1);
		shows(list, "船用防锈油漆 批发", "出售尼龙缆绳 直径40mm");
		// City option 3 keeps only one of the two items.
		choose(page, R.id.op_city_ll, 3);
		shows(list, "船用防锈油漆 批发");

		// Going back to type 0 widens the list to more than two items before the action filter is
		// tried.
		types.findViewHolderForAdapterPosition(0).itemView.performClick();
		Wait.until(() -> titles(list).size() > 2);
		choose(page, R.id.op_action_ll, 2);
		assertEquals("求购", text(page.getView(), R.id.op_action));
		Wait.until(() -> titles(list).contains("求购主机配件 喷油器") && !titles(list).contains("出售尼龙缆绳 直径40mm"));
	}

	@Test
	public void laterPagesAppendAPullReplacesAndAFailedPageStepsBack() throws Exception {
		Accounts.login();
		for (int i = 1; i <= 16; i++) {
			// Sixteen items of type 2, with infoTypeOne 5 and infoTypeTwo 9, are one more than a
			// page of fifteen; the last saved, numbered 16, is listed first.
			save(item(2, 5, 9, "年检" + i));
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		NewsCategoryFragment page = openNewsTab(main, 1);
		RecyclerView list = list(page);
		Wait.until(() -> titles(list).size() > 0);
		((RecyclerView) page.getView().findViewById(R.id.news_type)).findViewHolderForAdapterPosition(2).itemView.performClick();
		Wait.until(() -> titles(list).size() == 15 && titles(list).get(0).equals("年检16"));

		scrollToEnd(list);
		Wait.until(() -> titles(list).size() == 16);

		list.scrollToPosition(0);
		Wait.idleFor(100);
		// A pull from the top replaces the two pages with page one again, which is fifteen rows.
		pull(page.getView().findViewById(R.id.swipe_layout));
		Wait.until(() -> titles(list).size() == 15);

		ProxySelector network = ProxySelector.getDefault();
		AtomicBoolean asked = new AtomicBoolean();
		// Every connection that consults the default proxy selector now fails. asked records that
		// a request for the info list was made, so the wait below cannot pass before the failing
		// load has run.
		ProxySelector.setDefault(new ProxySelector() { // the network is down
			@Override
			public List<java.net.Proxy> select(URI uri) {
				if (uri.toString().endsWith("info/getInfo")) {
					asked.set(true);
				}
				throw new IllegalStateException("network down");
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
		try {
			scrollToEnd(list);
			// The load is over once the progress dialog is gone.
			Wait.until(() -> asked.get() && page.mAsyncDialog == null);
		} finally {
			ProxySelector.setDefault(network);
		}
		// The failed page left the list as it was, and the next scroll asks for page two again and
		// gets it, so the failure did not advance the page number.
		assertEquals(15, titles(list).size());
		scrollToEnd(list);
		Wait.until(() -> titles(list).size() == 16);
	}

	@Test
	public void detailShowsTheItemItsPhotosCountsAViewAndSavesAFavourite() {
		Accounts.login();
		// The view count is read before the detail screen opens; opening it counts one more view,
		// shown as views + 1.
		long views = NewsData.info(1).data.reviewCount;
		NewsInfoActivity info = open(1);
		Wait.until(() -> "出售尼龙缆绳 直径40mm".equals(text(info.getWindow().getDecorView(), R.id.news_title)));
		View v = info.getWindow().getDecorView();
		assertEquals(Arrays.asList("￥1200", (views + 1) + "人浏览", "上海市浦东新区外高桥港区", "王先生", "1/2"), Arrays.asList(text(v, R.id.news_price),
				text(v, R.id.news_view_count), text(v, R.id.news_loc_tv), text(v, R.id.tv_pub), text(v, R.id.img_pager_indicator)));
		// With photos present, the empty placeholder is hidden.
		assertEquals(View.GONE, v.findViewById(R.id.pager_empty).getVisibility());
		// The server's count rises too, so the view is recorded and not only shown.
		Wait.until(() -> NewsData.info(1).data.reviewCount == views + 1);

		ViewPager pager = info.findViewById(R.id.house_img_pager);
		pager.setCurrentItem(1);
		assertEquals("2/2", text(v, R.id.img_pager_indicator));
		((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView().findViewById(R.id.imageView).performClick();
		Intent full = shadowOf(info).getNextStartedActivity();
		ViewPagerActivity photos = Robolectric.buildActivity(ViewPagerActivity.class, full).setup().get();
		ViewPager fullPager = photos.findViewById(R.id.view_pager);
		// The viewer gets both photos and starts at the tapped one, index 1.
		assertEquals(2, fullPager.getAdapter().getCount());
		assertEquals(1, fullPager.getCurrentItem());

		v.findViewById(R.id.tv_phone).performClick();
		assertEquals("tel:13800000001", shadowOf(info).getNextStartedActivity().getDataString());
		// Share starts a chooser whose wrapped intent carries text that ends with the item's link,
		// built from its id and type.
		v.findViewById(R.id.btn_share).performClick();
		Intent share = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://www.shipinfo.example:8080/shipService/api?id=1&type=2"));

		v.findViewById(R.id.btn_fav).performClick();
		Wait.until(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, Userdata.listFavNews(1).data.get(0).info.id);
		// Clearing the cached user makes the favourite button treat the user as logged out and
		// open login.
		App.self.user = null;
		v.findViewById(R.id.btn_fav).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());

		// An unknown id shows the not-found toast, and sharing then sends the link with nothing
		// before it.
		NewsInfoActivity missing = open(999);
		Wait.until(() -> "信息不存在或已删除".equals(ShadowToast.getTextOfLatestToast()));
		missing.findViewById(R.id.btn_share).performClick(); // the link alone
		share = shadowOf(missing).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://www.shipinfo.example:8080/shipService/api?id=999&type=2", share.getStringExtra(Intent.EXTRA_TEXT));

		// Item 3 has no photos, so the placeholder is shown.
		NewsInfoActivity noPhotos = open(3);
		Wait.until(() -> "船用防锈油漆 批发".equals(text(noPhotos.getWindow().getDecorView(), R.id.news_title)));
		assertEquals(View.VISIBLE, noPhotos.findViewById(R.id.pager_empty).getVisibility());
	}

	@Test
	public void aFailedCategoryLoadStopsThePullLoadsItAndATypeWithoutSubTypesOffersNone() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Lets the main screen's first loads finish on a working network before it goes down.
		Wait.forBackground();
		ProxySelector network = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() { // the network is down
			@Override
			public List<java.net.Proxy> select(URI uri) {
				throw new IllegalStateException("network down");
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
		NewsCategoryFragment page;
		try {
			// Opening category 2 while every request fails leaves the page without data.
			page = openNewsTab(main, 2);
			Wait.forBackground();
		} finally {
			ProxySelector.setDefault(network);
		}
		SwipeRefreshLayout swipe = page.getView().findViewById(R.id.swipe_layout);
		Wait.idleFor(100);
		// The failed load must leave the spinner stopped, so that a pull can start a new refresh.
		assertFalse(swipe.isRefreshing());
		// With the network back, a pull loads the category's types and items.
		pull(swipe);
		Wait.until(() -> titles(list(page)).contains("招聘轮机长一名"));
		RecyclerView types = page.getView().findViewById(R.id.news_type);
		assertEquals(Arrays.asList("全部", "海事咨询", "船员服务", "船舶代理"), texts(types, R.id.type_name));

		// Types 2 and 3 are tapped in turn, and type 3, the one left selected, offers no
		// sub-types, so the sub-type button opens no new popup.
		types.findViewHolderForAdapterPosition(2).itemView.performClick();
		types.scrollToPosition(3);
		Wait.until(() -> types.findViewHolderForAdapterPosition(3) != null);
		types.findViewHolderForAdapterPosition(3).itemView.performClick();
		PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		page.getView().findViewById(R.id.op_type_ll).performClick();
		assertSame(before, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()); // no sub types to pick
	}

	@Test
	public void theNewsPagesShowAgainAfterTheScreenIsRecreated() {
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		openNewsTab(screen.get(), 0);
		screen.recreate(); // e.g. the device is turned
		MainActivity main = screen.get();
		main.findViewById(R.id.tab_news).performClick();
		Wait.idleFor(200);
		int pages = 0; // the tab's page comes back once, not once more beside it
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof NewsFragment) {
				// Every news fragment found must have pages in its pager, and exactly one may
				// exist.
				assertTrue(((ViewGroup) f.getView().findViewById(R.id.viewpager)).getChildCount() > 0);
				pages++;
			}
		}
		assertEquals(1, pages);
	}

	private static NewsInfoActivity open(long id) {
		// toNewsInfoActivity is called from an empty activity with null as its second argument,
		// and the intent it records builds the detail screen.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		NewsInfoActivity.toNewsInfoActivity(host, null, id);
		return Robolectric.buildActivity(NewsInfoActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
	}

	/** Taps the news tab and the category tab, and returns that category's page. */
	static NewsCategoryFragment openNewsTab(MainActivity main, int category) {
		// The bottom tab and then the category tabs are waited for, since each appears only once
		// its screen is set up.
		Wait.until(() -> main.findViewById(R.id.tab_news) != null);
		main.findViewById(R.id.tab_news).performClick();
		Wait.until(() -> main.findViewById(R.id.tablayout) != null);
		((TabLayout) main.findViewById(R.id.tablayout)).getTabAt(category).select();
		ViewPager pager = main.findViewById(R.id.viewpager);
		// The page is taken from the pager's adapter by position, then waited on until its view
		// exists.
		NewsCategoryFragment page = (NewsCategoryFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(category);
		Wait.until(() -> page.getView() != null);
		return page;
	}

	static RecyclerView list(NewsCategoryFragment page) {
		return ((RecyclerViewLayout) page.getView().findViewById(R.id.list)).getmRecyclerView();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The text of one view in each row, as the list's adapter binds it. */
	@SuppressWarnings("unchecked")
	static List<String> texts(RecyclerView list, int id) {
		RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
		List<String> out = new ArrayList<>();
		// A null adapter yields an empty list. Each position is bound into a newly created holder
		// of its view type, so rows outside the screen are read as well.
		for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
			RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
			adapter.bindViewHolder(holder, i);
			out.add(text(holder.itemView, id));
		}
		return out;
	}

	static List<String> titles(RecyclerView list) {
		return texts(list, R.id.news_title);
	}

	private static void shows(RecyclerView list, String... titles) {
		try {
			// On timeout, the wait's AssertionError is replaced by an equality check that reports
			// the expected and actual titles.
			Wait.until(() -> titles(list).equals(Arrays.asList(titles)));
		} catch (AssertionError e) {
			assertEquals(Arrays.asList(titles), titles(list));
		}
	}

	/** Opens a filter drop-down and taps its option at index. */
	private static void choose(NewsCategoryFragment page, int button, int index) {
		page.getView().findViewById(button).performClick();
		pick(index);
	}

	/** Taps an option of the open drop-down. */
	static void pick(int index) {
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		RecyclerView options = pop.findViewById(R.id.recycler_view);
		// The drop-down's rows are laid out after it opens, so the option's holder is waited for.
		Wait.until(() -> options.findViewHolderForAdapterPosition(index) != null);
		options.findViewHolderForAdapterPosition(index).itemView.performClick();
	}

	/**
	 * Price and city are fixed, so items differ only in their types and title.
	 */
	static News item(int type, int typeOne, int typeTwo, String title) {
		News n = new News();
		n.infoType = type;
		n.infoTypeOne = typeOne;
		n.infoTypeTwo = typeTwo;
		n.title = title;
		n.price = "100";
		n.city = "舟山";
		return n;
	}

	static void save(News n) {
		assertTrue(NewsData.saveInfo(n).isOk());
	}

	/** The user scrolls the list from its top to its end. */
	static void scrollToEnd(RecyclerView list) {
		// Starting from the top makes the smooth scroll cover the whole list, and two seconds let
		// it reach the end and finish any page load it starts.
		list.scrollToPosition(0);
		Wait.idleFor(100);
		list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
		Wait.idleFor(2000);
	}

	/**
	 * A finger drags the list down from its top. Robolectric draws no frames, so the spinner's
	 * settle animation never ends: do what its end does, tell the refresh listener.
	 */
	static void pull(SwipeRefreshLayout swipe) throws ReflectiveOperationException {
		long t = SystemClock.uptimeMillis();
		// The finger goes down at y 50, moves every 30 pixels to 650 and lifts there, far enough
		// to put the spinner into refreshing, which is asserted before the listener is called.
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int y = 60; y <= 650; y += 30) {
			swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 650, 0));
		assertTrue(swipe.isRefreshing());
		// The listener sits in the private mListener field and is read by reflection; if the field
		// is renamed, this throws NoSuchFieldException.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
	}
}
