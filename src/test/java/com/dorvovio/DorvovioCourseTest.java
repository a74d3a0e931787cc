/*
 * Checks the course list that Home's Course button opens: one row per feed video, each with its
 * image and texts, where tapping a row opens that video. It also checks that a video whose image
 * and message are removed from the feed still gets a row.
 */
package com.dorvovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvovio.net.NetConnection;
import com.dorvovio.stubs.Device;
import com.dorvovio.utils.DorvovioUtils;

import org.junit.Test;

import java.util.HashMap;

public class DorvovioCourseTest extends AppTest {

	/** Home's Course button, then the list that it opens. */
	private static ListView openFromHome() throws Exception {
		// Needs the feed already published through setHt, because the list is built from it.
		open(MainScreen.class).findViewById(R.id.imgKIC).performClick();
		runUntilStarted();
		ListView list = (ListView) Device.start(started(DorvovioCourse.class)).findViewById(R.id.ListView01);
		// The feed has three videos, so three rows.
		assertEquals(3, list.getAdapter().getCount());
		return list;
	}

	@Test
	public void homeCourseListsEveryVideoAndARowOpensItsVideo() throws Exception {
		HashMap<String, String> feed = loadFeed();
		ListView list = openFromHome();
		// Index 2 is the third entry, which holds Lesson 3 and the video3 URL.
		View row = list.getAdapter().getView(2, null, list);
		assertNotNull(row.findViewById(R.id.TextView01).getBackground());
		assertEquals("Questions and answers", ((TextView) row.findViewById(R.id.TextView02)).getText().toString());
		assertEquals("Lesson 3", ((TextView) row.findViewById(R.id.TextView03)).getText().toString());

		shadowOf(list).performItemClick(2);
		assertEquals(feed.get("video3"), started(DorvovioVideoView.class).getStringExtra("videourl"));
	}

	@Test
	public void aVideoWithoutImageOrMessageStillGetsItsRow() throws Exception {
		// Drops the second entry's image and message before parsing, so row 1 has neither.
		DorvovioUtils.setHt(NetConnection.parseTheResponse(feedText().replaceFirst("<image>[^<]*course2.png</image>", "")
				.replace("<message>Reading the sources</message>", "")));
		ListView list = openFromHome();
		View row = list.getAdapter().getView(1, null, list);
		// With no image the row keeps no background.
		assertNull(row.findViewById(R.id.TextView01).getBackground());
		assertEquals("Lesson 2", ((TextView) row.findViewById(R.id.TextView03)).getText().toString());
	}
}
