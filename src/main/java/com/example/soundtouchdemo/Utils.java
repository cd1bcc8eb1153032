/*
 * Packs 16-bit samples into the byte order that WAV sample data uses.
 */
package com.example.soundtouchdemo;

public class Utils {

	/** The samples as little-endian bytes, low byte first, as WAV data holds them. */
	public static byte[] shortToByteSmall(short[] samples) {
		byte[] bytes = new byte[samples.length * 2];
		for (int i = 0; i < samples.length; i++) {
			// The cast keeps the low 8 bits and the arithmetic shift gives the high byte, so
			// 0x1234 yields 0x34, 0x12 and -1 yields 0xff, 0xff.
			bytes[2 * i] = (byte) samples[i];
			bytes[2 * i + 1] = (byte) (samples[i] >> 8);
		}
		return bytes;
	}
}
