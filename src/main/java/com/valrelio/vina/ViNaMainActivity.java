/*
 * The main screen. It holds eight page fragments in a pager, with a row of tab icons. A tab tap
 * stores the tab's slot in the static index, which the pages read in onCreate to decide whether to
 * build their views. The tap then has the adapter rebuild its pages, enlarges the chosen icon to
 * full size, shrinks the previous one to 0.8 and recolours the tab bar. The return button and the
 * back key both count presses; a second press within 2 s sends command 0 and exits the process 1 s
 * later.
 */
package com.valrelio.vina;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valrelio.vina.util.MyApplication;
import com.valrelio.vina.util.PreferenceUtil;
import com.valrelio.youmei.R;

public class ViNaMainActivity extends FragmentActivity implements
		View.OnClickListener {

	private MyViewPager mViewPager;
	private ClothesFrag mcloth = new ClothesFrag();
	private MainFrag mMain = new MainFrag();
	private PuzzleFrag mPuzzle = new PuzzleFrag();
	private SongFrag mSong = new SongFrag();
	private FoodFrag mFood = new FoodFrag();
	private StoryFrag mStory = new StoryFrag();
	private AniFrag mAnimal = new AniFrag();
	private RecordFrag mRecord = new RecordFrag();
	private LinearLayout mScrollL;
	/**
	 * Pager order. iconIds and scrollBack must keep this order and length, and fragments compare
	 * index against their slot here: story 2, food 3, song 4, puzzle 7.
	 */
	private Fragment[] fragsArrs = new Fragment[] { mMain, mcloth, mStory, mFood, mSong, mRecord, mAnimal, mPuzzle };
	private int pagerCount = fragsArrs.length;
	/**
	 * Computed when the activity is constructed, so it depends on MyApplication.ScreenW already
	 * having been set; for example, 1280 / 6.5 gives 196 px squares.
	 */
	private LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
			(int) (MyApplication.ScreenW / 6.5f), (int) (MyApplication.ScreenW / 6.5f));
	private int[] iconIds = { R.id.ivmain1, R.id.ivclothes1, R.id.ivstory1,
			R.id.ivfood1, R.id.ivmus1, R.id.ivrec1, R.id.ivani1,
			R.id.ivpoem1 };
	private ImageView[] ivsIcon = new ImageView[iconIds.length];
	private int[] scrollBack = new int[] { Color.rgb(105, 193, 255),
			Color.rgb(255, 148, 33), Color.rgb(252, 245, 184),
			Color.rgb(100, 204, 51), Color.rgb(156, 220, 255),
			Color.rgb(36, 131, 255), Color.rgb(48, 151, 224),
			Color.rgb(104, 209, 209) };
	/**
	 * Built during construction from the activity's fragment manager, before onCreate runs.
	 */
	private MyVPAdapter viewAdapter = new MyVPAdapter(
			getSupportFragmentManager());
	private int itemPosition = 0;
	/**
	 * Static and public, so page fragments read the current slot directly.
	 */
	public static int index = 0,checkPos=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A process restored straight into this screen has not run the start screen, which sets
		// the player and the screen size, so it goes there without restoring the pages.
		if (VNStartActivity.mMediaUtil == null) {
			super.onCreate(null);
			startActivity(new Intent(this, VNStartActivity.class));
			finish();
			return;
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		PreferenceUtil.init(this);
		PreferenceUtil.commitBoolean("isRandom", true);
		mViewPager = (MyViewPager) findViewById(R.id.viewpager);
	
		mScrollL = (LinearLayout) findViewById(R.id.mtabs);
		initial();
	}

	private void initial() {
		for (int i = 0; i < pagerCount; i++) {
			ivsIcon[i] = (ImageView) findViewById(iconIds[i]);
			ivsIcon[i].setOnClickListener(this);
			// Each icon's ID becomes its slot number, so onClick can read the slot from getId();
			// after this the original layout IDs no longer find these views.
			ivsIcon[i].setId(i);
			System.out.println(iconIds[i]+"==="+i);
			ivsIcon[i].setLayoutParams(lParams);
			ivsIcon[i].setScaleX(0.8f);
			ivsIcon[i].setScaleY(0.8f);
		}
		ivsIcon[itemPosition].setScaleX(1.0f);
		ivsIcon[itemPosition].setScaleY(1.0f);
		mViewPager.setAdapter(viewAdapter);
		// ViewPager raises a limit below 1 to 1, so neighbouring pages are still kept.
		mViewPager.setOffscreenPageLimit(0);
	}

	@Override
	public void onClick(View v) {
		index = v.getId();
		System.out.println(index);
		mPuzzle.countDTD = null;
		if (index != itemPosition) {
			// Since getItemPosition returns POSITION_NONE, this makes the pager drop and re-add
			// its pages, and each re-added fragment runs onCreate against the new index.
			viewAdapter.notifyDataSetChanged();// 通知viewpager数据改变了，重新绘制
			ivsIcon[index].setScaleX(1.0f);
			ivsIcon[index].setScaleY(1.0f);
			ivsIcon[itemPosition].setScaleX(0.8f);
			ivsIcon[itemPosition].setScaleY(0.8f);
			itemPosition = index;
		}
		mViewPager.setCurrentItem(index, false);
		// The tab bar colour comes from scrollBack at the same slot, so that array must stay
		// aligned with fragsArrs.
		mScrollL.setBackgroundColor(scrollBack[index]);
		VNStartActivity.mMediaUtil
				.play("click_button.mp3", true);
	}

	public void ivReturn(View v) {
		// Slot 7 is the puzzle page. While its back animation runs, the press is ignored; during
		// play, the press stops the player, starts the back animation and sets the flags instead
		// of counting toward exit.
		if (itemPosition == 7) {
			if (PuzzleFrag.isAni) {
				return;
			}
			if (PuzzleFrag.isPuzzle) {
				VNStartActivity.mMediaUtil.mPlayer.stop();
				mPuzzle.backANI.start();
				PuzzleFrag.isCountD = false;
				PuzzleFrag.isAni = true;
				return;
			}
		}
		// On the food page (slot 3), presses count toward exit only once mFood.isReturn is true.
		if(itemPosition!=3||mFood.isReturn){
			// The first press shows the hint and schedules a reset 2 s later. A second press
			// before then brings count to 2 and triggers the exit.
			if(count==0) {
				Toast.makeText(this, "再点击一次退出", Toast.LENGTH_LONG).show();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						count = 0;
					}
				}, 2000);
			}
			count++;
			if (count == 2) {
				MyApplication.m_ComAir5.PlayComAirCmd(0, 1);
				new Handler().postDelayed(new Runnable() {//这里延迟下来退出，主要是为了应用播放关闭音频
					@Override
					public void run() {
						System.exit(0);
					}
				}, 1000);
			}
		}
	}
	/**
	 * Press counter shared by ivReturn and onKeyDown, so presses from both add up toward exit.
	 */
	int count = 0;

	/* 继承FragmentStatePagerAdapter适配器 */
	public class MyVPAdapter extends FragmentStatePagerAdapter {

		public MyVPAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		@Override
		public Fragment getItem(int position) {
			return fragsArrs[position];
		}

		@Override
		public int getCount() {
			return fragsArrs.length;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE marks every page as changed, so notifyDataSetChanged rebuilds all of
			// them and none is kept as unchanged.
			return POSITION_NONE;
		}

		// 将没有显示的fragment进行销毁
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// Unlike ivReturn, each back press shows the hint and schedules its own reset 2 s
			// later.
			Toast.makeText(this, "再点击一次退出", Toast.LENGTH_LONG).show();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					count = 0;
				}
			}, 2000);
			count++;
			if (count == 2) {
				MyApplication.m_ComAir5.PlayComAirCmd(0, 1);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						System.exit(0);
					}
				}, 1000);
			}
		}
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses the shared player whenever this screen leaves the foreground.
		VNStartActivity.mMediaUtil.pause();
	}
}
