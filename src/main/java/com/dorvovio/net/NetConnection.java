/*
 * Fetches the feed XML, turns it into a flat key-value map, saves the raw text to disk, and
 * reports which network type is available. OpenHttpConnection reads the stream through
 * convertStreamToString and hands the text to XmlResponseHandler via parseTheResponse. It then
 * writes the text under the app files directory, in the folder and file named by string resources.
 * The parsed map lives in a static field shared across calls.
 */
package com.dorvovio.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.dorvovio.R;
import com.dorvovio.constant.DorvovioConstants;
import com.dorvovio.utils.XmlResponseHandler;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.HashMap;

public class NetConnection {

	public enum Status {
		NO_CONNECTION, WIFI, MOBILE_3G
	};

	private static final String TAG = NetConnection.class.getSimpleName();
	private static HashMap<String, String> hash;

	/**
	 * Returns the parsed map, or null when the host cannot be resolved, which also sets
	 * XmlResponseHandler.xmlContent to false. On any other failure the static field is returned as
	 * last assigned: the new map if only the file write failed, otherwise the previous call's
	 * result (null on the first call).
	 */
	public static HashMap<String, String> OpenHttpConnection(
			Activity currentContext, ProgressDialog loadingApp) {

		try {
			URL url = new URL(DorvovioConstants.xmlFile);
			URLConnection conn = url.openConnection();
			conn.setUseCaches(true);

			InputStream in = conn.getInputStream();
			String xml = convertStreamToString(in);
			hash = parseTheResponse(xml);

			ContextWrapper cw = new ContextWrapper(currentContext);
			File f = cw.getFilesDir();

			File cachedir = new File(f, currentContext.getResources().getString(
					R.string.cache_dir));
			cachedir.mkdirs();

			File kxml = new File(cachedir, currentContext.getResources()
					.getString(R.string.main_xml));
			FileWriter fstream = new FileWriter(kxml);
			BufferedWriter out = new BufferedWriter(fstream);
			out.write(xml);
			out.close();

		} catch (UnknownHostException e) {
			hash = null;
			XmlResponseHandler.xmlContent = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hash;

	}

	public static String convertStreamToString(InputStream is) {

		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				// Every line gets a trailing "\n", so "\r\n" endings become "\n" and text without
				// a final newline gains one. On a read error, the text read so far is returned and
				// the stream is still closed.
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}

	public static HashMap<String, String> parseTheResponse(String response) {
		XmlResponseHandler responseHandler = new XmlResponseHandler();
		return responseHandler.parsingResponse(response);
	}

	/**
	 * Wi-Fi wins over mobile when both are available; isAvailable reports that a network is
	 * possible, not that it is connected.
	 */
	public static Status checkInternetStatus(Context currentContext) {
		Status status = Status.NO_CONNECTION;
		ConnectivityManager connMgr = (ConnectivityManager) currentContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connMgr
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// getNetworkInfo returns null for network types the device lacks
		if (wifi != null && wifi.isAvailable()) {
			Log.d(TAG, "Wifi");
			status = Status.WIFI;
		} else if (mobile != null && mobile.isAvailable()) {
			Log.d(TAG, "Mobile 3G ");
			status = Status.MOBILE_3G;

		} else {
			Log.d(TAG, "No Network ");
			status = Status.NO_CONNECTION;

		}

		return status;
	}
}
