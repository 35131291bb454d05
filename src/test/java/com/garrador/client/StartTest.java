/*
 * Walks the first run through the UI. After 1.5 s of looper time the splash starts MainActivity
 * and finishes. The main activity, built from that same intent, shows three tabs with the index
 * fragment visible. Clicking the news and my tabs swaps which fragment is visible. A single back
 * press only toasts the exit hint instead of finishing. Fresco is shut down after each test.
 */
package com.garrador.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.garrador.client.ui.MainActivity;
import com.garrador.client.ui.index.IndexFragment;
import com.garrador.client.ui.my.MyFragment;
import com.garrador.client.ui.news.NewsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void tearDown() {
		Fresco.shutDown();
	}

	@Test
	public void splashLeadsToTheMainScreenWithThreeTabs() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Wait.idleFor(1500);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// Fragment transactions run on the main looper, so the looper is run until at least one
		// fragment is attached before any tab is checked.
		Wait.until(() -> main.getSupportFragmentManager().getFragments().size() > 0);
		View tabs = main.findViewById(R.id.tab_indx).getRootView();
		assertEquals(View.VISIBLE, main.findViewById(R.id.tab_indx).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.tab_news).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.tab_my).getVisibility());
		assertTrue(shown(main, IndexFragment.class));

		tabs.findViewById(R.id.tab_news).performClick();
		Wait.until(() -> shown(main, NewsFragment.class));
		assertFalse(shown(main, IndexFragment.class));
		tabs.findViewById(R.id.tab_my).performClick();
		Wait.until(() -> shown(main, MyFragment.class));

		// The first back press must only show the click-to-exit toast and leave the activity
		// running.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.click_to_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
	}

	/**
	 * Searches two levels. A top-level fragment's children are checked before the fragment itself,
	 * so a tab hosted inside a container fragment counts once it is visible. Deeper nesting is not
	 * searched.
	 */
	private static boolean shown(MainActivity main, Class<?> type) {
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			for (android.support.v4.app.Fragment c : f.getChildFragmentManager().getFragments()) {
				if (type.isInstance(c) && c.isVisible()) {
					return true;
				}
			}
			if (type.isInstance(f) && f.isVisible()) {
				return true;
			}
		}
		return false;
	}
}
