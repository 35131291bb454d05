package com.garrador.client;

import com.facebook.soloader.SoLoader;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

/**
 * The app under Robolectric: no native library dir, so SoLoader runs in test mode. After each test
 * its background tasks finish before Robolectric clears the main looper, so none of them hands its
 * result (a user, a list) to the next test's screens.
 */
public class TestApp extends App implements TestLifecycleApplication {
	@Override
	public void onCreate() {
		// Set before super.onCreate() so that the app's own setup already sees SoLoader in test
		// mode.
		SoLoader.setInTestMode();
		super.onCreate();
	}

	@Override
	public void beforeTest(Method method) {
	}

	@Override
	public void prepareTest(Object test) {
	}

	@Override
	public void afterTest(Method method) {
		// Blocks for up to 30 s and fails the test if queued tasks haven't finished by then.
		Wait.forBackground();
	}
}
