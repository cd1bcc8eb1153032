/*
 * Runs queued microphone chunks through two JNISoundTouch instances with separate pitch, rate and
 * tempo settings, and saves each result as a WAV file. The first pass processes chunks live as
 * they arrive and keeps every polled entry. Once stopSoundTouch has been called and the queue is
 * empty, the kept chunks are replayed through the second instance. Each pass buffers its output in
 * memory as byte arrays, written afterwards behind a WaveHeader built from that pass's byte total.
 */
package com.example.soundtouchdemo;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class SoundTouchThread extends Thread {

	private static final long TIME_WAIT_RECORDING = 100;
	private volatile boolean setToStopped = false;
	private BlockingQueue<short[]> recordQueue;
	private JNISoundTouch soundtouch = new JNISoundTouch();
	private JNISoundTouch soundtouch2 = new JNISoundTouch();

	private LinkedList<byte[]> wavDatas = new LinkedList<byte[]>();
	private LinkedList<byte[]> wavDatas2 = new LinkedList<byte[]>();
	private ArrayList<short[]> recordingDataArr = new ArrayList<short[]>();
	
	private int pitch, pitch2;
	private float rate, rate2;
	private float change, change2;
	public SoundTouchThread(BlockingQueue<short[]> recordQueue, int pitch, float rate, float change,int pitch2,float rate2,float change2) {
		super();
		this.recordQueue = recordQueue;
		this.pitch = pitch;
		this.rate = rate;
		this.change = change;
		this.pitch2 = pitch2;
		this.rate2 = rate2;
		this.change2 = change2;
	}

	public void stopSoundTouch() {
		setToStopped = true;
	}

	@Override
	public void run() {
		// Matches the recorder's 44100 Hz mono input; configured before any samples are fed.
		soundtouch.setSampleRate(44100);
		soundtouch.setChannels(1);
		soundtouch.setPitchSemiTones(pitch);
		soundtouch.setRateChange(rate);
		soundtouch.setTempoChange(change);
		
		short[] recordingData;
		wavDatas.clear();
		// process live recording data, keeping every chunk for the second pass
		while (true) {
			try {
				// Waits up to 100 ms; a timeout yields null, which is still stored below but
				// skipped in both passes.
				recordingData = recordQueue.poll(TIME_WAIT_RECORDING, TimeUnit.MILLISECONDS);
				recordingDataArr.add(recordingData);
				if (recordingData != null) {
					
					soundtouch.putSamples(recordingData, recordingData.length);
					// Drains all output ready so far: receiveSamples is called until it returns an
					// empty array, whose zero-length conversion is added too.
					do {
						short[] samples = soundtouch.receiveSamples();
						byte[] wavData = Utils.shortToByteSmall(samples);
						wavDatas.add(wavData);
						if (samples.length <= 0) {
							break;
						}
					} while (true);
				}
				
				// Exits only when the flag is set and nothing is left queued; SoundTouchClient
				// sets it after joining the recorder, so no chunk arrives later.
				if (setToStopped && recordQueue.size() == 0) {
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		soundtouch2.setSampleRate(44100);
		soundtouch2.setChannels(1);
		soundtouch2.setPitchSemiTones(pitch2);
		soundtouch2.setRateChange(rate2);
		soundtouch2.setTempoChange(change2);
		
		int arrLength = recordingDataArr.size();
		int it = 0;
		while (true) {
			try {
				recordingData = recordingDataArr.get(it);
				it++;
				// arrLength counts entries still to visit: with three kept entries, indices 0, 1
				// and 2 are processed and the loop ends at 0. The first pass adds one entry per
				// iteration, so the list is never empty here.
				arrLength--;
				if (recordingData != null) {
					soundtouch2.putSamples(recordingData, recordingData.length);
					do {
						short[] samples = soundtouch2.receiveSamples();
						byte[] wavData = Utils.shortToByteSmall(samples);
						wavDatas2.add(wavData);
						if (samples.length <= 0) {
							break;
						}
					} while (true);
				}
				
				if (arrLength == 0) {
					break;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Byte total of each pass; each file's header gives its own data length.
		int length = 0;
		for (byte[] data : wavDatas) {
			length += data.length;
		}
		int length2 = 0;
		for (byte[] data : wavDatas2) {
			length2 += data.length;
		}
		try {
			WaveHeader header = new WaveHeader(length);
			byte[] h = header.getHeader();
			FileOutputStream fos = new FileOutputStream(Settings.recordingPath + "soundtouchs1.wav");
			fos.write(h);
			for (byte[] data : wavDatas) {
				fos.write(data);
			}
			fos.close();
			
			FileOutputStream fos2 = new FileOutputStream(Settings.recordingPath + "soundtouchs2.wav");
			fos2.write(new WaveHeader(length2).getHeader());
			for (byte[] data : wavDatas2) {
				fos2.write(data);
			}
			fos2.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
