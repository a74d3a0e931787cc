/*
 * Exercises the video player screen on the media player simulated by Robolectric, whose media info
 * sets a duration and a preparation delay. Time moves only when the main looper is idled, so each
 * test advances it in steps and checks the loading dialog, the progress bar, the play button's
 * icon, the saved position in DorvovioConstants.curpos and the screens started afterwards. Calls
 * are simulated through the telephony shadow, whose state changes reach the screen's listener.
 * Touches are real MotionEvents dispatched to the views.
 */
package com.dorvovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import com.dorvovio.constant.DorvovioConstants;
import com.dorvovio.stubs.Device;
import com.dorvovio.verticalslidevar.VerticalSeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;

public class DorvovioVideoViewTest extends AppTest {

	/**
	 * The only URL that play() registers media for; the other URLs used here have none.
	 */
	private static final String VIDEO = "http://m.mediaportal.example/android/video2.mp4";

	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Kept so tests can drive the same screen through pause, stop, restart and destroy.
	 */
	private ActivityController<DorvovioVideoView> screen;

	private Intent playerFor(String url) {
		return new Intent(app, DorvovioVideoView.class).putExtra("videourl", url);
	}

	private static void idleFor(long millis) {
		// Runs the main looper's tasks scheduled within millis and moves the clock on by that
		// much.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Opens the player as the course list does; it starts after 1 s behind the loading dialog. */
	private DorvovioVideoView play() {
		// 10000 ms of video that takes 500 ms to prepare.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(10000, 500));
		screen = Robolectric.buildActivity(DorvovioVideoView.class, playerFor(VIDEO)).setup();
		// The player is created after 1000 ms, so its loading dialog shows only from then on.
		idleFor(1000);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// After the 500 ms preparation the dialog must be closed.
		idleFor(500);
		assertFalse(loading.isShowing());
		return screen.get();
	}

	private static MediaPlayer player() throws Exception {
		Field mp = DorvovioVideoView.class.getDeclaredField("mp");
		mp.setAccessible(true);
		// mp is static, so null as the target; it stays null until a player is created.
		return (MediaPlayer) mp.get(null);
	}

	private static void call(int state) {
		TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setCallState(state);
	}

	private static int drawableOf(View view) {
		// The resource id the background was inflated from, so tests can tell the play icon from
		// the pause icon.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void playsPausesFollowsSeeksAndStopReturnsToTheList() throws Exception {
		DorvovioVideoView player = play();
		Button play = (Button) player.findViewById(R.id.play);
		SeekBar seek = (SeekBar) player.findViewById(R.id.seekBar1);
		assertEquals(R.drawable.pause, drawableOf(play));
		assertEquals(10000, seek.getMax());
		idleFor(3000);
		// Three seconds of play must show more than 2000 ms on the bar, so the bar is updated
		// while playing.
		assertTrue(seek.getProgress() > 2000);

		play.performClick();
		assertEquals(R.drawable.play, drawableOf(play));
		idleFor(1000);
		// Taken while paused, so the later check proves the bar moves again after resuming.
		int paused = seek.getProgress();
		play.performClick();
		assertEquals(R.drawable.pause, drawableOf(play));
		idleFor(2000);
		assertTrue("the bar follows the resumed video", seek.getProgress() > paused);

		// Calls the screen's bar listener directly, as a user drag to 8000 ms would.
		player.onProgressChanged(seek, 8000, true);
		idleFor(1000);
		assertTrue(seek.getProgress() >= 8000);

		// Taken before stop, so the check holds this player whatever stop does to the field.
		MediaPlayer media = player();
		player.findViewById(R.id.stop).performClick();
		started(DorvovioCourse.class);
		assertTrue(player.isFinishing());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(media).getState());
	}

	@Test
	public void completionReturnsToTheListAndTheNextVideoStartsByItself() {
		DorvovioVideoView player = play();
		// 11000 ms covers the 10000 ms video, so it completes.
		idleFor(11000);
		started(DorvovioCourse.class);
		assertTrue(player.isFinishing());
		// A second full play() shows that a new video starts with its own dialog, with nothing
		// reset between the two.
		play();
	}

	@Test
	public void leavingTheAppAndComingBackKeepsPlayingAndAClosedPlayerIgnoresCalls() throws Exception {
		DorvovioVideoView player = play();
		idleFor(2000);
		screen.pause().stop();
		idleFor(1000);
		// 2000 ms before leaving and 2000 ms after coming back add up to at least 4000 ms, so the
		// position was kept across leaving.
		screen.restart().resume();
		idleFor(2000);
		assertTrue(player().isPlaying());
		assertTrue(((SeekBar) player.findViewById(R.id.seekBar1)).getProgress() >= 4000);

		player.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		started(DorvovioCourse.class);
		// Destroyed after back, so these calls reach a closed player and must start nothing.
		screen.pause().stop().destroy();
		call(TelephonyManager.CALL_STATE_RINGING);
		call(TelephonyManager.CALL_STATE_IDLE);
		assertNull(Device.nextStarted());
	}

