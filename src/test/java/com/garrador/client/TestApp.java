package com.garrador.client;

import android.os.AsyncTask;

import com.facebook.soloader.SoLoader;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * The app under Robolectric: no native library dir, so SoLoader runs in test mode. After each test
 * its background tasks finish before Robolectric clears the main looper, so none of them hands its
 * result (a user, a list) to the next test's screens.
 */
public class TestApp extends App implements TestLifecycleApplication {
	@Override
	public void onCreate() {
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
		FutureTask<Void> last = new FutureTask<Void>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(last);
		try {
			last.get(30, TimeUnit.SECONDS);
		} catch (Exception e) {
			throw new AssertionError("background tasks still running after the test", e);
		}
	}
}
