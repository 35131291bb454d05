/*
 * Boots the app under Robolectric as a launcher tap would. It starts AppServer, resolves the
 * package's launch intent, builds that activity and runs its delayed work, then builds whatever
 * activity it started next. Once the main screen has had time to settle, it renders the decor view
 * into a bitmap saved as PNG. It then walks the visible view tree printing every non-empty text,
 * and shuts Fresco down last.
 */
package com.garrador.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

import stub.server.AppServer;

/**
 * The README's start command: starts the server stand-in, launches the manifest's launcher,
 * follows it to the main screen, writes target/screenshot.png and prints the texts shown.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppServer.start();
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = launch(launch);
		// 1.5 s of looper time fires the launcher's delayed start of the next activity.
		// getNextStartedActivity only returns the recorded intent, so launch builds that activity
		// by hand.
		Wait.idleFor(1500);
		Intent next = shadowOf(activity).getNextStartedActivity();
		Activity main = launch(next);
		// Each round moves the looper clock 50 ms and sleeps 30 ms of real time, so background
		// loads get a chance to post their results. Sixty rounds make up the looper time.
		for (int i = 0; i < 60; i++) { // 3 s, less than the banner's paging interval
			Wait.idleFor(50);
			Thread.sleep(30);
		}
		View decor = main.getWindow().getDecorView();
		// Uses the decor's laid-out size after setup; createBitmap rejects a width or height of
		// zero.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		Wait.idleFor(500); // the first draw starts the images' fade-in
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + main.getClass().getName() + " (target/screenshot.png)");
		printTexts(decor);
		Fresco.shutDown();
	}

	@SuppressWarnings("unchecked")
	private static Activity launch(Intent intent) throws ClassNotFoundException {
		// The intent must name an explicit component. Its class is loaded by name and the cast to
		// an Activity type is unchecked.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void printTexts(View view) {
		// A hidden view is skipped with its whole subtree, so texts inside invisible tabs or
		// panels are not printed.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
