/*
 * Checks the live radio screen: it streams the feed's liveradio URL, its volume bar sets the music
 * volume, and its exit button or a ringing call releases the player and returns Home. A feed
 * without liveradio gives a toast instead.
 */
package com.dorvovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.SeekBar;

import com.dorvovio.stubs.Device;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.HashMap;

public class DorvovioRadioTest extends AppTest {

	/** Home's Live radio button, then the radio once its loading dialog has gone. */
	private static DorvovioRadio openFromHome(HashMap<String, String> feed) throws Exception {
		// Media of 600000 ms that takes 500 ms to prepare, so the loading dialog stays up until
		// onPrepared raises startRadioFlag.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(feed.get("liveradio")),
				new ShadowMediaPlayer.MediaInfo(600000, 500));
		open(MainScreen.class).findViewById(R.id.imgLiveRadio).performClick();
		DorvovioRadio radio = (DorvovioRadio) Device.start(started(DorvovioRadio.class));
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// Gives up after 5000 ms, far beyond the 500 ms preparation.
		Device.runUntil(() -> !loading.isShowing(), 5000);
		return radio;
	}

	@Test
	public void homeLiveRadioPlaysTheFeedStreamAndExitStopsIt() throws Exception {
		HashMap<String, String> feed = loadFeed();
		DorvovioRadio radio = openFromHome(feed);
		// Read from the static streamer, since the radio screen keeps the player only there.
		MediaPlayer player = DorvovioRadio.audioStreamer.mediaPlayer;
		assertTrue(player.isPlaying());
		assertEquals(DataSource.toDataSource(feed.get("liveradio")), shadowOf(player).getDataSource());

		((SeekBar) radio.findViewById(R.id.volbar)).setProgress(3);
		AudioManager audio = (AudioManager) radio.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		radio.findViewById(R.id.imgKRadioExit).performClick();
		// END is the state after release, so exit did more than pause.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		started(MainScreen.class);
		assertTrue(radio.isFinishing());
	}

	@Test
	public void aRingingCallStopsTheRadioAndGoesHome() throws Exception {
		DorvovioRadio radio = openFromHome(loadFeed());
		TelephonyManager telephony = (TelephonyManager) radio.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		// The call state change alone must release the player and leave the screen.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(DorvovioRadio.audioStreamer.mediaPlayer).getState());
		started(MainScreen.class);
		assertTrue(radio.isFinishing());
	}

	@Test
	public void aFeedWithoutLiveRadioGivesTheToast() throws Exception {
		loadFeed().remove("liveradio");
		DorvovioRadio radio = open(DorvovioRadio.class);
		assertEquals("URL Responce is Null", ShadowToast.getTextOfLatestToast());
		((SeekBar) radio.findViewById(R.id.volbar)).setProgress(3);
		radio.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		started(MainScreen.class);
		DorvovioRadio.startRadioFlag = true; // lets the dialog's waiting thread end
	}
}
