/*
 * Shows sixteen tappable animal images, each sized and placed from screen-relative tables, and
 * animates one chosen animal. A first tap on an animal plays its sound file, slides its name in,
 * moves and scales it to the screen centre, and hides the other animals and the anif and anin
 * images. A second tap on it, or a background tap, sends its comair entry to
 * MyApplication.m_ComAir5, slides the name out and moves it back. The anif and anin images slide
 * two background layouts across the screen. isclickable blocks clicks from an animation's start
 * until AnimaListener sees one end; views are built only by initialAC and torn down in
 * onDestroyView.
 */
package com.valrelio.vina;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrelio.vina.util.MyApplication;
import com.valrelio.youmei.R;

import java.util.Random;

@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
public class AniFrag extends Fragment implements View.OnClickListener {
	private RelativeLayout mMainView;
	private ImageView ivReturn;
	private RelativeLayout aniBack, aniBack2;
	private ImageView ivf, ivn;
	private TextView tv_ani;
	private RelativeLayout.LayoutParams lParams;
	private ObjectAnimator oaTvShow, oaTvOut, oa1, oa2, oa3, oaani, oaani2, oalayoutf, oalayoutf2, oalayoutn, oalayoutn2;
	// on-screen position of the selected animal
	private int posX, posY;

	// layout units
	private float w = MyApplication.ScreenW / 6.1f;
	private float h = MyApplication.ScreenH / 7.3f * 0.85714287f * 0.875f;
	// Row i gives the width and height of animal i as multiples of w and h, so the layout scales
	// with the screen; with ScreenW 1080, w is about 177.05 and the first width, 1.75w, truncates
	// to 309 pixels in initialAC.
	private float[][] aniSize = {
			{ w * 1.75f, h * 1.75f },
			{ w * 1.45f, h * 1 }, 
			{ w * 1f, h * 1.2f },
			{ w * 1.7f, h * 1.7f }, 
			{ w * 1f, h * 1.3f }, 
			{ w * 1.40f, h * 1.1f }, 
			{ w * 1.1f, h * 1.15f },
			{ w * 1.1f, h * 2.5f }, 
			{ w * 1.65f, h * 1.5f }, 
			{ w * 1.5f, h * 1.4f }, 
			{ w * 0.9f, h * 1.4f },
			{ w * 1.3f, h * 0.95f }, 
			{ w * 1.4f, h * 1.6f }, 
			{ w * 1.5f, h * 2.4f }, 
			{ w * 1.75f, h * 1.9f },
			{ w * 2.8f, h * 2.0f } 
	};
	// Left and top margins of each animal in the same units, in the order of aniId.
	private float[][] aniPadd = {
			{ w * 2.18f, h * 0.75f }, 
			{ w * 4.3f, h * 0.9f }, 
			{ w * 0.3f, h * 1.7f }, 
			{ w * 0.3f, h * 4.1f },
			{ w * 4.5f, h * 4.1f }, 
			{ w * 2.7f, h * 5.4f }, 
			{ w * 5.0f, h * 2.2f }, 
			{ w * 3.65f, h * 1.6f }, 
			{ w * 1.3f, h * 0.1f },
			{ w * 4.2f, h * 0.2f }, 
			{ w * 0.4f, h * 1.8f },
			{ w * 2.0f, h * 1.8f }, 
			{ w * 3.6f, h * 2.2f }, 
			{ w * 0.1f, h * 3.1f },
			{ w * 4.25f, h * 3.7f }, 
			{ w * 1.3f, h * 4.7f } 
	};

	// This index order ties every per-animal table together: aniSize, aniPadd, textAni, aniVoice,
	// values and comair are all read with the same index and each holds sixteen entries, as
	// aniCount expects.
	private int[] aniId = { R.id.ani1, R.id.ani2, R.id.ani3, R.id.ani4,
			R.id.ani5, R.id.ani6, R.id.ani7, R.id.ani8, R.id.ani11,
			R.id.ani12, R.id.ani13, R.id.ani14, R.id.ani15, R.id.ani16,
			R.id.ani17, R.id.ani18 };

