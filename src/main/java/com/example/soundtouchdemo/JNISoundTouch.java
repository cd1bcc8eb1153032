/*
 * Declares the native calls of the soundtouch library, loaded once when the class initialises, to
 * configure processing, feed sample chunks and read processed samples back.
 */
package com.example.soundtouchdemo;

public class JNISoundTouch
{
	static 
	{
		System.loadLibrary("soundtouch");
	}
	
	public native void setTempoChange(float newTempo);
	
	public native void setPitchSemiTones(int newPitch);
	
	public native void setRateChange(float newRate);
	
	public native void setSampleRate(final int sampleRate);
	
	public native void setChannels(final int channelCount);
	
	public native void putSamples(short[] samples, final int numSamples);
	
	/**
	 * SoundTouchThread calls this repeatedly and stops when it returns an empty array.
	 */
	public native short[] receiveSamples();
	
}
