/*
 * Tests LocPickActivity, which lists places near its map centre, offers typed suggestions,
 * searches by keyword and returns the checked place to its caller. start opens it for a result
 * from a plain host activity, then feeds a GPS fix and the geocoder's city. rows reads the list
 * back as names with "*" on the checked row, and assertCentre compares the map's target.
 */
package com.garrador.client.ui.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.garrador.client.R;
import com.garrador.client.ShadowCityGeocoder;
import com.garrador.client.Wait;
import com.garrador.client.bean.RunLoc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocPickTest {

	@Test
	public void pickANearbyPlaceASuggestionOrASearchResult() {
		// Three nearby places arrive with the first checked, and the map centres on that place
		// rather than on the fix itself.
		LocPickActivity pick = start(31.2304, 121.4737, "上海市"); // 人民广场
		Wait.until(() -> rows(pick).size() == 3);
		assertEquals(Arrays.asList("*西藏南路小区", "福州路小区", "南京西路小区"), rows(pick));
		assertCentre(pick, 31.2260, 121.4770);

		pick.keyWordsView.requestFocus();
		for (String key : new String[] {"南", "京"}) { // typed one by one: the list filters the suggestions of the keys so far
			pick.keyWordsView.append(key);
			Wait.idleFor(100);
		}
		// Only one suggestion matches both keys; choosing it replaces the list with that single
		// checked place and recentres the map.
		Wait.until(() -> pick.keyWordsView.isPopupShowing());
		ListView suggestions = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
		assertEquals(1, suggestions.getCount());
		suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
		Wait.until(() -> rows(pick).equals(Arrays.asList("*南京西路小区")));
		assertCentre(pick, 31.2330, 121.4660);

		pick.keyWordsView.setText("客运");
		// An IME search action with a keyword replaces the list with the results and again
		// recentres on the first.
		pick.keyWordsView.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Wait.until(() -> rows(pick).equals(Arrays.asList("*上海港国际客运中心")));
		assertCentre(pick, 31.2520, 121.5000);

		// Confirm returns RESULT_OK with a RunLoc under RESULT_DATA built from the checked place:
		// name, address, city, latitude and longitude.
		pick.findViewById(R.id.comm_txt_btn_right).performClick();
		assertTrue(pick.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		RunLoc loc = (RunLoc) shadowOf(pick).getResultIntent().getSerializableExtra(LocPickActivity.RESULT_DATA);
		assertEquals("上海港国际客运中心 上海市虹口区东大名路 上海市 31.252 121.5",
				loc.name + " " + loc.addr + " " + loc.city + " " + loc.latitude + " " + loc.longitude);
	}

	@Test
	public void choosingARowMovesTheMapWithoutSearchingButADragSearchesAroundTheNewCentre() {
		LocPickActivity pick = start(31.2304, 121.4737, "上海市");
		Wait.until(() -> rows(pick).size() == 3);
		// Tapping row 1 only moves the check mark and the map centre; the progress dialog stays
		// hidden, as no search runs.
		pick.mRecyclerViewLayout.getmRecyclerView().getChildAt(1).performClick();
		Wait.idleFor(100);
		assertEquals(Arrays.asList("西藏南路小区", "*福州路小区", "南京西路小区"), rows(pick));
		assertCentre(pick, 31.2345, 121.4790);
		assertFalse(pick.dia.isShowing());

		// the finger moves left and down: the centre moves east and north, near 陆家嘴 (about 31.238, 121.5)
		long now = SystemClock.uptimeMillis();
		// One gesture of down, move and up, all at the same time stamp, drags 1000 px left and 180
		// px down; the nearby search then reruns around the new centre.
		pick.mMapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1000, 100, 0));
		pick.mMapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0, 280, 0));
		pick.mMapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 280, 0));
		Wait.until(() -> rows(pick).equals(Arrays.asList("*陆家嘴滨江小区")));
	}

	@Test
	public void nothingFoundAndConfirmWithNothingChosen() {
		LocPickActivity pick = start(30.5, 123.0, "舟山市"); // at sea
		pick.keyWordsView.setText("客运"); // typed before the fix reaches the screen: nothing to ask yet
		pick.keyWordsView.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// With no results the activity toasts and hides its dialog; confirm then has nothing
		// checked and must not finish.
		Wait.until(() -> "未找到结果".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pick.dia.isShowing());
		pick.findViewById(R.id.comm_txt_btn_right).performClick();
		assertFalse(pick.isFinishing());
	}

	private static void assertCentre(LocPickActivity pick, double latitude, double longitude) {
		LatLng centre = pick.mBaiduMap.getMapStatus().target;
		// A 1e-9 tolerance means the centre must equal the place's coordinates, not come near
		// them.
		assertEquals(latitude, centre.latitude, 1e-9);
		assertEquals(longitude, centre.longitude, 1e-9);
	}

	/** Started for a result as the app starts it; then the device reports its position (and the geocoder its city). */
	private static LocPickActivity start(double latitude, double longitude, String city) {
		// The geocoder city is set first so it is in place when the fix is delivered.
		ShadowCityGeocoder.city = city;
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// Request code 1 starts the picker for a result from the host; building the picker from
		// that intent keeps the extras the app passes.
		LocPickActivity.toLocPickActivity(host, 1);
		Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
		// Window focus is given as on a device, so focus-dependent views such as the keyword field
		// and its popup behave as when shown.
		LocPickActivity pick = Robolectric.buildActivity(LocPickActivity.class, intent).setup().windowFocusChanged(true).get();
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Unlike HomeTest.locate this does not wait for the fix to be taken up; callers wait on
		// the list instead.
		shadowOf(manager).simulateLocation(location);
		return pick;
	}

	/** The names the list shows, "*" marking the checked row. */
	private static List<String> rows(LocPickActivity pick) {
		// Only laid-out children are read, so rows scrolled off screen are left out.
		RecyclerView list = pick.mRecyclerViewLayout.getmRecyclerView();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			names.add((row.findViewById(R.id.img_check).getVisibility() == View.VISIBLE ? "*" : "")
					+ ((TextView) row.findViewById(R.id.tv_content)).getText());
		}
		return names;
	}
}
