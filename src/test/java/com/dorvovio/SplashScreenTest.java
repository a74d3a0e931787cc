/*
 * Tests the splash from launch: it fetches the feed, caches it and its image under Kcache, shows
 * the image and opens Home after a 3 s delay. With no network it shows the internet_require alert
 * and goes on from a cached feed. With no server or feed it shows no_response and opens nothing. A
 * changed lastmodified clears the cached images.
 */
package com.dorvovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.dorvovio.stubs.Device;
import com.dorvovio.utils.DorvovioUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class SplashScreenTest extends AppTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Where the splash keeps the feed file and the images folder.
	 */
	private final File cache = new File(app.getFilesDir(), "Kcache");

	private SplashScreen launch() {
		// The launcher intent, so the splash opens as it does from the home screen.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage("com.dorvovio");
		return open(SplashScreen.class, intent);
	}

	private static List<String> shownMessages() {
		List<String> messages = new ArrayList<String>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Every shown dialog is cast to AlertDialog, so a dialog of another kind here fails
			// the test.
			messages.add(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
		}
		return messages;
	}

	/** Runs the device past the splash's 3 s delay; no screen may follow the splash. */
	private static void assertNoScreenFollows() throws InterruptedException {
		// Wall clock: 4000 ms passes the 3 s delay, with 5000 ms as the limit.
		long end = System.currentTimeMillis() + 4000;
		Device.runUntil(() -> System.currentTimeMillis() > end, 5000);
		assertNull(Device.nextStarted());
	}

	@Test
	public void loadsCachesAndShowsTheFeedThenOpensHome() throws Exception {
		SplashScreen splash = launch();
		runUntilStarted();

		started(MainScreen.class);
		assertTrue(splash.isFinishing());
		assertNotNull(((ImageView) splash.findViewById(R.id.ImageView01)).getDrawable());
		// One image in the cache: the one the splash shows.
		assertEquals(1, new File(cache, "images").list().length);
		assertTrue(new String(Files.readAllBytes(new File(cache, "dorvovio.xml").toPath())).contains("<DorvovioData>"));
		assertEquals("http://m.mediaportal.example/android/about.html", DorvovioUtils.getHt().get("aboutus"));
	}

	@Test
	public void offlineShowsTheAlertAndGoesOnFromTheCachedFeed() throws Exception {
		cache.mkdirs();
		// Puts a feed in the cache before going offline, so the splash has one to fall back to.
		Files.copy(Paths.get("stubs/content/android/dorvovio.xml"), new File(cache, "dorvovio.xml").toPath());
		server.stop();
		goOffline();

		launch();
		runUntilStarted();
		assertTrue(shownMessages().contains(app.getString(R.string.internet_require)));

		started(MainScreen.class);
		assertEquals("http://m.mediaportal.example/android/video3.mp4", DorvovioUtils.getHt().get("video3"));
	}

	@Test
	public void noServerAndNoCacheShowsNoResponseAndOkCloses() throws Exception {
		// The network is up but nothing answers, so only no_response may appear.
		server.stop();
		SplashScreen splash = launch();
		Device.runUntil(() -> shownMessages().contains(app.getString(R.string.no_response)), 20000);

		// Pressing OK must finish the splash within 1000 ms.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.runUntil(splash::isFinishing, 1000);
		assertNoScreenFollows();
	}

	@Test
	public void offlineWithNoCachedFeedShowsNoResponse() throws Exception {
		goOffline();
		launch();
		Device.runUntil(() -> shownMessages().contains(app.getString(R.string.no_response)), 20000);
		// Offline also shows internet_require, next to no_response.
		assertTrue(shownMessages().contains(app.getString(R.string.internet_require)));
		assertNoScreenFollows();
	}

	@Test
	public void backDuringTheSplashImageOpensNoScreen() throws Exception {
		SplashScreen splash = launch();
		// Waits until the image shows, so back comes during the splash delay.
		Device.runUntil(() -> ((ImageView) splash.findViewById(R.id.ImageView01)).getDrawable() != null, 20000);
		splash.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertNoScreenFollows();
	}

	@Test
	public void aChangedLastModifiedClearsTheCachedImages() throws Exception {
		File old = new File(cache, "images/old");
		old.getParentFile().mkdirs();
		assertTrue(old.createNewFile());
		launch();
		runUntilStarted();
		assertFalse(old.exists());

		// Takes the first launch's Home intent, so runUntilStarted waits for the second launch.
		Device.nextStarted();
		assertTrue(old.createNewFile());
		launch();
		runUntilStarted();
		// The feed is the same, so its lastmodified has not changed.
		assertTrue("same lastmodified: cached images stay", old.exists());
	}
}
