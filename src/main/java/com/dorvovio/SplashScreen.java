package com.dorvovio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.dorvovio.constant.DorvovioConstants;
import com.dorvovio.net.ImageCache;
import com.dorvovio.net.NetConnection;
import com.dorvovio.utils.DorvovioUtils;
import com.dorvovio.utils.XmlResponseHandler;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * Shows a splash image while the content XML is fetched, or read from the local cache, then opens
 * MainScreen after a fixed delay.
 */
public class SplashScreen extends Activity  implements DialogInterface.OnDismissListener {
	
	
	private static final String TAG = SplashScreen.class.getSimpleName();
	
	
	private ProgressDialog loadingApp;
	private static HashMap<String, String> xmlValues; 
	private static HashMap<String, String> localHash;
	private Drawable splashDrawable;
	private ImageView imgView;
	static int ID_DIALOG_LOADING = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		
		Log.e("width "+metrics.widthPixels,"hight "+metrics.heightPixels+" density "+metrics.densityDpi);
		
		DorvovioConstants.Density = metrics.densityDpi;
		// Above 400 dpi the _s4 layouts are used. The density is kept in DorvovioConstants, so
		// later screens choose their layouts the same way.
		if(DorvovioConstants.Density > DisplayMetrics.DENSITY_400){
			setContentView(R.layout.main_s4);
		}else{
			setContentView(R.layout.main);
		}
		
		loadingApp = new ProgressDialog(this);
		
		imgView = (ImageView) findViewById(R.id.ImageView01);

		try {
			// The offline alert only informs the user. Loading continues and falls back to the
			// cached XML.
			if(NetConnection.checkInternetStatus(this) == NetConnection.Status.NO_CONNECTION){
				AlertDialog.Builder alt_bld = new AlertDialog.Builder(SplashScreen.this);
				alt_bld.setMessage(getResources().getString(R.string.internet_require))
				.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
				AlertDialog alert = alt_bld.create();
				alert.setTitle("Information");
				alert.show();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		loadingApp.setMessage(DorvovioConstants.loading);
		loadingApp.setOnDismissListener(this);
		loadingApp.setCancelable(false);
		loadingApp.show();

		// The network fetch and image load run off the UI thread. A remote map of null, or no
		// connection, falls back to getLocalXML().
		new Thread() {
			public void run() {
				try {
					if(NetConnection.checkInternetStatus(SplashScreen.this)!=NetConnection.Status.NO_CONNECTION){
						xmlValues = NetConnection.OpenHttpConnection(SplashScreen.this,loadingApp);
					}
					if(xmlValues == null){
						xmlValues = getLocalXML();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					// When lastmodified differs from the stored time, cached images are deleted
					// before the new time is saved. If deletion ran later, stale images could
					// outlive the time update.
					if(XmlResponseHandler.xmlContent){
						String modifiedDate = xmlValues.get("lastmodified");  // xml content modified date
						String oldDate =  DorvovioUtils.getOldTime(SplashScreen.this);                      // previous modified date
						if(modifiedDate.equals(oldDate)){
							DorvovioUtils.newFile = false;
						}else{
							DorvovioUtils.newFile = true;
							deleteAllPreviousData();
							DorvovioUtils.setNewTime(SplashScreen.this,modifiedDate);

						}
						Log.i(TAG, "newfile:"+DorvovioUtils.newFile);
						// Publishes the map for other screens, which read it through
						// DorvovioUtils.getHt().
						DorvovioUtils.setHt(xmlValues);
						
						ContextWrapper cw = new ContextWrapper(SplashScreen.this);
						File f = cw.getFilesDir();
						Log.e("file path", "is "+f.getPath());
						setImage(xmlValues.get("splashurl"),f);
					}else{
						// dialogs must be created on the UI thread
						runOnUiThread(new Runnable() {
							public void run() {
								showDialogNotproced();
							}
						});

					}
					// Dismissing in both branches fires onDismiss, which shows splashDrawable and,
					// with usable content, starts the delay. So setImage must finish before this line.
					loadingApp.dismiss();	
				}
			}

		}.start();


	}
	/**
	 * Pressing OK closes the splash screen, and the app opens no further screen.
	 */
	protected void showDialogNotproced() {

		
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(SplashScreen.this);
		alt_bld.setMessage(getResources().getString(R.string.no_response))
		.setCancelable(false)
		.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				SplashScreen.this.finish();
			}
		});
		AlertDialog alert = alt_bld.create();
		alert.setTitle("Information");

