/*
 * Wraps one MediaPlayer created with the helper and plays either an asset or a file path: play
 * resets it, sets the source, prepares and starts, printing and dropping any failure. stop, pause,
 * start and release forward to the player when it is not null.
 */
package com.valrelio.vina.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;

import java.io.FileDescriptor;

public class MediaPlayerUtil {

	public MediaPlayer mPlayer = null;
	private Context context;
	private AssetManager assetManager;
	private AssetFileDescriptor assetFileDescriptor;
	private FileDescriptor descriptor;

	public MediaPlayerUtil(Context context) {
		this.context = context;
		mPlayer = new MediaPlayer();
	}

	/**
	 * 
	 * @param musicName the asset name if fromAssets is true, otherwise an absolute path
	 * @param context
	 * @param fromAssets
	 */
	public void play(String musicName, Context context, boolean fromAssets) {
		assetManager = context.getAssets();
		// Returns the player to idle so a new source can be set whatever it was doing.
		mPlayer.reset();
		try {
			if (fromAssets) {
				assetFileDescriptor = assetManager.openFd(musicName);
				descriptor = assetFileDescriptor.getFileDescriptor();
				// An asset descriptor can point into a larger package file, so its offset and
				// length bound the data.
				mPlayer.setDataSource(descriptor, assetFileDescriptor.getStartOffset(),
						assetFileDescriptor.getLength());
				// the player keeps its own copy of the descriptor
				assetFileDescriptor.close();
			} else {
				mPlayer.setDataSource(musicName);
			}
			// prepare blocks this thread until the source is ready.
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void play(String musicName, boolean fromAssets) {
		play(musicName, context, fromAssets);
	}

	public void stop() {
		if (mPlayer != null) {
			mPlayer.stop();
		}
	}

	public void pause() {
		if (mPlayer != null) {
			mPlayer.pause();
		}
	}

	public void start() {
		if (mPlayer != null) {
			mPlayer.start();
		}
	}

	public void release() {
		if (mPlayer != null) {
			mPlayer.release();
			assetFileDescriptor = null;
			descriptor = null;
			assetManager = null;
		}
	}
}
