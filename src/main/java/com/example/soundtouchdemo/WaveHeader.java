/*
 * Builds the fixed 44-byte RIFF header that goes before raw 16-bit mono samples, given only the
 * byte count of the sample data.
 */
package com.example.soundtouchdemo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** The 44-byte header of a PCM WAV file of 44100 Hz, mono, 16 bits. */
public class WaveHeader {
	private static final int SAMPLE_RATE = 44100, CHANNELS = 1, BITS = 16;
	private int dataLength;

	public WaveHeader(int dataLength) {
		this.dataLength = dataLength;
	}

	public byte[] getHeader() {
		ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		// The RIFF size counts everything after its own 8 bytes: 36 header bytes plus the data, so
		// 1000 data bytes give 1036.
		b.put("RIFF".getBytes()).putInt(36 + dataLength).put("WAVE".getBytes());
		b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) CHANNELS);
		// The byte rate is 44100 * 1 * 16 / 8 = 88200, and the block align after it is 2 bytes per
		// frame.
		b.putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * CHANNELS * BITS / 8);
		b.putShort((short) (CHANNELS * BITS / 8)).putShort((short) BITS);
		b.put("data".getBytes()).putInt(dataLength);
		return b.array();
	}
}
