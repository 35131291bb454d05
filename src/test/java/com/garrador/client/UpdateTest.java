/*
 * Tests the app update flow against AppServer: MainActivity's version check, the release-notes
 * dialog, DownloadService fetching the file, and the install intent with its notification. setUp
 * runs AsyncTasks inline and gives the installed package the certificate of the "app" key. An APK
 * signed with that key therefore matches, while one signed with "other" does not. Test APKs are
 * built on the fly with keytool, aapt and apksigner under target/update-apk, and
 * ShadowApkDataSource lets the package manager read their signatures.
 */
package com.garrador.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.garrador.client.data.Userdata;
import com.garrador.client.ui.DownloadService;
import com.garrador.client.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyStore;

import stub.server.AppServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowApkDataSource.class)
public class UpdateTest {
	private static final File DIR = new File("target/update-apk");
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the version check answers before the looper goes on
		// The certificate comes from the same PKCS12 store that signedApk("app") later signs with,
		// so the installed and downloaded packages share one key pair. certificate creates the
		// store on first use.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] {new Signature(certificate("app"))};
	}

	@After
	public void tearDown() {
		Fresco.shutDown();
	}

	@Test
	public void newerVersionIsDownloadedAndInstalledOnce() throws Exception {
		File signed = signedApk("app");
		AppServer.start().setUpdateFile(signed);
		Robolectric.buildActivity(MainActivity.class).setup();
		// Five seconds of looper time let the check's posted results bring up the dialog.
		Wait.idleFor(5000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("1. 新增预约加油\n2. 优化订单支付流程\n3. 修复已知问题", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Wait.until(() -> !dialog.isShowing());
		// The button click only records the service intent. download then runs DownloadService on
		// this thread with that intent.
		download(shadowOf(app).getNextStartedService());

		File apk = new File(app.getCacheDir(), "shipfuel-2.0.apk");
		// The saved file must equal the served file byte for byte, stored in the cache dir as
		// shipfuel-2.0.apk.
		assertArrayEquals(Files.readAllBytes(signed.toPath()), Files.readAllBytes(apk.toPath()));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification read here has id 0, and its text must be the download_success string.
		Notification done = shadowOf(notifications).getNotification(0);
		assertEquals(app.getString(R.string.download_success), done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// Only Robolectric's dialog record is cleared. Whatever the app stored about the last
		// check stays, so this second start must not show a dialog.
		ShadowAlertDialog.reset(); // started again within 6 h: no second check
		Robolectric.buildActivity(MainActivity.class).setup();
		Wait.idleFor(5000);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void noDialogWithoutANewerVersion() {
		// Raising the installed versionCode to 2 means the server's offer is not newer, so no
		// dialog may appear.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		AppServer.start();
		Robolectric.buildActivity(MainActivity.class).setup();
		Wait.idleFor(5000);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void fileThatIsNoApkOfThisAppIsRefused() throws Exception {
		AppServer server = AppServer.start();
		// The intent carries the version info the server returns for a check from version 1.0 /
		// code 1, under DownloadService.TAG.
		Intent intent = new Intent(app, DownloadService.class)
				.putExtra(DownloadService.TAG, Userdata.checkVersion("1.0", "1").data);
		// the seed's placeholder (no APK), then this app's package signed with another key
		for (File file : new File[] {new File("stubs/server/update.apk"), signedApk("other")}) {
			server.setUpdateFile(file);
			// Logs are cleared for each file, so the "patch is invalid" match comes from this
			// download only. No install activity may be started for either file.
			ShadowLog.clear();
			download(intent);
			assertNull(shadowOf(app).getNextStartedActivity());
			assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> "patch is invalid".equals(log.msg)));
		}
	}

	private static void download(Intent intent) {
		Robolectric.buildIntentService(DownloadService.class, intent).create().handleIntent();
	}

	/** A version-2 APK of this package signed with the key, made with aapt and apksigner (Debian packages). */
	private static File signedApk(String key) throws Exception {
		// Called first so that DIR and this key's store exist before aapt and apksigner write
		// there.
		certificate(key);
		File manifest = new File(DIR, "AndroidManifest.xml");
		Files.writeString(manifest.toPath(), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
				+ " package=\"com.garrador.client\" android:versionCode=\"2\"><application/></manifest>");
		File unsigned = new File(DIR, "unsigned.apk");
		File signed = new File(DIR, key + ".apk");
		// aapt packages just the manifest, with versionCode 2, against the system
		// framework-res.apk. apksigner then signs with the key's PKCS12 store and the shared
		// password. V4 signing is off, so only the APK itself is produced.
		run("aapt", "package", "-f", "-M", manifest.getPath(), "-I", "/usr/share/android-framework-res/framework-res.apk",
				"-F", unsigned.getPath());
		run("apksigner", "sign", "--ks", DIR + "/" + key + ".p12", "--ks-pass", "pass:secret123",
				"--v4-signing-enabled", "false", "--out", signed.getPath(), unsigned.getPath());
		return signed;
	}

	/** The certificate of a key made once with keytool. */
	private static byte[] certificate(String key) throws Exception {
		File store = new File(DIR, key + ".p12");
		// Stores are kept in target/update-apk across runs, so keytool runs only for a key that
		// has no store yet. The alias is the key name.
		if (!store.exists()) {
			DIR.mkdirs();
			run("keytool", "-genkeypair", "-keystore", store.getPath(), "-storepass", "secret123", "-alias", key,
					"-keyalg", "RSA", "-validity", "10000", "-dname", "CN=" + key);
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(store)) {
			keys.load(in, "secret123".toCharArray());
		}
		return keys.getCertificate(key).getEncoded();
	}

	private static void run(String... command) throws Exception {
		Process process = new ProcessBuilder(command).inheritIO().start();
		// waitFor blocks until the tool exits. A non-zero exit code fails the test, with the
		// command line as the message.
		assertEquals(String.join(" ", command), 0, process.waitFor());
	}
}
