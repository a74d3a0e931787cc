/*
 * Home screen activity: it picks a layout by screen density, then sends the clicks of four image
 * buttons and one footer text link to a shared ImageActionListener. Each image button first passes
 * checkXmlResponse(), which needs both a network connection and loaded XML content. It then starts
 * its target activity and finishes this one. The course button also shows a loading dialog while
 * items are built on a worker thread. The static dorvovioVideoView field is only a holder filled
 * from DorvovioVideoView.getInstance().
 */
package com.dorvovio;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvovio.constant.DorvovioConstants;
import com.dorvovio.net.NetConnection;
import com.dorvovio.utils.DorvovioUtils;
import com.dorvovio.utils.XmlResponseHandler;

public class MainScreen extends Activity {

	static int ID_DIALOG_LOADING = 1;
	/**
	 * Cache filled by DorvovioVideoView.getInstance().
	 */
	public static DorvovioVideoView dorvovioVideoView = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The DENSITY_400 threshold is the same one the video screen uses to pick its larger
		// layout.
		if (DorvovioConstants.Density > DisplayMetrics.DENSITY_400) {
			setContentView(R.layout.home_s4);
			Log.e("call", "S4");
		} else {
			setContentView(R.layout.home);
			Log.e("call", "normal");
		}

		// If any lookup or listener step in setAll() throws, the views after it stay unwired; the
		// error is printed and the screen still shows.
		try {

			setAll();

		} catch (Exception e) {
			System.out.println("Exc " + e.getMessage());
		}

	}

	private void setAll() {

		ImageView whatIsDorvovioBtn = (ImageView) findViewById(R.id.imgWhatIsK);
		whatIsDorvovioBtn.setOnClickListener(new ImageActionListener());

		ImageView btnKIC = (ImageView) findViewById(R.id.imgKIC);
		btnKIC.setOnClickListener(new ImageActionListener());

		TextView footerBtn = (TextView) findViewById(R.id.footerLink5);
		footerBtn.setOnClickListener(new ImageActionListener());

		ImageView btnAbout = (ImageView) findViewById(R.id.imgAbout);
		btnAbout.setOnClickListener(new ImageActionListener());

		ImageView btnRadio = (ImageView) findViewById(R.id.imgLiveRadio);
		btnRadio.setOnClickListener(new ImageActionListener());

	}

	/**
	 * This method is used to verify that the user is connected to the Internet
	 * and that the XML content has been loaded.
	 */
	private boolean checkXmlResponse() {
		boolean connected = false;
		try {

			// If this status check throws, the error is printed and the method goes on to the XML
			// content check below.
			if (NetConnection.checkInternetStatus(this) == NetConnection.Status.NO_CONNECTION) {
				Toast.makeText(getBaseContext(), getResources().getString(R.string.internet_require),
						Toast.LENGTH_LONG).show();

				return connected;
			} else {
				Log.e("NET", "" + NetConnection.checkInternetStatus(this));
			}

		} catch (Exception e) {
			System.out.println("home.checkXmlResponse() Exception " + e);
		}

		// Returns true only when there is a connection and XmlResponseHandler.xmlContent is true;
		// both failures show the same internet_require toast.
		if (XmlResponseHandler.xmlContent == false) {
			Toast.makeText(getBaseContext(), getResources().getString(R.string.internet_require), Toast.LENGTH_LONG)
					.show();
		} else {
			connected = true;
		}
		return connected;
	}

	/**
	 * Creates the loading progress dialog.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		if (id == ID_DIALOG_LOADING) {
			ProgressDialog progressDlg = new ProgressDialog(this);
			dialog = progressDlg;
			progressDlg.setMessage("Loading...");
			progressDlg.setIndeterminate(true);
			// Unlike the video screen's loading dialog, this one can be cancelled by the user.
			progressDlg.setCancelable(true);

		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back clears DorvovioUtils.imageDrawableList before finishing; false is returned for
		// every key.
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {

			DorvovioUtils.imageDrawableList = null;
			finish();
		}
		return false;
	}

	/**
	 * Click listener for the home screen buttons and the footer link.
	 */
	private class ImageActionListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v instanceof ImageView) {
				ImageView btnImage = (ImageView) v;
				if (btnImage.getId() == R.id.imgWhatIsK) {
					if (checkXmlResponse()) {
						Intent intent = new Intent();
						intent.setClassName("com.dorvovio", "com.dorvovio.WhatIsDorvovio");
						startActivity(intent);
						finish();
					}
				} else if (btnImage.getId() == R.id.imgKIC) {
					if (checkXmlResponse()) {
						showDialog(ID_DIALOG_LOADING);

						// initialiseItems runs off the UI thread; the dialog is dismissed and
						// DorvovioCourse is started from that same thread.
						new Thread(new Runnable() {

							@Override
							public void run() {
								DorvovioUtils.initialiseItems(MainScreen.this);
								dismissDialog(ID_DIALOG_LOADING);
								Intent intent = new Intent();
								intent.setClassName("com.dorvovio", "com.dorvovio.DorvovioCourse");
								startActivity(intent);
								finish();

							}
						}).start();

					}
				} else if (btnImage.getId() == R.id.imgAbout) {
					if (checkXmlResponse()) {
						Intent intent = new Intent();
						intent.setClassName("com.dorvovio", "com.dorvovio.About");
						startActivity(intent);
						finish();
					}
				}

				// This is a separate if rather than an else-if, but the ids differ, so at most one
				// branch runs per click.
				if (btnImage.getId() == R.id.imgLiveRadio) {
					if (checkXmlResponse()) {
						// Clears the radio screen's static streamer reference before that screen
						// is started.
						DorvovioRadio.audioStreamer = null;
						Intent intent = new Intent();
						intent.setClassName("com.dorvovio", "com.dorvovio.DorvovioRadio");
						startActivity(intent);
						finish();
					}

				}
			} else if (v instanceof TextView) {
				TextView btnImage = (TextView) v;
				// The footer link opens an external view intent with no connection check, and this
				// screen stays open.
				if (btnImage.getId() == R.id.footerLink5) {
					Uri footerLink = Uri.parse(getString(R.string.tpslink));
					startActivity(new Intent(Intent.ACTION_VIEW, footerLink));
				}
			}
		}
	}
}
