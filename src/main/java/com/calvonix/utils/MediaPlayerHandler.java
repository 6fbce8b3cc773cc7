/*
 * Plays raw audio resources through one shared MediaPlayer, starting playback once asynchronous
 * preparation finishes. Each getInstance call replaces the stored context used to open resources.
 * unregistPlayer releases the player and clears the instance, so the next getInstance builds a new
 * one.
 */
package com.calvonix.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

public class MediaPlayerHandler {

	private static MediaPlayerHandler instance;
	private MediaPlayer mMediaPlayer = null;

	private static Context cx;

	private MediaPlayerHandler() {
		mMediaPlayer = new MediaPlayer();
	}

	public static MediaPlayerHandler getInstance(Context ctx) {
		cx = ctx;
		if (instance == null) {
			instance = new MediaPlayerHandler();
		}
		return instance;
	}

	public void doPlay(int resId) {
		if (mMediaPlayer == null) {
			return;
		}
		// reset returns the player to the idle state, so setDataSource can be called again even
		// while a previous sound is playing.
		mMediaPlayer.reset();
		try {
			AssetFileDescriptor afd = cx.getResources().openRawResourceFd(
					resId);
			mMediaPlayer.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(), afd.getLength());
			// Once setDataSource has returned, the player no longer needs afd, so it is closed
			// here.
			afd.close();
			mMediaPlayer
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							mMediaPlayer.start();
						}
					});
			// prepareAsync returns at once; the listener set above starts playback when
			// preparation completes.
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void unregistPlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
			instance = null;
		}
	}

	public MediaPlayer getPlayer() {
		return mMediaPlayer;
	}
}
