package com.dorvovio;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.dorvovio.constant.DorvovioConstants;
import com.dorvovio.verticalslidevar.VerticalSeekBar;

/**
 * Plays the video at the "videourl" extra through a static MediaPlayer drawn on the VideoView
 * surface. A ringing call pauses playback, and when the call ends the activity restarts itself and
 * seeks back to the saved position.
 */
public class DorvovioVideoView extends Activity implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener,
		SurfaceHolder.Callback, View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
	private String TAG = this.getClass().getSimpleName();
	private SurfaceHolder holder;
	/**
	 * Static, so a player outlives the activity that made it until stop() releases it; onStart
	 * clears a reference left by an earlier instance so the next playVideo() builds a new one.
	 */
	private static MediaPlayer mp = null;
	private String path;
	private SeekBar videoControll;
	private final Handler handler = new Handler();
	private Button play, stop, volume;
	private VideoView videoView;
	private Drawable d;
	private static int ID_VIDEO_LOADING = 1;
	/**
	 * Static play state, shared by the play button, the delayed auto-start and the call listener.
	 */
	private static boolean playing = false;
	private static AudioManager audioManager;
	private VerticalSeekBar volControl;
	private int bufferedPercent = 0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A density above 400 selects the _s4 layout and the _s drawables throughout this screen.
		if (DorvovioConstants.Density > DisplayMetrics.DENSITY_400) {
			setContentView(R.layout.video_s4);
		} else {
			setContentView(R.layout.video);
		}

		this.mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

		Log.e("DorvovioConstants.curpos " + DorvovioConstants.curpos, "DorvovioConstants.resume "
				+ DorvovioConstants.resume);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initialised();

	}

	TelephonyManager mTelephonyManager;

	/**
	 * Acts only after a call. Setting resume makes the new instance's handleSeekBar seek to curpos
	 * once its player is prepared; this instance then stops and finishes.
	 */
	public void BackAgain() {

		if (isPhoneCalling) {
			// restart this activity so playback resumes from the saved position
			Intent i = new Intent(this, DorvovioVideoView.class);
			i.putExtra("videourl", DorvovioConstants.path);
			startActivity(i);
			DorvovioConstants.resume = true;
			stop();
			finish();

		}
	}

	private boolean isPhoneCalling = false;
	private boolean ringing = false;

	private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);

			switch (state) {

			case TelephonyManager.CALL_STATE_IDLE:
				// resume
				if ((ringing) || (isPhoneCalling == true)) {
					ringing = false;
					isPhoneCalling = true;
					BackAgain();
				}

				break;

			case TelephonyManager.CALL_STATE_OFFHOOK:
				isPhoneCalling = true;
				// falls through: a call placed during playback saves the position and pauses too

			case TelephonyManager.CALL_STATE_RINGING:
				Log.e("phone state ", "CALL_STATE_RINGING");
				ringing = true;

				if (DorvovioVideoView.mp != null) {
					// Saves the position in ms before pausing, because the restarted activity
					// seeks from this value.
					DorvovioConstants.curpos = DorvovioVideoView.mp.getCurrentPosition();
				}

				// pause
				pauseVideo();
				playing = false;
				break;
			}
		}
	};

	@Override
	protected void onStart() {

		super.onStart();
		// Drops any player left by an earlier instance, so playVideo() takes the create-and-prepare
		// path. The player this instance made (playVideo() set holder for it) stays when the screen
		// comes back into view.
		if (mp != null && holder == null) {

			mp = null;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		if (id == ID_VIDEO_LOADING) {
			ProgressDialog progressDlg = new ProgressDialog(this);
			dialog = progressDlg;
			progressDlg.setMessage("Loading wait...");
			progressDlg.setIndeterminate(true);

			// Not cancellable; it is dismissed in onPrepared, or when the player fails.
			progressDlg.setCancelable(false);

		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;

	}

	private void initialised() {
		volControl = (VerticalSeekBar) findViewById(R.id.videovolbar);
		volControl.setVisibility(View.GONE);
		try {

			adjustAudio();
			play = (Button) findViewById(R.id.play);
			stop = (Button) findViewById(R.id.stop);

			videoView = (VideoView) findViewById(R.id.videoView);
			videoView.setOnClickListener(this);
			videoView.setOnTouchListener(this);

			// Needs the "videourl" extra; without extras this throws into the catch below and no
			// later listeners are set.
			path = this.getIntent().getExtras().getString("videourl");
			DorvovioConstants.path = path;
			Log.e("path", "is " + path);

			play.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					if (!playing) {
						if (DorvovioConstants.Density > DisplayMetrics.DENSITY_400) {
							d = getResources().getDrawable(R.drawable.pause_s);
						} else {
							d = getResources().getDrawable(R.drawable.pause);
						}

						playVideo();
						playing = true;
					} else {

						if (DorvovioConstants.Density > DisplayMetrics.DENSITY_400) {
							d = getResources().getDrawable(R.drawable.play_s);
						} else {
							d = getResources().getDrawable(R.drawable.play);
						}
						pauseVideo();
						playing = false;

					}

					play.setBackgroundDrawable(d);

				}

			});

			// start playback automatically after a short delay
			Handler playerDelayHandler = new Handler();
			// Starts playback after 1000 ms unless the play button already did or the screen was
			// left, with the same pause icon swap.
			playerDelayHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (!playing && !isFinishing()) {
						if (DorvovioConstants.Density > DisplayMetrics.DENSITY_400) {
							d = getResources().getDrawable(R.drawable.pause_s);
						} else {
							d = getResources().getDrawable(R.drawable.pause);
						}

						playVideo();
						playing = true;
						play.setBackgroundDrawable(d);
					}
				}
			}, 1000);
			volume = (Button) findViewById(R.id.speaker);
			volume.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (volControl.getVisibility() == View.VISIBLE) {
						volControl.setVisibility(View.GONE);
					} else {
						volControl.setVisibility(View.VISIBLE);
					}

				}
			});

			stop.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					if (null != mp) {
						stop();
						playing = false;
						startActivity(new Intent(DorvovioVideoView.this, DorvovioCourse.class));
						finish();
					}
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The thread only sleeps up to 3000 ms in 100 ms steps, and an interrupt ends it early; the
	 * finally runs as soon as the thread starts.
	 */
	protected void waitToshowControl() {
		try {
			Thread waitThread = new Thread() {
				@Override
				public void run() {
					int waited = 0;
					while (waited < 3000) {
						try {
							sleep(100);
							waited += 100;
							continue;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						break;
					}
				}
			};
			waitThread.start();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {

			volControl.setVisibility(View.GONE);

		}
	}

	/**
	 * Progress is in ms because max is the duration; only user drags seek, and mp must already
	 * exist.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {

			mp.seekTo(progress);
			handleSeekBar();
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Sets the bar's max to the duration in ms, applies a pending resume seek once, then
	 * reschedules itself every 1000 ms while playing. Polling stops once the player is not playing;
	 * onPrepared, a seek and a resume in playVideo() start it again.
	 */
	private void handleSeekBar() {

		videoControll = (SeekBar) findViewById(R.id.seekBar1);
		videoControll.setOnSeekBarChangeListener(DorvovioVideoView.this);
		videoControll.setFocusable(true);
		videoControll.setMax(mp.getDuration());

		if (DorvovioConstants.resume) {

			mp.seekTo(DorvovioConstants.curpos);
			// Cleared so the resume seek happens only on the first pass.
			DorvovioConstants.resume = false;

		}

		videoControll.setProgress(mp.getCurrentPosition());
		if (mp.isPlaying()) {
			Runnable notification = new Runnable() {

				public void run() {
					handleSeekBar();
				}

			};
			handler.postDelayed(notification, 1000);
		}

	}

	private void adjustAudio() {
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// set current volume level
		int nMaxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int nCurVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		volControl = (VerticalSeekBar) findViewById(R.id.videovolbar);
		volControl.setMax(nMaxVol);
		volControl.setProgress(nCurVol);
		volControl.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(VerticalSeekBar seekBar) {

			}

			public void onStartTrackingTouch(VerticalSeekBar seekBar) {
			}

			public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {

				// Progress runs from 0 to the music stream's maximum, so the bar sets the system
				// music volume directly.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
				if (mp != null) {
					if (mp.isPlaying()) {
						mp.setVolume(progress, progress);
					}

				}
			}
		});
	}

	private void playVideo() {
		// No player means create and prepare it, with the loading dialog shown; an existing player
		// is resumed, and the seek bar follows it again.
		if (null == mp) {
			showDialog(ID_VIDEO_LOADING);
			playing = true;
			Uri myUri = Uri.parse(path);
			try {
				if (null == mp) {
					mp = new MediaPlayer();
				} else {
					mp.stop();
					mp.reset();
				}

				Display display = getWindowManager().getDefaultDisplay();
				int width = display.getWidth();
				int height = display.getHeight();

				holder = videoView.getHolder();
				holder.addCallback(this);
				// The surface takes the display size less 60 px of height, for example 1080x1920
				// becomes 1080x1860.
				holder.setFixedSize(width, height - 60);
				mp.setDataSource(DorvovioVideoView.this, myUri);
				mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mp.setOnPreparedListener(this);
				mp.setOnCompletionListener(this);
				mp.setDisplay(videoView.getHolder());
				mp.setOnBufferingUpdateListener(this);
				mp.setOnErrorListener(this);

				// Returns at once; onPrepared dismisses the dialog and starts playback.
				mp.prepareAsync();

				Log.d(TAG, "LoadClip Done");
			} catch (Throwable t) {
				Log.d(TAG, t.toString());
				dismissDialog(ID_VIDEO_LOADING);
			}
		} else {

			// resume the existing player
			try {
				mp.start();
				handleSeekBar();
			} catch (Exception e) {
				System.out.println("Exception " + e);
			}

		}

	}

	public void onPrepared(MediaPlayer mp) {
		Log.d(TAG, "Stream is prepared");

		// Pairs with showDialog in playVideo(); it is only shown on the create path.
		dismissDialog(ID_VIDEO_LOADING);

		mp.start();
		handleSeekBar();

	}

	private void pauseVideo() {
		if (null != mp) {
			mp.pause();
		}

	}

	public void stop() {
		if (null != mp) {
			mp.stop();
			mp.reset();
			// Frees the player, and ends this screen's seek-bar polling that would read it.
			mp.release();
			mp = null;
			handler.removeCallbacksAndMessages(null);
		}

	}

	@Override
	protected void onDestroy() {
		Log.e("onDestroy", "call");
		stop();
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	public void onCompletion(MediaPlayer mp) {
		play.setEnabled(true);
		playing = false;
		stop();
		startActivity(new Intent(DorvovioVideoView.this, DorvovioCourse.class));
		finish();

	}

	public boolean onError(MediaPlayer mp, int what, int extra) {

		StringBuilder sb = new StringBuilder();
		sb.append("Media Player Error: ");
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
			sb.append("Not Valid for Progressive Playback");
			break;
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			sb.append("Server Died");
			break;
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			sb.append("Unknown");
			break;
		default:
			sb.append(" Non standard (");
			sb.append(what);
			sb.append(")");
		}
		sb.append(" (" + what + ") ");
		sb.append(extra);
		Log.e(TAG, sb.toString());
		dismissDialog(ID_VIDEO_LOADING);

		// Returning true marks the error handled, so MediaPlayer does not go on to call a
		// completion listener.
		return true;
	}

	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		Log.d(TAG, "PlayerService onBufferingUpdate : " + percent + "%");
		// Percent buffered, 0 to 100.
		bufferedPercent = percent;

		videoControll = (SeekBar) findViewById(R.id.seekBar1);
		// The bar's max is the duration in ms, so the percent is scaled to it.
		videoControll.setSecondaryProgress(videoControll.getMax() / 100 * percent);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	public void surfaceCreated(SurfaceHolder holder) {

	}

	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back and Home both stop playback and return to DorvovioCourse; false is returned for
		// every key.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			try {

				playing = false;
				stop();
				Intent courseIntent = new Intent(DorvovioVideoView.this, DorvovioCourse.class);
				startActivity(courseIntent);
				finish();
			} catch (Exception e) {
				System.out.println("Exception " + e);
			}
		}
		return false;
	}

	/**
	 * Lazily builds the object with new and caches it in MainScreen.dorvovioVideoView.
	 */
	public static DorvovioVideoView getInstance() {
		if (MainScreen.dorvovioVideoView == null) {
			MainScreen.dorvovioVideoView = new DorvovioVideoView();
		}
		return MainScreen.dorvovioVideoView;
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Each tap toggles the controls; hiding them also hides the volume bar, and showing them
	 * leaves it hidden. Returning false lets the click still be dispatched.
	 */
	public boolean onTouch(View v, MotionEvent event) {

		play = (Button) findViewById(R.id.play);
		stop = (Button) findViewById(R.id.stop);
		volume = (Button) findViewById(R.id.speaker);
		videoControll = (SeekBar) findViewById(R.id.seekBar1);
		volControl = (VerticalSeekBar) findViewById(R.id.videovolbar);
		// toggle the playback controls
		if (play.getVisibility() == View.VISIBLE) {
			play.setVisibility(View.GONE);
			stop.setVisibility(View.GONE);
			volume.setVisibility(View.GONE);
			videoControll.setVisibility(View.GONE);
			if (volControl.getVisibility() == View.VISIBLE) {
				volControl.setVisibility(View.GONE);
			}

		} else {

			play.setVisibility(View.VISIBLE);
			stop.setVisibility(View.VISIBLE);
			volume.setVisibility(View.VISIBLE);
			videoControll.setVisibility(View.VISIBLE);

		}

		return false;
	}
}
