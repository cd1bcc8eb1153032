/*
 * A page that lists ten story titles in a vertical RecyclerView. Tapping a title pauses the shared
 * media player and sends command 10 + position through MyApplication.m_ComAir5. Everything is
 * built once in onCreate, and only when ViNaMainActivity.index is 2. onCreateView returns that
 * same root after detaching it from any earlier parent. isRun makes onDestroyView release only
 * what was built.
 */
package com.valrelio.vina;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valrelio.vina.util.MyApplication;
import com.valrelio.vina.util.MylistAdapter;
import com.valrelio.youmei.R;

@SuppressLint("InflateParams")
public class StoryFrag extends Fragment implements View.OnClickListener,
		MylistAdapter.onItemClick {
	private RecyclerView mrv;
	private View mMainView;
	private RelativeLayout.LayoutParams lParams;
	private ImageView ivReturn, ivadds;
	/**
	 * IDs of the rotating container and of the image sized in onCreate.
	 */
	private int layoutID = R.id.rotLayout3, addivID = R.id.baddiv3;
	private MylistAdapter listAdapter;
	private String[] titles = new String[] { "三个好朋友", "猴子捞月亮", "坐井观天", "聪明的熊猫",
			"聪明的公鸡", "会咬人的被子", "猴子戴手套", "没有牙齿的大老虎", "蚊子和狮子",
			"说谎的放羊娃" };
	private RelativeLayout blayouts;
	public StoryFrag() {
	}

	@Override
	public void onItemClicks(View v, int position) {
		VNStartActivity.mMediaUtil.pause();
		// Only on a tap on a different row: the adapter rebinds the previously tapped row, then
		// v_position moves to the new one.
		if (position != v_position) {
			listAdapter.notifyItemChanged(v_position);
			v_position = position;
		}
		// Positions 0 to 9 map to commands 10 to 19.
		MyApplication.m_ComAir5.PlayComAirCmd(10 + position, 1.0f);
	}

	/**
	 * Starts at 0, so a first tap on row 0 skips the rebind.
	 */
	private int v_position = 0;

	@Override
	public void onClick(View v) {

	}

	boolean isRun=false;
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(isRun){
			ivReturn=null;
			lParams=null;
			blayouts=null;
			ivadds=null;

			// Clearing the layout manager, adapter and listener drops the links from the list and
			// adapter back to this fragment.
			mrv.setLayoutManager(null);
			mrv.setAdapter(null);
			listAdapter.setOnItemClick(null);
			listAdapter=null;
			mrv=null;
			isRun=false;
		}
		System.gc();
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMainView = getActivity().getLayoutInflater().inflate(
				R.layout.story_actitvity, null);
		if (ViNaMainActivity.index ==2) {
			isRun=true;
			ivReturn = (ImageView) mMainView.findViewById(R.id.ivstoryreturn);
			ivReturn.setLayoutParams(MyApplication.iconSizeParams);

			lParams = new RelativeLayout.LayoutParams(
					MyApplication.ScreenW * 5 / 6,
					MyApplication.ScreenW * 5 / 6 / 2);
			lParams.topMargin = MyApplication.ScreenH / 32;
			lParams.leftMargin = (int) (MyApplication.ScreenW / 6.0f - MyApplication.ScreenW / 23.0f * 1.25f);
			blayouts = (RelativeLayout) mMainView.findViewById(layoutID);
			// The pivot is 26 px from the container's left edge, used by any rotation or scaling
			// of it.
			blayouts.setPivotX(26f);
			ivadds = (ImageView) mMainView.findViewById(addivID);
			ivadds.setLayoutParams(lParams);
			ivadds.setVisibility(View.INVISIBLE);
			ivadds.setVisibility(View.VISIBLE);

			listAdapter = new MylistAdapter(titles, getActivity());
			listAdapter.setOnItemClick(this);
			mrv = (RecyclerView) mMainView.findViewById(R.id.storyRV);
			mrv.setLayoutManager(new LinearLayoutManager(getActivity(),
					LinearLayoutManager.VERTICAL, false));
			mrv.setAdapter(listAdapter);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// mMainView outlives each view cycle, so it is detached first; a view that still has a
		// parent cannot be added again.
		ViewGroup p = (ViewGroup) mMainView.getParent();
		if (p != null) {
			p.removeViewInLayout(mMainView);
		}
		return mMainView;
	}

}
