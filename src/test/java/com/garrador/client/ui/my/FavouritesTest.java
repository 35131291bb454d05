/*
 * Checks the favourites screen reached from the my tab: saved gas stations and news are listed on
 * two tabs. Each item opens its detail screen with the item's id, and a long press followed by a
 * confirming dialog removes it. Favourites are created beforehand through the data layer, and each
 * removal is checked both in the on-screen list and in the server's stored list.
 */
package com.garrador.client.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.garrador.client.Accounts;
import com.garrador.client.R;
import com.garrador.client.Wait;
import com.garrador.client.bean.News;
import com.garrador.client.data.Userdata;
import com.garrador.client.ui.MainActivity;
import com.garrador.client.ui.index.GasStationInfoActivity;
import com.garrador.client.ui.news.NewsInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.zalvino.recyclerview.RecyclerViewLayout;
import stub.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	@Before
	public void setUp() {
		// Starts the stub server before each test; the instance is not kept.
		AppServer.start();
	}

	@After
	public void tearDown() {
		Fresco.shutDown();
	}

	@Test
	public void favouritesListStationsAndNewsOpenThemAndALongPressRemovesOne() {
		Accounts.login();
		// The first argument picks the kind and the second the item; station 2 and news 5 reappear
		// in the extras asserted below.
		assertTrue(Userdata.savefavorite(1, 2).isOk());
		assertTrue(Userdata.savefavorite(1, 3).isOk());
		assertTrue(Userdata.savefavorite(2, 5).isOk());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_my).performClick();
		// The favourites entry may not exist right after the tab click, so the test waits for it.
		Wait.until(() -> main.findViewById(R.id.menu_favs) != null);
		main.findViewById(R.id.menu_favs).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(FavriteActivity.class.getName(), open.getComponent().getClassName());
		// Building the screen from the intent the tab started gives it exactly the extras the tab
		// sent.
		FavriteActivity favs = Robolectric.buildActivity(FavriteActivity.class, open).setup().get();

		RecyclerView stations = list(favs, FavGasStationFragment.class);
		// Waiting on laid-out children rather than adapter items makes sure row() finds bound view
		// holders.
		Wait.until(() -> stations.getChildCount() == 2);
		assertEquals("沈家门渔港加油站", name(stations, 0, R.id.station_name));
		assertEquals("吴淞口水上加油站", name(stations, 1, R.id.station_name));
		row(stations, 1).performClick();
		Intent station = shadowOf(favs).getNextStartedActivity();
		assertEquals(GasStationInfoActivity.class.getName(), station.getComponent().getClassName());
		// The second row passes its station id, 2, as a long extra.
		assertEquals(2L, station.getLongExtra("os_id", 0));
		// Removing the first row leaves only the second station, both on screen and on the server.
		removeByLongPress(row(stations, 0));
		Wait.until(() -> stations.getAdapter().getItemCount() == 1);
		assertEquals(1, Userdata.listFavGasStation(1).data.size());
		assertEquals("吴淞口水上加油站", Userdata.listFavGasStation(1).data.get(0).oilStation.name);

		((TabLayout) favs.findViewById(R.id.tablayout)).getTabAt(1).select();
		// The news fragment's list is looked up only after its tab is selected.
		RecyclerView news = list(favs, FavNewsFragment.class);
		Wait.until(() -> news.getChildCount() == 1);
		assertEquals("招聘轮机长一名", name(news, 0, R.id.news_title));
		row(news, 0).performClick();
		Intent detail = shadowOf(favs).getNextStartedActivity();
		assertEquals(NewsInfoActivity.class.getName(), detail.getComponent().getClassName());
		// The news travels as a serializable extra carrying the id saved above.
		assertEquals(5, ((News) detail.getSerializableExtra("news")).id);
		removeByLongPress(row(news, 0));
		Wait.until(() -> news.getAdapter().getItemCount() == 0);
		assertEquals(0, Userdata.listFavNews(1).data.size());
	}

	private static RecyclerView list(FavriteActivity favs, Class<? extends Fragment> type) {
		for (Fragment page : favs.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(page)) {
				// RecyclerViewLayout wraps the real RecyclerView, which getmRecyclerView returns.
				return ((RecyclerViewLayout) page.getView().findViewById(R.id.list)).getmRecyclerView();
			}
		}
		// Thrown when no attached fragment has the requested type, for example a tab not yet
		// shown.
		throw new AssertionError(type.getSimpleName() + " not shown");
	}

	private static View row(RecyclerView list, int position) {
		// A row that is not laid out has no view holder, which would throw here, so callers wait
		// for rows first.
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	private static String name(RecyclerView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	/** Long press, then confirm in the dialog. */
	private static void removeByLongPress(View row) {
		row.performLongClick();
		// The confirmation is a popup window: the latest one recorded by the application's shadow.
		View dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("确认要取消收藏吗?", ((TextView) dialog.findViewById(R.id.alert_message)).getText().toString());
		// The right-hand button confirms the removal.
		dialog.findViewById(R.id.alert_right).performClick();
		// Removal is asynchronous; the success toast marks its completion.
		Wait.until(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
	}
}
