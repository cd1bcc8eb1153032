/*
 * Holds the recordings folder, computed once from external storage when the class first loads.
 */
package com.example.soundtouchdemo;

import android.os.Environment;

public class Settings {
	/** The folder on external storage that holds the takes, ending in '/'. */
	public static String recordingPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/soundtouch/";
}