	private int aniCount = aniId.length;
	private ImageView[] iv_animals = new ImageView[aniCount];
	private String[] textAni = { "狼", "绵羊", "猴子", "熊猫", "狮子", "老虎", "河马",
			"长颈鹿", "马", "北极熊", "企鹅", "猫头鹰", "大象", "鸵鸟", "骆驼", "孔雀" };
	private String[] aniVoice = { "ani1.mp3", "ani2.mp3", "ani3.mp3",
			"ani4.mp3", "ani5.mp3", "ani6.mp3", "ani7.mp3", "ani8.mp3",
			"ani9.mp3", "ani10.mp3", "ani11.mp3", "ani12.mp3", "ani13.mp3",
			"ani14.mp3", "ani15.mp3", "ani16.mp3" };

	// Scale factor each animal reaches when enlarged at the centre.
	private float[] values = { 2.8f, 2.8f, 2.8f, 2.5f, 3.0f, 3.0f, 3.0f, 2.5f,
			2.7f, 2.5f, 2.8f, 3.5f, 3.0f, 2.5f, 2.6f, 2.2f };
	private int[] comair = { 77, 76, 76, 78, 77, 77, 77, 76, 76, 77, 78, 78,
			77, 78, 77, 76 };

	// isAnimal and pos track the animal currently enlarged; pos is -1 when none is.
	private boolean isAnimal = false;
	private int pos = -1;
	Random rad = new Random();
	private boolean isclickable = true;
	private int[] location = new int[2];
	// Target point for the centre of a selected animal.
	private float centerX = MyApplication.ScreenW / 2;
	private float centerY = MyApplication.ScreenH / 2.0f;
	private AnimaListener anis = new AnimaListener();
	boolean isRun = false;

	// Builds the name and layout slide animators; it must run after initialAC has looked up
	// tv_ani, aniBack and aniBack2, since the targets are bound here. On entry the name overshoots
	// to 30, then settles at 20. The layout animators carry the shared listener, so their end
	// re-enables clicks.
	private void createAnimator() {
		oaTvShow = ObjectAnimator.ofFloat(tv_ani, "TranslationX", -MyApplication.ScreenW, 30, 10, 20).setDuration(800);
		oaTvOut = ObjectAnimator.ofFloat(tv_ani, "TranslationX", 10, 30, -MyApplication.ScreenW).setDuration(800);
		oalayoutf = ObjectAnimator.ofFloat(aniBack, "TranslationX", -MyApplication.ScreenW, 0).setDuration(800);
		oalayoutf2 = ObjectAnimator.ofFloat(aniBack2, "TranslationX", 0, MyApplication.ScreenW).setDuration(800);
		oalayoutn = ObjectAnimator.ofFloat(aniBack, "TranslationX", 0, -MyApplication.ScreenW).setDuration(800);
		oalayoutn2 = ObjectAnimator.ofFloat(aniBack2, "TranslationX", MyApplication.ScreenW, 0).setDuration(800);
		oalayoutf.addListener(anis);
		oalayoutf2.addListener(anis);
		oalayoutn.addListener(anis);
		oalayoutn2.addListener(anis);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if (isclickable) {
			int id = v.getId();
			// Background taps act only while an animal is enlarged, returning it as a second tap
			// on it would.
			if (id == R.id.aniBackLayout || id == R.id.aniBackLayout2) {
				if (isAnimal && pos != -1) {
					clickANI(iv_animals[pos], 1, values[pos]);
					isclickable = false;
					oaTvOut.start();
					MyApplication.m_ComAir5.PlayComAirCmd(comair[pos], 1.0f);
				}
			} else if (id == R.id.anif) {
				// aniBack2 starts invisible, so it is shown before it slides; anif brings aniBack
				// in from the left while aniBack2 leaves to the right, and anin does the reverse.
				aniBack2.setVisibility(View.VISIBLE);
				isclickable = false;
				oalayoutf.start();
				oalayoutf2.start();

			} else if (id == R.id.anin) {
				aniBack2.setVisibility(View.VISIBLE);
				isclickable = false;
				oalayoutn.start();
				oalayoutn2.start();
			} else {
				// initialAC replaced each animal's id with its array index, so id indexes the
				// arrays here.
				if (pos != id) {
					// While an animal is enlarged the others are invisible and take no clicks, so
					// this branch runs when nothing is selected.
					VNStartActivity.mMediaUtil.play(aniVoice[id], true);
					isAnimal = true;
					tv_ani.setText(textAni[id]);
					clickANI(v, 0, values[id]);
					viewShow(v, View.INVISIBLE);
					isclickable = false;
					oaTvShow.start();
				} else {
					isAnimal = true;
					MyApplication.m_ComAir5.PlayComAirCmd(comair[id], 1.0f);
					clickANI(v, 1, values[id]);
					isclickable = false;
					oaTvOut.start();
				}
				// Set even on the return tap; AnimaListener resets it to -1 once the return ScaleY
				// animation ends.
				pos = id;
			}
		}
	}

