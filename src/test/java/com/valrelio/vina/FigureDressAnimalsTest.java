/*
 * Drives the main screen's figure page, the dress-up tab and the animals tab through clicks, taps
 * and swipes. It checks backgrounds, drawables, positions and the toy commands they produce. Each
 * test starts the app from its splash through the base class, so the static indexes reset there
 * hold at the start. Timed steps rely on idle to advance animations by set amounts.
 */
package com.valrelio.vina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import com.valrelio.vina.util.MyApplication;
import com.valrelio.youmei.R;

import java.util.Arrays;
import java.util.Collections;

/** The figure sets, dress-up and the animals. */
public class FigureDressAnimalsTest extends AppTestBase {

	/**
	 * Reads the resource id the view's background was loaded from.
	 */
	static int backgroundOf(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/**
	 * The page background for each figure set, indexed by MainFrag.index.
	 */
	static final int[] BACKS = { R.drawable.mainbg, R.drawable.mainback, R.drawable.mainback1 };

	/** Steps the set three times and checks each step and its background. */
	static void stepThree(View page, Runnable step, int by) {
		for (int i = 0; i < 3; i++) {
			int before = MainFrag.index;
			step.run();
			// Adding 3 keeps the value positive before the modulo, so from set 0 a step of -1
			// expects set 2.
			assertEquals((before + by + 3) % 3, MainFrag.index);
			assertEquals(BACKS[MainFrag.index], backgroundOf(page));
		}
	}

	@Test
	public void figureSetWrapsOverArrowsAndSwipes() {
		ViNaMainActivity main = startMain();
		// The page is the figure's parent view, which carries the background.
		final View page = (View) main.findViewById(R.id.ivman).getParent();
		assertEquals(BACKS[MainFrag.index], backgroundOf(page));
		final View left = main.findViewById(R.id.ivleft), right = main.findViewById(R.id.ivright);
		stepThree(page, () -> left.performClick(), -1);
		stepThree(page, () -> right.performClick(), 1);
		// swipes below the figure: right steps forward, left back, short ones do nothing
		final float y = page.getHeight() - 10;
		// These are moves of +110, -180 and -90 px; the last is expected to leave the set
		// unchanged, so its step is 0.
		stepThree(page, () -> swipe(page, 20, 130, y), 1);
		stepThree(page, () -> swipe(page, 200, 20, y), -1);
		stepThree(page, () -> swipe(page, 200, 110, y), 0);
		// After the eighteen steps, the figure must show the first image of whichever set is
		// current.
		assertEquals(new int[] { R.drawable.eye01, R.drawable.eye11, R.drawable.eye21 }[MainFrag.index],
				shadowOf(((ImageView) main.findViewById(R.id.ivman)).getDrawable()).getCreatedFromResId());
	}

	static void swipe(View v, float fromX, float toX, float y) {
		touch(v, MotionEvent.ACTION_DOWN, fromX, y);
		touch(v, MotionEvent.ACTION_UP, toX, y);
	}

	@Test
	public void headAndFeetTapsPlayTheirCommands() throws Exception {
		ViNaMainActivity main = startMain();
		// The set is read up front for the resting-image check below.
		int set = MainFrag.index;
		ImageView man = (ImageView) main.findViewById(R.id.ivman);
		float w = man.getWidth(), h = man.getHeight();
		// A fifth of the height down is the head.
		tap(man, w / 2, h * 0.2f);
		assertEquals(Arrays.asList(1), commands());
		assertPlayed("click_touch.wav");
		// no tap counts while the shy animation runs
		tap(man, w / 2, h * 0.9f);
		assertEquals(Arrays.asList(1), commands());
		// Waits out the shy animation so that the next tap on the feet counts.
		idle(700);
		tap(man, w / 2, h * 0.9f);
		assertEquals(Arrays.asList(1, 4), commands());
		idle(1300);
		// This check assumes the resting image of set n has resource id eye01 + 2n.
		assertEquals(R.drawable.eye01 + 2 * set, shadowOf(man.getDrawable()).getCreatedFromResId());
		// between head and feet, or beside the head: nothing
		tap(man, w / 2, h * 2.55f / 5.8f);
		tap(man, w * 0.05f, h * 0.2f);
		assertEquals(Arrays.asList(1, 4), commands());
		// another tab while the feet play: they end after the page is gone
		tap(man, w / 2, h * 0.9f);
		// Leaves the page while the animation runs. The remaining 1300 ms then end it with the
		// page gone, and the tab switch must stand.
		fingerOn(tabIcon(main, 2));
		idle(1300);
		assertEquals(2, ViNaMainActivity.index);
	}

	@Test
	public void petFollowsTheFinger() throws Exception {
		ViNaMainActivity main = startMain();
		View pet = main.findViewById(R.id.ivpet);
		// A press on the pet plays the click sound.
		touch(pet, MotionEvent.ACTION_DOWN, 0, 0);
		assertPlayed("click_touch.wav");
		touch(pet, MotionEvent.ACTION_MOVE, 150, 300);
		// The pet is centred on the finger horizontally and stands with its bottom on it, so x =
		// 150 - width / 2 and y = 300 - height.
		assertEquals(150 - pet.getWidth() / 2, pet.getX(), 0.5f);
		assertEquals(300 - pet.getHeight(), pet.getY(), 0.5f);
		// sparkles around the finger while the pet is held, none once it is let go
		View sparks = ((ViewGroup) main.findViewById(R.id.touchlayout)).getChildAt(0);
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
		sparks.draw(canvas);
		assertTrue(shadowOf(canvas).getCirclePaintHistoryCount() > 0);
		// The 60 px tolerance matches the largest offset a dot may have from the finger.
		assertEquals(150, shadowOf(canvas).getDrawnCircle(0).centerX, 60);
		// a point past the page's edge leaves the pet where it is
		touch(pet, MotionEvent.ACTION_UP, 5, 300);
		assertEquals(150 - pet.getWidth() / 2, pet.getX(), 0.5f);
		canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
		sparks.draw(canvas);
		assertEquals(0, shadowOf(canvas).getCirclePaintHistoryCount());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void dressUpShowsOutfitAndScoresIt() {
		ViNaMainActivity main = openTab(1);
		// Opening the tab plays a greeting, which is one of four commands.
		int greeting = commands().get(0);
		assertTrue(greeting >= 60 && greeting <= 63);
		Gallery[] grs = new Gallery[4];
		int[] ids = { R.id.gr1, R.id.gr2, R.id.gr3, R.id.gr4 };
		for (int i = 0; i < 4; i++) {
			grs[i] = (Gallery) main.findViewById(ids[i]);
		}
		// Clicking the first row's selection shows the outfit: the hat view appears with its
		// image, the row hides and the mirror background changes.
		click(grs[0]);
		// With all rows at their start positions, the command is 68.
		assertEquals(68, (int) last());
		ImageView hat = (ImageView) main.findViewById(R.id.ivhat);
		assertEquals(View.VISIBLE, hat.getVisibility());
		assertEquals(View.INVISIBLE, grs[0].getVisibility());
		assertEquals(R.drawable.c02, shadowOf(hat.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.c00, backgroundOf(main.findViewById(R.id.mirro)));
		// After 1600 ms the outfit view hides again and the row comes back.
		idle(1600);
		assertEquals(View.VISIBLE, grs[0].getVisibility());
		assertEquals(View.INVISIBLE, hat.getVisibility());
		// one row unlike the hat gives 67, all three unlike it 66
		grs[1].setSelection(176);
		idle(50);
		click(grs[1]);
		assertEquals(67, (int) last());
		grs[2].setSelection(177);
		grs[3].setSelection(178);
		idle(50);
		click(grs[3]);
		assertEquals(66, (int) last());
		// a finger on the mirror below the galleries shows the outfit too
		idle(1600);
		View mirror = main.findViewById(R.id.mirro);
		int[] below = new int[2];
		grs[3].getLocationInWindow(below);
		// Taps the root in window coordinates, 20 px below the bottom of the last gallery.
		tap(mirror.getRootView(), mirror.getWidth() / 2f, below[1] + grs[3].getHeight() + 20);
		// The mirror tap scores the current outfit, so it repeats the last command, 66.
		assertEquals(Arrays.asList(greeting, 68, 67, 66, 66), commands());
		assertEquals(View.VISIBLE, hat.getVisibility());
	}

	static void click(Gallery g) {
		// Fires the gallery's item click for its selected item, as a tap on that item would.
		g.performItemClick(g.getSelectedView(), g.getSelectedItemPosition(), 0);
	}

	static Integer last() {
		// Throws if no command has been played yet.
		return commands().get(commands().size() - 1);
	}

	@Test
	public void animalGoesToCentreAndBack() throws Exception {
		// Tab 6 is the animals tab; the first two children of its layout are the wolf and the
		// sheep.
		ViNaMainActivity main = openTab(6);
		ViewGroup page = (ViewGroup) main.findViewById(R.id.aniBackLayout);
		View wolf = page.getChildAt(0), sheep = page.getChildAt(1);
		wolf.performClick();
		assertPlayed("ani1.mp3");
		// taps during the animation are ignored
		sheep.performClick();
		// 900 ms lets the move to the centre finish.
		idle(900);
		assertEquals("狼", ((TextView) main.findViewById(R.id.tv_animal)).getText().toString());
		// At the centre the animal is enlarged 2.8 times, its name is shown and the other animals
		// are hidden.
		assertEquals(2.8f, wolf.getScaleX(), 0.01f);
		int[] at = new int[2];
		wolf.getLocationOnScreen(at);
		// The midpoint of the scaled width must sit within 2 px of the middle of the screen.
		assertEquals(MyApplication.ScreenW / 2, at[0] + wolf.getWidth() * wolf.getScaleX() / 2, 2);
		assertEquals(View.INVISIBLE, sheep.getVisibility());
		// Going to the centre plays only a sound, not a command.
		assertEquals(Collections.emptyList(), commands());
		// A click on the shown animal sends it back and plays command 77.
		wolf.performClick();
		assertEquals(Arrays.asList(77), commands());
		idle(900);
		assertEquals(1f, wolf.getScaleX(), 0.01f);
		// Back home means a scale of 1 and no translation left.
		assertEquals(0f, wolf.getTranslationX(), 0.01f);
		assertEquals(View.VISIBLE, sheep.getVisibility());
		// the background sends a shown animal back too
		sheep.performClick();
		idle(900);
		// The sheep's command, 76, follows the wolf's 77.
		page.performClick();
		assertEquals(Arrays.asList(77, 76), commands());
		idle(900);
		assertEquals(1f, sheep.getScaleX(), 0.01f);
		assertEquals(View.VISIBLE, wolf.getVisibility());
	}
}
