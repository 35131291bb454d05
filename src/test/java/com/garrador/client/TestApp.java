package com.garrador.client;

import com.facebook.soloader.SoLoader;

/** The app under Robolectric: no native library dir, so SoLoader runs in test mode. */
public class TestApp extends App {
	@Override
	public void onCreate() {
		SoLoader.setInTestMode();
		super.onCreate();
	}
}