	// which == 0 moves the view to the screen centre and enlarges it; otherwise moves it back
	private void clickANI(View v, int which, float value) {
		if (which == 0) {
			// The position is read before any translation is applied and saved in posX and posY
			// for the return trip; with centerX 540, posX 100 and width 200, the view moves 540 -
			// 100 - 100 = 340 pixels so its centre lands on centerX.
			v.getLocationOnScreen(location);
			posX = location[0];
			posY = location[1];
			oa1 = ObjectAnimator.ofFloat(v, "TranslationX", 0, centerX - posX - v.getWidth() / 2).setDuration(800);
			oa1.start();
			oa2 = ObjectAnimator.ofFloat(v, "TranslationY", 0, centerY - posY - v.getHeight() / 2).setDuration(800);
			oa2.start();
			oa3 = ObjectAnimator.ofFloat(v, "ScaleX", 1.0f, value).setDuration(800);
			oa3.start();

			oaani2 = ObjectAnimator.ofFloat(v, "ScaleY", 1.0f, value).setDuration(800);
			oaani2.start();
			// oaani2 ends the enlarge; only oaani, the return ScaleY, triggers the reset in
			// AnimaListener.
			oaani2.addListener(anis);
		} else {
			// Reverses the move using the stored posX and posY, so it has to follow an enlarge of
			// the same view.
			oa1 = ObjectAnimator.ofFloat(v, "TranslationX", centerX - posX - v.getWidth() / 2, 0).setDuration(800);
			oa1.start();
			oa2 = ObjectAnimator.ofFloat(v, "TranslationY", centerY - posY - v.getHeight() / 2, 0).setDuration(800);
			oa2.start();
			oa3 = ObjectAnimator.ofFloat(v, "ScaleX", value, 1.0f).setDuration(800);
			oa3.start();
			oaani = ObjectAnimator.ofFloat(v, "ScaleY", value, 1.0f).setDuration(800);
			oaani.addListener(anis);
			oaani.start();
		}
		// Every animator here shares the listener, so the first of these equal-length animations
		// to end re-enables clicks.
		oa1.addListener(anis);
		oa2.addListener(anis);
		oa3.addListener(anis);
	}

