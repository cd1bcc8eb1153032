/*
 * Records mono 16-bit microphone audio at 44100 Hz on its own thread, writing every sample to a
 * raw PCM file and handing chunks to a shared queue. Leading buffers whose samples sum to zero go
 * only to the file. From the first other buffer on, each read is copied into a new array and
 * queued. Another thread ends the loop with stopRecording, which sets a volatile flag checked
 * before each read.
 */
package com.example.soundtouchdemo;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.BlockingQueue;

public class RecordingThread extends Thread {
	private static int FREQUENCY = 44100;
	private static int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
	private static int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
	/**
	 * Computed once at class load; the short buffer below is given this many entries.
	 */
	private static int bufferSize = AudioRecord.getMinBufferSize(FREQUENCY, CHANNEL, ENCODING);

	private volatile boolean setToStopped = false;
	private BlockingQueue<short[]> recordQueue;
	private File saveFile;

	public RecordingThread(BlockingQueue<short[]> recordQueue) {
		super();
		this.recordQueue = recordQueue;
	}

	public void stopRecording() {
		setToStopped = true;
	}

	@Override
	public void run() {
		AudioRecord audioRecord = null;
		saveFile = new File(Settings.recordingPath + "soundtouchs4.pcm");
		
		OutputStream os = null;
		BufferedOutputStream bos = null;
		DataOutputStream dos = null;
		
		boolean recording = true;
		try {
			os = new FileOutputStream(saveFile);
			bos = new BufferedOutputStream(os);
			dos = new DataOutputStream(bos);
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, FREQUENCY, CHANNEL, ENCODING, bufferSize);
			int bufferReadResult;
			short[] buffer = new short[bufferSize];
			// If the recorder did not initialise, the return below still runs the finally block,
			// which releases it and closes the file.
			if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
				audioRecord.startRecording();
			}else{
				return;
			}
			while (true) {
				// Checked before each read, so the chunk read just before stopRecording is still
				// written and queued; closing flushes the buffered file data.
				if (setToStopped) {
					audioRecord.stop();
					dos.close();
					break;
				}
				// read fills at most bufferSize shorts and returns how many it read; only that
				// many are written and queued.
				bufferReadResult = audioRecord.read(buffer, 0, bufferSize);
				for (int i = 0; i < bufferReadResult; i++) {
					// DataOutputStream writes each short high byte first.
					dos.writeShort(buffer[i]);
				}
				// leading silent buffers are written to the file but not queued
				if (recording) {
					double sum = 0;
					for (int i = 0; i < bufferReadResult; i++) {
						sum += buffer[i];
					}
					if (sum != 0) {
						recording = false;
					}else {
						continue;
					}
				}
				// A fresh array per chunk, since buffer is overwritten by the next read while the
				// consumer may still hold this one.
				short[] data = new short[bufferReadResult];
				System.arraycopy(buffer, 0, data, 0, bufferReadResult);
				recordQueue.add(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				audioRecord.release();
			} catch (Exception e) {
			}
			try {
				// closes the file when the loop did not, as when the recorder failed to start
				dos.close();
			} catch (Exception e) {
			}
		}
	}
}
