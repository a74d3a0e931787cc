/*
 * Checks Home's buttons: each opens its screen and finishes Home once the feed is loaded, but
 * without feed content or without a network a button only shows a toast and Home stays. Also
 * checks that the footer link opens the website and that back leaves Home.
 */
package com.dorvovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.dorvovio.stubs.Device;
import com.dorvovio.utils.XmlResponseHandler;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTest {

	@Test
	public void eachButtonOpensItsScreenOnceTheFeedIsLoaded() throws Exception {
		loadFeed();
		int[] buttons = { R.id.imgWhatIsK, R.id.imgAbout, R.id.imgLiveRadio };
		Class<?>[] screens = { WhatIsDorvovio.class, About.class, DorvovioRadio.class };
		for (int i = 0; i < buttons.length; i++) {
			// Opened anew each round, since the previous Home is finishing.
			MainScreen home = open(MainScreen.class);
			home.findViewById(buttons[i]).performClick();
			started(screens[i].asSubclass(android.app.Activity.class));
			assertTrue(home.isFinishing());
		}
	}

	@Test
	public void withoutNetworkOrFeedAButtonOnlyToasts() throws Exception {
		String required = RuntimeEnvironment.getApplication().getString(R.string.internet_require);
		loadFeed();
		// The feed is loaded but marked missing, so the button must refuse.
		XmlResponseHandler.xmlContent = false;
		open(MainScreen.class).findViewById(R.id.imgAbout).performClick();
		assertEquals(required, ShadowToast.getTextOfLatestToast());
		assertNull(Device.nextStarted());

		XmlResponseHandler.xmlContent = true;
		goOffline();
		MainScreen home = open(MainScreen.class);
		home.findViewById(R.id.imgWhatIsK).performClick();
		// The second toast, this time from the missing network.
		assertEquals(2, ShadowToast.shownToastCount());
		assertNull(Device.nextStarted());
		assertFalse(home.isFinishing());
	}

	@Test
	public void footerLinkOpensTheWebsiteAndBackLeaves() {
		MainScreen home = open(MainScreen.class);
		assertFooterOpensTheWebsite(home, R.id.footerLink5);

		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
	}
}
