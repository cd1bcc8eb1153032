/*
 * Shows a character figure over a swappable background, with a draggable pet, two pulsing arrow
 * buttons and tap reactions on the figure. onCreate inflates the layout once and builds the
 * figure, pet, arrows and animators only when ViNaMainActivity.index is 0; onCreateView just
 * detaches and returns that same view. The current background set lives in the static index, which
 * onClick, horizontal swipes and setBackBg share, and setBackBg rebuilds the two reaction
 * animators for that set. A tap reaction removes the figure's touch listener, and
 * MyAnimatorListener reinstalls it when the animation ends.
 */
package com.valrelio.vina;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valrelio.vina.util.MyApplication;
import com.valrelio.vina.util.PreferenceUtil;
import com.valrelio.vina.util.SparkView;
import com.valrelio.youmei.R;

import java.util.Random;

@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
public class MainFrag extends Fragment implements View.OnTouchListener, View.OnClickListener {
	private RelativeLayout  mMainView;
	private ImageView man;

	private ImageView pet,ivReturn;

	private RelativeLayout.LayoutParams lParams;
	private SparkView mSpark;
	// mX and mY hold the raw pointer position while the pet is dragged; dX and dY hold where the
	// last touch on the figure or root view went down, used to tell a swipe from a tap.
	float mX,mY,dX=0,dY=0;

	int [] shy, eye;
	// One row per background set; oaFeet plays the five frames of the row for the current index.
	int[][] girlShy = new int[][] {
			{ R.drawable.shy01, R.drawable.shy02, R.drawable.shy03,
					R.drawable.shy04, R.drawable.shy05 },
			{ R.drawable.shy11, R.drawable.shy12, R.drawable.shy13,
					R.drawable.shy14, R.drawable.shy15 },
			{ R.drawable.shy21, R.drawable.shy22, R.drawable.shy23,
					R.drawable.shy24, R.drawable.shy25 } };

	// One row per background set; oaShy plays these as eye[0], eye[1], eye[0].
	int[][] girlEye = new int[][] { { R.drawable.eye01, R.drawable.eye02 },
			{ R.drawable.eye11, R.drawable.eye12 },
			{R.drawable.eye21, R.drawable. eye22 } };

