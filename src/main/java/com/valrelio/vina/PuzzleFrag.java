/*
 * Runs a four-piece picture puzzle inside a fragment. A card carousel offers twelve pictures;
 * tapping one flips the carousel away and flips the puzzle board in. The picture is cut into
 * quarters that are scattered over four draggable views. Releasing a piece near its home quadrant
 * snaps it there. When all four are home, or the countdown thread reaches its last second, a
 * result tip animates and the next picture loads. One shared listener chains the animators by
 * checking which one ended, and static volatile flags coordinate the UI thread, the countdown
 * thread and other classes. initialAC must run before anything else is used.
 */
package com.valrelio.vina;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmedor.cardview.view.CardAdapter;
import com.fenmedor.cardview.view.CardView;
import com.fenmedor.cardview.view.Utils;
import com.valrelio.vina.util.MyApplication;
import com.valrelio.vina.util.PicScale;
import com.valrelio.youmei.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * The same instance handles touches on the four pieces and card clicks from the carousel; both are
 * registered in initialAC.
 */
@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
public class PuzzleFrag extends Fragment implements View.OnTouchListener,
		CardView.OnCardClickListener {

	// Pictures in carousel order. Indices beyond this array's length wrap with a modulo wherever a
	// picture is chosen.
	private int pic_ids[] = new int[] { R.drawable.p01, R.drawable.p02,
			R.drawable.p03, R.drawable.p04, R.drawable.p05, R.drawable.p06,
			R.drawable.p07, R.drawable.p08, R.drawable.p09, R.drawable.p10,
			R.drawable.p11, R.drawable.p12

	};
	// Side of the square board in pixels; each piece is half of it. With a 1080-wide screen, 1080
	// / 1.55 is about 696.8, cast to 696, so pieces are 348 square. MyApplication.ScreenW must be
	// set before the fragment is constructed.
	private int puzzleBXY = (int) (MyApplication.ScreenW / 1.55f);
	private int itemXY = MyApplication.ScreenW / 3;
	// Index is also the view id set in initialAC, which judgePuzzle uses to find the quadrant a
	// view shows.
	private ImageView spell_ivs[] = new ImageView[4];
	// seqList and checkList hold the numbers 0 to 3 between them. randomSeq drains one into the
	// other in random order, so the filled list maps view id to quadrant.
	private ArrayList<Integer> seqList = new ArrayList<Integer>();
	private ArrayList<Integer> checkList = new ArrayList<Integer>();
	// Quarter bitmaps in matrixPic order, emptied once randomSeq has handed them to the views.
	private ArrayList<Bitmap> ivids = new ArrayList<Bitmap>();
	private Random rad = new Random();
	// Whether each quadrant's piece sits on its home slot; all four true means solved.
	private boolean bl_spell[] = new boolean[4];
	// 0 when checkList holds the current mapping, 1 when seqList does.
	private int arrID = 0;
	private int ids[] = new int[] { R.id.pfrag1, R.id.pfrag2, R.id.pfrag3,
			R.id.pfrag4 };
	// Starting corners for the pieces, with equal margins from the left and right screen edges.
	// For a 1080-wide screen, pos1x is 108 and pos2x is 1080 - 348 - 108 = 624.
	private float pos1x = MyApplication.ScreenW / 10;
	private float pos1y = 0;
	private float pos2x = MyApplication.ScreenW - puzzleBXY / 2 - pos1x;
	private float pos2y = 0;
	private float pos3x = pos1x;
	// 0.875 times 0.85714287 is 0.75, so a 1920-high screen gives 1440 - 348 = 1092.
	private float pos3y = MyApplication.ScreenH * 0.875f * 0.85714287f - puzzleBXY
			/ 2;
	private float pos4x = pos2x;
	private float pos4y = pos3y;
	// Row 0 holds x values and row 1 y values, indexed by piece view.
	private float[][] spellpos = new float[][] { { pos1x, pos2x, pos3x, pos4x },
			{ pos1y, pos2y, pos3y, pos4y } };
	Typeface tf;
	public TextView tv_countD;
	private ObjectAnimator oaresult, oatips;
	// onAnimationEnd dispatches on which animator finished, forming the chain of screen
	// transitions.
	private Animator.AnimatorListener aniListener = new Animator.AnimatorListener() {

		@Override
		public void onAnimationStart(Animator animation) {
			if (animation == transOA)
				tv_countD.setText("");
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			// Carousel is edge-on, so the board is shown and turned in from -90 degrees.
			if (animation == transOA) {
				puzzleLayout.setVisibility(View.VISIBLE);
				transOA2.start();
			} else if (animation == backANI) {
				transback1.start();
				tv_countD.setText("");
				iv_countd.setBackgroundResource(R.drawable.plogo);
			} else if (animation == transOA2) {
				ivtips.setImageResource(R.drawable.puzstart);
				oatips.start();
				isPuzzle = true;
				if (countDTD == null)
					countD();
			} else if (animation == oatips) {
				iv_countd.setBackgroundResource(R.drawable.countdb);
				ivtips.setImageResource(0);
				isAni = false;
				if(isPause)
					isCountD = false;
				else 
					isCountD = true;
			} else if (animation == oaresult) {
				isRight = false;
				isPuzzle = true;
				isAni = false;
				tv_countD.setText("");
				ivtips.setImageResource(R.drawable.puzstart);
				updatePuzzleActivity(++pos);
				recordedTime = 20;
				mGV.updateArr();
				oatips.start();
			} else if (animation == transback1) {
				isPuzzle = false;
				isAni = false;
				recordedTime = 20;
			}
		}

		@Override
		public void onAnimationCancel(Animator animation) {
		}
	};
	private RelativeLayout.LayoutParams lParams;
	ImageView iv_puzzleB;
	private RelativeLayout puzzleLayout;
	ObjectAnimator transback1, transOA, transback2, transOA2;
	private PropertyValuesHolder pv1, pv2;
	private ImageView ivReturn;
	private ImageView ivtips;
	int pos;
	public Thread countDTD;
	private RelativeLayout mMainView;
	private RelativeLayout iv_countd;
	float judgeRand = puzzleBXY / 4f;
	private boolean isRight = false;
	public ObjectAnimator backANI;
	List<String> list;
	private CardView mGV;
	private PicScale mPicScale;
	private Bitmap bit;
	float posX, posY, posX2, posY2;
	private MyCardAdapter mGVAdapter;
	private Bitmap bitmap;
	private Bitmap bit_spellBack;
	private MyRunnable myRunnable;

	private int recordedTime;

	// Both animators share the same holders, growing ivtips threefold over one second. ivtips must
	// already be looked up.
	private void createANI() {
		pv1 = PropertyValuesHolder.ofFloat("ScaleX", 1, 3);
		pv2 = PropertyValuesHolder.ofFloat("ScaleY", 1, 3);
		oatips = ObjectAnimator
				.ofPropertyValuesHolder(ivtips, pv1, pv2)
				.setDuration(1000);
		oaresult = ObjectAnimator
				.ofPropertyValuesHolder(ivtips, pv1, pv2)
				.setDuration(1000);
		oaresult.addListener(aniListener);
		oatips.addListener(aniListener);
	}

	// Picks a random remaining entry of arr1, moves it to the end of arr2 and gives view i that
	// quarter. With arr1 [0,1,2,3] and picks k = 2, 0, 1, 0, arr2 becomes [2,0,3,1], so view 0
	// shows the bottom-left quarter. arr1 needs exactly four entries and arr2 must be empty.
	private void randomSeq(ArrayList<Integer> arr1, ArrayList<Integer> arr2,
			int posPic) {
		bit_spellBack = mPicScale.picScale(getActivity(), pic_ids[posPic], puzzleBXY,
				puzzleBXY);
		matrixPic();
		int i = 0;
		while (arr1.size() > 0) {
			int k = rad.nextInt(arr1.size());
			spell_ivs[i].setImageBitmap(ivids.get(arr1.get(k)));
			arr2.add(arr1.get(k));
			arr1.remove(k);
			i++;
		}
		// Cleared so the next matrixPic starts again at index 0.
		ivids.clear();
	}

	@SuppressLint("NewApi")
	private void createActivityPuzzle() {
		puzzleLayout = (RelativeLayout) mMainView
				.findViewById(R.id.pLayout);
		puzzleLayout.setVisibility(View.INVISIBLE);
		iv_puzzleB = (ImageView) mMainView.findViewById(R.id.pBack);
		lParams = new RelativeLayout.LayoutParams(puzzleBXY, puzzleBXY);
		iv_puzzleB.setLayoutParams(lParams);
		iv_puzzleB.setAlpha(0.3f);

		backANI = ObjectAnimator
				.ofFloat(puzzleLayout, "RotationY", 0, -90)
				.setDuration(500);
		backANI.addListener(aniListener);
	}

	// Rows are walked in the outer loop, so quarters run 0 top-left, 1 top-right, 2 bottom-left, 3
	// bottom-right, the order judgePuzzle relies on. Quarter 3 of a 696 board is cut at (348,
	// 348).
	private void matrixPic() {
		Matrix matrix = new Matrix();
		for (int j = 0; j < 2; j++) {
			for (int i = 0; i < 2; i++) {
				bit = Bitmap.createBitmap(bit_spellBack, puzzleBXY * i / 2,
						puzzleBXY * j / 2, puzzleBXY / 2,
						puzzleBXY / 2);
				matrix.postScale(1f, 1f);
				bitmap = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(),
						bit.getHeight(), matrix, true);

				ivids.add(bitmap);
			}
		}
	}

	// Returns every piece to its starting corner for a new round.
	private void updatePos() {
		for (int i = 0; i < 4; i++) {
			spell_ivs[i].setX(spellpos[0][i]);
			spell_ivs[i].setY(spellpos[1][i]);
		}
	}

	// Checks whether v's quadrant was dropped within judgeRand, a quarter board, of its home slot
	// on both axes, and snaps it there if so. A miss clears the flag, so dragging a placed piece
	// away unmarks it. With judgeRand 174, a top-left piece at posX + 100 snaps but not at posX +
	// 200.
	private void judgePuzzle(ArrayList<Integer> arr, float x, float y, View v) {
		int index = arr.get(v.getId());
		switch (index) {
		case 0:
			if (Math.abs(x - posX) < judgeRand && Math.abs(y - posY) < judgeRand) {
				this.bl_spell[0] = true;
				v.setX(posX);
				v.setY(posY);
			} else {
				this.bl_spell[0] = false;
			}
			break;
		case 1:
			if (Math.abs(x - posX2) < judgeRand
					&& Math.abs(y - posY) < judgeRand) {
				this.bl_spell[1] = true;
				v.setX(posX2);
				v.setY(posY);
			} else {
				this.bl_spell[1] = false;
			}
			break;
		case 2:
			if (Math.abs(x - posX) < judgeRand
					&& Math.abs(y - posY2) < judgeRand) {
				this.bl_spell[2] = true;
				v.setX(posX);
				v.setY(posY2);
			} else {
				this.bl_spell[2] = false;
			}
			break;
		case 3:
			if (Math.abs(x - posX2) < judgeRand
					&& Math.abs(y - posY2) < judgeRand) {
				this.bl_spell[3] = true;
				v.setX(posX2);
				v.setY(posY2);
			} else {
				this.bl_spell[3] = false;
			}
			break;
		}
		// Solving stops the countdown and starts oaresult, whose end loads the next picture.
		if (bl_spell[0] && bl_spell[1] && bl_spell[2] && bl_spell[3]) {
			VNStartActivity.mMediaUtil.play("win.mp3", true);
			ivtips.setImageResource(R.drawable.puzsuc);
			oaresult.start();
			isCountD = false;
			isRight = true;
		} else {
			isRight = false;
		}
	}

	float x = 0, y = 0;
	float puzzleH = MyApplication.ScreenH / 8f;

	float boundceT = 0;
	float boundceB;

	// Centres the piece under the finger using raw screen coordinates shifted up by puzzleH, and
	// clamps only y inside the parent. Returning true claims the gesture so MOVE and UP keep
	// arriving. On UP the last MOVE position is judged.
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		View c = (View) v.getParent();

		boundceB = c.getHeight() - v.getHeight();
		switch (event.getAction()) {

		case MotionEvent.ACTION_MOVE:
			x = event.getRawX() - v.getWidth() / 2;
			y = event.getRawY() - v.getHeight() / 2 - puzzleH;
			if (y < boundceT)
				y = boundceT;
			if (y > boundceB)
				y = boundceB;
			v.setX(x);
			v.setY(y);
			break;
		case MotionEvent.ACTION_UP:
			if (arrID == 0) {
				judgePuzzle(checkList, x, y, v);
			} else {
				judgePuzzle(seqList, x, y, v);
			}
			break;
		default:
			break;
		}
		return true;
	}

	private void countD() {
		countDTD = new Thread(this.myRunnable);
		countDTD.start();
	}

	// The layout is inflated once and kept; it is wired up only when ViNaMainActivity.index is 7.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMainView = (RelativeLayout) getActivity().getLayoutInflater()
				.inflate(R.layout.puzzle, null);
		if(ViNaMainActivity.index==7)
		initialAC();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cached view may still belong to a previous container, and adding a view that has a
		// parent throws, so it is detached first.
		ViewGroup p = (ViewGroup) mMainView.getParent();
		if (p != null) {

			p.removeViewInLayout(mMainView);

		}
		return mMainView;
	}

	// Ordering matters here: ivtips is found before createANI targets it, and createActivityPuzzle
	// sets puzzleLayout before transOA2 animates it. isRun tells onDestroyView there is something
	// to release.
	public void initialAC() {
		isCountD = false;
		isRun = true;
		isPuzzle = false;
		isPause = false;
		isLive = false;
		mPicScale = new PicScale();
		tf = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/zhiyij.ttf");
		for (int i = 0; i < 4; i++) {
			seqList.add(i);
			spell_ivs[i] = (ImageView) mMainView
					.findViewById(ids[i]);
			spell_ivs[i].setId(i);
			spell_ivs[i].setOnTouchListener(this);
		}
		tv_countD = (TextView) mMainView.findViewById(R.id.tv_countd);
		iv_countd = (RelativeLayout) mMainView
				.findViewById(R.id.iv_countd);
		tv_countD.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.ScreenW / 18.5f);
		tv_countD.setTypeface(tf);

		ivReturn = (ImageView) mMainView
				.findViewById(R.id.ivpuzzlereturn);
		ivReturn.setLayoutParams(MyApplication.iconSizeParams);
		mGV = (CardView) mMainView.findViewById(R.id.mGallery);

		mGV.setItemSpace(Utils.convertDpToPixelInt(getActivity(), MyApplication.ScreenH / 48.5f));
		mGV.setOnCardClickListener(this);
		mGVAdapter = new MyCardAdapter(getActivity());
		mGVAdapter.addAll(initData());
		mGV.setAdapter(mGVAdapter);
		transOA = ObjectAnimator.ofFloat(mGV, "RotationY",
				0, 90).setDuration(300);
		ivtips = (ImageView) mMainView
				.findViewById(R.id.ivtips);
		transOA.addListener(aniListener);
		createActivityPuzzle();
		createANI();
		transOA2 = ObjectAnimator
				.ofFloat(puzzleLayout, "RotationY", -90, 0)
				.setDuration(300);
		transOA2.addListener(aniListener);
		transback1 = ObjectAnimator.ofFloat(mGV, "RotationY", 90, 0).setDuration(300);
		transback1.addListener(aniListener);
		recordedTime = 20;
		myRunnable = new MyRunnable();
	}

	// Set when pausing mid-puzzle, so onResume and the start tip's end know counting is on hold.
	boolean isPause = false;

	@Override
	public void onPause() {
		super.onPause();
		if (isPuzzle) {
			isCountD = false;
			isPause = true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isPause) {
			isCountD = true;
			isPause = false;
		}
	}

	boolean isRun = false;
	// Volatile because the countdown thread reads isCountD while the UI thread writes it.
	public static volatile boolean isCountD = false, isPuzzle = false, isAni = false;

	// Tears down only after initialAC ran. isLive ends the thread at its next check. Listeners are
	// removed before animators are dropped so running ones stop calling back.
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (isRun) {
			tf = null;
			isPause = false;
			isLive = true;// 结束倒计时线程
			mGV.clearAnimation();
			ivtips.clearAnimation();
			puzzleLayout.clearAnimation();
			isCountD = false;
			countDTD = null;
			mPicScale = null;
			bit_spellBack = null;
			oaresult.removeAllListeners();
			oatips.removeAllListeners();
			transOA2.removeAllListeners();
			transback1.removeAllListeners();
			transOA.removeAllListeners();
			mGV.setOnCardClickListener(null);
			mGV = null;
			puzzleLayout = null;
			mGVAdapter = null;
			lParams = null;
			backANI = null;
			pv1 = null;
			pv2 = null;
			ivids.clear();
			oatips = null;
			oaresult = null;
			transback1 = null;
			transOA = null;
			iv_puzzleB = null;
			tv_countD = null;
			iv_countd = null;
			ivReturn = null;
			transOA2 = null;
			ivtips = null;
			seqList.clear();
			bitmap = null;
			checkList.clear();

			// 释放拼图碎片图片
			for (int i = 0; i < 4; i++) {
				spell_ivs[i].setImageBitmap(null);
				spell_ivs[i].setOnTouchListener(null);
				spell_ivs[i] = null;
			}
			myRunnable = null;
			mMainView.removeAllViews();
			mMainView = null;
			isPause = false;
			isRun = false;
		}
		System.gc();
	}
	// Checked by the countdown thread on every pass; once true, the thread exits.
	volatile boolean isLive = false;

	// Bound to the looper of the thread constructing the fragment, so worker messages are handled
	// there. arg1 is seconds left; with recordedTime 20, numbers 20 to 2 show a second apart. The
	// message with 1 shows the win or fail tip and starts oaresult.
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// tv_countD is nulled in onDestroyView, so late messages are ignored.
			if (tv_countD != null) {
				tv_countD.setText(String.valueOf(msg.arg1));
				if (msg.arg1 == 1) {
					tv_countD.setText("");
					if (isRight) {
						ivtips.setImageResource(R.drawable.puzsuc);

						VNStartActivity.mMediaUtil.play("win.mp3", true);

					} else {
						VNStartActivity.mMediaUtil.play("error.mp3", true);
						ivtips.setImageResource(R.drawable.puzfa);
					}
					isRight = false;
					oaresult.start();
				}
			}
			return false;
		}

	});

	// One label per picture; the adapter uses the list's size to wrap positions.
	private List<String> initData() {
		list = new ArrayList<String>();
		for (int i = 0; i < pic_ids.length; i++) {
			list.add(i + "");
		}
		return list;
	}

	// Integer.MAX_VALUE items let the carousel scroll on; position 25 shows pic_ids[25 % 12],
	// index 1.
	public class MyCardAdapter extends CardAdapter<String> {

		public MyCardAdapter(Context context) {
			super(context);
		}

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		ImageView iv;

		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
				(int) (MyApplication.ScreenW / 1.12f), (int) (MyApplication.ScreenW / 1.12f));

		@Override
		protected View getCardView(int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				iv = new ImageView(getActivity());
				convertView = iv;
			}
			convertView.setLayoutParams(lParams);
			((ImageView) convertView).setImageResource(pic_ids[position
					% list.size()]);
			return convertView;
		}
	}

	// The board is prepared before the carousel turns, so it is ready when transOA ends. pos keeps
	// the raw carousel position for oaresult's end to increment.
	@Override
	public void onCardClick(View view, int position) {
		pos = position;
		updatePuzzleActivity(pos);
		transOA
				.start();

	}

	// The board origin is read from iv_puzzleB's parent while posX is 0; e.g. posX 192 with a 696
	// board gives posX2 540. Then whichever list holds the numbers is drained into the other.
	private void updatePuzzleActivity(int pos) {
		int i = pos % pic_ids.length;// 按序号加载背景图
		iv_puzzleB.setBackgroundResource(pic_ids[i]);
		isAni = true;
		Arrays.fill(bl_spell, false);// 每次进入游戏的时候将拼图状态数组重置
		if (posX == 0) {
			posX = ((View) iv_puzzleB.getParent()).getX();
			posY = ((View) iv_puzzleB.getParent()).getY();
			posX2 = posX + puzzleBXY / 2;
			posY2 = posY + puzzleBXY / 2;
		}
		if (seqList.size() != 0) {
			arrID = 0;
			randomSeq(seqList, checkList, i);
		} else {
			arrID = 1;
			randomSeq(checkList, seqList, i);
		}
		updatePos();
	}

	// Square cells a third of the screen wide, each with its picture as background; convertView is
	// reused when given.
	class MyGVAdapter extends BaseAdapter {
		private View v;
		private AbsListView.LayoutParams lParams = new AbsListView.LayoutParams(itemXY, itemXY);
		private Context c;

		public MyGVAdapter(Context c) {
			this.c = c;
		}

		@Override
		public int getCount() {
			return pic_ids.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView != null) {
				v = convertView;
			} else {
				v = LayoutInflater.from(c).inflate(R.layout.imagepuzzle, null);
			}
			v.setLayoutParams(lParams);
			v.setBackgroundResource(pic_ids[position]);
			return v;
		}

	}

	// Lives across all rounds while isLive is false; with isCountD false the outer loop repeats
	// without counting.
	private class MyRunnable implements Runnable {

		public void run() {
			while (!isLive) {// 防止多次重复开启线程

				// Counting starts from recordedTime, and each tick stores the remaining value
				// there, so a pause resumes from the same second. The outer loop keeps the thread
				// idle until isCountD is set again.
				for (int i = recordedTime; i > 0 && isCountD && !isLive; i--) {
					Message msg = new Message();
					msg.arg1 = i;
					recordedTime = i;
					mHandler.sendMessage(msg);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// recordedTime stays 1 here until oaresult's end resets it to 20.
					if (i == 1) {
						isCountD = false;// 结束本轮倒计时
					}
					if (isLive)// 如果activity被回收或者退出时结束线程
						isCountD = false;
				}
			}
		}

	}
}
