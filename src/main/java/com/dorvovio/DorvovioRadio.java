/*
 * Plays the live audio stream named by the "liveradio" entry of the shared map through one static
 * StreamingMediaPlayer that outlives each activity instance. When a player already exists,
 * reopening the screen shows a toast instead of starting a second stream. The loading dialog and a
 * waiting thread are started only when no player exists yet; that thread spins until
 * startRadioFlag becomes true, then dismisses the dialog. Ringing, Back or Home, the exit image
 * and the footer link all stop the media, clear the flag and go to MainScreen. The seek bar drives
 * the music stream volume.
 */
package com.dorvovio;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvovio.constant.DorvovioConstants;
import com.dorvovio.media.StreamingMediaPlayer;
import com.dorvovio.utils.DorvovioUtils;

import java.io.IOException;
import java.util.HashMap;

public class DorvovioRadio extends Activity 
{      
    static AudioManager audioManager;
	/**
	 * This class never sets it back to null, so once created it persists for the process, even
	 * after stopMedia.
	 */
	public static StreamingMediaPlayer audioStreamer;
	/**
	 * Volatile so the busy-waiting thread sees a write made on another thread. This class itself
	 * only ever clears it.
	 */
	public static volatile boolean startRadioFlag=false;
	private static int ID_DIALOG_LOADING=1;
	private HashMap <String,String>ht;
	public boolean radioVol=false;
	
	TelephonyManager mTelephonyManager;
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		if(DorvovioConstants.Density > DisplayMetrics.DENSITY_400) 
			setContentView(R.layout.kabbalahradio_s4);
		else 
			setContentView(R.layout.kabbalahradio);
		
		// Call-state events let a ringing phone stop the stream. onDestroy unregisters them with
		// LISTEN_NONE.
		mTelephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		
		// Both this check and the one before t.start() run before startRadio may create the
		// player. Calling startRadio first would skip the dialog and the waiting thread.
		if(audioStreamer==null)
		{
			showDialog(ID_DIALOG_LOADING);
		}		
		// Waits until the stream has started, then closes the loading dialog
		Thread t = new Thread() 
		{
		    public void run() 
		    {
		        while(startRadioFlag!=true);
		        // A screen left while loading has no dialog left to close once a later stream starts.
		        if(!isFinishing())
                    dismissDialog(ID_DIALOG_LOADING);
		    }
		};	
		if(audioStreamer==null)
		{
		    t.start(); 
		}
		startRadio();
		adjustAudio();	 	 
	}

	@Override
	protected void onDestroy() {
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}
	
	private PhoneStateListener mPhoneStateListener= new PhoneStateListener() 
    {
        public void onCallStateChanged(int state, String incomingNumber) 
        {
        	super.onCallStateChanged(state, incomingNumber);
            switch(state)
            {
				// Only ringing is handled; other call states are ignored. The launching intent is
				// retargeted to MainScreen, so any extras it carried go along.
				case TelephonyManager.CALL_STATE_RINGING:
					if(audioStreamer!=null) audioStreamer.stopMedia();
					startRadioFlag=false;
					Intent i = DorvovioRadio.this.getIntent();
					i.setClassName("com.dorvovio", "com.dorvovio.MainScreen");
					startActivity(i);
					finish();
					break;
            }
        }
    };
    
    public void message1()
	{
		Toast.makeText(getBaseContext(), 
                "Unable to initialise Radio!", 
                 Toast.LENGTH_SHORT).show();
	}
	private void adjustAudio() 
	{
	    audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

	    // The bar's range is 0 to the music stream's maximum, and it starts at the current volume.
	    int maxVolume =audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	    int curVolume =audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

	    SeekBar volControl = (SeekBar)findViewById(R.id.volbar);
	    volControl.setMax(maxVolume);
	    volControl.setProgress(curVolume);
	    volControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
	    {

		    public void onStopTrackingTouch(SeekBar seekBar) 
		    {
		    }

		    public void onStartTrackingTouch(SeekBar seekBar) 
		    {
		    }

		    public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) 
		    {    	
		    	// The progress value becomes the stream volume, with flags 0 so no system volume
		    	// UI appears, and it is also passed to the player when one exists.
		    	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,progress, 0);
				if(audioStreamer!=null) audioStreamer.mediaPlayer.setVolume(progress, progress);
		    }
	    });
	}

	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		if(id==ID_DIALOG_LOADING)
		{
			ProgressDialog loadingApp= new ProgressDialog(this);
			loadingApp.setMessage("please wait...");
			loadingApp.setIndeterminate(true);
			loadingApp.setCancelable(true);
			dialog=loadingApp;
		}
		else
		{
			dialog=super.onCreateDialog(id);
		}
		return dialog;
	}
	
	/**
	 * The stream starts before the click listeners are attached, so a slow start delays the wiring
	 * of the exit and footer controls.
	 */
	private void startRadio()
	{
		ht=DorvovioUtils.getHt();

		startStreamingAudio(ht.get("liveradio"));
		
		ImageView exitBtn=(ImageView)findViewById(R.id.imgKRadioExit);
		exitBtn.setOnClickListener(new ImageActionListener());

		TextView footerBtn=(TextView)findViewById(R.id.footerLink3);
		footerBtn.setOnClickListener(new ImageActionListener());
	}
    
	private void startStreamingAudio(String url) 
	{   
		if(url!=null)
		{
			try
			{
				// An existing static player is reused, and only a toast reports it. An IOException
				// from startStreaming is logged, and a null URL gets its own toast.
				if (audioStreamer==null)
				{
					audioStreamer = new StreamingMediaPlayer(this );
					audioStreamer.startStreaming(url, 5000L, 600L);
				}
				else
				{
					Toast.makeText(this, "Radio is running already", 
						Toast.LENGTH_SHORT).show();
				}	
		    }
		    catch (IOException e) 
		    {
			    Log.e(getClass().getName(), "Error starting to stream audio.", e);
		    }
		}else
		{
			Toast.makeText(this, "URL Responce is Null", 
					Toast.LENGTH_SHORT).show();
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back or Home stops the stream and clears the flag before returning to MainScreen. Every
		// key still returns false.
		if ((keyCode == KeyEvent.KEYCODE_BACK)||(keyCode==KeyEvent.KEYCODE_HOME)) 
		{
			if(audioStreamer!=null) audioStreamer.stopMedia();
			startRadioFlag=false;
			startActivity(new Intent(this,MainScreen.class));
			finish();
		}
		return false;
	}
	
	private class ImageActionListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{		
			if(v instanceof ImageView)
			{
				ImageView btnImage=(ImageView)v;
				if((btnImage.getId()==R.id.imgKRadioExit))
				{
					if(audioStreamer!=null) audioStreamer.stopMedia();
					startRadioFlag=false;
					Intent i = DorvovioRadio.this.getIntent();
					i.setClassName("com.dorvovio", "com.dorvovio.MainScreen");
					startActivity(i);
					finish();
				}
			}
			else if(v instanceof TextView)
			{
				TextView btnImage=(TextView)v;
				if((btnImage.getId()==R.id.footerLink3))
				{
					if(audioStreamer!=null) audioStreamer.stopMedia();
					startRadioFlag=false;
					// MainScreen starts first and the external viewer second, so the viewer opens
					// on top and MainScreen is shown when it closes.
					startActivity(new Intent(DorvovioRadio.this,MainScreen.class));
					Uri uri = Uri.parse(DorvovioRadio.this.getString(R.string.tpslink));
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
					finish();
				}
			}
		}		
	}
}
