/*
 * Drives the start screen and the main screen under Robolectric and checks what the user would see
 * and hear: the splash timing, the redirect when the main screen is restored without the start
 * screen, which tab is chosen and how it looks, and the rule that two returns within two seconds
 * exit. Each test builds its own activity through the base class helpers. Results are read through
 * shadows (the next started activity, toasts, the main looper's scheduled tasks) and through the
 * base class's list of played commands.
 */
package com.valrelio.vina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.valrelio.youmei.R;

import java.util.Arrays;
import java.util.Collections;

/** The start screen, the tabs and return / exit. */
public class StartAndTabsTest extends AppTestBase {

	@Test
	public void startShowsSplashThenOpensMainScreen() {
		VNStartActivity start = Robolectric.buildActivity(VNStartActivity.class).setup().get();
		idle(300);
		// At 300 ms the splash is still up, so no activity has been started yet.
		assertEquals(null, shadowOf(start).getNextStartedActivity());
		// Another 700 ms brings the total to 1000 ms. By then the background has switched to
		// startback2, the main screen has been started and the start screen is finishing.
		idle(700);
		View back = start.findViewById(R.id.rtlStart);
		assertEquals(R.drawable.startback2, shadowOf(back.getBackground()).getCreatedFromResId());
		assertEquals(ViNaMainActivity.class.getName(),
				shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		assertTrue(start.isFinishing());
	}

	@Test
	public void mainScreenRestoredWithoutTheStartOpensTheStart() {
		// a new process restores the main screen straight away: the start screen never ran
		VNStartActivity.mMediaUtil = null;
		// Only create runs, with a non-null Bundle so that Android treats it as a restore. The
		// redirect must therefore happen inside onCreate itself.
		ViNaMainActivity main = Robolectric.buildActivity(ViNaMainActivity.class).create(new Bundle()).get();
		assertTrue(main.isFinishing());
		assertEquals(VNStartActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tabIconOpensItsPage() throws Exception {
		ViNaMainActivity main = openTab(4);
		assertEquals(4, ViNaMainActivity.index);
		assertEquals(4, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
		// The chosen tab icon is drawn at full size while every other icon shrinks to 0.8.
		assertEquals(1.0f, tabIcon(main, 4).getScaleX(), 0);
		assertEquals(0.8f, tabIcon(main, 0).getScaleX(), 0);
		assertEquals(Color.rgb(156, 220, 255),
				((ColorDrawable) main.findViewById(R.id.mtabs).getBackground()).getColor());
		assertPlayed("click_button.mp3");
		// the song page is wired: its menu answers
		assertTrue(main.findViewById(R.id.ivsongmenu).hasOnClickListeners());
	}

	@Test
	public void returnTwiceWithinTwoSecondsPlaysCommandZero() {
		ViNaMainActivity main = startMain();
		View ret = main.findViewById(R.id.ivmainreturn);
		ret.performClick();
		// The first press only warns and plays nothing.
		assertEquals("再点击一次退出", ShadowToast.getTextOfLatestToast());
		assertEquals(Collections.emptyList(), commands());
		idle(1500);
		// This press comes 1500 ms after the first, inside the two-second window, so it plays
		// command 0.
		ret.performClick();
		assertEquals(Arrays.asList(0), commands());
		// the exit waits a second for the command to play; the test ends before it
		assertEquals(SystemClock.uptimeMillis() + 1000,
				shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis());
	}

	@Test
	public void backKeyCountsWithTheReturnIcon() {
		ViNaMainActivity main = openTab(2);
		// The return icon on the story page is the first press and the back key is the second, so
		// together they make one pair and play command 0.
		main.findViewById(R.id.ivstoryreturn).performClick();
		// onKeyDown is called directly rather than by dispatching the key through the window.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Arrays.asList(0), commands());
	}

	@Test
	public void returnsFurtherApartOnlyToast() {
		ViNaMainActivity main = startMain();
		View ret = main.findViewById(R.id.ivmainreturn);
		ret.performClick();
		// 2100 ms is past the two-second window, so the next press starts the count again.
		idle(2100);
		// The toasts are cleared so that the latest one can only come from the second press.
		ShadowToast.reset();
		ret.performClick();
		assertEquals("再点击一次退出", ShadowToast.getTextOfLatestToast());
		assertEquals(Collections.emptyList(), commands());
	}
}
