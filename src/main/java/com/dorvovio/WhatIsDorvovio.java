/*
 * Shows a web page in an in-app WebView with JavaScript on, taking its address from the "wikurls"
 * entry of the shared map. The layout is chosen by the density that DorvovioConstants holds. One
 * click listener serves three views: the main image opens MainScreen and closes this screen, the
 * back image reloads the start page, and the footer text opens a link from a string resource in an
 * outside viewer. The Back key also returns to MainScreen.
 */
package com.dorvovio;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvovio.constant.DorvovioConstants;
import com.dorvovio.utils.DorvovioUtils;

import java.util.HashMap;

public class WhatIsDorvovio extends Activity {

	private WebView engine;
	HashMap<String, String> ht;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(DorvovioConstants.Density > DisplayMetrics.DENSITY_400){
			setContentView(R.layout.whatiskabbalah_s4);
		}else{
			setContentView(R.layout.whatiskabbalah);
		}
		// This is the map SplashScreen passed to DorvovioUtils.setHt().
		ht = DorvovioUtils.getHt();

		/** Setting main button */
		ImageView mainBtn = (ImageView) findViewById(R.id.imgMain);
		mainBtn.setOnClickListener(new ImageActionListener());
		
		ImageView backBtn = (ImageView) findViewById(R.id.imgBack);
		backBtn.setOnClickListener(new ImageActionListener());	
		
		/** Setting footer link to the website */
		TextView footerBtn = (TextView) findViewById(R.id.footerLink1);	
		footerBtn.setOnClickListener(new ImageActionListener());

		try{
			engine = (WebView)findViewById(R.id.web_engine);
			// Keep link navigation inside the WebView
			engine.setWebViewClient(new HelloWebViewClient());
			// Enable JavaScript for the loaded pages
			engine.getSettings().setJavaScriptEnabled(true);
			Toast.makeText(getBaseContext(),"please wait... ", Toast.LENGTH_LONG).show();
			// trim strips surrounding whitespace from the stored address. A missing entry throws a
			// NullPointerException, which the catch only prints, so the page stays empty.
			engine.loadUrl(ht.get("wikurls").trim());
			System.out.println("URL LOADING ..."+ht.get("wikurls"));
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the url in this same view and returning true marks the request as handled
			// here, so no outside app is asked to open it.
			view.loadUrl(url);
			return true;
		}
	}

	private class ImageActionListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Views are told apart first by type, then by id.
			if(v instanceof ImageView){
				ImageView btnImage = (ImageView) v;
				if (btnImage.getId() == R.id.imgMain) {
					Intent intent = new Intent();
					intent.setClassName("com.dorvovio", "com.dorvovio.MainScreen");
					startActivity(intent);
					finish();
				} else if (btnImage.getId() == R.id.imgBack) {
					// Back reloads the start page rather than stepping through history. A missing
					// entry is only printed, as in onCreate.
					try{
						engine.loadUrl(ht.get("wikurls").trim());
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}else if(v instanceof TextView){
				TextView btnImage = (TextView) v;
				if (btnImage.getId() == R.id.footerLink1) {
					Uri uri = Uri.parse(getString(R.string.tpslink)); 
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				}
			}
		}	
	}

	/**
	 * Only Back is acted on. It starts MainScreen before finishing this screen, and false is
	 * returned for every key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			startActivity(new Intent(this, MainScreen.class));
			finish();
		}
		return false;  
	}
}
