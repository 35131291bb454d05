/*
 * Drives the login, registration, password-reset and logout screens end to end under Robolectric
 * against a stub server. Each test checks what the screens show and what ends up stored: the app's
 * current user, the saved login preferences, the push alias and the server's records. Accounts are
 * registered or logged in first. Because the screens' network work finishes asynchronously, the
 * tests wait on toasts, finishing activities or log lines before asserting.
 */
package com.garrador.client.ui.my;

import static com.garrador.client.ui.my.Ui.click;
import static com.garrador.client.ui.my.Ui.next;
import static com.garrador.client.ui.my.Ui.saved;
import static com.garrador.client.ui.my.Ui.text;
import static com.garrador.client.ui.my.Ui.type;
import static com.garrador.client.ui.my.Ui.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.garrador.client.Accounts;
import com.garrador.client.App;
import com.garrador.client.R;
import com.garrador.client.Wait;
import com.garrador.client.bean.User;
import com.garrador.client.data.Userdata;
import com.garrador.client.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import stub.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * One stub server per test instance; tests read verification codes and stored user records
	 * from it directly.
	 */
	private final AppServer server = AppServer.start();

	@After
	public void tearDown() {
		// Fresco keeps process-wide state, so it is shut down after every test to keep one test's
		// image pipeline out of the next.
		Fresco.shutDown();
	}

	@Test
	public void loginFromMyTabSetsPushAliasAndRemembersLogin() {
		String phone = Accounts.register();
		ActivityController<MainActivity> mc = Ui.myTab(null);
		MainActivity main = mc.get();
		// With nobody logged in, the name slot shows the login label.
		assertEquals(main.getString(R.string.login), text(main, R.id.user_name));
		click(main, R.id.user_head);
		// Pausing here lets the later resume run the main screen's refresh after login, as a real
		// return would.
		mc.pause();
		LoginActivity login = next(main, LoginActivity.class).get();
		type(login, R.id.phone_edite_view, phone);
		type(login, R.id.pwd_edite_view, Accounts.PASSWORD);
		click(login, R.id.login);
		// Login is asynchronous; the login screen finishing signals that the server accepted the
		// credentials.
		Wait.until(login::isFinishing);

		assertEquals(phone, App.self.user.phone);
		assertEquals(phone, saved(LoginActivity.PHONE));
		assertEquals(Accounts.PASSWORD, saved(LoginActivity.PASSWORD));
		// The alias is set in the background, so the test waits for the success line logged under
		// the MainActivity tag.
		Wait.until(() -> ShadowLog.getLogsForTag("MainActivity").stream()
				.anyMatch(l -> l.msg.equals("Set tag and alias success")));
		assertEquals("HYB_" + phone, main.getSharedPreferences("jpush", 0).getString("alias", null));
		mc.resume();
		// The default name is the prefix plus the phone from index 7 on, the last four digits of
		// an 11-digit number; a new account's balance shows as 0.00.
		assertEquals("船长" + phone.substring(7), text(Ui.my(main), R.id.user_name));
		assertEquals("钱包:0.00元", text(Ui.my(main), R.id.my_wallt));
	}

	@Test
	public void loginChecksInputAndForgetsPasswordWhenUnticked() {
		String phone = Accounts.register();
		// Storing the password "old" first lets the last assertion prove that the unticked box
		// overwrote it.
		Ui.saveLogin("", "old");
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// Dropping the first digit leaves the number one digit short, which fails the local phone
		// check.
		type(login, R.id.phone_edite_view, phone.substring(1));
		click(login, R.id.login);
		waitToast(login.getString(R.string.phone_err));
		type(login, R.id.phone_edite_view, phone);
		// A single space counts as an empty password.
		type(login, R.id.pwd_edite_view, " ");
		click(login, R.id.login);
		waitToast(login.getString(R.string.pwd_null));
		type(login, R.id.pwd_edite_view, "wrong1");
		click(login, R.id.login);
		// A wrong password is rejected by the server and no user is set.
		waitToast("手机号或密码错误");
		assertNull(App.self.user);

		// The remember box starts ticked; this click unticks it, so the login below saves an empty
		// password.
		click(login, R.id.checkbox);
		type(login, R.id.pwd_edite_view, Accounts.PASSWORD);
		click(login, R.id.login);
		Wait.until(login::isFinishing);
		assertEquals(phone, App.self.user.phone);
		assertEquals("", saved(LoginActivity.PASSWORD));
	}

	@Test
	public void registerInTwoStepsThenLoggedIn() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		click(login, R.id.regist);
		// Peeked without consuming it, so the same request can later carry the registration result
		// back.
		Intent request = shadowOf(login).peekNextStartedActivity();
		RegistActivity reg = next(login, RegistActivity.class).get();
		String phone = Accounts.newPhone();
		type(reg, R.id.phone_edite_view, phone);
		click(reg, R.id.next);
		assertEquals(View.VISIBLE, reg.findViewById(R.id.step2).getVisibility());
		click(reg, R.id.get_code_rv);
		TextView getCode = reg.findViewById(R.id.get_code_rv);
		Wait.until(() -> !getCode.isEnabled());
		// Requesting a code disables the button and starts a countdown: 60 at once, 59 after one
		// second of idle time.
		assertEquals("60秒后重新获取", getCode.getText().toString());
		Wait.idleFor(1000);
		assertEquals("59秒后重新获取", getCode.getText().toString());

		String code = server.lastCode(phone);
		type(reg, R.id.code_edite_view, code);
		// Five characters is one short of the six-character minimum.
		type(reg, R.id.pwd_edite_view, "abc12");
		click(reg, R.id.submit);
		waitToast("密码最少输入6位");
		// A leading zero spoils only the code, so the server's code check is what fails.
		type(reg, R.id.code_edite_view, "0" + code);
		type(reg, R.id.pwd_edite_view, "abc123");
		type(reg, R.id.nike_edite_view, "新船长");
		type(reg, R.id.shipname_edite_view, "远洋号");
		type(reg, R.id.shipno_edite_view, "HY009");
		click(reg, R.id.submit);
		waitToast("验证码错误");
		type(reg, R.id.code_edite_view, code);
		click(reg, R.id.submit);
		Wait.until(reg::isFinishing);

		ShadowActivity result = shadowOf(reg);
		// Robolectric does not pass results between activities by itself, so the result is
		// delivered by hand; the login screen fills in the new credentials and logs in.
		shadowOf(login).receiveResult(request, result.getResultCode(), result.getResultIntent());
		assertEquals(phone, text(login, R.id.phone_edite_view));
		assertEquals("abc123", text(login, R.id.pwd_edite_view));
		Wait.until(login::isFinishing);
		assertEquals(phone, App.self.user.phone);
		AppServer.User u = server.user(phone);
		assertEquals("新船长 远洋号 HY009", u.username + " " + u.shipname + " " + u.shipno);
	}

	@Test
	public void registerChecksPhoneAgreementAndUsedPhone() {
		String used = Accounts.register();
		RegistActivity reg = Robolectric.setupActivity(RegistActivity.class);
		// Replacing the first digit with 2 makes the number fail the phone check.
		type(reg, R.id.phone_edite_view, "2" + used.substring(1));
		click(reg, R.id.next);
		waitToast(reg.getString(R.string.phone_err));
		type(reg, R.id.phone_edite_view, used);
		// The agreement box starts ticked; unticking it blocks the step change and step two stays
		// hidden.
		click(reg, R.id.checkbox_step1);
		click(reg, R.id.next);
		waitToast(reg.getString(R.string.not_agree_regist));
		assertEquals(View.GONE, reg.findViewById(R.id.step2).getVisibility());
		click(reg, R.id.checkbox_step1);
		click(reg, R.id.next);

		type(reg, R.id.code_edite_view, server.lastCode(used));
		type(reg, R.id.pwd_edite_view, "abc123");
		type(reg, R.id.nike_edite_view, "重名");
		click(reg, R.id.submit);
		// The server refuses an already registered phone, and the screen stays open.
		waitToast("该手机号已注册");
		assertFalse(reg.isFinishing());
	}

	@Test
	public void resetPasswordFromLogin() {
		String phone = Accounts.register();
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		click(login, R.id.forget_pwd);
		PasswordResetActivity reset = next(login, PasswordResetActivity.class).get();
		type(reset, R.id.phone_edite_view, phone);
		click(reset, R.id.get_code_rv);
		waitToast(reset.getString(R.string.get_code_ok));
		type(reset, R.id.code_edite_view, server.lastCode(phone));
		type(reset, R.id.pwd_edite_view, "newpass1");
		type(reset, R.id.pwd2_edite_view, "newpass2");
		click(reset, R.id.reset);
		waitToast("请输入相同的密码");
		type(reset, R.id.pwd2_edite_view, "newpass1");
		click(reset, R.id.reset);
		Wait.until(reset::isFinishing);

		// Logging in through the data layer proves that only the new password works now.
		assertTrue(Userdata.login(phone, "newpass1", "t").isOk());
		assertFalse(Userdata.login(phone, Accounts.PASSWORD, "t").isOk());
	}

	@Test
	public void logoutClearsUserAndReturnsHome() {
		User user = Accounts.login();
		Ui.saveLogin(user.phone, Accounts.PASSWORD);
		MainActivity main = Ui.myTab(null).get();
		click(main, R.id.user_head);
		Activity info = next(main, UserInfoActivity.class).get();
		click(info, R.id.logout);
		// Logout finishes the info screen at once; clearing the user and switching fragments
		// follow asynchronously.
		assertTrue(info.isFinishing());
		Wait.until(() -> App.self.user == null);
		Wait.until(() -> main.getSupportFragmentManager().findFragmentByTag("0").isVisible());
		assertFalse(main.getSupportFragmentManager().findFragmentByTag("2").isVisible());
		// Both saved credentials are cleared, so their concatenation is empty.
		assertEquals("", saved(LoginActivity.PHONE) + saved(LoginActivity.PASSWORD));
	}
}