	// Resting image for each set; each entry equals the first frame of the matching girlEye row.
	int[] girl = new int[] { R.drawable.eye01, R.drawable.eye11, R.drawable.eye21 };
	Random r = new Random();
	// Static, so it outlives this fragment instance and is also read by MyAnimatorListener; valid
	// values are 0 to 2, matching the three rows above.
	public static int index=0;
	private MyAnimatorListener animatorListener=new MyAnimatorListener();
	// True only when onCreate built the views and animators, so onDestroyView knows whether there
	// is anything to release.
	boolean isRun=false;
	@Override
	public void onClick(View v) {
		// The left arrow steps back with wraparound, e.g. 0 becomes -1 and then 2; any other
		// clicked view (only the right arrow gets this listener) steps forward, with 2 wrapping to
		// 0.
		if (v.getId() == R.id.ivleft) {
			index--;
			if (index < 0) {
				index = girlEye.length - 1;
			}
			setBackBg(index);
		} else {
			index++;
			if (index >= girlEye.length) {
				index = 0;
			}
			setBackBg(index);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.ivpet) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Pressing the pet swaps its slow idle loop for the fast one until release.
					VNStartActivity.mMediaUtil.play("click_touch.wav", true);
					oaPet1.cancel();
					oaPet2.start();
					break;
				case MotionEvent.ACTION_MOVE:
					mX = event.getRawX ();
					mY = event.getRawY ();
					// The pet moves only while the pointer stays inside these bounds, and it is
					// placed so its bottom centre sits under the finger: x shifted by half its
					// width, y by its full height.
					if(mX < mMainView.getWidth()- v.getWidth()/2 && mY < mMainView.getHeight() && mX>v.getWidth()/2 && mY>v.getHeight()) {
						v.setX(mX - v.getWidth()/2);
						v.setY(mY - v.getHeight());
					}
					// The spark effect follows the raw finger position during the drag.
					mSpark.touchView(true, event.getRawX(), event.getRawY());
					break;
				case MotionEvent.ACTION_UP:
					mX = event.getRawX ();
					mY = event.getRawY ();
					if(mX < mMainView.getWidth()- v.getWidth()/2 && mY < mMainView.getHeight() && mX>v.getWidth()/2 && mY>v.getHeight()) {
						v.setX(mX - v.getWidth()/2);
						v.setY(mY - v.getHeight());
					}
					oaPet2.cancel();
					oaPet1.start();
					// Signals release to the spark effect after the pet is back on its idle loop.
					mSpark.touchView(false, 0.0, 0.0);
					break;
			}
		} else {
			// Touches on the figure and on the root view both land here.
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Stored in the touched view's own coordinates, so the later swipe and region
					// checks are relative to that view.
					dX = event.getX();
					dY = event.getY();
					System.out.println("down");
					break;
				case MotionEvent.ACTION_UP:
					// A swipe right of more than 100 px advances the set and a swipe left of more
					// than 100 px goes back, with the same wraparound as onClick; shorter moves
					// change nothing.
					if (event.getX() - dX > 100) {
						index++;
						if (index >= girlEye.length) {
							index = 0;
						}
						setBackBg(index);
					} else if (event.getX() - dX < -100) {
						index--;
						if (index < 0) {
							index = girlEye.length - 1;
						}
						setBackBg(index);
					}
					// a tap (no horizontal swipe) on the figure plays a reaction by touched area
					if(v.getId() == R.id.ivman && Math.abs(event.getX() - dX) < 10 ) {
						// Upper region: above 2.3/5.8 of the height and, for a width of 920,
						// between 125 and 750 px; lower region: below 2.8/5.8 of the height and
						// between 0.7/2.2 and 1.7/2.2 of the width. A tap in the band between them
						// plays nothing.
						if(dY < v.getHeight() * 2.3f / 5.8f && dX>(v.getWidth() * 1.25f / 9.2f) && dX<(v.getWidth() * 7.5f / 9.2f)){
							// Removing the listener blocks new touches on the figure until
							// MyAnimatorListener reinstalls it when the animation ends.
							man.setOnTouchListener(null);
							MyApplication.m_ComAir5.PlayComAirCmd(1 , 1.0f);
							oaShy.start ();
							VNStartActivity.mMediaUtil.play("click_touch.wav", true);
						} else if(dY > v.getHeight() * 2.8f / 5.8f && dX>(v.getWidth() * 0.7f / 2.2f) && dX<(v.getWidth() * 1.7f / 2.2f)){
							man.setOnTouchListener(null);
							MyApplication.m_ComAir5.PlayComAirCmd(4 , 1.0f);
							oaFeet.start ();
							VNStartActivity.mMediaUtil.play("click_touch.wav", true);
						}
					}
					break;
			}
		}
		// Consuming every event keeps the gesture, so MOVE and UP arrive after DOWN.
		return true;
	}
	private RelativeLayout layout;

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView () {
		super.onDestroyView ();
		// Only releases what onCreate built; without the guard these fields would be null.
		if(isRun){
			man.clearAnimation();
			pet.clearAnimation();
			man.setImageResource(0);
			man.setOnTouchListener (null);
			pet=null;
			lParams=null;
			ivReturn=null;
			oaShy=null;
			oaFeet.removeAllListeners();
			oaFeet=null;
			oaPet1.cancel();
			obLeft.cancel();
			obRight.cancel();
			oaPet1=null;
			oaPet2=null;
			mSpark=null;
			layout=null;
			man=null;
			mMainView.removeAllViewsInLayout();
			mMainView = null;
			isRun=false;
		}
		System.gc();
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The same view object is returned on every call, so it may still belong to an earlier
		// container; it must be detached first, because adding a view that already has a parent
		// throws.
		ViewGroup p = (ViewGroup) mMainView.getParent();
		if (p != null)
			p.removeViewInLayout(mMainView);
		return mMainView;
	}

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		mMainView = (RelativeLayout) getActivity ().getLayoutInflater ().inflate (R.layout.mainfrag_activity, null);
		mMainView.setOnTouchListener(this);
		// The preference defaults to true and is then stored as false, so a random set from 0 to 2
		// is chosen only on the first run; later the static index keeps its value.
		if(PreferenceUtil.getBoolean("isRandom", true)){
			PreferenceUtil.commitBoolean("isRandom", false);
			index=r.nextInt(3);
		}
		if(ViNaMainActivity.index==0) {
			isRun=true;
			layout = (RelativeLayout) mMainView.findViewById(R.id.touchlayout);
			man = (ImageView) mMainView.findViewById(R.id.ivman);
			man.setOnTouchListener(this);
			pet = (ImageView) mMainView.findViewById(R.id.ivpet);
			// The figure is ScreenW/1.35 wide and 1.2 times that tall, centred by the left margin:
			// for ScreenW 1080 it is 800 by 960 with a margin of (1080 - 800) / 2 = 140.
			lParams = new RelativeLayout.LayoutParams((int) (MyApplication.ScreenW / 1.35f), (int) (MyApplication.ScreenW / 1.35f * 1.2));
			lParams.leftMargin = (MyApplication.ScreenW - (int) (MyApplication.ScreenW / 1.35f)) / 2;
			man.setLayoutParams(lParams);
			setBackBg(index);

			// The pet is ScreenW/5.5 wide and 1.2857143 times that tall, e.g. 196 by 252 for
			// ScreenW 1080, starting at 74% of the width and a third of the height.
			lParams = new RelativeLayout.LayoutParams((int) (MyApplication.ScreenW / 5.5f), (int) (MyApplication.ScreenW / 5.5f * 1.2857143f));
			pet.setLayoutParams(lParams);
			pet.setOnTouchListener(this);
			pet.setX(MyApplication.ScreenW * 3.7f / 5.0f);
			pet.setY(MyApplication.ScreenH / 3.0f);
			ivReturn = (ImageView) mMainView.findViewById(R.id.ivmainreturn);
			ivReturn.setLayoutParams(MyApplication.iconSizeParams);
			ImageView ivLeft = (ImageView) mMainView.findViewById(R.id.ivleft);
			ivLeft.setOnClickListener(this);
			// Each arrow slides from a 100 px offset back to rest every 800 ms, repeating; the
			// right arrow comes from the opposite side.
			obLeft = ObjectAnimator.ofFloat(ivLeft, "TranslationX", 100, 0)
					.setDuration (800);
			obLeft.start();
			obLeft.setRepeatCount(ObjectAnimator.INFINITE);
			ImageView ivRight = (ImageView) mMainView.findViewById(R.id.ivright);
			ivRight.setOnClickListener(this);
			obRight = ObjectAnimator.ofFloat(ivRight, "TranslationX", -100, 0)
					.setDuration (800);
			obRight.start();
			obRight.setRepeatCount(ObjectAnimator.INFINITE);

			// Both animators flip the pet's image through setImageResource: the idle loop
			// alternates fairy1 and fairy2 over 800 ms, and oaPet2 alternates fairy3 and fairy4
			// every 200 ms while the pet is held.
			oaPet1 = ObjectAnimator.ofPropertyValuesHolder(pet,
					PropertyValuesHolder.ofInt("ImageResource", R.drawable.fairy1, R.drawable.fairy2, R.drawable.fairy1, R.drawable.fairy2, R.drawable.fairy1, R.drawable.fairy2, R.drawable.fairy1))
					.setDuration (800);
			oaPet2 = ObjectAnimator.ofPropertyValuesHolder(pet,
					PropertyValuesHolder.ofInt("ImageResource", R.drawable.fairy3, R.drawable.fairy4, R.drawable.fairy3, R.drawable.fairy4))
					.setDuration (200);
			oaPet1.setRepeatCount(Integer.MAX_VALUE);
			oaPet2.setRepeatCount(100);
			oaPet1.start ();
			// The spark view is added to the touch layout and is driven by the pet's touch events.
			mSpark = new  SparkView(getActivity ());
			layout.addView (mSpark);
		}
	}

	// oaShy and oaFeet are rebuilt by setBackBg for each set; the other four are built once in
	// onCreate.
	private ObjectAnimator oaShy, oaFeet, oaPet1, oaPet2, obLeft, obRight;

	// id must be 0 to 2; only set 0 uses an animated background, which is started here, and the
	// other two are static.
	private void setBackBg(int id) {
		switch (id) {
			case 0:
				mMainView.setBackgroundResource(R.drawable.mainbg);
				AnimationDrawable aDrawable = (AnimationDrawable) mMainView
						.getBackground();
				aDrawable.start();
				break;
			case 1:
				mMainView.setBackgroundResource(R.drawable.mainback);
				break;
			case 2:
				mMainView.setBackgroundResource(R.drawable.mainback1);
				break;
		}
		man.setImageResource(girl[id]);
		shy = girlShy[id];
		eye = girlEye[id];
		// oaShy ends on eye[0], which is already the resting image, while oaFeet ends on shy[4],
		// which is why the listener resets the image after oaFeet.
		oaShy = ObjectAnimator.ofInt(man, "ImageResource", eye[0], eye[1], eye[0])
				.setDuration(630);
		oaFeet = ObjectAnimator.ofInt(man, "ImageResource", shy[0], shy[1],
				shy[2], shy[3], shy[4]).setDuration(1200);
		// Both animators share one listener, so the figure's touch handling comes back after
		// either reaction.
		oaFeet.addListener (animatorListener);
		oaShy.addListener (animatorListener);
	}

	class MyAnimatorListener implements Animator.AnimatorListener {

		@Override
		public void onAnimationCancel (Animator animation) {

		}

		@Override
		public void onAnimationEnd (Animator animation) {
			// Only oaFeet needs the reset to the resting image of the current index.
			if(animation == oaFeet) {
				man.setImageResource(girl[index]);
			}
			// man is null once onDestroyView has run, so the listener is only reinstalled while
			// the view exists.
			if(man != null)
				man.setOnTouchListener (MainFrag.this);
		}

		@Override
		public void onAnimationRepeat (Animator animation) {

		}

		@Override
		public void onAnimationStart (Animator animation) {

		}

	}

}
