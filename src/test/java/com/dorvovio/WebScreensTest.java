/*
 * Opens each web-page screen under Robolectric and checks that its WebView last loaded the feed's
 * URL ("wikurls" for WhatIsDorvovio, "aboutus" for About). It also checks that WhatIsDorvovio's
 * back button loads that URL again, and that each screen's main button starts MainScreen and
 * leaves the screen finishing.
 */
package com.dorvovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;

import java.util.HashMap;

public class WebScreensTest extends AppTest {

	private static void assertMainGoesHome(Activity screen, int mainButton) {
		screen.findViewById(mainButton).performClick();
		started(MainScreen.class);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void whatIsShowsTheFeedPageAndItsBackButtonReloadsIt() throws Exception {
		HashMap<String, String> feed = loadFeed();
		WhatIsDorvovio screen = open(WhatIsDorvovio.class);
		WebView web = (WebView) screen.findViewById(R.id.web_engine);
		assertEquals(feed.get("wikurls"), shadowOf(web).getLastLoadedUrl());

		// Moving the view to another URL first means the next check passes only if the back click
		// loads the feed URL again, not because the first load is still the last one.
		web.loadUrl("http://m.mediaportal.example/android/elsewhere.html");
		screen.findViewById(R.id.imgBack).performClick();
		assertEquals(feed.get("wikurls"), shadowOf(web).getLastLoadedUrl());

		assertFooterOpensTheWebsite(screen, R.id.footerLink1);
		assertMainGoesHome(screen, R.id.imgMain);
	}

	@Test
	public void whatIsWithoutItsPageInTheFeedKeepsItsButtons() throws Exception {
		loadFeed().remove("wikurls");
		WhatIsDorvovio screen = open(WhatIsDorvovio.class);
		// Only checks that the back click throws nothing: no URL is compared, as the feed holds
		// none for this page.
		screen.findViewById(R.id.imgBack).performClick();
		assertMainGoesHome(screen, R.id.imgMain);
	}

	@Test
	public void aboutShowsTheFeedPage() throws Exception {
		HashMap<String, String> feed = loadFeed();
		About screen = open(About.class);
		WebView web = (WebView) screen.findViewById(R.id.web_about_engine);
		assertEquals(feed.get("aboutus"), shadowOf(web).getLastLoadedUrl());
		assertMainGoesHome(screen, R.id.imgabtMain);
	}
}
