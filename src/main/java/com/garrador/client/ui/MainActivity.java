/*
 * Main tab screen that also runs three background duties. About 5 seconds after creation, if more
 * than six hours have passed since the stored check time, it asks the server for an update through
 * Userdata.checkVersion. If one is offered, it shows a dialog whose OK button starts
 * DownloadService with the UpdateInfo. A back press only exits if a second one follows within 2
 * seconds. A local login broadcast sets a JPush alias built from the user's phone, sent through
 * mHandler, which also retries after a timeout; onDestroy clears that handler and unregisters the
 * receiver.
 */
package com.garrador.client.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.zalvino.async.AsyncDialog;
import cn.zalvino.async.CallBack;
import cn.zalvino.async.Result;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.garrador.client.App;
import com.garrador.client.BaseFragmentActivity;
import com.garrador.client.R;
import com.garrador.client.bean.UpdateInfo;
import com.garrador.client.data.Userdata;
import com.garrador.client.jpush.PushUtil;
import com.garrador.client.ui.my.LoginActivity;
import com.garrador.client.utils.SharePreferenceUtil;

import java.util.Set;
import java.util.concurrent.Callable;

public class MainActivity extends BaseFragmentActivity {

	/**
	 * True only during the 2 seconds after a first back press; a second press in that window
	 * exits.
	 */
	private Boolean exit = false;

