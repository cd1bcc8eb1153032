/*
 * Shows four rows of clothing pictures in galleries. Tapping the mirror area or a gallery item
 * hides the galleries, shows each row's currently selected picture in a fixed image view and
 * slides those rows up or down for 1.5 seconds. The selected positions are reduced to one of six
 * pictures per row, compared by score(), and the resulting number is sent to
 * MyApplication.m_ComAir5.PlayComAirCmd. Setup runs from onCreate through initialAC only when
 * ViNaMainActivity.index is 1, and initial() must fill the gallery and image arrays before
 * createAni() builds animators on the image views' parents.
 */
package com.valrelio.vina;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valrelio.vina.util.MyApplication;
import com.valrelio.vina.util.Mygallery;
import com.valrelio.youmei.R;

import java.util.Random;

@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
public class ClothesFrag extends Fragment implements AdapterView.OnItemClickListener,
		View.OnTouchListener {

	private ImageView ivReturn;
	private RelativeLayout mirrorLayout;
	// Static, so it is shared by every instance; assigned only in onCreate when index is 1.
	public static Context c;
	private RelativeLayout mMainView;
	private RelativeLayout.LayoutParams lParams;
	private Mygallery[] grs = new Mygallery[4];
	private MyGalleryAdapter[] gAdapters = new MyGalleryAdapter[4];
	private int[] gr_ids = { R.id.gr1, R.id.gr2, R.id.gr3, R.id.gr4 };
	// Row height in pixels, a third of the screen width (ScreenW 1080 gives 360); computed at
	// construction, so MyApplication.ScreenW must already be set.
	private float base_H = MyApplication.ScreenW / 3.0f;
	private float[] picH = { base_H, base_H, base_H, base_H };
	// Set by initialAC; onDestroyView releases views and animators only when this is true, because
	// otherwise they were never created.
	boolean isRun = false;

	// Binds each gallery to an adapter over its six-picture row and sizes the matching hidden
	// image view to ScreenW/3.2 wide by the row height, e.g. 337 by 360 px on a 1080 px wide
	// screen, with 36 px gallery spacing.
	public void initial() {// 画廊
		int[] ids = { R.id.ivhat, R.id.ivclothe, R.id.ivdress, R.id.ivshoe };
		for (int i = 0; i < 4; i++) {
			grs[i] = (Mygallery) mMainView.findViewById(this.gr_ids[i]);
			gAdapters[i] = new MyGalleryAdapter(getActivity(),
					clothesIds[i], (int) this.picH[i], 0);
			grs[i].setAdapter(gAdapters[i]);
			grs[i].setSpacing((int) (MyApplication.ScreenW / 30.0f));
			// 175 % 6 = 1, so a row left untouched maps to its second picture in clotheAni.
			grs[i].setSelection(175);
			grs[i].setOnItemClickListener(this);
			lParams = new RelativeLayout.LayoutParams(
					(int) (MyApplication.ScreenW / 3.2),
					(int) this.picH[i]);
			clothesARR[i] = (ImageView) mMainView.findViewById(ids[i]);
			clothesARR[i].setLayoutParams(lParams);
			clothesARR[i].setVisibility(View.INVISIBLE);
		}
	}

	// Each animator moves the parent of one image view rather than the view itself: hat and top
	// rows move down by ScreenH/15.5 and ScreenH/35.5, dress and shoe rows move up by ScreenH/32.5
	// and ScreenH/15.5 (about 124, 54, -59 and -124 px on a 1920 px screen). All four last 1500
	// ms, and only the hat animator carries the listener that restores the screen.
	private void createAni() {
		hatValues = PropertyValuesHolder.ofFloat("TranslationY", 0,
				MyApplication.ScreenH / 15.5f);
		clotheValues  = PropertyValuesHolder.ofFloat("TranslationY", 0,
				 MyApplication.ScreenH / 35.5f);
		dressValues  = PropertyValuesHolder.ofFloat("TranslationY", 0,
				 -MyApplication.ScreenH / 32.5f);
		shoeValues  = PropertyValuesHolder.ofFloat("TranslationY", 0,
				 -MyApplication.ScreenH / 15.5f);
		hatAnimator = ObjectAnimator
				.ofPropertyValuesHolder(clothesARR[0].getParent(), 
						 hatValues).setDuration(1500);
		clotheAnimator = ObjectAnimator
				.ofPropertyValuesHolder(clothesARR[1].getParent(),
						 clotheValues).setDuration(1500);
		dressAnimator = ObjectAnimator
				.ofPropertyValuesHolder(clothesARR[2].getParent(),
						dressValues).setDuration(1500);
		shoeAnimator = ObjectAnimator
				.ofPropertyValuesHolder(clothesARR[3].getParent(),
						shoeValues).setDuration(1500);
		hatAnimator.addListener(aniListener);
	}

	// Reads every gallery's current selection modulo 6 into picPos and shows that picture of
	// clothesIds, e.g. position 175 shows index 1. score() reads picPos, so this must run first.
	private void clotheAni() {
		mirrorLayout.setBackgroundResource(R.drawable.c00);
		for (int i = 0; i < 4; i++) {
			grs[i].setVisibility(View.INVISIBLE);
			picPos[i] = grs[i].getSelectedItemPosition() % 6;
			clothesARR[i].setImageResource(clothesIds[i][picPos[i]]);
			clothesARR[i].setVisibility(View.VISIBLE);
			hatAnimator.start();
			clotheAnimator.start();
			dressAnimator.start();
			shoeAnimator.start();
		}
	}

	// Counts rows whose picture index differs from row 0's, giving 0 to 3 because row 0 always
	// matches itself. All four equal gives 68, all three others different from the first gives 66,
	// any mix gives 67; e.g. picPos {1,1,4,1} gives count 1 and 67.
	public int score() {
		int count = 0;
		int comAir = 0;
		for (int i = 0; i < 4; i++) {
			if (picPos[0] != picPos[i])
				count++;
		}
		switch (count) {
		case 0:
			comAir = 68;
			break;
		case 3:
			comAir = 66;
			break;
		default:
			comAir = 67;
			break;
		}
		return comAir;
	}

	private ImageView[] clothesARR = new ImageView[4];
	private int[][] clothesIds = { { R.drawable.c01, R.drawable.c02,
			R.drawable.c03, R.drawable.c04, R.drawable.c05, R.drawable.c06 },
			{ R.drawable.c07, R.drawable.c08, R.drawable.c09, R.drawable.c10,
					R.drawable.c11, R.drawable.c12 },
			{ R.drawable.c13, R.drawable.c14, R.drawable.c15, R.drawable.c16,
					R.drawable.c17, R.drawable.c18 },
			{ R.drawable.c19, R.drawable.c20, R.drawable.c21, R.drawable.c22,
					R.drawable.c23, R.drawable.c24 } };
	private ObjectAnimator hatAnimator,clotheAnimator,dressAnimator,shoeAnimator;
	private PropertyValuesHolder hatValues,clotheValues,dressValues,shoeValues;
	private MyAniListener aniListener = new MyAniListener();
	private boolean isClick = true;
	private int[] picPos = new int[4];

	// The clicked position is not used; the current selection of all four galleries decides what
	// is shown and scored.
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		clotheAni();
		int ComAir = score();
		MyApplication.m_ComAir5.PlayComAirCmd(ComAir, 1.0f);
	}

	// Attached only to hatAnimator. End and cancel both hide the worn pictures, show the galleries
	// again and clear the mirror background; only cancel also sets isClick back to true.
	private class MyAniListener implements Animator.AnimatorListener {
		@Override
		public void onAnimationCancel(Animator animation) {
			for (int i = 0; i < 4; i++) {
				clothesARR[i].setVisibility(View.INVISIBLE);
				grs[i].setVisibility(View.VISIBLE);
			}
			mirrorLayout.setBackgroundResource(0);
			isClick = true;
		}

		@Override
		public void onAnimationRepeat(Animator animation) {

		}

		@Override
		public void onAnimationEnd(Animator animation) {
			for (int i = 0; i < 4; i++) {
				clothesARR[i].setVisibility(View.INVISIBLE);
				grs[i].setVisibility(View.VISIBLE);
			}
			mirrorLayout.setBackgroundResource(0);
		}

		@Override
		public void onAnimationStart(Animator animation) {

		}

	}

	float movex,movey;

	// The first branch runs on the mirror layout while isClick is true and then clears it. Other
	// touches go through a tap check: ACTION_DOWN stores the raw position and ACTION_UP counts as
	// a tap only when the horizontal move is under 35 px, e.g. down at x 100 and up at x 130
	// triggers, up at x 140 does not. Returning false leaves the event unconsumed.
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.mirro && isClick) {
			isClick=false;
			clotheAni();
			int ComAir = score();
			MyApplication.m_ComAir5.PlayComAirCmd(ComAir, 1.0f);
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			movex=event.getRawX();
			movey=event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			float disX=Math.abs(event.getRawX()-movex);
			if (disX>=35)
				return false;
			clotheAni();
			int ComAir = score();
			MyApplication.m_ComAir5.PlayComAirCmd(ComAir, 1.0f);
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated once with no parent and kept for onCreateView to return on every
		// call.
		mMainView = (RelativeLayout) getActivity().getLayoutInflater().inflate(
				R.layout.clothesact, null);
		if (ViNaMainActivity.index == 1) {
			c = getActivity();
			initialAC();
			
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Detaches the kept root from any earlier container, since a view can have only one
		// parent.
		ViewGroup p = (ViewGroup) mMainView.getParent();
		if (p != null) {
			p.removeViewInLayout(mMainView);
		}
		return mMainView;
	}

	// Order matters: initial() fills clothesARR, whose parents createAni() animates, and
	// mirrorLayout must be found before its touch listener is set.
	public void initialAC() {
		initial();
		isRun=true;
		ivReturn = (ImageView) mMainView.findViewById(R.id.ivclothesreturn);
		ivReturn.setLayoutParams(MyApplication.iconSizeParams);
		mirrorLayout = (RelativeLayout) mMainView.findViewById(R.id.mirro);
		mirrorLayout.setOnTouchListener(this);
		createAni();
		Random rand = new Random();
		// nextInt(4) yields 0 to 3, so 60, 61, 62 or 63 is sent on entry.
		int ComAir = rand.nextInt(4) + 60;
		MyApplication.m_ComAir5.PlayComAirCmd(ComAir, 1.0f);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Listeners and adapters are detached before the references are nulled, and isRun is
		// cleared so this block is not repeated.
		if(isRun)
		{
			hatAnimator.removeAllListeners();
			for (int i = 0; i < 4; i++) {
				grs[i].setAdapter(null);
				grs[i].setOnItemClickListener(null);
				grs[i].setOnTouchListener(null);
				clothesARR[i].clearAnimation();
				grs[i] = null;
				clothesARR[i] = null;
				gAdapters[i] = null;
			}
			
			hatValues= null;clotheValues= null; dressValues= null; shoeValues= null;
			hatAnimator= null;clotheAnimator= null; dressAnimator= null; shoeAnimator= null;
			lParams = null;
			isRun=false;
			mMainView.removeAllViews();
			mMainView=null;
		}
		System.gc();
	}
}
