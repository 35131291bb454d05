package com.garrador.client.ui.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garrador.client.App;
import com.garrador.client.R;
import com.garrador.client.Wait;
import com.garrador.client.ui.MainActivity;
import com.garrador.client.utils.SharePreferenceUtil;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Small steps the account and my-tab tests share: open screens as the app does, type, click, read. */
final class Ui {
	/**
	 * Holds only static helpers.
	 */
	private Ui() {
	}

	/** The main screen (started by the splash) with the my tab shown. */
	static ActivityController<MainActivity> myTab(Intent fromSplash) {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, fromSplash).setup();
		c.get().findViewById(R.id.tab_my).performClick();
		// Tag "2" is the my tab's fragment, and clicks on its views need it both attached and
		// visible.
		Wait.until(() -> c.get().getSupportFragmentManager().findFragmentByTag("2") instanceof MyFragment
				&& c.get().getSupportFragmentManager().findFragmentByTag("2").isVisible());
		Wait.forBackground(); // the tab's own loads (user, coupons) are done
		Wait.idleFor(0);
		return c;
	}

	/** The screen the activity started last, created and resumed. */
	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// getNextStartedActivity removes the intent it returns, so each call sees a later one. If
		// none was started, it returns null and this line throws.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static String text(Activity a, int id) {
		// Searches the whole window, so views outside the content layout are found too.
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The my tab's own views (the home tab has a my_wallt too). */
	static View my(MainActivity main) {
		// Tag "2" keeps this lookup off the home tab, whose views share some ids.
		return main.getSupportFragmentManager().findFragmentByTag("2").getView();
	}

	static void waitToast(String text) {
		Wait.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static String saved(String key) {
		return SharePreferenceUtil.getString(App.self, key);
	}

	static void saveLogin(String phone, String password) {
		// Stored under the same keys LoginActivity reads.
		SharePreferenceUtil.setValue(App.self, LoginActivity.PHONE, phone);
		SharePreferenceUtil.setValue(App.self, LoginActivity.PASSWORD, password);
	}
}
