/*
 * Shows the signed-in user's profile (avatar, nickname, ship name, ship number) and lets the user
 * edit it or log out. Avatar changes go through several steps: tapping the avatar row opens a
 * MenuPop, onChoose starts a camera or gallery intent, and onActivityResult turns the returned
 * data into a local file path. That path then goes to uploadAvatar, which sends it through
 * Userdata.uploadHeadImg and, on success, updates App.self.user and the head image. The text rows
 * are read from the shared App.self.user in onResume, so values changed in UpdateInfoActivity
 * appear when the user comes back.
 */
package com.garrador.client.ui.my;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalvino.async.AsyncDialog;
import cn.zalvino.async.CallBack;
import cn.zalvino.async.Result;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garrador.client.App;
import com.garrador.client.BaseActivity;
import com.garrador.client.Config;
import com.garrador.client.R;
import com.garrador.client.bean.UploadHeadResult;
import com.garrador.client.bean.User;
import com.garrador.client.data.Userdata;
import com.garrador.client.utils.StringUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener, MenuPop.OnMenuChooseListener {

	/**
	 * Both request codes are matched in onActivityResult; getImageFromCamera starts its intent on
	 * whatever activity it is given, so that activity receives code 104.
	 */
	public static final int REQUEST_CODE_PICK_IMAGE = 103;
	public static final int REQUEST_CODE_CAPTURE_CAMERA = 104;

	SimpleDraweeView mHead;
	TextView mNickname;
	TextView mShipName;
	TextView mShipNo;

	/**
	 * At most one menu is kept: a previous one is dismissed before a new one is made, and
	 * onDestroy dismisses one still showing.
	 */
	MenuPop mMenuPop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		findViewById(R.id.comm_btn_left).setOnClickListener(this);

		((TextView) findViewById(R.id.comm_txt_title))
				.setText(R.string.user_info);
		findViewById(R.id.user_avtar_ll).setOnClickListener(this);
		findViewById(R.id.user_nike_ll).setOnClickListener(this);
		findViewById(R.id.ship_name_ll).setOnClickListener(this);
		findViewById(R.id.ship_no_ll).setOnClickListener(this);
		mNickname = findViewById(R.id.user_nike);
		mShipName = findViewById(R.id.ship_name);
		mShipNo = findViewById(R.id.ship_no);
		mHead = findViewById(R.id.user_head);
		// The avatar is loaded from the stored URL only when it is non-empty; otherwise the
		// layout's default image stays.
		if (!StringUtil.isNull(App.self.user.url)) {
			mHead.setImageURI(Uri.parse(App.self.user.url.replace(
					"http://", "http://www.")));
		}
		
		findViewById(R.id.logout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (R.id.comm_btn_left == v.getId()) {
			finish();
		} else if (R.id.user_avtar_ll == v.getId()) {
			if (mMenuPop != null) {
                mMenuPop.dismiss();
            }
            mMenuPop = new MenuPop(this);
			mMenuPop.showAtLocation(v, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
            mMenuPop.setOnMenuChooseListener(this);
		} else if (R.id.user_nike_ll == v.getId()) {
			// Each text row opens the same editor with a different type constant; the edited value
			// is shown again by onResume.
			UpdateInfoActivity.toUpdateInfoActivity(act, UpdateInfoActivity.TYPE_NICKNAME);
		} else if (R.id.ship_name_ll == v.getId()) {
			UpdateInfoActivity.toUpdateInfoActivity(act, UpdateInfoActivity.TYPE_SHIP_NAME);
		} else if (R.id.ship_no_ll == v.getId()) {
			UpdateInfoActivity.toUpdateInfoActivity(act, UpdateInfoActivity.TYPE_SHIP_NO);
		} else if (R.id.logout == v.getId()) {
			// The logout broadcast is sent before the account is cleared and this screen finishes.
			LocalBroadcastManager.getInstance(act).sendBroadcast(
					new Intent(LoginActivity.ACTION_LOGOUT));
			LoginActivity.cleanAccount();
			this.finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 回到前台时,用当前个人信息刷新界面
		User u = App.self.user;
		// Nothing is refreshed when no user is set.
		if (u != null && mNickname != null) {
			mNickname.setText(u.username);
			mShipName.setText(u.shipname);
			mShipNo.setText(u.shipno);
		}
	}

	@Override
	public void onChoose(int id) {
		if (R.id.take_pic == id) {
			getImageFromCamera(act);
		} else if (R.id.choose_album == id) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
		}
	}

	public static void getImageFromCamera(Activity act) {
		String state = Environment.getExternalStorageState();
		// The camera is only launched when external storage reports MEDIA_MOUNTED, because a
		// captured shot may be saved under Config.PIC_BASE_PATH; otherwise a toast asks for an SD
		// card.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			Intent getImageByCamera = new Intent(
					"android.media.action.IMAGE_CAPTURE");
			act.startActivityForResult(getImageByCamera,
					REQUEST_CODE_CAPTURE_CAMERA);
		} else {
			Toast.makeText(act.getApplicationContext(), "请确认已经插入SD卡",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, such as a cancelled pick, are dropped without a message.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_PICK_IMAGE) {
				if (data == null) {
					Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG)
							.show();
					return;
				}

				Uri photoUri = data.getData();
				if (photoUri == null) {
					Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG)
							.show();
					return;
				}
				String[] projection = { Images.Media.DATA };
				// The projection asks only for the DATA column, which holds the file path; if the
				// cursor is null, picPath stays null and the wrong-file toast is shown.
				Cursor cursor = managedQuery(photoUri, projection, null, null, null);
				String picPath = null;
				if (cursor != null) {
					int columnIndex = cursor
							.getColumnIndexOrThrow(projection[0]);
					cursor.moveToFirst();
					picPath = cursor.getString(columnIndex);
					try {
						// The cursor is closed here only on API levels below 14.
						if (Integer.parseInt(Build.VERSION.SDK) < 14)
							cursor.close();
					} catch (Exception e) {
						Log.e("BaseActivity", "error:" + e);
					}
				}
				Log.e("BaseActivity", "imagePath = " + picPath);
				// Only the exact suffixes .png, .PNG, .jpg and .JPG pass, so "/sdcard/a.jpeg" or
				// "b.Jpg" is rejected with a toast.
				if (picPath != null
						&& (picPath.endsWith(".png")
								|| picPath.endsWith(".PNG")
								|| picPath.endsWith(".jpg") || picPath
								.endsWith(".JPG"))) {
					uploadAvatar(picPath);
				} else {
					Toast.makeText(this, "选择图片文件不正确", Toast.LENGTH_LONG).show();
				}
			} else if (requestCode == REQUEST_CODE_CAPTURE_CAMERA) {
				// A camera result with a URI uses its path; without one, the thumbnail Bitmap in
				// the "data" extra is saved as a JPEG first; a result with no data is a failed shot.
				Uri uri = data != null ? data.getData() : null;
				String path = null;
				if (uri != null) {
					path = uri.getPath();
				}
				if (StringUtil.isNull(path)) {
					Bundle bundle = data != null ? data.getExtras() : null;
					if (bundle != null) {
						Bitmap photo = (Bitmap) bundle.get("data");
						// The directory is created first so the new file can be opened; the name
						// is the current time in milliseconds plus ".jpg", so each shot gets a
						// fresh file.
						new File(Config.PIC_BASE_PATH).mkdirs();
						String spath = Config.PIC_BASE_PATH
								+ System.currentTimeMillis() + ".jpg";
						// The upload starts only if saving succeeded; a failed save shows no
						// message.
						if (saveImage(photo, spath)) {
							uploadAvatar(spath);
						}
					} else {
						Toast.makeText(this, "拍照出错", Toast.LENGTH_LONG).show();
					}
				} else {
					uploadAvatar(path);
				}
			}
		}

	}

	private void uploadAvatar(final String picPath) {
		// The Callable performs the upload and its Result is handed to the CallBack;
		// R.string.http_connection is passed along with them.
		AsyncDialog<Result<UploadHeadResult>> async = new AsyncDialog<Result<UploadHeadResult>>(this);
		async.runAsync(new Callable<Result<UploadHeadResult>>() {
			@Override
			public Result<UploadHeadResult> call() throws Exception {
				return Userdata.uploadHeadImg(picPath);
			}
		}, new CallBack<Result<UploadHeadResult>>() {
			@Override
			public void run(Result<UploadHeadResult> result) {
				// On success, the local file URI goes into lurl and is displayed, and the server
				// URL replaces url for later loads; a null result shows nothing.
				if (result != null && result.isOk()) {
					Toast.makeText(UserInfoActivity.this, R.string.update_avtar_ok, Toast.LENGTH_SHORT)
							.show();
					App.self.user.lurl = "file://" + picPath;
					App.self.user.url = result.data.url;
					mHead.setImageURI(Uri.parse(App.self.user.lurl));
				} else if (result != null) {
					Toast.makeText(UserInfoActivity.this, result.message, Toast.LENGTH_SHORT)
						.show();
				}
			}
		}, R.string.http_connection);

	}

	/**
	 * 保存图片至本地
	 * 
	 * @param bitmap
	 * @param path
	 * @return
	 */
	public static boolean saveImage(Bitmap bitmap, String path) {
		// The method returns true only if compressing at JPEG quality 60 and flushing finish
		// without an exception; an existing file at path is overwritten, and an OutOfMemoryError
		// also leaves the result false.
		boolean result = false;
		try (BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(path, false))) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bos);
			bos.flush();
			bos.close();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {

		}

		return result;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A menu still on screen is dismissed when the activity is destroyed.
		if (mMenuPop != null && mMenuPop.isShowing()) {
			mMenuPop.dismiss();
		}
	}
}
