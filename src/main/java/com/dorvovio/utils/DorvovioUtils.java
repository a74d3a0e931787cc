/*
 * Static store for the feed: the parsed map set through setHt, plus the per-video arrays and
 * images that initialiseItems builds from it. initialiseItems needs setHt called first and builds
 * only once. It downloads each image on the calling thread through ImageCache. The class also
 * persists a refresh time in shared preferences.
 */
package com.dorvovio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import com.dorvovio.net.ImageCache;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DorvovioUtils {

	private static final String TAG = DorvovioUtils.class.getSimpleName();

	private static String[] messages;

	private static String[] videos;

	private static String[] title;

	public static List<Drawable> imageDrawableList;

	public static boolean newFile = false;

	/**
	 * This is in milliseconds: 6,000,000 ms is 100 minutes.
	 */
	public static final long CACHE_TIMEOUT = 6000000L;

	public static HashMap<String, String> ht;

	public static int ID_DIALOG_LOADING = 1;

	public static String[] getMessages() {
		return messages;
	}

	public static String[] getVideos() {
		return videos;
	}

	public static String[] getTitles() {
		return title;
	}

	public static List<Drawable> getImageDrawableList() {
		return imageDrawableList;
	}

	public static void initialiseItems(Activity currentContext) {

		// Builds only while imageDrawableList is null, so later calls keep the first result even
		// after a new map is set.
		if (checkRequest()) {
			String imageUrl;
			HashMap<String, String> ht = getHt();
			imageDrawableList = new ArrayList<Drawable>();
			messages = new String[getVideoSize()];
			videos = new String[getVideoSize()];
			title = new String[getVideoSize()];

			// Slot i-1 of each array and of the image list belongs to the same video: video1 fills
			// slot 0.
			for (int i = 1; i <= getVideoSize(); i++) {
				imageUrl = ht.get("image" + i);
				// a video without an image gets a row without one
				imageDrawableList.add(imageUrl == null ? null : LoadImageFromWebOperations(imageUrl.trim(),
						currentContext));
				messages[i - 1] = ht.get("kicmessage" + i);
				videos[i - 1] = ht.get("video" + i);
				title[i - 1] = ht.get("title" + i);
			}
		}
	}

	private static boolean checkRequest() {
		return imageDrawableList == null;
	}

	/**
	 * ImageCache keeps the file under the app files directory, named by the MD5 hash of the URL.
	 */
	private static Drawable LoadImageFromWebOperations(String url,
			Activity currentContext) {
		ContextWrapper cw = new ContextWrapper(currentContext);
		File f = cw.getFilesDir();
		ImageCache ic = ImageCache.getInstance();
		String hash = ic.getHash(url);
		return ic.loadSync(url, hash, f);
	}

	/**
	 * Counts video1, video2, and so on until the first missing key, so keys must run without gaps
	 * from 1, as XmlResponseHandler renumbers them. With only video1 and video3 present, the
	 * result is 1.
	 */
	public static int getVideoSize() {
		int i = 0;
		while (ht.get("video" + (i + 1)) != null) {
			i++;
		}
		return i;
	}

	public static void setNewTime(Activity currentContext, String time) {
		SharedPreferences time_setting = currentContext.getSharedPreferences(
				TAG, Context.MODE_PRIVATE);
		time_setting.edit().putString("refresh_time", time).commit();
	}

	/**
	 * Returns null when no time has been stored with setNewTime.
	 */
	public static String getOldTime(Activity currentContext) {

		SharedPreferences time_setting = currentContext.getSharedPreferences(
				TAG, Context.MODE_PRIVATE);
		if (time_setting.contains("refresh_time"))
			return time_setting.getString("refresh_time", null);
		return null;
	}

	public static HashMap<String, String> getHt() {
		return ht;
	}

	public static void setHt(HashMap<String, String> ht) {
		DorvovioUtils.ht = ht;

	}

}
