/*
 * Base for the app tests. Before each test it starts the content server and puts every app static
 * back to the value a fresh process would have, because statics keep their values from one test to
 * the next. After each test it stops the server. Its helpers fake a lost network, read and publish
 * the feed, open screens, run the device until a screen starts, and check the intents the app
 * started.
 */
package com.dorvovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dorvovio.constant.DorvovioConstants;
import com.dorvovio.net.NetConnection;
import com.dorvovio.stubs.ContentServer;
import com.dorvovio.stubs.Device;
import com.dorvovio.utils.DorvovioUtils;
import com.dorvovio.utils.XmlResponseHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

/** The device with the content server stand-in, and the app's statics as a new process has them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Started anew for each test; tests may stop it early to simulate an unreachable server.
	 */
	protected ContentServer server;

	@Before
	public void newProcess() throws Exception {
		server = ContentServer.startAsProxy();
		// Each of these is a static the app changes while running; a value left over from an
		// earlier test would change what this test sees.
		XmlResponseHandler.xmlContent = true;
		DorvovioUtils.imageDrawableList = null;
		DorvovioUtils.newFile = false;
		DorvovioConstants.Density = 0;
		DorvovioConstants.curpos = 0;
		DorvovioConstants.resume = true;
		DorvovioRadio.audioStreamer = null;
		DorvovioRadio.startRadioFlag = false;
		// These fields are private, so they are reset through reflection.
		setStatic(SplashScreen.class, "xmlValues", null);
		setStatic(SplashScreen.class, "localHash", null);
		setStatic(DorvovioVideoView.class, "playing", false);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Finds only fields declared on owner itself, and passes null as the target because the field
	 * is static; a wrong name throws NoSuchFieldException.
	 */
	static void setStatic(Class<?> owner, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	static void goOffline() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no network info for Wi-Fi or mobile, the app's connectivity checks find no network.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
	}

	/** The stub's feed as text, for tests that change it before parsing. */
	static String feedText() throws Exception {
		// Relative to the working directory, so tests must run from the module root.
		return new String(Files.readAllBytes(Paths.get("stubs/content/android/dorvovio.xml")), "UTF-8");
	}

	/** Reads the stub's feed with the app's parser and publishes it, as SplashScreen does. */
	static HashMap<String, String> loadFeed() throws Exception {
		// Fetched from DorvovioConstants.xmlFile through the server started in newProcess, so the
		// server must still be running.
		HashMap<String, String> feed = NetConnection.parseTheResponse(
				NetConnection.convertStreamToString(new URL(DorvovioConstants.xmlFile).openStream()));
		DorvovioUtils.setHt(feed);
		return feed;
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup runs the whole create-to-resume sequence, so the screen's views exist on return.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static <T extends Activity> T open(Class<T> screen) {
		return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	/** Runs the device until the app starts a screen. */
	static void runUntilStarted() throws InterruptedException {
		// Only peeks at the intent, so started or Device.nextStarted can still take it; gives up
		// after 20000 ms.
		Device.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 20000);
	}

	static void assertFooterOpensTheWebsite(Activity screen, int footerLink) {
		screen.findViewById(footerLink).performClick();
		// Takes the intent, so it is no longer pending for the next check.
		Intent link = Device.nextStarted();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(screen.getString(R.string.tpslink), link.getDataString());
	}

	/** The intent that the app started last, which must name the given screen. */
	static Intent started(Class<? extends Activity> screen) {
		// Takes the intent, so each call checks a different start.
		Intent intent = Device.nextStarted();
		assertNotNull("no screen started", intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
