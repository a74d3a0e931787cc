/*
 * Holds one MediaPlayer for the live radio: startStreaming builds and prepares it in the
 * background, and its prepared callback starts playback and raises DorvovioRadio.startRadioFlag.
 * stopMedia stops and releases that same player.
 */
package com.dorvovio.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.dorvovio.DorvovioRadio;

import java.io.IOException;

/**
 * Plays the live radio stream on the device's MediaPlayer. Once playback has started it sets
 * DorvovioRadio.startRadioFlag, which closes the radio's loading dialog.
 */
public class StreamingMediaPlayer {

	private Context context;

	public MediaPlayer mediaPlayer;

	public StreamingMediaPlayer(Context context) {
		this.context = context;
	}

	/**
	 * Prepares the stream asynchronously and starts it once prepared. The expected size (KB) and
	 * length (seconds) are only hints; the player reads the stream as it comes.
	 */
	public void startStreaming(String mediaUrl, long mediaLengthInKb, long mediaLengthInSeconds)
			throws IOException {
		mediaPlayer = new MediaPlayer();
		// Plays on the music stream, so the STREAM_MUSIC volume governs this player.
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setDataSource(context, Uri.parse(mediaUrl));
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			public void onPrepared(MediaPlayer mp) {
				mp.start();
				DorvovioRadio.startRadioFlag = true;
			}
		});
		// Returns at once, so playback and the flag come later from onPrepared and the caller must
		// not expect sound when this returns.
		mediaPlayer.prepareAsync();
	}

	/** Stops the stream and frees its player; the radio drops this streamer after it. */
	public void stopMedia() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
		}
	}
}
