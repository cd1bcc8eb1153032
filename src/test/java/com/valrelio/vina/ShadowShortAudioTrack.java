/*
 * Plugs into the test runner as the AudioTrack shadow and stands in for the short-array write, so
 * RecordTest can check that samples reached a playing track.
 */
package com.valrelio.vina;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/** Robolectric's AudioTrack takes no 16-bit sample arrays; this one takes them and keeps the track. */
@Implements(AudioTrack.class)
public class ShadowShortAudioTrack extends ShadowAudioTrack {
	/**
	 * These are static, so values from an earlier test persist until the next write.
	 */
	static AudioTrack lastWritten;
	static int samplesWritten;

	@RealObject
	private AudioTrack track;

	@Implementation
	protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
		lastWritten = track;
		samplesWritten = size;
		return size;
	}
}
