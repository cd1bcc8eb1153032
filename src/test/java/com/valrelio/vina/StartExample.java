/*
 * Reads the pager's page count, then for each tab icon looks up the drawable resource it was
 * loaded from and prints that resource's name. An icon at a scale of exactly 1 is marked as the
 * chosen tab, matching the 1.0 and 0.8 sizes the tab test checks.
 */
package com.valrelio.vina;

import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import org.junit.Test;

import com.valrelio.youmei.R;

/**
 * The start, with Robolectric as the app's host: launches VNStartActivity, lets the splash run
 * out, opens the main screen it starts and prints what that screen shows. Run by the README's
 * start command; not part of the test suite.
 */
public class StartExample extends AppTestBase {

	@Test
	public void start() {
		ViNaMainActivity main = startMain();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		System.out.println("Main screen: page " + pager.getCurrentItem() + " of "
				+ pager.getAdapter().getCount());
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			ImageView icon = (ImageView) tabIcon(main, i);
			// The shadow reports the resource id the drawable was created from, and
			// getResourceEntryName turns that id into its name.
			int art = shadowOf(icon.getDrawable()).getCreatedFromResId();
			System.out.println("  tab " + i + ": " + main.getResources().getResourceEntryName(art)
					+ (icon.getScaleX() == 1f ? " (chosen)" : ""));
		}
		System.out.println("Voice commands played: " + commands());
	}
}
