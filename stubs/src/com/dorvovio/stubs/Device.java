/*
 * Stand-in for the device's system side, under Robolectric: it starts an activity by its intent as
 * the system does, hands on the intents that the app starts, and runs the main looper, with its
 * clock, while the app's own threads work.
 */
package com.dorvovio.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

public final class Device {

	private Device() {
	}

	/** Creates, starts and resumes the activity that the intent names. */
	public static Activity start(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		// Unlike the system, setup() runs create, start, resume and the rest in one call on this
		// thread, with nothing posted to the looper first.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The next intent that the app started, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Runs the main looper as time passes until the condition holds; fails after the timeout. */
	public static void runUntil(BooleanSupplier done, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out after " + timeoutMillis + " ms");
			}
			Thread.sleep(20);
			// Unlike a device's main looper, which runs on its own, this one advances only here,
			// by 20 ms after each 20 ms of real sleep.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}
}