	Fragment mTabFragment;
	AsyncDialog mAsyncHandler;
	private final static String CK_TIME = "check_time";
	/**
	 * 1000*60*60*6 = 21,600,000 ms, i.e. 6 hours, well inside int range.
	 */
	private final static int INTERVAL = 1000 * 60 * 60 * 6;
	private UpdateInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mTabFragment = getSupportFragmentManager().findFragmentById(
				R.id.tabs_fragment);
		long last = SharePreferenceUtil.getLong(act, CK_TIME);
		// Math.abs also treats a stored time more than 6 hours in the future as due, for example
		// after a clock change. Within this class the time is saved only in showUpdate, so a check
		// that finds no update runs again on the next launch.
		if (Math.abs(System.currentTimeMillis() - last) > INTERVAL) {
			// Posted through mHandler so that onDestroy's removeCallbacksAndMessages cancels it if
			// the activity closes within the first 5 seconds.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					checkUpdate();
				}
			}, 5000);
		}
		registReceiver();
	}

	// 检查更新
	private void checkUpdate() {
		mAsyncHandler = new AsyncDialog<Result<UpdateInfo>>(this)
				.runAsync(new Callable<Result<UpdateInfo>>() {
					@Override
					public Result<UpdateInfo> call() throws Exception {
						// Both entries may be null if the package lookup failed; they are sent as
						// they are.
						String[] verinfo = getVersion();
						return Userdata.checkVersion(verinfo[0], verinfo[1]);
					}
				}, new CallBack<Result<UpdateInfo>>() {
					@Override
					public void run(Result<UpdateInfo> result) {
						// Only a successful Result that carries data leads to the dialog. Errors
						// such as HTTP_ERR are dropped without any message to the user.
						if (result != null && result.isOk()
								&& result.data != null) {
							info = result.data;
							showUpdate();
						}
					}
				}, 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		// Back is always consumed here, so the activity never finishes through the default back
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Passing null removes every pending runnable and message: the delayed update check, the
		// exit reset and any alias retry.
		mHandler.removeCallbacksAndMessages(null);
		unregistReceiver();
	}

	private void exit() {
		if (exit) {
			finish();
			// System.exit(0) ends the whole process after finish(), not just this activity.
			System.exit(0);
		} else {
			exit = true;
			Toast.makeText(MainActivity.this, R.string.click_to_exit,
					Toast.LENGTH_SHORT).show();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					exit = false;
				}
			}, 2000);
		}
	}

	private void showUpdate() {
		// The time is stored before the dialog appears, so the six-hour window restarts whether
		// the user accepts or cancels.
		SharePreferenceUtil.setValue(act, CK_TIME, System.currentTimeMillis());
		AlertDialog dialog = new AlertDialog.Builder(act)
				.setTitle(R.string.new_ver_Available)
				.setMessage(info.description)
				.setPositiveButton(R.string.dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								down();
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.dialog_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						}).create();
		dialog.show();
	}

	private void down() {
		Intent intent = new Intent(getApplicationContext(),
				DownloadService.class);
		// The key must match the one DownloadService reads, and UpdateInfo travels as a
		// Serializable extra because the service casts getSerializableExtra.
		intent.putExtra(DownloadService.TAG, info);
		startService(intent);
	}

	public String[] getVersion() {
		// versions[0] holds the versionName and versions[1] the versionCode as text; for example,
		// code 12 gives "12". Both stay null if the package info cannot be read.
		String[] versions = new String[2];
		PackageInfo info = null;
		try {
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (info != null) {
			versions[0] = info.versionName;
			versions[1] = String.valueOf(info.versionCode);
		}
		return versions;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are forwarded to the tab fragment so the screens hosted in it receive them.
		if (mTabFragment != null) {
			mTabFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	private static final String TAG = "MainActivity";
	
	// 注册广播
		private void registReceiver() {
			// Registered in onCreate and unregistered in onDestroy. Both calls use the same
			// loginReceiver instance, so the pair must stay matched.
			IntentFilter filter = new IntentFilter(LoginActivity.ACTION_LOGIN);
			LocalBroadcastManager.getInstance(act).registerReceiver(loginReceiver,
					filter);
		}

		// 注销广播
		private void unregistReceiver() {
			LocalBroadcastManager.getInstance(act).unregisterReceiver(
					loginReceiver);
		}

		// 广播接收器
		private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Every login broadcast sends the alias again, so a later login replaces it.
				setAlias();
			}
		};

		// jpush
		private static final int MSG_SET_ALIAS = 1001;

		// 设置别名
		private void setAlias() {
			// The alias is a prefix plus the phone; for example, phone "12345" gives "HYB_12345".
			// App.self.user must already be set when the broadcast arrives. Going through mHandler
			// lets the first attempt and any retries follow the same path.
			String alias = "HYB_" + App.self.user.phone;
			mHandler.sendMessage(mHandler
					.obtainMessage(MSG_SET_ALIAS, alias));
		}

		private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

			@Override
			public void gotResult(int code, String alias, Set<String> tags) {
				String logs;
				// 0 means success and 6002 the timeout named below. Only 6002 leads to a retry,
				// 60,000 ms later and only while PushUtil reports a connection, reusing the alias
				// handed back to this callback.
				switch (code) {
				case 0:
					// 成功
					logs = "Set tag and alias success";
					Log.i(TAG, logs);
					break;
				case 6002:
					// 超时失败，60秒后重试
					logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
					Log.i(TAG, logs);
					if (PushUtil.isConnected(getApplicationContext())) {
						mHandler.sendMessageDelayed(
								mHandler.obtainMessage(MSG_SET_ALIAS, alias),
								1000 * 60);
					} else {
						Log.i(TAG, "No network");
					}
					break;
				default:
					logs = "Failed with errorCode = " + code;
					Log.e(TAG, logs);
				}

			}
		};

		/**
		 * Created during construction on the thread that builds the activity, so messages run on
		 * that thread's looper. For MSG_SET_ALIAS, msg.obj must be the alias String.
		 */
		private final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_SET_ALIAS:
					Log.d(TAG, "Set alias in handler.");
					// Tags are passed as null; the outcome comes back through mAliasCallback.
					JPushInterface.setAliasAndTags(
							getApplicationContext(),
							(String) msg.obj, null, mAliasCallback);
					break;

				default:
					Log.i(TAG, "Unhandled msg - " + msg.what);
				}
			}
		};

}
