/*
 * Runs every screen at xxhdpi, which is above 400 dpi, and checks that each opens with all the
 * views its layout there must contain. The splash runs first so its feed is loaded before the
 * other screens open.
 */
package com.dorvovio;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.dorvovio.constant.DorvovioConstants;
import com.dorvovio.utils.DorvovioUtils;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Above 400 dpi every screen takes its _s4 layout. */
@Config(qualifiers = "xxhdpi")
public class HighDensityTest extends AppTest {

	private static void assertViews(Activity screen, int... ids) {
		for (int id : ids) {
			assertNotNull(screen.getClass().getSimpleName(), screen.findViewById(id));
		}
	}

	@Test
	public void everyScreenOpensWithAllItsViews() throws Exception {
		SplashScreen splash = open(SplashScreen.class);
		// The splash records the density, and xxhdpi must give more than 400.
		assertTrue(DorvovioConstants.Density > 400);
		assertViews(splash, R.id.ImageView01);
		// Waits for the splash to finish its work and start Home.
		runUntilStarted();

		assertViews(open(MainScreen.class), R.id.imgWhatIsK, R.id.imgKIC, R.id.imgAbout, R.id.imgLiveRadio, R.id.footerLink5);
		assertViews(open(WhatIsDorvovio.class), R.id.imgMain, R.id.imgBack, R.id.footerLink1, R.id.web_engine);
		assertViews(open(About.class), R.id.imgabtMain, R.id.footerLink4, R.id.web_about_engine);
		DorvovioUtils.initialiseItems(splash);
		DorvovioCourse course = open(DorvovioCourse.class);
		assertViews(course, R.id.imgCourseMain, R.id.footerLink2, R.id.ListView01);
		ListView list = (ListView) course.findViewById(R.id.ListView01);
		assertNotNull(list.getAdapter().getView(0, null, list).findViewById(R.id.TextView03));
		// Opens the player on the first video of the feed the splash loaded.
		assertViews(open(DorvovioVideoView.class, new Intent().putExtra("videourl", DorvovioUtils.getVideos()[0])),
				R.id.videoView, R.id.play, R.id.stop, R.id.speaker, R.id.seekBar1, R.id.videovolbar);
		// Without liveradio the radio streams nothing, so only its views are checked.
		DorvovioUtils.getHt().remove("liveradio");
		assertViews(open(DorvovioRadio.class), R.id.volbar, R.id.imgKRadioExit, R.id.footerLink3);
		// Raised by hand so the radio's loading dialog thread can end.
		DorvovioRadio.startRadioFlag = true;
	}
}
