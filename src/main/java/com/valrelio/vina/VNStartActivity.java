/*
 * A launch screen that must run before the main screen. It measures the display, stores its width,
 * height and a square icon size in MyApplication statics, and creates the shared MediaPlayerUtil
 * that other screens reach through mMediaUtil. After 400 ms it runs a 500 ms background animation
 * between two images. When that animation ends it opens ViNaMainActivity and finishes.
 */
package com.valrelio.vina;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valrelio.vina.util.MediaPlayerUtil;
import com.valrelio.vina.util.MyApplication;
import com.valrelio.youmei.R;

public class VNStartActivity extends Activity {
	ObjectAnimator oa;
	private RelativeLayout.LayoutParams lparams;
	public ImageView iv;
	Intent it;
	RelativeLayout rlly ;
	/**
	 * ViNaMainActivity takes null here to mean this screen has not run in the current process.
	 */
	public static MediaPlayerUtil mMediaUtil;
	public static MyApplication app = new MyApplication();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.startactivity);
		rlly = (RelativeLayout) findViewById(R.id.rtlStart);
		mMediaUtil = new MediaPlayerUtil(VNStartActivity.this);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		MyApplication.ScreenW = metrics.widthPixels;
		MyApplication.ScreenH = metrics.heightPixels;
		// A square icon of ScreenW / 10.5, for example 121 px on a 1280-wide screen, shared by the
		// pages' return and menu buttons.
		MyApplication.iconSizeParams = new RelativeLayout.LayoutParams(
				(int) (MyApplication.ScreenW / 10.5f),
				(int) (MyApplication.ScreenW / 10.5f));
		// The property name makes the animator call setBackgroundResource on the layout with the
		// animated int values.
		oa = ObjectAnimator.ofInt(rlly,
				"BackgroundResource", 
				R.drawable.startback1, R.drawable.startback2)
				.setDuration(500);
		oa.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The move to the main screen happens only here, so a cancelled animation leaves
				// the app on this screen.
				startActivity(new Intent(
						VNStartActivity.this, ViNaMainActivity.class));
				finish();
				overridePendingTransition(R.anim.changeani, R.anim.changeani);

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				oa.start();
			}
		}, 400);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
			// Back ends the whole process, not just this screen.
			System.exit(0);
		}
		return false;
	}
}
