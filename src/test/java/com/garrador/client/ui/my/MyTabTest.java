/*
 * Exercises the my tab and the screens behind it: starting logged in from saved credentials,
 * editing profile fields, changing the avatar from the album or the camera, sending feedback and
 * reading the about text. Each test logs in through Accounts, clicks and types through the
 * screens, then checks both what is displayed and what the stub server stored. For the avatar test
 * a fake media-store provider, Media, is installed; its static path decides which file an album
 * pick resolves to.
 */
package com.garrador.client.ui.my;

import static com.garrador.client.ui.my.Ui.click;
import static com.garrador.client.ui.my.Ui.next;
import static com.garrador.client.ui.my.Ui.text;
import static com.garrador.client.ui.my.Ui.type;
import static com.garrador.client.ui.my.Ui.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.PopupWindow;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.garrador.client.Accounts;
import com.garrador.client.App;
import com.garrador.client.Config;
import com.garrador.client.R;
import com.garrador.client.SplashActivity;
import com.garrador.client.Wait;
import com.garrador.client.bean.User;
import com.garrador.client.data.CouponData;
import com.garrador.client.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import stub.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class MyTabTest {
	/**
	 * Kept per test to set a balance and to read back stored users and feedback.
	 */
	private final AppServer server = AppServer.start();

	@After
	public void tearDown() {
		Fresco.shutDown();
	}

	@Test
	public void savedLoginStartsLoggedInAndMyTabShowsNameWalletAndCoupons() {
		User user = Accounts.login();
		// Fetching two coupons through the data layer gives the tab a count of two to show.
		assertTrue(CouponData.get(1).isOk() && CouponData.get(3).isOk());
		// A balance of 12.5 is shown with two decimals, as 12.50.
		server.user(user.phone).balance = 12.5;
		// With the in-memory user cleared and credentials saved, the splash screen must log in on
		// its own.
		App.self.user = null;
		Ui.saveLogin(user.phone, Accounts.PASSWORD);

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Wait.until(() -> App.self.user != null);
		// Lets 1500 ms of scheduled work run before reading the intent the splash screen started.
		Wait.idleFor(1500);
		MainActivity main = Ui.myTab(shadowOf(splash).getNextStartedActivity()).get();
		// Coupons load asynchronously, so the test waits for the label.
		Wait.until(() -> text(Ui.my(main), R.id.my_coupan).equals("优惠券:2张"));
		assertEquals(user.username, text(Ui.my(main), R.id.user_name));
		assertEquals("钱包:12.50元", text(Ui.my(main), R.id.my_wallt));
	}

	@Test
	public void nicknameShipNameAndShipNumberAreSavedAndShown() {
		User user = Accounts.login();
		ActivityController<UserInfoActivity> c = openUserInfo();
		UserInfoActivity info = c.get();
		// Each row lists the clickable row, the view that shows its value, and the prompt shown
		// when the value is empty.
		int[][] rows = {{R.id.user_nike_ll, R.id.user_nike, R.string.input_nike},
				{R.id.ship_name_ll, R.id.ship_name, R.string.input_shipname},
				{R.id.ship_no_ll, R.id.ship_no, R.string.input_shipno}};
		for (int[] row : rows) {
			click(info, row[0]);
			// Pausing the info screen lets the resume after each edit refresh the shown value.
			c.pause();
			UpdateInfoActivity edit = next(info, UpdateInfoActivity.class).get();
			// Saving an empty value shows that row's prompt and keeps the editor open.
			type(edit, R.id.edite_view, "");
			click(edit, R.id.comm_txt_btn_right);
			waitToast(edit.getString(row[2]));
			// The new value is the prefix followed by the row's numeric view id, so each row gets
			// a distinct value.
			type(edit, R.id.edite_view, "新" + row[0]);
			click(edit, R.id.comm_txt_btn_right);
			Wait.until(edit::isFinishing);
			c.resume();
			assertEquals("新" + row[0], text(info, row[1]));
		}
		AppServer.User u = server.user(user.phone);
		// All three edits reached the server's record.
		assertEquals("新" + rows[0][0] + " 新" + rows[1][0] + " 新" + rows[2][0], u.username + " " + u.shipname + " " + u.shipno);
	}

	@Test
	public void avatarFromAlbumOrCameraIsUploadedAndShown() throws Exception {
		User user = Accounts.login();
		// Registering Media under the media store authority makes the album result resolve to
		// Media.path.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UserInfoActivity info = openUserInfo().get();
		Intent pick = menu(info, R.id.choose_album);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Intent picked = new Intent().setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// A gif path is refused with an error toast.
		Media.path = "/sdcard/a.gif";
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, picked);
		waitToast("选择图片文件不正确");

		File png = new File(App.self.getCacheDir(), "head.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// An 8 by 8 bitmap written as PNG gives a real image file for the accepted pick.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Media.path = png.getPath();
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, picked);
		waitToast(info.getString(R.string.update_avtar_ok));
		// The server keeps the uploaded file's png extension, and the head view loads the local
		// file.
		assertTrue(server.user(user.phone).url.endsWith(".png"));
		assertTrue(info.mHead.getController().toString().contains("file://" + png.getPath()));

		Intent camera = menu(info, R.id.take_pic);
		// A camera result without data counts as a failed shot.
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		waitToast("拍照出错");
		// The shot comes back as a bitmap under the "data" extra.
		Intent shot = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, shot);
		// The shot is uploaded as a jpg; the server record and the in-memory user both update
		// asynchronously.
		Wait.until(() -> server.user(user.phone).url.endsWith(".jpg"));
		Wait.until(() -> App.self.user.url.endsWith(".jpg"));
		assertTrue(App.self.user.lurl.startsWith("file://" + Config.PIC_BASE_PATH));
		assertTrue(new File(App.self.user.lurl.substring(7)).exists());
		assertTrue(info.mHead.getController().toString().contains(App.self.user.lurl));
	}

	@Test
	public void feedbackIsStoredAndMoreShowsAboutUs() {
		User user = Accounts.login();
		MainActivity main = Ui.myTab(null).get();
		Ui.my(main).findViewById(R.id.menu_feedback).performClick();
		FeedBackActivity feedback = next(main, FeedBackActivity.class).get();
		// Submitting with no content is refused.
		click(feedback, R.id.submit);
		waitToast(feedback.getString(R.string.input_feed_back_null));
		type(feedback, R.id.content_edite_view, "加油站太少 " + user.phone);
		type(feedback, R.id.email_edite_view, "mate@ship.example");
		click(feedback, R.id.submit);
		// The screen finishes first; the success toast follows.
		Wait.until(feedback::isFinishing);
		waitToast(feedback.getString(R.string.feed_back_ok));
		List<AppServer.Feedback> all = server.feedback();
		AppServer.Feedback last = all.get(all.size() - 1);
		// The last stored entry holds the user's id, the advice and the email as typed.
		assertEquals(user.id + " 加油站太少 " + user.phone + " mate@ship.example", last.userId + " " + last.advice + " " + last.email);

		Ui.my(main).findViewById(R.id.menu_more).performClick();
		SettingActivity setting = next(main, SettingActivity.class).get();
		// The about text arrives asynchronously, so the test waits for its opening words.
		Wait.until(() -> text(setting, R.id.about_us).startsWith("船舶加油服务平台为船东和船员提供在线加油"));
	}

	/** The user info screen, opened from the my tab by the avatar. */
	private static ActivityController<UserInfoActivity> openUserInfo() {
		MainActivity main = Ui.myTab(null).get();
		Ui.my(main).findViewById(R.id.user_head).performClick();
		return next(main, UserInfoActivity.class);
	}

	/** Taps the avatar row, then an entry of the menu it pops up; returns the intent that entry started. */
	private static Intent menu(UserInfoActivity info, int entry) {
		click(info, R.id.user_avtar_ll);
		// The menu is a popup window, the latest one recorded by the application's shadow.
		PopupWindow pop = shadowOf(App.self).getLatestPopupWindow();
		assertTrue(pop instanceof MenuPop && pop.isShowing());
		pop.getContentView().findViewById(entry).performClick();
		// Returning the started intent lets the test answer it later with receiveResult.
		return shadowOf(info).getNextStartedActivity();
	}

	/** The media store's answer to the album pick: one row whose file is at path. */
	public static class Media extends ContentProvider {
		/**
		 * Static so the test can change it between picks while the provider instance created by
		 * Robolectric reads the current value.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The single value fills one column, so the projection must name exactly one;
			// MatrixCursor rejects a row of any other length.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] {path});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI reports a generic image type.
			return "image/*";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
