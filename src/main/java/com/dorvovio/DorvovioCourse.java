/*
 * Shows a list of course entries. Images, messages, titles and video URLs are copied from
 * DorvovioUtils into static arrays, and the row adapter reads them by position, so all four must
 * line up row for row. showListView runs from onCreate and again whenever onDismiss fires; each
 * run reloads the arrays and rewires the controls and the list. The header image and Back return
 * to MainScreen, and the footer opens an external link and finishes this screen.
 */
package com.dorvovio;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvovio.constant.DorvovioConstants;
import com.dorvovio.utils.DorvovioUtils;

import java.io.InputStream;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the course videos. Tapping a row opens DorvovioVideoView with that row's video URL and
 * finishes this screen.
 */
public class DorvovioCourse extends Activity implements DialogInterface.OnDismissListener{
	
	/**
	 * Dialog id that onCreateDialog maps to the loading progress dialog.
	 */
	public static int ID_DIALOG_LOADING=1;
	public static boolean loadingVideos=false;
	private ProgressDialog loadingApp;
	
    HashMap <String,String>ht;

    /**
     * Static so the static EfficientAdapter can read them without an activity reference. They are
     * shared by every instance and replaced on each initialiseItems call.
     */
    private static List<Drawable> imageDrawableList;

    private static String[] messages;
    private static String[] videos;
    private static String[] title;

	protected void onCreate(Bundle savedInstanceState) 
	{	
		super.onCreate(savedInstanceState);
		if(DorvovioConstants.Density > DisplayMetrics.DENSITY_400) 
			setContentView(R.layout.kabbalahcouse_s4);
		else 
			setContentView(R.layout.kabbalahcouse);
        
		showListView(); 
	}
	
	/**
	 * Only ID_DIALOG_LOADING builds a cancelable, indeterminate progress dialog; any other id
	 * falls back to the platform default.
	 */
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog;
		if(id==ID_DIALOG_LOADING)
		{
			 ProgressDialog progressDialog= new ProgressDialog(this);
			 progressDialog.setMessage("Loading...");
			 progressDialog.setIndeterminate(true);
			 progressDialog.setCancelable(true);
			 dialog=progressDialog;
		}
		else
		{
			dialog=super.onCreateDialog(id);
		}
		return dialog;
	}
	
	/**
	 * When called as a dismiss listener, it rebuilds the list from freshly fetched data.
	 */
	public void onDismiss(DialogInterface dialog) 
	{
		showListView();
	}
	
	void showListView()
	{	
		// Must run before the adapter is attached, since getCount and getView read the static
		// arrays.
		initialiseItems();
		 
		ImageView mainBtn=(ImageView)findViewById(R.id.imgCourseMain);
		mainBtn.setOnClickListener(new ImageActionListener());

		TextView footerBtn=(TextView)findViewById(R.id.footerLink2);
		footerBtn.setOnClickListener(new ImageActionListener());

		ListView l1 = (ListView) findViewById(R.id.ListView01);
        l1.setAdapter(new EfficientAdapter(this));
		
		// The row position indexes videos directly, and the chosen URL travels to
		// DorvovioVideoView under the extra key "videourl".
		l1.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
            {
				Intent i= new Intent();
 				i.setClassName("com.dorvovio", "com.dorvovio.DorvovioVideoView");	
                i.putExtra("videourl",videos[position]);
 				startActivity(i);
				finish();
            }
        });
	}

	private void initialiseItems()
	{
		imageDrawableList = DorvovioUtils.getImageDrawableList();
		messages = DorvovioUtils.getMessages();
		videos = DorvovioUtils.getVideos();
		title = DorvovioUtils.getTitles();
	}
	
	/**
	 * Counts consecutive keys "video1", "video2", and so on, up to the first missing one. For
	 * example, with video1 to video3 present and video4 absent, the loop ends at i=4 and returns
	 * 3. A gap stops the count early, and a map with no "video1" returns 0.
	 */
	public  int getVideoSize()
	{
		ht=DorvovioUtils.getHt();
		int i=1;
		while(ht.get("video"+i)!=null)
		{
			i++;
		}
		return i-1;
	}
    
    /**
     * Reads the URL content as a stream and decodes it into a drawable, doing network I/O on the
     * calling thread. It returns null when the host is unknown (logged as no network) or on any
     * other failure.
     */
    private Drawable LoadImageFromWebOperations(String url) 
    {
    	Drawable d=null;
    	try 
    	{
    		d=Drawable.createFromStream(
    				(InputStream)new URL(url).getContent(), "src name");
    	}catch (UnknownHostException e){
    		Log.e("Status ", "NO NETWORK CONNECTION");
    	}catch (Exception e) {
    		System.out.println("Exc="+e);
    	}
    	return  d;
    }
    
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
	
	private static class EfficientAdapter extends BaseAdapter 
    {
	    private LayoutInflater mInflater;
	
	    public EfficientAdapter(Context context) 
	    {
	        mInflater = LayoutInflater.from(context);
	    }
	
	    /**
	     * The row count follows messages.length. imageDrawableList, title and videos are indexed
	     * by the same positions, so any of them shorter than messages throws for the extra rows.
	     */
	    public int getCount() 
	    {
	        return messages.length;
	    }
	
	    public Object getItem(int position) 
	    {
	        return position;
	    }
	
	    public long getItemId(int position) 
	    {
	        return position;
	    }
	
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
	    	ViewHolder holder;
	    	// Recycled rows reuse the holder stored in their tag, which skips inflation and
	    	// lookups. New rows pick their layout by density, as onCreate does.
	    	if (convertView == null) 
	    	{
                
                if(DorvovioConstants.Density > DisplayMetrics.DENSITY_400){
                    convertView = mInflater.inflate(R.layout.videolistview_s4, null);
                    
                }else{
                    convertView = mInflater.inflate(R.layout.videolistview, null);
                    
                }
                
                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.TextView01);
                holder.text2 = (TextView) convertView.findViewById(R.id.TextView02);
                holder.text3 = (TextView) convertView.findViewById(R.id.TextView03);
                
                convertView.setTag(holder);
	    	} 
	    	else 
	    	{
                holder = (ViewHolder) convertView.getTag();
	    	}
	    	
	    	// The row's image is set as the background of the first text view rather than shown in
	    	// an ImageView.
	    	holder.text.setBackgroundDrawable(imageDrawableList.get(position));
	    	holder.text2.setText(messages[position]);
	    	holder.text3.setText(title[position]);
 	    	return convertView;
	    }
	    
	    static class ViewHolder 
	    {
	        TextView text,text2,text3;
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
				if((btnImage.getId()==R.id.imgCourseMain))
				{
					startActivity(new Intent(DorvovioCourse.this,MainScreen.class));
					finish();
				}
			}
			else if(v instanceof TextView)
			{
				TextView btnImage=(TextView)v;
				if((btnImage.getId()==R.id.footerLink2))
				{
					// Unlike the same footer link in About, this one also finishes the course
					// screen after starting the viewer.
					Uri uri = Uri.parse(DorvovioCourse.this.getString(R.string.tpslink));
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
					finish();
				}
			}
		}		
	}
}
