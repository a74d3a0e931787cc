package com.dorvovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorvovio.net.NetConnection;
import com.dorvovio.utils.DorvovioUtils;
import com.dorvovio.utils.XmlResponseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

	@Test
	public void entriesWithGapsBetweenThemAreNumberedInOrderAndAllCounted() throws Exception {
		String feed = new String(Files.readAllBytes(Paths.get("stubs/content/android/dorvovio.xml")), "ISO-8859-1");
		HashMap<String, String> ht = NetConnection.parseTheResponse(feed.replace("</kic>", "</kic>\n<!-- gap -->\n"));
		assertTrue(XmlResponseHandler.xmlContent);
		assertEquals("http://m.mediaportal.example/android/video2.mp4", ht.get("video2"));
		assertEquals("Lesson 3", ht.get("title3"));
		assertEquals("Reading the sources", ht.get("kicmessage2"));
		assertNull(ht.get("video4"));
		DorvovioUtils.setHt(ht);
		assertEquals(3, DorvovioUtils.getVideoSize());
	}

	@Test
	public void brokenXmlMarksTheContentMissing() {
		HashMap<String, String> ht = NetConnection.parseTheResponse("<DorvovioData><lastmodified>1");
		assertFalse(XmlResponseHandler.xmlContent);
		assertTrue(ht.isEmpty());
		XmlResponseHandler.xmlContent = true;
	}
}
