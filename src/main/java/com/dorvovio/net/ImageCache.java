/*
 * Turns image URLs into Drawables, keeping each download as a file on disk. loadSync stores the
 * image under cacheDir/Kcache/images with the file name the caller gives (DorvovioUtils passes
 * getHash of the URL). It downloads only when that file is absent or DorvovioUtils.newFile is set,
 * then decodes the file. drawableFromCache reads a weakly held map under _lock, and getInstance
 * hands out one shared instance.
 */
package com.dorvovio.net;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.dorvovio.utils.DorvovioUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ImageCache {

	private static final String TAG = ImageCache.class.getSimpleName();

	private static final int ID_DIALOG_LOADING = 1;

	private static ImageCache _instance = null;

	/**
	 * Lazily creates the shared instance; synchronized so that concurrent first calls cannot each
	 * build one.
	 */
	public static synchronized ImageCache getInstance() {
		if (_instance == null)
			_instance = new ImageCache();
		return _instance;
	}

	public ImageCache(Activity currentContext) {
		this();
		img_preferences = currentContext.getSharedPreferences(TAG,
				Context.MODE_PRIVATE);
	}

	public ImageCache() {

	}

	public interface ImageCallback {
		public void onImageLoaded(Drawable imageDrawable, String imageUrl);
	}

	private Activity currentContext = null;

	private final Object _lock = new Object();

	private SharedPreferences img_preferences = null;

	private HashMap<String, WeakReference<Drawable>> _cache = new HashMap<String, WeakReference<Drawable>>();

	private HashMap<String, List<ImageCallback>> _callbacks = new HashMap<String, List<ImageCallback>>();

	/**
	 * Returns the hex text of the MD5 of the URL's bytes. BigInteger reads the digest as signed,
	 * so the text can start with a minus sign and loses leading zeros. If MD5 is unavailable, the
	 * URL itself is returned.
	 */
	public String getHash(String imageUrl) {

		String hash = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(imageUrl.getBytes());
			BigInteger bi = new BigInteger(md.digest());
			hash = bi.toString(16);
			Log.i(TAG, "Has : " + hash);
		} catch (NoSuchAlgorithmException e) {
			hash = imageUrl;
		}
		return hash;
	}

	/**
	 * Looks up by name only. A cleared weak reference has its entry removed and yields null, so
	 * callers must expect null.
	 */
	public Drawable drawableFromCache(String imageUrl, String name) {
		synchronized (_lock) {
			Drawable drawable = null;

			if (_cache.containsKey(name)) {
				WeakReference<Drawable> wr = _cache.get(name);
				if (wr != null) {
					drawable = wr.get();
					if (drawable == null)
						_cache.remove(name);
				}
			}
			return drawable;
		}
	}

	public Drawable loadSync(String imageUrl, String name, File cacheDir) {
		Drawable d = null;
		try {

			File datadir = new File(cacheDir, "Kcache");
			if (!datadir.isDirectory())
				datadir.mkdirs();
			File imagedir = new File(datadir, "images");
			if (!imagedir.isDirectory())
				imagedir.mkdirs();
			File img = new File(imagedir, name);

			boolean time_out = (img.lastModified() + DorvovioUtils.CACHE_TIMEOUT) < (new Date())
					.getTime();
			Log.i(TAG, "Time OUT : " + time_out);
			Log.i(TAG, "file Exist ? : " + img.exists());
			// An existing file is reused whatever its age; it is replaced only when newFile forces
			// a fresh download of every image.
			if (!img.isFile() || DorvovioUtils.newFile) {
				if (DorvovioUtils.newFile) {
					img.delete();

				}

				if (!img.exists()) {
					Log.i(TAG, "File not Exist downloading now ");

					URL aURL = new URL(imageUrl);
					URLConnection conn = aURL.openConnection();
					conn.connect();
					InputStream is = conn.getInputStream();
					try {
						// False means the file appeared in the meantime; nothing is written and
						// that file is decoded as it stands.
						if (img.createNewFile()) {
							FileOutputStream fo = new FileOutputStream(img);
							try {
								byte[] buffer = new byte[256];
								int size = 0;
								while ((size = is.read(buffer)) > 0) {
									fo.write(buffer, 0, size);
								}
								fo.flush();
							} catch (IOException e) {
								// A broken download leaves no file, so a later call fetches it again.
								img.delete();
								throw e;
							} finally {
								fo.close();
							}
						}
					} finally {
						is.close();
					}
				}
			}
			// Gives null when the file is not a decodable image; any exception above is logged and
			// also gives null.
			d = Drawable.createFromPath(img.getAbsolutePath());

		} catch (Exception e) {

			Log.e(getClass().getName(), e.getMessage(), e);
		}

		return d;

	}

}
