package com.dorvovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvovio.stubs.Device;

import org.junit.Test;

import java.util.HashMap;

public class DorvovioCourseTest extends AppTest {

	@Test
	public void homeCourseListsEveryVideoAndARowOpensItsVideo() throws Exception {
		HashMap<String, String> feed = loadFeed();
		open(MainScreen.class).findViewById(R.id.imgKIC).performClick();
		runUntilStarted();
		DorvovioCourse course = (DorvovioCourse) Device.start(started(DorvovioCourse.class));

		ListView list = (ListView) course.findViewById(R.id.ListView01);
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(2, null, list);
		assertNotNull(row.findViewById(R.id.TextView01).getBackground());
		assertEquals("Questions and answers", ((TextView) row.findViewById(R.id.TextView02)).getText().toString());
		assertEquals("Lesson 3", ((TextView) row.findViewById(R.id.TextView03)).getText().toString());

		shadowOf(list).performItemClick(2);
		assertEquals(feed.get("video3"), started(DorvovioVideoView.class).getStringExtra("videourl"));
	}
}
