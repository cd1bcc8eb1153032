/*
 * Shows four horizontal RecyclerView rows of food pictures. Tapping an item hides the rows, flies
 * a copy of the picture from its on-screen spot to the centre while scaling it 2.5 times, drops
 * the food's name in from the top and plays its voice file through VNStartActivity.mMediaUtil. A
 * later touch on the background layout or on the name sends both off screen and passes the food's
 * number from comairs to MyApplication.m_ComAir5; when the picture's exit animation finishes, the
 * rows come back. isclickable blocks input while an animation using AnimaListener runs, and
 * isReturn and the static isfoodshow record whether a food is on display.
 */
package com.valrelio.vina;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrelio.vina.util.MyApplication;
import com.valrelio.youmei.R;

@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
public class FoodFrag extends Fragment implements MyRVAdapter.OnItemClickListener,
		View.OnTouchListener {

	private RecyclerView rv1, rv2, rv3, rv4;
	private MyRVAdapter rvadapter1, rvadapter2, rvadapter3, rvadapter4;
	private RelativeLayout mMainView;
	private ImageView ivReturn;
	private LinearLayout backLayout;
	private RelativeLayout.LayoutParams lParams;
	// Rows hold 7, 7, 7 and 6 pictures. A picture's flat index is rv_id * 7 + position, so row 3
	// uses 21 to 26, and the 27 entries of texts, comairs and foodVoice are read with that same
	// index.
	private int[][] rv_item = {
			{ R.drawable.ff01, R.drawable.ff02, R.drawable.ff03,
					R.drawable.ff04, R.drawable.ff05,
					R.drawable.ff07, R.drawable.ff08 },
			{ R.drawable.ff11, R.drawable.ff14, R.drawable.ff15,
					R.drawable.ff16, R.drawable.ff17, R.drawable.ff18,
					R.drawable.ff19 },
			{ R.drawable.ff20, R.drawable.ff21, R.drawable.ff22,
					R.drawable.ff23, R.drawable.ff24, R.drawable.ff25,
					R.drawable.ff26 },
			{ R.drawable.ff27, R.drawable.ff28, R.drawable.ff29,
					R.drawable.ff30, R.drawable.ff32,
					R.drawable.ff34 }, };
	// On a 1080 by 1920 screen the picture is 360 by 240 and its centred target is x 360, y (1920
	// + 120) / 2 = 1020; the name settles at y 480.
	private int iv_x = MyApplication.ScreenW / 3;
	private int iv_y = (int) (2 * iv_x / 3f);
	private int centerX = (MyApplication.ScreenW - iv_x) / 2;
	private int centerY = (MyApplication.ScreenH + iv_y / 2) / 2;
	private float tvcenterY = MyApplication.ScreenH / 4f;
	private String[] texts = { "香蕉", "苹果", "柠檬", "葡萄", "草莓", "菠萝", "樱桃", "橙子", " 汉堡",
			"披萨", "热狗", "炸薯条", "牛排", "墨西哥卷饼", "蛋挞", "沙拉", "蝴蝶脆饼","罗宋汤", 
			"牛奶", "巧克力", "冰淇淋", "布丁", "三明治", "甜甜圈", "胡萝卜", "可乐", "爆米花" };
	// Number sent to PlayComAirCmd when a shown food is dismissed, indexed like texts.
	private int[] comairs = { 70, 71, 71, 70, 71, 70, 70, 71, 73, 72, 73, 73,
			72, 72, 72, 73, 72, 73, 72, 71, 71, 70, 71, 72, 73, 71, 70 };
	private String[] foodVoice = { "f1.mp3", "f2.mp3", "f3.mp3", "f4.mp3",
			"f5.mp3", "f6.mp3", "f7.mp3", "f8.mp3", "f9.mp3","f10.mp3","f11.mp3",
			"f12.mp3", "f13.mp3", "f14.mp3", "f15.mp3", "f16.mp3","f17.mp3",
			"f18.mp3", "f19.mp3", "f20.mp3", "f22.mp3", "f23.mp3", "f24.mp3",
			"f25.mp3", "f26.mp3", "f27.mp3","f28.mp3"};
	private ImageView iv_food;
	private TextView tv_food1;
	private PropertyValuesHolder pvScaleX, pvScaleY;
	private ObjectAnimator oaTransout, tvOaTransY, tvOaOut;
	private AnimaListener aniL = new AnimaListener();
	// False from a tap until an animation using aniL ends, so taps during a transition are
	// ignored.
	private boolean isclickable = true;
	// Flat index of the last food shown; onTouch reads it to pick the number to send.
	private int ids = 0;
	// False while a food is on display; onTouch sends a number only in that state.
	public boolean isReturn = true;
	// Static, so other classes can read whether a food is currently shown.
	public static boolean isfoodshow=false;
	boolean isRun = false;

	// Each adapter gets its row number 0 to 3, which comes back as rv_id in onItemClick and
	// selects the row of rv_item and the block of seven in texts.
	private void createRV() {
		rv1.setLayoutManager(new LinearLayoutManager(getActivity(),
				LinearLayoutManager.HORIZONTAL, false));
		rv2.setLayoutManager(new LinearLayoutManager(getActivity(),
				LinearLayoutManager.HORIZONTAL, false));
		rv3.setLayoutManager(new LinearLayoutManager(getActivity(),
				LinearLayoutManager.HORIZONTAL, false));
		rv4.setLayoutManager(new LinearLayoutManager(getActivity(),
				LinearLayoutManager.HORIZONTAL, false));
		rvadapter1 = new MyRVAdapter(getActivity(), rv_item[0], 0);
		rvadapter2 = new MyRVAdapter(getActivity(), rv_item[1], 1);
		rvadapter3 = new MyRVAdapter(getActivity(), rv_item[2], 2);
		rvadapter4 = new MyRVAdapter(getActivity(), rv_item[3], 3);
		rvadapter1.setOnItemClickListener(this);
		rvadapter2.setOnItemClickListener(this);
		rvadapter3.setOnItemClickListener(this);
		rvadapter4.setOnItemClickListener(this);
		rv1.setAdapter(rvadapter1);
		rv2.setAdapter(rvadapter2);
		rv3.setAdapter(rvadapter3);
		rv4.setAdapter(rvadapter4);
	}

	// The name drops from -50 past its rest point by 25 px, back 15 px above it and settles at
	// tvcenterY (480 on a 1920 px screen) over 1150 ms; on exit it dips 25 px, then rises to -300.
	private void createAni() {
		tvOaTransY = ObjectAnimator.ofFloat(tv_food1, "TranslationY", -50,
				tvcenterY + 25, tvcenterY - 15, tvcenterY).setDuration(1150);
		tvOaTransY.addListener(aniL);
		tvOaOut = ObjectAnimator.ofFloat(tv_food1, "TranslationY", tvcenterY,
				tvcenterY + 25, -300).setDuration(1000);
		tvOaOut.addListener(aniL);
		// These holders are shared by the new scale animator built on every item click.
		pvScaleX = PropertyValuesHolder.ofFloat("ScaleX", 1f, 2.5f);
		pvScaleY = PropertyValuesHolder.ofFloat("ScaleY", 1f, 2.5f);
		// Slides the picture from the centre to 200 px past the right edge; its end, not the
		// text's, restores the rows.
		oaTransout = ObjectAnimator.ofFloat(iv_food, "TranslationX", centerX,
				MyApplication.ScreenW + 200).setDuration(1000);
		oaTransout.addListener(aniL);
	}

	@Override
	public void onItemClick(View view, int position, int rv_id) {
		if (isclickable) {
			rv1.setVisibility(View.INVISIBLE);
			rv2.setVisibility(View.INVISIBLE);
			rv3.setVisibility(View.INVISIBLE);
			rv4.setVisibility(View.INVISIBLE);
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			int w = location[0];
			int h = location[1];
			iv_food.setVisibility(View.VISIBLE);
			tv_food1.setVisibility(View.VISIBLE);
			tv_food1.setText(texts[rv_id * 7 + position]);
			iv_food.setImageResource(rv_item[rv_id][position]);
			// Puts the image at the tapped item's screen position before the 800 ms move and scale
			// start; those three animators have no listener, so they do not change isclickable.
			iv_food.setX(w);
			iv_food.setY(h);
			ObjectAnimator
					.ofFloat(iv_food, "TranslationX", w, centerX)
					.setDuration(800).start();
			ObjectAnimator
					.ofFloat(iv_food, "TranslationY", h, centerY)
					.setDuration(800).start();
			ObjectAnimator
					.ofPropertyValuesHolder(iv_food, pvScaleX, pvScaleY)
					.setDuration(800).start();
			// Input stays blocked until tvOaTransY ends 1150 ms later.
			isclickable = false;
			tvOaTransY.start();
			isfoodshow=true;
			isReturn = false;
			ids = rv_id * 7 + position;
			VNStartActivity.mMediaUtil.play(foodVoice[ids], true);
		}
	}

	private void setShow() {
		rv1.setVisibility(View.VISIBLE);
		rv2.setVisibility(View.VISIBLE);
		rv3.setVisibility(View.VISIBLE);
		rv4.setVisibility(View.VISIBLE);
		iv_food.setVisibility(View.INVISIBLE);
		tv_food1.setVisibility(View.INVISIBLE);
	}

	// Registered on backLayout and tv_food1. It starts both exit animations even when no food is
	// shown, and returns false so the event is not consumed.
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (isclickable) {
			isclickable = false;
			oaTransout.start();
			tvOaOut.start();
			if (!isReturn)
				MyApplication.m_ComAir5.PlayComAirCmd(comairs[ids], 1.0f);
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is inflated once with no parent and reused by onCreateView; initialAc runs
		// only when ViNaMainActivity.index is 3.
		super.onCreate(savedInstanceState);
		mMainView = (RelativeLayout) getActivity().getLayoutInflater().inflate(
				R.layout.food_activity, null);
		if (ViNaMainActivity.index == 3) {
			initialAc();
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

	// Resets both flags for a fresh entry. Views must be found before createRV and createAni,
	// because the adapters attach to the rows and the animators capture tv_food1 and iv_food as
	// targets.
	public void initialAc() {
		isRun=true;
		isclickable = true;
		isReturn = true;
		backLayout = (LinearLayout) mMainView.findViewById(R.id.rv_layout);
		backLayout.setOnTouchListener(this);
		ivReturn = (ImageView) mMainView.findViewById(R.id.ivfoodreturn);
		ivReturn.setLayoutParams(MyApplication.iconSizeParams);
		rv1 = (RecyclerView) mMainView.findViewById(R.id.mcarrv1);
		rv2 = (RecyclerView) mMainView.findViewById(R.id.mcarrv2);
		rv3 = (RecyclerView) mMainView.findViewById(R.id.mcarrv3);
		rv4 = (RecyclerView) mMainView.findViewById(R.id.mcarrv4);
		lParams = new RelativeLayout.LayoutParams(iv_x, iv_y);
		iv_food = (ImageView) mMainView.findViewById(R.id.iv_food);
		iv_food.setLayoutParams(lParams);
		iv_food.setVisibility(View.INVISIBLE);
		tv_food1 = (TextView) mMainView.findViewById(R.id.tv_food1);
		// Text size in raw pixels, a twentieth of screen height, e.g. 96 px on a 1920 px screen.
		tv_food1.setTextSize(TypedValue.COMPLEX_UNIT_PX,MyApplication.ScreenH/20f);
		tv_food1.setOnTouchListener(this);
		tv_food1.setVisibility(View.INVISIBLE);
		createRV();
		createAni();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Listeners and adapters are detached before their references are nulled, and backLayout
		// is emptied before it is dropped; isRun is cleared so this block is not repeated.
		if(isRun)
		{
			tvOaTransY.removeAllListeners();
			oaTransout.removeAllListeners();
			tvOaOut.removeAllListeners();
			tv_food1.clearAnimation();
			backLayout.setOnTouchListener(null);
			tv_food1.setOnTouchListener(null);
			rv1.setLayoutManager(null);
			rv2.setLayoutManager(null);
			rv3.setLayoutManager(null);
			rv4.setLayoutManager(null);
			rvadapter1.setOnItemClickListener(null);
			rvadapter2.setOnItemClickListener(null);
			rvadapter3.setOnItemClickListener(null);
			rvadapter4.setOnItemClickListener(null);
			rv1.setAdapter(null);
			rv2.setAdapter(null);
			rv3.setAdapter(null);
			rv4.setAdapter(null);
			ivReturn=null;
			lParams=null;
			iv_food=null;
			tv_food1 = null;
			rvadapter3 = rvadapter1 = rvadapter2 = rvadapter4 = null;
			rv1 = rv2 = rv3 = rv4 = null;
			tvOaOut = null; pvScaleX = pvScaleY = null; oaTransout = tvOaTransY = null;
			backLayout.removeAllViews();
			backLayout= null;
			mMainView.removeAllViews();
			mMainView=null;
			isRun = false;
		}
		System.gc();
	}

	// Shared by tvOaTransY, tvOaOut and oaTransout, so each callback tells them apart by comparing
	// against oaTransout.
	class AnimaListener implements Animator.AnimatorListener {
		@Override
		public void onAnimationCancel(Animator animation) {
			if (animation == oaTransout) {
				setShow();
				isfoodshow=false;
				isReturn = true;
			}
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			// Only the picture's exit brings the rows back and marks the food as no longer shown.
			if (animation == oaTransout) {
				setShow();
				isfoodshow=false;
				isReturn = true;
			}
			// Any of the three animations ending re-enables taps, including the name's drop-in
			// after a food is shown.
			isclickable = true;
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}

		@Override
		public void onAnimationStart(Animator animation) {
		}
	}
}
