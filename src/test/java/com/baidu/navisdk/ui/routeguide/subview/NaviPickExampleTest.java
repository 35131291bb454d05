package com.baidu.navisdk.ui.routeguide.subview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.navisdk.ui.routeguide.fsm.RouteGuideFSM;
import com.baidu.navisdk.ui.routeguide.model.RGCacheStatus;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The navigation SDK's part for its pick-point view u, as an example (and the view's test): the SDK
 * creates u in its activity's container and shows it when the user is to pick a via or end point,
 * hands a single tap on the map to the map controller, and reads the point u gave the route guide.
 * Run it with: mvn test -Dtest=NaviPickExampleTest -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class NaviPickExampleTest {

	@Test
	public void pickViaAndEndPointThenGoBack() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout container = new FrameLayout(activity);
		activity.setContentView(container);
		u view = new u(activity, container, new b() {
		});
		view.show();

		// The pick type sets the popup's title: 1 asks for a via point and 2 for an end point, as
		// the assertions check.
		RGCacheStatus.sPickPointType = 1;
		TextView popup = tap(container, 300, 200);
		assertEquals("选择途经点", popup.getText().toString());
		container.findViewById(R.id.btn_confirm_pickpoint).performClick();
		GeoPoint via = com.baidu.navisdk.ui.routeguide.a.b.a().getViaPoint();
		System.out.println("via point (1e6 degrees): " + via.getLongitudeE6() + ", " + via.getLatitudeE6());
		// The x coordinate adds to longitude and y subtracts from latitude, so (300, 200) gives
		// 121.403, 31.298.
		assertEquals(121403000, via.getLongitudeE6()); // the stand-in map: 10e-6 degree a pixel from 121.4, 31.3
		assertEquals(31298000, via.getLatitudeE6());
		assertFalse(popup.isShown());

		RGCacheStatus.sPickPointType = 2;
		assertEquals("选择终点", tap(container, 100, 400).getText().toString());
		container.findViewById(R.id.btn_confirm_pickpoint).performClick();
		GeoPoint end = com.baidu.navisdk.ui.routeguide.a.b.a().getEndPoint();
		System.out.println("end point (1e6 degrees): " + end.getLongitudeE6() + ", " + end.getLatitudeE6());
		// (100, 400) gives 121.4 + 0.001 and 31.3 - 0.004 in the same way.
		assertEquals(121401000, end.getLongitudeE6());
		assertEquals(31296000, end.getLatitudeE6());

		// After this tap, back ends picking: the FSM records the back event, the pick type returns
		// to 0 and the popup is hidden.
		tap(container, 50, 50);
		container.findViewById(R.id.btn_pickpoint_back).performClick();
		assertEquals("[返回]按钮点击", RouteGuideFSM.getInstance().getLastEvent());
		assertEquals(0, RGCacheStatus.sPickPointType);
		assertFalse(popup.isShown());
	}

	/** A single tap on the navigation map, as the SDK hands it on; returns the title of the popup u shows. */
	private static TextView tap(ViewGroup container, float x, float y) {
		BNMapController.getInstance().onSingleTap(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		// The popup is taken to be the container's last child after the tap, so the cast fails if
		// any other view is added after it.
		return (TextView) container.getChildAt(container.getChildCount() - 1);
	}
}
