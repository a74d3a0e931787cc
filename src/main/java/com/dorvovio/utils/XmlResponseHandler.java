/*
 * Parses the feed XML into a flat map of string keys. parsingResponse builds a DOM and reads fixed
 * children of the DorvovioData element into the instance field hash. It then collects each kic
 * entry under kicurls with numbered keys (video1, image1, kicmessage1, title1, and so on).
 * verifyHashMap renumbers those keys so they run without gaps from 1. The static xmlContent
 * records whether the last parse produced a document, and the static noOfVideos carries the
 * kicurls child count from parsing to renumbering.
 */
package com.dorvovio.utils;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlResponseHandler {
	/**
	 * Static and shared; NetConnection also sets it to false when the host cannot be resolved.
	 */
	public static boolean xmlContent = true;

	private HashMap<String, String> hash;

	public HashMap<String, String> parsingResponse(String response) {

		hash = new HashMap<String, String>();
		Document document = getXmlDocument(response);
		if (document != null) {
			NodeList headElement = document.getElementsByTagName("DorvovioData");
			if (headElement != null) {
				xmlContent = true;

				// Each of these fixed elements must exist with a text child, or a
				// NullPointerException propagates out of this method to the caller.
				Node head = headElement.item(0);
				Node date = getNodeFromChilds(head, "lastmodified");
				hash.put("lastmodified", date.getFirstChild().getNodeValue());
				Node node = getNodeFromChilds(head, "splashurl");
				hash.put("splashurl", node.getFirstChild().getNodeValue());
				node = getNodeFromChilds(head, "livetv");
				hash.put("livetv", node.getFirstChild().getNodeValue());
				node = getNodeFromChilds(head, "liveradio");
				hash.put("liveradio", node.getFirstChild().getNodeValue());

				node = getNodeFromChilds(head, "aboutus");
				Node abt = getNodeFromChilds(node, "url");
				hash.put("aboutus", abt.getFirstChild().getNodeValue());

				node = getNodeFromChilds(head, "wikurls");
				hash.put("wikurls", node.getFirstChild().getNodeValue());

				Node kic = getNodeFromChilds(head, "kicurls");
				// Counts every child node, including whitespace text between entries, so the count
				// can exceed the number of entries.
				noOfVideos = kic.getChildNodes().getLength();
				for (int i = 0; kic.getChildNodes().getLength() > i; i++) {

					// child i, when it is an entry; other children, such as the text between
					// entries, are skipped
					Node member = getNodeFromChilds(kic, "kic", i);
					if (member == null) {
						continue;
					}
					Node vid = getNodeFromChilds(member, "video");
					String text;

					if (vid != null) {
						text = vid.getFirstChild().getNodeValue();
						// Keys use the child index plus one. For kicurls holding a newline, a kic,
						// a newline, a kic and a newline, the entries are children 1 and 3, so
						// they become video2 and video4 until verifyHashMap renumbers them.
						hash.put("video" + (i + 1), text.trim());
					}
					vid = getNodeFromChilds(member, "image");
					if (vid != null) {
						text = vid.getFirstChild().getNodeValue();
						hash.put("image" + (i + 1), text.trim());
					}
					Node mess = getNodeFromChilds(member, "message");
					if (mess != null) {
						text = mess.getFirstChild().getNodeValue();
						hash.put("kicmessage" + (i + 1), text.trim());
					}

					Node title = getNodeFromChilds(member, "title");
					if (title != null) {
						text = title.getFirstChild().getNodeValue();
						hash.put("title" + (i + 1), text.trim());
					}
				}
			}
		} else {
			xmlContent = false;
			Log.e("RESPONSE STATUS ", "XML IS NULL");
		}
		hash = verifyHashMap();

		return hash;

	}

	private static int noOfVideos = 0;

	public static int getNoOfVideos() {
		return noOfVideos;
	}

	/**
	 * Copies entries that have a video into consecutive numbers, checking video1 to
	 * video{noOfVideos}. With noOfVideos 5, video2 and video4 become video1 and video2, each with
	 * its image, message and title. An entry lacking a video is dropped whole, and the fixed keys
	 * are copied only when present.
	 */
	private HashMap<String, String> verifyHashMap() {
		HashMap<String, String> ht = new HashMap<String, String>();
		int cnt = 1;
		for (int i = 0; i < getNoOfVideos(); i++) {

			if (hash.get("video" + (i + 1)) != null) {
				ht.put("video" + cnt, hash.get("video" + (i + 1)));
				ht.put("image" + cnt, hash.get("image" + (i + 1)));
				ht.put("kicmessage" + cnt, hash.get("kicmessage" + (i + 1)));
				ht.put("title" + cnt, hash.get("title" + (i + 1)));
				System.out.println("new video " + cnt + " "
						+ ht.get("video" + cnt));
				cnt++;
			}
		}
		if (hash.get("lastmodified") != null) {
			ht.put("lastmodified", hash.get("lastmodified"));
		}
		if (hash.get("splashurl") != null) {
			ht.put("splashurl", hash.get("splashurl"));
		}
		if (hash.get("livetv") != null) {
			ht.put("livetv", hash.get("livetv"));
		}
		if (hash.get("liveradio") != null) {
			ht.put("liveradio", hash.get("liveradio"));
		}
		if (hash.get("aboutus") != null) {
			ht.put("aboutus", hash.get("aboutus"));
		}
		if (hash.get("wikurls") != null) {
			ht.put("wikurls", hash.get("wikurls"));
		}
		return ht;

	}

	/**
	 * Searches only direct children and returns the first one whose name matches, or null.
	 */
	private Node getNodeFromChilds(Node givenNode, String nodeName) {
		Node myNode = null;
		NodeList childNodes = givenNode.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			myNode = childNodes.item(i);
			if (myNode.getNodeName().equals(nodeName.trim())) {
				return myNode;
			}
		}
		return null;
	}

	/**
	 * Returns child number no only if it has the given name; any other name yields null.
	 */
	private Node getNodeFromChilds(Node givenNode, String nodeName, int no) {
		Node myNode = null;
		NodeList childNodes = givenNode.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			myNode = childNodes.item(i);
			if (myNode.getNodeName().equals(nodeName.trim()) && i == no) {
				return myNode;
			}
		}
		return null;
	}

	public Document getXmlDocument(String response) {
		Document doc = null;

		try {
			// Encodes the string as UTF-8 bytes. A parse failure inside getDocument comes back as
			// null, which parsingResponse treats as no content.
			ByteArrayInputStream in = new ByteArrayInputStream(response.getBytes("UTF-8"));
			doc = getDocument(in);

		} catch (IOException ioe) {
			ioe.printStackTrace();

		}
		return doc;
	}

	Document getDocument(InputStream input) {

		Document doc = null;
		try {

			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// Keep external entities out of the parsed document where the parser allows it
			try {
				factory.setFeature(
						"http://xml.org/sax/features/external-general-entities",
						false);
				factory.setFeature(
						"http://xml.org/sax/features/external-parameter-entities",
						false);
			} catch (ParserConfigurationException pce) {
				// parser does not support these features
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.isValidating();
			doc = builder.parse(input);
			// Merges adjacent text nodes so that getFirstChild().getNodeValue() in parsingResponse
			// sees each element's whole text.
			doc.getDocumentElement().normalize();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return doc;
	}

}
