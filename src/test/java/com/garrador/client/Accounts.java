package com.garrador.client;

import com.garrador.client.bean.User;
import com.garrador.client.data.Userdata;

import java.util.concurrent.atomic.AtomicInteger;

import stub.server.AppServer;

/** Test accounts: a fresh phone per call, registered and logged in through the app's Userdata. */
public final class Accounts {
	private static final AtomicInteger next = new AtomicInteger();
	public static final String PASSWORD = "secret123";

	private Accounts() {
	}

	public static String newPhone() {
		// Eight digits follow 139: microseconds plus a counter, modulo 1e8. Calls in the same
		// microsecond therefore still differ. For example, 12345678901 µs plus 1 gives
		// 13945678902.
		return String.format("139%08d", (System.nanoTime() / 1000 + next.incrementAndGet()) % 100000000);
	}

	/** Registers a new account on the server and returns its phone. */
	public static String register() {
		AppServer server = AppServer.start();
		String phone = newPhone();
		// The code is read back from the server, so getCode must succeed before registering. The
		// nickname takes the phone's last four digits.
		if (!Userdata.getCode(phone).isOk()
				|| !Userdata.register(phone, server.lastCode(phone), PASSWORD, "船长" + phone.substring(7), "海运号", "ZS001").isOk()) {
			throw new AssertionError("register failed for " + phone);
		}
		return phone;
	}

	/** Registers a new account and logs it in as App.self.user. */
	public static User login() {
		String phone = register();
		User user = Userdata.login(phone, PASSWORD, "token").data;
		// Later code that reads App.self.user sees this account as logged in.
		App.self.user = user;
		return user;
	}
}
