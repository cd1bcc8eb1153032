package comair;

import android.util.Log;

/**
 * Stand-in for the toy's voice-command SDK, a device-facing library that can't be had here. It
 * plays nothing: it logs each command it is asked to play, with its volume, under the tag
 * "ComAir5".
 */
public class ComAir5 {

	public void PlayComAirCmd(int cmd, float volume) {
		Log.i("ComAir5", "PlayComAirCmd " + cmd + " volume " + volume);
	}
}