	// Sets every animal except v, plus the anif and anin images, to the given visibility.
	private void viewShow(View v, int visible) {
		for (int i = 0; i < aniCount; i++) {
			if (iv_animals[i] != v) {
				iv_animals[i].setVisibility(visible);
			}
		}
		ivf.setVisibility(visible);
		ivn.setVisibility(visible);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated once with no parent and kept, so onCreateView returns the same view; it is
		// wired only when ViNaMainActivity.index is 6.
		mMainView = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.animalsactivity, null);
		if (ViNaMainActivity.index == 6) {
			initialAC();
		}
	}

	public void initialAC() {
		isRun = true;
		for (int i = 0; i < aniCount; i++) {
			iv_animals[i] = (ImageView) mMainView.findViewById(aniId[i]);
			// A new params object per animal; lParams only holds the latest one.
			lParams = new RelativeLayout.LayoutParams((int) aniSize[i][0], (int) aniSize[i][1]);
			lParams.leftMargin = (int) aniPadd[i][0];
			lParams.topMargin = (int) aniPadd[i][1];
			iv_animals[i].setLayoutParams(lParams);
			iv_animals[i].setOnClickListener(this);
			// Each view's id becomes its array index, which onClick uses to read the per-animal
			// tables.
			iv_animals[i].setId(i);
		}
		ivReturn = (ImageView) mMainView.findViewById(R.id.ivinamalreturn);
		ivReturn.setLayoutParams(MyApplication.iconSizeParams);
		aniBack = (RelativeLayout) mMainView.findViewById(R.id.aniBackLayout);
		aniBack2 = (RelativeLayout) mMainView.findViewById(R.id.aniBackLayout2);
		aniBack.setOnClickListener(this);
		aniBack2.setOnClickListener(this);
		aniBack2.setVisibility(View.INVISIBLE);

		ivf = (ImageView) mMainView.findViewById(R.id.anif);
		ivn = (ImageView) mMainView.findViewById(R.id.anin);
		ivf.setOnClickListener(this);
		ivn.setOnClickListener(this);
		tv_ani = (TextView) mMainView.findViewById(R.id.tv_animal);
		// Unit 0 is pixels, so the text is a twentieth of the screen height.
		tv_ani.setTextSize(0, MyApplication.ScreenH / 20f);
		createAnimator();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Removes mMainView from its old parent, so the reused view can be attached again.
		ViewGroup p = (ViewGroup) mMainView.getParent();
		if (p != null) {
			p.removeViewInLayout(mMainView);
		}
		return mMainView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Only tears down what initialAC built.
		if (isRun) {
			oalayoutf.removeAllListeners();
			oalayoutf2.removeAllListeners();
			oalayoutn.removeAllListeners();
			oalayoutn2.removeAllListeners();
			// oaani exists only once an animal has been returned, so it may still be null.
			if (oaani != null) {
				oaani.removeAllListeners();
			}
			tv_ani.clearAnimation();
			aniBack.clearAnimation();
			aniBack2.clearAnimation();
			for (int i = 0; i < aniCount; i++) {
				iv_animals[i].clearAnimation();
				iv_animals[i].setOnClickListener(null);
				iv_animals[i] = null;
			}
			aniBack.setOnClickListener(null);
			aniBack2.setOnClickListener(null);
			ivf.setOnClickListener(null);
			ivn.setOnClickListener(null);
			ivReturn = null;
			pos = -1;
			aniBack = null;
			aniBack2 = null;
			ivf = null;
			ivn = null;
			tv_ani = null;
			lParams = null;
			oaTvShow = null;
			oaTvOut = null;
			oalayoutf = null;
			oalayoutf2 = null;
			oalayoutn = null;
			oalayoutn2 = null;
			isRun = false;
			mMainView.removeAllViews();
			mMainView = null;
		}
		System.gc();
	}

	class AnimaListener implements Animator.AnimatorListener {

		@Override
		public void onAnimationCancel(Animator animation) {
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			// Only the end of the return ScaleY animation restores the hidden views and clears the
			// selection; every end re-enables clicks.
			if (animation == oaani) {
				viewShow(iv_animals[pos], View.VISIBLE);
				isAnimal = false;
				pos = -1;
			}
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
