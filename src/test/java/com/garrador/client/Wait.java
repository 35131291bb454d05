package com.garrador.client;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.os.AsyncTask;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds, while background work (AsyncTask, server) goes on. */
public final class Wait {
	private Wait() {
	}

	public static void until(BooleanSupplier condition) {
		// The limit is 30 s of wall-clock time, not looper time.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// Runs everything due on the main looper, including results posted by background
			// threads, before each check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met within 30 s");
			}
			try {
				// Real sleep lets background threads and the server go on.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets the main looper's clock run on, firing what was posted with a delay. */
	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
	}

	/** Waits until the background tasks started so far are done; their results wait on the main looper. */
	public static void forBackground() {
		// SERIAL_EXECUTOR runs tasks one at a time in order, so this empty task completes only
		// after every task queued before it.
		FutureTask<Void> last = new FutureTask<Void>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(last);
		try {
			// A timeout after 30 s becomes an assertion failure.
			last.get(30, TimeUnit.SECONDS);
		} catch (Exception e) {
			throw new AssertionError("background tasks still running", e);
		}
	}
}
