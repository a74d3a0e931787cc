/*
 * Tests the feed parsing and image cache without the app base, so no server runs and no statics
 * are reset for it. Parsed keys are a field name plus the entry's number, counted from 1 in feed
 * order. Broken XML clears XmlResponseHandler.xmlContent and gives an empty map. An image download
 * cut off mid-body leaves no cached file.
 */
package com.dorvovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorvovio.net.ImageCache;
import com.dorvovio.net.NetConnection;
import com.dorvovio.utils.DorvovioUtils;
import com.dorvovio.utils.XmlResponseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

	@Test
	public void entriesWithGapsBetweenThemAreNumberedInOrderAndAllCounted() throws Exception {
		String feed = AppTest.feedText();
		// Inserts a comment after each entry, so the numbering must count entries and ignore what
		// lies between them.
		HashMap<String, String> ht = NetConnection.parseTheResponse(feed.replace("</kic>", "</kic>\n<!-- gap -->\n"));
		assertTrue(XmlResponseHandler.xmlContent);
		assertEquals("http://m.mediaportal.example/android/video2.mp4", ht.get("video2"));
		assertEquals("Lesson 3", ht.get("title3"));
		assertEquals("Reading the sources", ht.get("kicmessage2"));
		// Three entries give keys up to 3 only.
		assertNull(ht.get("video4"));
		DorvovioUtils.setHt(ht);
		assertEquals(3, DorvovioUtils.getVideoSize());
	}

	@Test
	public void aFeedWithNothingBetweenItsTagsAndTextBeyondLatin1IsReadWhole() throws Exception {
		String feed = AppTest.feedText();
		HashMap<String, String> ht = NetConnection.parseTheResponse(
				feed.replace("Lesson 2", "Le\u00e7on 2 \u2013 \u7b2c\u4e8c").replaceAll(">\\s+<", "><"));
		assertEquals("http://m.mediaportal.example/android/video1.mp4", ht.get("video1"));
		assertEquals("Le\u00e7on 2 \u2013 \u7b2c\u4e8c", ht.get("title2"));
		assertEquals("http://m.mediaportal.example/android/video3.mp4", ht.get("video3"));
		assertNull(ht.get("video4"));
	}

	@Test
	public void brokenXmlMarksTheContentMissing() {
		HashMap<String, String> ht = NetConnection.parseTheResponse("<DorvovioData><lastmodified>1");
		assertFalse(XmlResponseHandler.xmlContent);
		assertTrue(ht.isEmpty());
		// Resets the static by hand, since nothing else does so for this class.
		XmlResponseHandler.xmlContent = true;
	}

	@Test
	public void anImageWhoseDownloadBreaksOffIsNotKeptInTheCache() throws Exception {
		// Loopback on a free port, with a backlog of one, for the single request.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try (Socket client = server.accept()) {
					// Reads the request once before answering, so the client is not answered
					// mid-send.
					client.getInputStream().read(new byte[4096]);
					// Announces a 0x400 = 1024 byte chunk but sends 3 bytes and closes, so the
					// body ends early.
					client.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\nPNG".getBytes());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}).start();
			String url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getLocalPort() + "/course1.png";
			ImageCache cache = ImageCache.getInstance();
			File files = RuntimeEnvironment.getApplication().getFilesDir();
			// Null, and no file under Kcache/images with the URL's hash, so a broken download is
			// neither returned nor kept.
			assertNull(cache.loadSync(url, cache.getHash(url), files));
			assertFalse(new File(files, "Kcache/images/" + cache.getHash(url)).exists());
		}
	}
}
