/*
 * Shows an information web page inside this screen and picks a layout by screen density. It wires
 * two controls: an image that returns to MainScreen, and a footer text that opens the link from
 * string resources in an external viewer. The custom WebViewClient keeps links tapped in the page
 * loading in the same WebView. Back also returns to MainScreen and finishes this activity.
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

public class About extends Activity {

	WebView engine;
	
	HashMap<String,String>ht;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// Densities above DENSITY_400 select the _s4 layout. Both layouts need every id looked up
		// below, because a null from findViewById makes the listener calls throw.
		if(DorvovioConstants.Density > DisplayMetrics.DENSITY_400) 
			setContentView(R.layout.about_s4);
		else 
			setContentView(R.layout.about);
		
		ht = DorvovioUtils.getHt();

		ImageView mainBtn=(ImageView)findViewById(R.id.imgabtMain);
		// One listener class serves both controls and tells them apart by view type and id.
		mainBtn.setOnClickListener(new ImageActionListener());

		TextView footerBtn=(TextView)findViewById(R.id.footerLink4);
		footerBtn.setOnClickListener(new ImageActionListener());

		// Any failure while setting up or loading the page is only printed, and the screen then
		// stays without content.
		try
		{
			engine=(WebView)findViewById(R.id.web_about_engine);
			engine.setWebViewClient(new HelloWebViewClient());
			engine.getSettings().setJavaScriptEnabled(true);

			Toast.makeText(getBaseContext(),
					"please wait... ", Toast.LENGTH_LONG).show();

			// The page address is the "aboutus" entry of the shared map from
			// DorvovioUtils.getHt().
			engine.loadUrl(ht.get("aboutus"));
		}
		catch(Exception e)
		{
			System.out.println("Exeption "+e);
		}
	}

	/**
	 * Returns false for every key, so the event is reported as not handled, even after Back has
	 * started MainScreen.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if ((keyCode == KeyEvent.KEYCODE_BACK)) 
		{
			Intent i=new Intent(this,MainScreen.class);
			startActivity(i);
			finish();
		}
		return false;
	}

	private class HelloWebViewClient extends WebViewClient 
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) 
		{
			// Loading the URL here and returning true keeps navigation inside this WebView instead
			// of handing it to another app.
			view.loadUrl(url);
			return true;
		}
	}
	
	private class ImageActionListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v) 
		{		
			if(v instanceof ImageView)
			{
				ImageView btnImage=(ImageView)v;
				if((btnImage.getId()==R.id.imgabtMain))
				{
					Intent i= new Intent();
					i.setClassName("com.dorvovio", "com.dorvovio.MainScreen");
					startActivity(i);
					finish();
				}
			}
			else if(v instanceof TextView)
			{
				TextView btnImage=(TextView)v;
				if((btnImage.getId()==R.id.footerLink4))
				{
					// Unlike the main image, the footer link leaves this activity open underneath
					// the viewer it starts.
					Uri uri = Uri.parse(About.this.getString(R.string.tpslink));
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				}
			}
		}		
	}
}