	@Test
	public void backInTheFirstSecondStartsNoPlayer() throws Exception {
		open(DorvovioVideoView.class, playerFor(VIDEO)).onKeyDown(KeyEvent.KEYCODE_BACK, null);
		started(DorvovioCourse.class);
		// 1500 ms passes the 1000 ms start delay, so a player would exist by now if back had not
		// cancelled it.
		idleFor(1500);
		assertNull(player());
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
	}

	@Test
	public void aVideoThatFailsToLoadClosesTheLoadingDialog() throws Exception {
		// A 5000 ms preparation keeps the dialog up, so the error, not preparation, must close it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(10000, 5000));
		DorvovioVideoView player = open(DorvovioVideoView.class, playerFor(VIDEO));
		idleFor(1000);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(player()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		player.onKeyDown(KeyEvent.KEYCODE_BACK, null);

		// No media is registered for this URL, so it never loads; no dialog may be left showing
		// after 1000 ms.
		open(DorvovioVideoView.class, playerFor("http://m.mediaportal.example/android/missing.mp4"));
		idleFor(1000);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aRingingCallPausesAndTheCallsEndRestartsAtThatPosition() throws Exception {
		DorvovioVideoView player = play();
		idleFor(4000);
		call(TelephonyManager.CALL_STATE_RINGING);
		// Saved when the call rang, after more than 4000 ms of play.
		int position = DorvovioConstants.curpos;
		assertTrue(position >= 4000);
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player()).getState());
		idleFor(1500);
		call(TelephonyManager.CALL_STATE_IDLE);

		// The call's end reopens the player on the same URL and finishes the paused screen.
		Intent again = started(DorvovioVideoView.class);
		assertEquals(VIDEO, again.getStringExtra("videourl"));
		assertTrue(player.isFinishing());
		DorvovioVideoView resumed = (DorvovioVideoView) Device.start(again);
		// 2500 ms covers the 1000 ms delay, the 500 ms preparation and some play, so the bar must
		// reach at least the saved position.
		idleFor(2500);
		assertTrue(((SeekBar) resumed.findViewById(R.id.seekBar1)).getProgress() >= position);
	}

	@Test
	public void aCallPlacedDuringPlaybackPausesAndKeepsThePosition() throws Exception {
		play();
		idleFor(3000);
		// An outgoing call pauses as a ringing one does.
		call(TelephonyManager.CALL_STATE_OFFHOOK);
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player()).getState());
		assertTrue(DorvovioConstants.curpos >= 3000);
	}

	private static void touch(View view, int action, float y) {
		long now = SystemClock.uptimeMillis();
		// One pointer at the view's horizontal middle, with y in the view's own coordinates.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() / 2f, y, 0));
	}

	@Test
	public void speakerShowsTheVolumeBarWhoseDragSetsTheVolumeAndATapTogglesTheControls() {
		DorvovioVideoView player = open(DorvovioVideoView.class, playerFor(VIDEO));
		VerticalSeekBar volume = (VerticalSeekBar) player.findViewById(R.id.videovolbar);
		assertEquals(View.GONE, volume.getVisibility());
		player.findViewById(R.id.speaker).performClick();
		assertEquals(View.VISIBLE, volume.getVisibility());
		// Lets the now visible bar be laid out, so its height is not zero before the touches.
		shadowOf(Looper.getMainLooper()).idle();

		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		touch(volume, MotionEvent.ACTION_DOWN, volume.getHeight() / 2f);
		// y 0 is the top, so the distance to the bottom is the full height and the progress
		// becomes the maximum, which must equal the highest music volume.
		touch(volume, MotionEvent.ACTION_MOVE, 0);
		touch(volume, MotionEvent.ACTION_UP, 0);
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// y equal to the height gives distance 0, so progress and volume 0.
		touch(volume, MotionEvent.ACTION_DOWN, volume.getHeight());
		touch(volume, MotionEvent.ACTION_UP, volume.getHeight());
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		View video = player.findViewById(R.id.videoView);
		// The first tap hides the controls and the volume bar; the second shows the controls
		// again.
		touch(video, MotionEvent.ACTION_DOWN, 10);
		assertEquals(View.GONE, player.findViewById(R.id.play).getVisibility());
		assertEquals(View.GONE, volume.getVisibility());
		touch(video, MotionEvent.ACTION_DOWN, 10);
		assertEquals(View.VISIBLE, player.findViewById(R.id.seekBar1).getVisibility());
	}
}
