/*
 * Plays the puzzle tab: picking a card from the stack, dropping the four pieces on the board,
 * letting the countdown run out, swiping to the next card and leaving the tab. Each test stores
 * the screen in main, so the after-step can find the puzzle fragment's countdown thread and check
 * that leaving the tab ends it.
 */
package com.valrelio.vina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.valrelio.vina.util.MyApplication;
import com.valrelio.youmei.R;

import java.util.HashSet;
import java.util.Set;

/** The puzzle. */
public class PuzzleTest extends AppTestBase {
	private ViNaMainActivity main;

	/**
	 * Runs after every test, so each test must set main and open tab 7, or the fragment search
	 * finds no thread.
	 */
	@After
	public void leavingEndsTheCountdown() throws InterruptedException {
		Thread countdown = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof PuzzleFrag) {
				countdown = ((PuzzleFrag) f).countDTD;
			}
		}
		// Switching to the first tab is what must stop the thread.
		tabIcon(main, 0).performClick();
		idle(50);
		// Waits up to 3 s of real time, because the countdown is a real thread.
		countdown.join(3000);
		assertFalse(countdown.isAlive());
	}

	/** Drags the piece so that its corner lands on (x, y) of the puzzle layout, and drops it. */
	static void drop(View piece, float x, float y) {
		// Places the finger at the piece's centre over the target corner, with the raw y shifted
		// down by an eighth of the screen height.
		float rawX = x + piece.getWidth() / 2, rawY = y + piece.getHeight() / 2 + MyApplication.ScreenH / 8f;
		touch(piece, MotionEvent.ACTION_MOVE, rawX, rawY);
		touch(piece, MotionEvent.ACTION_UP, rawX, rawY);
	}

	int topCard() {
		ViewGroup cards = (ViewGroup) main.findViewById(R.id.mGallery);
		// The last child is the top card, since it is drawn over the others.
		return shadowOf(((ImageView) cards.getChildAt(cards.getChildCount() - 1)).getDrawable())
				.getCreatedFromResId();
	}

	int shownPicture() {
		return shadowOf(main.findViewById(R.id.pBack).getBackground()).getCreatedFromResId();
	}

	int tip() {
		ImageView tips = (ImageView) main.findViewById(R.id.ivtips);
		// 0 means no tip image is shown.
		return tips.getDrawable() == null ? 0 : shadowOf(tips.getDrawable()).getCreatedFromResId();
	}

	void tapCard() {
		View cards = main.findViewById(R.id.mGallery);
		touch(cards, MotionEvent.ACTION_DOWN, 10, 10);
		// A 2 px move stays under the touch slop, so the stack treats it as a tap; 1500 ms lets
		// the puzzle open.
		touch(cards, MotionEvent.ACTION_UP, 12, 10);
		idle(1500);
	}

	@Test
	public void piecesDroppedOnTheirCornersWinAndMoveOn() throws Exception {
		main = openTab(7);
		assertEquals(R.drawable.p01, topCard());
		tapCard();
		ViewGroup puzzle = (ViewGroup) main.findViewById(R.id.pLayout);
		assertEquals(View.VISIBLE, puzzle.getVisibility());
		assertEquals(R.drawable.p01, shownPicture());
		View board = (View) main.findViewById(R.id.pBack).getParent();
		float half = board.getWidth() / 2f;
		// The board is split into four square quarters, each half its width, and each piece is
		// tried against these corners.
		float[][] corners = { { board.getX(), board.getY() }, { board.getX() + half, board.getY() },
				{ board.getX(), board.getY() + half }, { board.getX() + half, board.getY() + half } };
		// each slot holds one piece of its own: exactly one corner takes it, 5 px off is near enough
		Set<Integer> taken = new HashSet<Integer>();
		for (int slot = 0; slot < 4; slot++) {
			// Child 0 is skipped; the four pieces follow it.
			View piece = puzzle.getChildAt(slot + 1);
			assertNotNull(((ImageView) piece).getDrawable());
			int snapped = -1;
			for (int c = 0; c < 4 && snapped < 0; c++) {
				if (taken.contains(c)) {
					continue;
				}
				// Drops the piece 5 px past a corner; a snap puts the piece exactly on that
				// corner.
				drop(piece, corners[c][0] + 5, corners[c][1] + 5);
				if (piece.getX() == corners[c][0] && piece.getY() == corners[c][1]) {
					snapped = c;
				} else {
					// a miss leaves the piece where it was dropped
					assertEquals(corners[c][0] + 5, piece.getX(), 0.5f);
				}
			}
			// Each piece must take a corner that no earlier piece took.
			assertTrue(taken.add(snapped));
		}
		assertPlayed("win.mp3");
		assertEquals(R.drawable.puzsuc, tip());
		// 2100 ms lets the win tip pass and the next picture load, both on the board and at the
		// top of the stack.
		idle(2100);
		assertEquals(R.drawable.p02, shownPicture());
		assertEquals(R.drawable.p02, topCard());
		// return during a puzzle turns it away instead of counting toward exit
		main.findViewById(R.id.ivpuzzlereturn).performClick();
		assertEquals(null, ShadowToast.getLatestToast());
		// After 1000 ms the puzzle view is gone, so the next return counts toward exit and shows
		// the exit toast.
		idle(1000);
		assertEquals(false, PuzzleFrag.isPuzzle);
		main.findViewById(R.id.ivpuzzlereturn).performClick();
		assertEquals("再点击一次退出", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void roundLeftToTheCountdownFails() throws Exception {
		main = openTab(7);
		tapCard();
		// A 30 s cap ends the wait if the picture never changes.
		long end = System.currentTimeMillis() + 30000;
		// the 20 s countdown runs in real time; at its end the failure sound plays and the next
		// picture comes
		while (shownPicture() == R.drawable.p01 && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			// Idling runs whatever the countdown thread posted to the main looper.
			idle(0);
		}
		assertPlayed("error.mp3");
		// A failed round also moves on to the next picture.
		assertEquals(R.drawable.p02, shownPicture());
	}

	@Test
	public void swipeShowsTheNextCardAndTapOpensIt() {
		main = openTab(7);
		View cards = main.findViewById(R.id.mGallery);
		touch(cards, MotionEvent.ACTION_DOWN, 10, 10);
		// A 190 px move counts as a swipe; 400 ms lets the card's exit finish and the next card
		// reach the top.
		touch(cards, MotionEvent.ACTION_UP, 200, 10);
		idle(400);
		assertEquals(R.drawable.p02, topCard());
		tapCard();
		assertEquals(R.drawable.p02, shownPicture());
	}
}
