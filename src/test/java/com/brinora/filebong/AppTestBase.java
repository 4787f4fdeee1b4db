/*
 * Gives the app's Robolectric tests a fresh backend server for each test and a polling wait. The
 * wait drives the main looper while the app's own background threads finish, and subclasses reach
 * the running server through the server field.
 */
package com.brinora.filebong;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

import stubserver.BackendServer;

/**
 * The host's part shared by the tests: the backend replacement from stubs/ runs for each test,
 * and the main looper is run while the app's background work (real threads) finishes.
 */
public abstract class AppTestBase {
	protected BackendServer server;

	@Before
	public void startBackend() throws Exception {
		server = new BackendServer(new File("stubs/server/data"));
		server.start();
	}

	@After
	public void stopBackend() {
		server.stop();
	}

	/** Runs the main looper, delayed posts included, until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) {
		// Twenty seconds of real time is the ceiling. The clock is checked only after the
		// condition, so a condition that holds on the last pass still succeeds.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Each pass advances the looper clock by 100 ms so delayed posts fire, then sleeps 20
			// ms so the app's threads can progress.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
