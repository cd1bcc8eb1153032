package com.example.soundtouchdemo;

import android.media.MediaPlayer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class SoundTouchClient implements MediaPlayer.OnCompletionListener {

	private RecordingThread recordingThread;
	private SoundTouchThread soundTouchThread;

	private BlockingQueue<short[]> recordQueue = new LinkedBlockingQueue<short[]>();

	public void start() {
		// Both threads share recordQueue: the recording thread fills it, the sound-touch thread
		// drains it.
		recordingThread = new RecordingThread(recordQueue);
		recordingThread.start();
		soundTouchThread = new SoundTouchThread(recordQueue, 0, 50f, 30f, 0, 320f, 0f);
		soundTouchThread.start();
	}

	/**
	 * Waits for the recording thread to queue its last read and close its file, then lets the
	 * sound-touch thread drain the queue and write its files.
	 */
	public void stop() {
		recordingThread.stopRecording();
		try {
			recordingThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		soundTouchThread.stopSoundTouch();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
	}

}