		alert.show();
	


	}
	private void waitToDisplaySplash(){
		
		// Thread to display the image for 3000ms, then open the main screen. 
		 Thread splashThread = new Thread() { 
			 
			
			@Override
			public void run() {  
				int waited = 0; 
				
				try {  
					 
					// 30 sleeps of 100 ms give 3000 ms. If interrupted, the finally block still
					// opens MainScreen, unless Back has closed the splash meanwhile.
					while(waited < 3000) { 
						sleep(100); 
						waited += 100;  
					}   
					
				} catch(InterruptedException e) { 
					e.printStackTrace(); 
				} finally 
				{ 
					if(!SplashScreen.this.isFinishing())
						startActivity(new Intent(SplashScreen.this, MainScreen.class));
					SplashScreen.this.finish(); 
				} 
			} 
		}; 
		splashThread.start();
		
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The activity finishes, but returning false leaves the key unconsumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK)  || (keyCode == KeyEvent.KEYCODE_HOME )) {
			finish();
		}
		return false;  
		}
	
	/**
	 * Joins the cached file's lines without line breaks. A missing file marks the content as
	 * missing; on a read error it returns the last parsed map, which is null if none was parsed yet.
	 */
	public HashMap<String, String> getLocalXML(){
		ContextWrapper cw = new ContextWrapper(SplashScreen.this);
		File f = cw.getFilesDir();
		File cachedir= new File(f, getResources().getString(R.string.cache_dir));
		cachedir.mkdirs();
		File kxml= new File(cachedir, getResources().getString(R.string.main_xml));
		FileInputStream fstream;
		StringBuffer sb = new StringBuffer();
		try {
			Log.e("f path from splash "+f,"kxml path "+kxml);
			fstream = new FileInputStream(kxml);
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String strLine;
			while ((strLine = br.readLine()) != null){
				sb.append(strLine);
			}
			//Close the input stream
			in.close();
			localHash = NetConnection.parseTheResponse(sb.toString());
		} catch (FileNotFoundException e) {
			XmlResponseHandler.xmlContent = false;
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		}

		return localHash;

	}
	/**
	 * Removes only the files directly inside the images folder. Other cache contents stay.
	 */
	private void deleteAllPreviousData(){

		ContextWrapper cw = new ContextWrapper(SplashScreen.this);
		File f = cw.getFilesDir();
		File cachedir= new File(f, getResources().getString(R.string.cache_dir));
		
		if (cachedir.isDirectory()) 
        {
            File images= new File(cachedir, getResources().getString(R.string.images_dir));
            if (images.isDirectory()) 
            {
                    File[] files = images.listFiles();
                    for (int i=0; i< files.length; i++) 
                    {
                            files[i].delete();
                    }

            }
        }
	}
	
	/**
	 * loadSync blocks, so this is called from the worker thread.
	 */
	protected void setImage(String imageUrl, File f){
		
		ImageCache ic = ImageCache.getInstance();
		String hash = ic.getHash(imageUrl);
		splashDrawable = ic.loadSync(imageUrl, hash, f);
	}
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		if (id==ID_DIALOG_LOADING) {
			ProgressDialog progressDlg = new ProgressDialog(this);
			dialog = progressDlg;
			progressDlg.setMessage("Loading...");
			progressDlg.setIndeterminate(true);
			progressDlg.setCancelable(true);
		} else {
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	/**
	 * Runs after the loading dialog closes, so the image shown is whatever setImage stored. Without
	 * usable content the "no response" dialog is up instead, and no delay opens MainScreen.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		imgView.setImageDrawable(splashDrawable);
		if(XmlResponseHandler.xmlContent)
			waitToDisplaySplash();
	}

}
