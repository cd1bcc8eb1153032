/*
 * Shared base for app-level tests. It resets the app's static state before each test and offers
 * helpers that drive the paused main looper, deliver touches, start the app through its splash and
 * read back the toy commands and sounds. Tests call startMain or openTab first, act through the
 * touch helpers and idle, then check results with commands and assertPlayed.
 */
package com.valrelio.vina;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.valrelio.youmei.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as its launcher does and reads what it plays: the toy's commands from the log of
 * the command player, sounds from the media player.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * The test runner keeps statics between tests in one JVM, so each one is put back here.
	 */
	@Before
	public void freshProcess() {
		// statics start as they do in a new process
		ViNaMainActivity.index = 0;
		MainFrag.index = 0;
		SongFrag.index = -1;
		FoodFrag.isfoodshow = false;
		PuzzleFrag.isCountD = PuzzleFrag.isPuzzle = PuzzleFrag.isAni = false;
		// Every media source reports a 60 s length and no preparation delay, so playback starts
		// without waiting.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// an asset is named by its offset in the resource apk
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
	}

	/**
	 * Advances the paused main looper's clock, running every task posted for that span.
	 */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Hands the view one touch event at (x, y), which are also its raw coordinates. */
	static void touch(View v, int action, float x, float y) {
		// Down time, event time and meta state are all zero.
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	static void tap(View v, float x, float y) {
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
	}

	/** A finger on the view's centre, handed to the window's views as the screen hands it on. */
	static void fingerOn(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// Dispatching from the root in window coordinates makes the touch pass each parent's hit
		// test on its way down, unlike touching the view directly.
		tap(v.getRootView(), at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f);
		idle(0); // a view posts its click
	}

	/** The launcher's start: the splash, then the main screen it opens. */
	static ViNaMainActivity startMain() {
		VNStartActivity start = Robolectric.buildActivity(VNStartActivity.class).setup().get();
		// Lets the splash's delayed start of the main screen run; the intent it started is then
		// read from the recorded starts.
		idle(1000);
		Intent next = shadowOf(start).getNextStartedActivity();
		return Robolectric.buildActivity(ViNaMainActivity.class, next).setup().get();
	}

	static ViNaMainActivity openTab(int tab) {
		ViNaMainActivity main = startMain();
		tabIcon(main, tab).performClick();
		// Gives the page switch time to run its posted work.
		idle(50);
		return main;
	}

	static View tabIcon(ViNaMainActivity main, int tab) {
		// Each tab icon is found by its child position in the tab strip.
		return ((LinearLayout) main.findViewById(R.id.mtabs)).getChildAt(tab);
	}

	/** The toy's commands played so far, in order. */
	static List<Integer> commands() {
		List<Integer> cmds = new ArrayList<Integer>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ComAir5")) {
			// Each log message is split on spaces and its second word parsed as the command, so a
			// message whose second word is 68 gives 68.
			cmds.add(Integer.parseInt(item.msg.split(" ")[1]));
		}
		return cmds;
	}

	static void assertPlayed(String asset) throws Exception {
		AssetFileDescriptor fd = RuntimeEnvironment.getApplication().getAssets().openFd(asset);
		// Both sides become data sources. With the transform set in freshProcess, the asset side
		// reduces to its offset, so the asset is identified by where it sits in the apk.
		assertEquals(DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength()),
				shadowOf(VNStartActivity.mMediaUtil.mPlayer).getDataSource());
		// The player must also have been started, not just given the source.
		assertEquals(ShadowMediaPlayer.State.STARTED,
				shadowOf(VNStartActivity.mMediaUtil.mPlayer).getState());
	}
}
