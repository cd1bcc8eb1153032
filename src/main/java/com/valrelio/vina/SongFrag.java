/*
 * A page that shows an animated picture and a menu button; the button opens a dialog listing ten
 * song titles. Picking a title pauses the shared media player and sends a numbered command through
 * MyApplication.m_ComAir5. The views are inflated once in onCreate, and onCreateView hands back
 * that same root each time. Setup runs only when ViNaMainActivity.index is 4, and isRun records
 * that, so onDestroyView tears down only what was built. After each pick, further picks are
 * ignored until a runnable posted 900 ms later clears the gate.
 */
package com.valrelio.vina;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrelio.vina.util.MyApplication;
import com.valrelio.youmei.R;

@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
public class SongFrag extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	// Static, so it is shared by every instance; -1 until a row is picked, then the tapped
	// position, set before notifyDataSetChanged.
	static int index = -1;
	ImageView iv;
	TextView tv;
	private View mMainView;
	private RelativeLayout.LayoutParams lParams;
	private ImageView ivReturn, ivMenu, ivGirl;
	// Placeholder until onCreate replaces it with the picture's own background, so controlAni
	// before setup acts on this empty drawable.
	private AnimationDrawable animaDraw1 = new AnimationDrawable();
	Dialog dialog = null;
	String[] songTitles = { "爱我你就抱抱我", "幸福拍手歌", "好爸爸坏爸爸", "甩葱歌", "玛丽有只小羊羔",
			"洋娃娃和小熊跳舞", "七步舞", "ABC英文字母歌", "happybirthdaytoyou", "时钟在说话" };
	// Indexed by MainFrag.index in onCreate, so that value must be 0 to 2 or the lookup throws
	// ArrayIndexOutOfBoundsException.
	int[] songGirl = { R.drawable.songgirl, R.drawable.songgirl1,
			R.drawable.songgirl2 };
	int indexSong = 0;
	// Gate for onItemClick: false from a pick until myRunnable runs.
	boolean isclick = true;
	View songList;
	ListView list;
	MySongAdapter myAdapter;
	MyRunnable myRunnable = new MyRunnable();
	// A single instance is reused, and each pick posts it again to reopen the gate.
	class MyRunnable implements Runnable{
		@Override
		public void run() {
			isclick = true;
		}
	};
	public void controlAni(boolean b) {
		if(b){
			animaDraw1.start();
		}else{
			animaDraw1.stop();
		}
	}

	// Builds the song dialog once. On a 1280x720 screen the padding is 91 px left and right, 60 px
	// top and 36 px bottom, and new_dialog sizes the window to 960x540.
	private void createList() {
		dialog = new Dialog(getActivity(), R.style.dialog);
		songList = LayoutInflater.from(getActivity()).inflate(
				R.layout.song_list, null);
		songList.setPadding(MyApplication.ScreenW / 14,
				MyApplication.ScreenH / 12, MyApplication.ScreenW / 14,
				MyApplication.ScreenH / 20);

		list = (ListView) songList.findViewById(R.id.lvsong);
		myAdapter = new MySongAdapter(getActivity(), songTitles);
		list.setAdapter(myAdapter);
		list.setOnItemClickListener(this);
		new_dialog(songList, dialog, 0, 0, MyApplication.ScreenW * 3 / 4,MyApplication.ScreenH * 3 / 4);
	}

	@Override
	public void onClick(View v) {
		dialog.show();
	}

	// Sets the view as the dialog's content, then writes x, y, width and height into the window's
	// attributes; setAttributes must follow the edits for them to apply.
	public void new_dialog(View v, final Dialog dialog, int x, int y, int width,
			int high) {
		dialog.setContentView(v);
		Window dialogWindow = dialog.getWindow();

		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = x; // 新位置X坐标
		lp.y = y; // 新位置Y坐标
		lp.width = width; // 宽度
		lp.height = high; // 高度
		dialogWindow.setAttributes(lp);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(isclick){//音频播放不可以太快
			isclick=false;
			// Stored before notifyDataSetChanged so the redraw sees the new selection.
			index = position;
			myAdapter.notifyDataSetChanged();
			VNStartActivity.mMediaUtil.pause();
			// Songs map to commands 45 to 54 for the ten entries in songTitles.
			MyApplication.m_ComAir5.PlayComAirCmd(45 + position, 1);
			// The Handler is created on the UI thread, so the gate is reset there about 900 ms
			// later.
			new Handler().postDelayed(myRunnable,900);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMainView = getActivity().getLayoutInflater().inflate(
				R.layout.song_acitvity, null);
		indexSong = MainFrag.index;

		if (ViNaMainActivity.index == 4) {
			isRun = true;
			ivReturn = (ImageView) mMainView.findViewById(R.id.ivsongreturn);
			ivReturn.setLayoutParams(MyApplication.iconSizeParams);

			ivMenu = (ImageView) mMainView.findViewById(R.id.ivsongmenu);
			ivMenu.setLayoutParams(MyApplication.iconSizeParams);
			ivMenu.setOnClickListener(this);

			ivGirl = (ImageView) mMainView.findViewById(R.id.ivsonggirl);
			lParams = new RelativeLayout.LayoutParams(
					(int) (MyApplication.ScreenW / 1.6f),
					(int) (MyApplication.ScreenW / 2.2f * 1.8032786885245902));
			lParams.topMargin = (int) (MyApplication.ScreenH / 8.0f);
			lParams.leftMargin = (int) (MyApplication.ScreenW / 2.9f);

			ivGirl.setLayoutParams(lParams);
			ivGirl.setBackgroundResource(songGirl[indexSong]);
			// The cast holds only if the drawable resource is an animation list.
			animaDraw1 = (AnimationDrawable) ivGirl.getBackground();
			createList();
			animaDraw1.start();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// mMainView outlives each view cycle, so it is detached from its old container first;
		// adding a view that still has a parent throws IllegalStateException.
		ViewGroup p = (ViewGroup) mMainView.getParent();
		if (p != null) {
			p.removeViewInLayout(mMainView);
		}
		return mMainView;
	}
	boolean isRun=false;
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Skips teardown when onCreate built nothing, since these fields would then be null.
		if(isRun){
			ivGirl.setBackgroundResource(0);
			ivMenu.setOnClickListener(null);
			
			ivGirl=null;
			lParams=null;
			animaDraw1.stop();
			animaDraw1=null;
			
			ivReturn=null; ivMenu=null;
			// Dismissed before the reference is dropped so the dialog window does not stay open
			// after the page is gone.
			dialog.dismiss();
			dialog=null;
			isRun=false;
		}
		System.gc();
		
	}
}
