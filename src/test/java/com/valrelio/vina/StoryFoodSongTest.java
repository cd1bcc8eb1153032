/*
 * Checks the story, food and song pages. On the story page, a tap chooses exactly one row and
 * plays that row's command. On the food page, a food is shown and dismissed, and return presses do
 * not count toward exit while a food is up. On the song page, a menu dialog lists the songs, marks
 * the chosen one by colour and ignores a repeat tap that comes too soon.
 */
package com.valrelio.vina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.valrelio.youmei.R;

import java.util.Arrays;

/** Stories, food and songs. */
public class StoryFoodSongTest extends AppTestBase {

	/**
	 * Gives the view bound to an adapter position; only rows the list has laid out have a holder.
	 */
	static View row(RecyclerView rv, int position) {
		return rv.findViewHolderForAdapterPosition(position).itemView;
	}

	@Test
	public void storyTappedPlaysItsCommandAndIsTheOnlyOneChosen() {
		ViNaMainActivity main = openTab(2);
		RecyclerView rv = (RecyclerView) main.findViewById(R.id.storyRV);
		// Row 0 is chosen before any tap.
		assertTrue(row(rv, 0).isSelected());
		row(rv, 1).performClick();
		idle(50);
		// Row 1 plays 11 and row 2 plays 12 afterwards, so each story plays 10 plus its position.
		assertEquals(Arrays.asList(11), commands());
		assertTrue(row(rv, 1).isSelected());
		assertFalse(row(rv, 0).isSelected());
		row(rv, 2).performClick();
		idle(50);
		assertEquals(Arrays.asList(11, 12), commands());
		assertTrue(row(rv, 2).isSelected());
		assertFalse(row(rv, 1).isSelected());
		assertEquals("坐井观天", ((TextView) row(rv, 2)).getText().toString());
	}

	@Test
	public void foodShowsThenLeavesWithItsCommand() throws Exception {
		ViNaMainActivity main = openTab(3);
		RecyclerView fruits = (RecyclerView) main.findViewById(R.id.mcarrv1);
		row(fruits, 1).performClick();
		View food = main.findViewById(R.id.iv_food);
		TextView name = (TextView) main.findViewById(R.id.tv_food1);
		assertEquals(View.VISIBLE, food.getVisibility());
		assertEquals("苹果", name.getText().toString());
		assertEquals(View.INVISIBLE, fruits.getVisibility());
		assertPlayed("f2.mp3");
		idle(1200);
		// 1200 ms after the tap the food has grown to 2.5 times its size.
		assertEquals(2.5f, food.getScaleX(), 0.01f);
		// while a food is shown, return does not count toward exit
		main.findViewById(R.id.ivfoodreturn).performClick();
		main.findViewById(R.id.ivfoodreturn).performClick();
		// Neither return press showed a toast, so they were not counted toward exit.
		assertEquals(null, ShadowToast.getLatestToast());
		View back = main.findViewById(R.id.rv_layout);
		// A touch down anywhere on the backdrop dismisses the food and plays command 71.
		touch(back, MotionEvent.ACTION_DOWN, 10, 10);
		assertEquals(Arrays.asList(71), commands());
		idle(1100);
		// After 1100 ms the list is back and the food is hidden.
		assertEquals(View.VISIBLE, fruits.getVisibility());
		assertEquals(View.INVISIBLE, food.getVisibility());
		main.findViewById(R.id.ivfoodreturn).performClick();
		assertEquals("再点击一次退出", ShadowToast.getTextOfLatestToast());
		// leaving the tab while a food is shown and coming back: return counts again
		row((RecyclerView) main.findViewById(R.id.mcarrv1), 1).performClick();
		// The 2100 ms wait puts the earlier return press outside the two-second window. Without
		// it, the next press would exit instead of warning.
		idle(2100);
		fingerOn(tabIcon(main, 0));
		idle(50);
		fingerOn(tabIcon(main, 3));
		idle(50);
		fingerOn(main.findViewById(R.id.ivfoodreturn));
		// Leaving the tab and coming back ends the food state, so this press shows a second toast
		// rather than being ignored.
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void songMenuListsSongsAndPlaysTheTappedOne() {
		ViNaMainActivity main = openTab(4);
		// Opening the song tab starts the girl's frame animation.
		assertTrue(((AnimationDrawable) main.findViewById(R.id.ivsonggirl).getBackground()).isRunning());
		fingerOn(main.findViewById(R.id.ivsongreturn));
		assertEquals("再点击一次退出", ShadowToast.getTextOfLatestToast());
		// Return on this page only warns; no dialog is open yet.
		assertEquals(null, ShadowDialog.getLatestDialog());
		fingerOn(main.findViewById(R.id.ivsongmenu));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvsong);
		list.performItemClick(null, 2, 0);
		// Position 2 plays 47 and position 3 later plays 48, so each song plays 45 plus its
		// position.
		assertEquals(Arrays.asList(47), commands());
		// The adapter is asked for fresh row views so that their text colours can be read: the
		// chosen song is pink and every other song is green.
		TextView chosen = (TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.tvsonglist);
		assertEquals(Color.rgb(236, 115, 134), chosen.getCurrentTextColor());
		TextView other = (TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.tvsonglist);
		assertEquals(Color.rgb(68, 180, 121), other.getCurrentTextColor());
		// a second tap within 900 ms is ignored
		list.performItemClick(null, 3, 0);
		assertEquals(Arrays.asList(47), commands());
		idle(900);
		// After exactly 900 ms a tap is accepted again.
		list.performItemClick(null, 3, 0);
		assertEquals(Arrays.asList(47, 48), commands());
	}
}
