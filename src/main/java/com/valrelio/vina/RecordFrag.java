/*
 * Records a voice clip through a SoundTouchClient, then lets the user play it back unchanged or
 * play one of two .wav files from the recording folder, with a pulsing or sliding animation for
 * each state. The layout is inflated and sized once in onCreate, which also builds the animators
 * in createAni. MyClickListener starts and stops recording based on whether recordClicks is even
 * or odd. MyAniListener stops the recording automatically when the pulse animation runs out before
 * the user stops it. stopRecording fills the shared music array and sets recordTime, which decides
 * how many times each playback pulse repeats.
 */
package com.valrelio.vina;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.soundtouchdemo.Settings;
import com.example.soundtouchdemo.SoundTouchClient;
import com.valrelio.vina.util.MyApplication;
import com.valrelio.youmei.R;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint({ "InflateParams", "SimpleDateFormat" })
public class RecordFrag extends Fragment {

	private ImageView ivReturn, ivRecord, ivH, ivL, ivN, ivHig, ivLow, ivNor,
			ivR;
	private MyClickListener myClickListener = new MyClickListener();
	private ObjectAnimator oah, oahl, oahl2, oanl, oanl2, oall, oall2, oar,
			oarl, oarl2;
	private RelativeLayout.LayoutParams lParams;
	private PropertyValuesHolder pvhX, pvhY, pvhn, pvhly, pvhlx, pvhhx;
	private AnimatorSet mAnimatorSet;
	private SoundTouchClient soundTouchClient = new SoundTouchClient();
	private SimpleDateFormat sdate = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	// Read once when the field is initialised, so MyApplication's screen sizes must already be
	// set. Example: height 1280 gives nPiox ≈ 228.6 and pioxY ≈ 173.0, and width 720 gives pioxX ≈
	// 252.6; these are the slide distances of the option groups.
	private float nPiox = MyApplication.ScreenH / 5.6f,
			pioxY = MyApplication.ScreenH / 7.4f,
			pioxX = MyApplication.ScreenW / 2.85f;
	private MyAniListener anList = new MyAniListener();
	private RelativeLayout rvNor, rvHig, rvLow, rvRecord, mMainView;
	private File file;

	// musicLength counts 16-bit samples in music, not bytes; recordTime is the repeat count given
	// to playback pulses.
	private int recordClicks = 0, musicLength, recordTime;
	// Gates the three playback buttons; cleared on each record click and set again only when
	// mAnimatorSet ends.
	private boolean ivClickable = true;
	private MyRunnable myRunnable = new MyRunnable();
	// isInTime marks a stop made by the user, so the listener on oar does not stop the recording a
	// second time.
	private boolean isInTime = false, isRecording = false;
	private String startTime;

	private short[] music;

	// Builds every animator used later; pvhX and pvhY are shared by several views. The animators
	// ending in 2 undo the slides of their partners without the 2.
	private void createAni() {
		pvhX = PropertyValuesHolder.ofFloat("ScaleX", 0, 1f);
		pvhY = PropertyValuesHolder.ofFloat("ScaleY", 0, 1f);
		pvhn = PropertyValuesHolder.ofFloat("TranslationY", 0, -nPiox);
		pvhly = PropertyValuesHolder.ofFloat("TranslationY", 0, -pioxY);
		pvhlx = PropertyValuesHolder.ofFloat("TranslationX", 0, -pioxX);
		pvhhx = PropertyValuesHolder.ofFloat("TranslationX", 0, pioxX);

		oah = ObjectAnimator.ofPropertyValuesHolder(ivH, pvhX, pvhY)
				.setDuration(800);
		oahl2 = ObjectAnimator.ofPropertyValuesHolder(
				rvHig,
				PropertyValuesHolder.ofFloat("TranslationX", pioxX, 0f),
				PropertyValuesHolder.ofFloat("TranslationY", -pioxY, 0f))
				.setDuration(800);
		oahl = ObjectAnimator.ofPropertyValuesHolder(rvHig, pvhhx, pvhly)
				.setDuration(800);
		oall = ObjectAnimator.ofPropertyValuesHolder(rvLow, pvhlx, pvhly)
				.setDuration(800);
		oall2 = ObjectAnimator.ofPropertyValuesHolder(
				rvLow,
				PropertyValuesHolder.ofFloat("TranslationX", -pioxX, 0f),
				PropertyValuesHolder.ofFloat("TranslationY", -pioxY, 0f))
				.setDuration(800);
		oanl = ObjectAnimator.ofPropertyValuesHolder(rvNor, pvhn).setDuration(
				800);
		oanl2 = ObjectAnimator.ofPropertyValuesHolder(rvNor,
				PropertyValuesHolder.ofFloat("TranslationY", -nPiox, 0f))
				.setDuration(800);
		oar = ObjectAnimator.ofPropertyValuesHolder(ivR, pvhX, pvhY)
				.setDuration(800);
		// Thirteen 800 ms runs, about 10.4 s in all, set the longest recording; the end of oar
		// triggers the automatic stop.
		oar.setRepeatCount(12);
		oar.addListener(anList);

		oarl = ObjectAnimator.ofFloat(rvRecord, "TranslationY", 0f, pioxY)
				.setDuration(800);
		oarl2 = ObjectAnimator.ofFloat(rvRecord, "TranslationY", pioxY, 0f)
				.setDuration(800);
		oarl.addListener(anList);
		oarl2.addListener(anList);
		mAnimatorSet = new AnimatorSet();
		// Plays the record group sliding down together with the three option groups sliding out.
		mAnimatorSet.play(oarl).with(oahl).with(oanl).with(oall);
		mAnimatorSet.addListener(anList);
	}

	private void stopRecording() {
		soundTouchClient.stop();
		try {
			// Formatting and parsing truncate both times to whole seconds, and dividing by 800
			// converts the span into pulse repeats. Example: 4 s elapsed gives 4000 / 800 = 5
			// repeats.
			recordTime = (int) ((sdate.parse(sdate.format(new Date()))
					.getTime() - sdate.parse(startTime).getTime()) / 800f);
		} catch (ParseException e) {
			recordTime = 5;
			e.printStackTrace();
		}
		// Values above 12 or below 0 are replaced by 10, so the repeat count stays within the
		// recording pulse's range.
		if (recordTime > 12 || recordTime < 0) {
			recordTime = 10;
		}
		file = new File(Settings.recordingPath + "soundtouchs4.pcm");
		// Two bytes per sample, so musicLength counts the samples that readShort fills.
		musicLength = (int) file.length() / 2;
		short[] musics = new short[musicLength];
		InputStream is;
		try {
			is = new FileInputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			DataInputStream dis = new DataInputStream(bis);
			int i = 0;
			// readShort joins each byte pair high byte first. If an exception is thrown, it is
			// printed and music still gets the array, with unread entries left at zero.
			while (dis.available() > 0) {
				musics[i] = dis.readShort();
				i++;
			}
			dis.close();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		music = musics;
	}

	// startTime is the string that stopRecording parses to measure the clip length.
	private void record() {
		startTime = sdate.format(new Date());
		soundTouchClient.start();
	}

	private AudioTrack mAudio;

	// Setup runs only when ViNaMainActivity.index is 5; otherwise the views and animators stay
	// null and isRun stays false.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMainView = (RelativeLayout) getActivity().getLayoutInflater()
				.inflate(R.layout.record_activity, null);
		if (ViNaMainActivity.index == 5) {
			isRun = true;
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// mkdir creates only the last folder of the path, and only when external storage
				// is mounted.
				File yzsPath = new File(Settings.recordingPath);// 录音文件保存的路径
				if (!yzsPath.isDirectory()) {
					yzsPath.mkdir();
				}
			}

			ivReturn = (ImageView) mMainView.findViewById(R.id.ivrecordreturn);
			ivReturn.setLayoutParams(MyApplication.iconSizeParams);

			ivRecord = (ImageView) mMainView.findViewById(R.id.ivrecord);
			// Sizes scale with screen width. Example: width 720 gives a record button of 360, a
			// ring of 450, pulse icons of about 189 and buttons of 150 pixels.
			lParams = new RelativeLayout.LayoutParams(
					(int) (MyApplication.ScreenW / 2.0f),
					(int) (MyApplication.ScreenW / 2.0f));
			ivRecord.setLayoutParams(lParams);
			lParams = new RelativeLayout.LayoutParams(
					(int) (MyApplication.ScreenW / 1.6f),
					(int) (MyApplication.ScreenW / 1.6f));
			ivR = (ImageView) mMainView.findViewById(R.id.recordL);
			ivR.setLayoutParams(lParams);

			rvNor = (RelativeLayout) mMainView.findViewById(R.id.renor);
			rvHig = (RelativeLayout) mMainView.findViewById(R.id.rehig);
			rvLow = (RelativeLayout) mMainView.findViewById(R.id.relow);
			rvRecord = (RelativeLayout) mMainView.findViewById(R.id.rerecord);
			lParams = new RelativeLayout.LayoutParams(
					(int) (MyApplication.ScreenW / 3.8f),
					(int) (MyApplication.ScreenW / 3.8f));
			ivH = (ImageView) mMainView.findViewById(R.id.higL);
			ivL = (ImageView) mMainView.findViewById(R.id.lowL);
			ivN = (ImageView) mMainView.findViewById(R.id.norL);
			ivH.setLayoutParams(lParams);
			ivL.setLayoutParams(lParams);
			ivN.setLayoutParams(lParams);

			lParams = new RelativeLayout.LayoutParams(
					(int) (MyApplication.ScreenW / 4.8f),
					(int) (MyApplication.ScreenW / 4.8f));

			ivHig = (ImageView) mMainView.findViewById(R.id.ivH);
			ivLow = (ImageView) mMainView.findViewById(R.id.ivL);
			ivNor = (ImageView) mMainView.findViewById(R.id.ivN);
			ivHig.setLayoutParams(lParams);
			ivLow.setLayoutParams(lParams);
			ivNor.setLayoutParams(lParams);

			ivHig.setOnClickListener(myClickListener);
			ivLow.setOnClickListener(myClickListener);
			ivNor.setOnClickListener(myClickListener);
			ivRecord.setOnClickListener(myClickListener);
			createAni();

			// After an earlier recording in this instance, the groups are placed at offset
			// positions and recordClicks is set to 2. The next click then starts a new recording
			// and plays the return slides.
			if (!isRecording && recordClicks != 0) {
				rvRecord.setY(nPiox);
				rvLow.setX(-pioxX);
				rvLow.setY(-pioxY);
				rvHig.setX(pioxX);
				rvHig.setY(-pioxY);
				rvNor.setY(-nPiox);
				ivClickable = true;
				recordClicks = 2;
			} else {
				isRecording = false;
				recordClicks = 0;
				isInTime = false;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The same mMainView is returned on every call, so it must first be detached from any
		// earlier parent.
		ViewGroup parent = (ViewGroup) mMainView.getParent();
		if (parent != null) {
			parent.removeViewInLayout(mMainView);
		}
		return mMainView;
	}

	boolean isPause = false;

	@Override
	public void onPause() {
		super.onPause();
		// Set before oar.cancel, because cancelling also calls onAnimationEnd, and isPause keeps
		// that callback from restarting mAnimatorSet.
		isPause = true;
		if (mAudio != null) {
			mAudio.release();
		}
		// A recording cut off by a pause is abandoned; recordClicks returns to 0 so the next click
		// starts recording again.
		if (isRecording) {
			VNStartActivity.mMediaUtil.mPlayer.stop();
			oar.cancel();
			soundTouchClient.stop();
			isRecording = false;
			recordClicks = 0;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// isRun ensures this teardown runs only after a full setup in onCreate, and only once.
		if (isRun) {

			if (soundTouchClient != null && isRecording) {
				soundTouchClient.stop();
			}

			if (mAudio != null) {
				mAudio.release();
			}
			oarl.removeAllListeners();
			oarl2.removeAllListeners();
			ivHig.setOnClickListener(null);
			ivLow.setOnClickListener(null);
			ivNor.setOnClickListener(null);
			ivRecord.setOnClickListener(null);
			ivReturn = null;
			ivRecord = null;
			lParams = null;
			ivR = null;
			rvNor = null;
			rvHig = null;
			rvLow = null;
			rvRecord = null;
			ivH = null;
			ivL = null;
			ivN = null;
			ivHig = null;
			ivLow = null;
			ivNor = null;
			isRun = false;

			pvhX = null;
			pvhY = null;
			pvhn = null;
			pvhly = null;
			pvhlx = null;
			pvhhx = null;
			oah = null;
			oahl2 = null;
			oahl = null;
			oall = null;
			oall2 = null;
			oanl = null;
			oanl2 = null;
			oar = null;
			// Listeners are removed before the set and the views are nulled, so no callback can
			// reach the dropped fields.
			mAnimatorSet.removeAllListeners();
			mMainView.removeAllViews();
			mAnimatorSet = null;
			oarl = oarl2 = null;
			mMainView = null;
		}
		System.gc();
	}

	@Override
	public void onResume() {
		super.onResume();
		isPause = false;
	}

	boolean isRun = false;

	// Every click pauses the media player, releases the AudioTrack and cancels the current pulse
	// before acting on the view id.
	private class MyClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			VNStartActivity.mMediaUtil.mPlayer.pause();
			if (mAudio != null) {
				mAudio.release();
			}
			oah.cancel();
			switch (v.getId()) {
			case R.id.ivrecord:
				ivRecord.setClickable(false);
				ivClickable = false;
				// The record button is enabled again after 1.5 s, which spaces out start and stop
				// clicks.
				new Handler().postDelayed(myRunnable, 1500);
				// Even recordClicks starts recording and odd stops it; the auto-stop in MyAniListener
				// also advances it.
				if (recordClicks % 2 == 0) {
					// 录音
					isRecording = true;
					// From the second recording on, the groups first slide back to their resting
					// places.
					if (recordClicks != 0) {
						oarl2.start();
						oarl2.start();
						oahl2.start();
						oall2.start();
						oanl2.start();
					}
					record();
					oar.start();
				} else {
					isRecording = false;
					// isInTime is set before oar.cancel, so the end callback starts the slide-out
					// but skips its own stopRecording and recordClicks increment.
					isInTime = true;
					oar.cancel();
					stopRecording();
					// The cancelled pulse can leave the icons part-scaled, so they are reset to
					// full size.
					ivL.setScaleX(1.0f);
					ivL.setScaleY(1.0f);
					ivN.setScaleX(1.0f);
					ivN.setScaleY(1.0f);
					ivH.setScaleX(1.0f);
					ivH.setScaleY(1.0f);
					mAnimatorSet.start();
				}
				recordClicks++;
				break;
			case R.id.ivN:// 原声
				if (ivClickable) {
					if (mAudio != null) {
						mAudio.release();
						mAudio = null;
					}
					// The static buffer is musicLength * 6 bytes at 44.1 kHz mono 16-bit. Example:
					// 88200 samples (2 s) give 529200 bytes, while write needs 176400.
					mAudio = new AudioTrack(AudioManager.STREAM_MUSIC, 44100,
							AudioFormat.CHANNEL_OUT_MONO,
							AudioFormat.ENCODING_PCM_16BIT, musicLength * 6,
							AudioTrack.MODE_STATIC);
					oah = ObjectAnimator.ofPropertyValuesHolder(ivN, pvhX, pvhY)
							.setDuration(800);
					// The pulse runs recordTime + 1 times at 800 ms each, roughly matching the
					// clip.
					oah.setRepeatCount(recordTime);
					oah.start();
					if (mAudio != null) {
						VNStartActivity.mMediaUtil.stop();
						ivL.setScaleX(1.0f);
						ivL.setScaleY(1.0f);
						ivH.setScaleX(1.0f);
						ivH.setScaleY(1.0f);
						// In MODE_STATIC the samples must be written before play is called.
						mAudio.write(music, 0, musicLength);
						mAudio.play(); // 开始播放
					}
				}
				break;
			case R.id.ivH:// 高
				// Plays soundtouchs2.wav through the shared media player; any AudioTrack is
				// released first so only one source plays.
				if (ivClickable) {
					oah = ObjectAnimator.ofPropertyValuesHolder(ivH, pvhX, pvhY)
							.setDuration(800);
					oah.setRepeatCount(recordTime);
					oah.start();
					if (mAudio != null) {
						mAudio.release();
						mAudio = null;
					}
					VNStartActivity.mMediaUtil.play(Settings.recordingPath
							+ "soundtouchs2.wav", false);
					ivL.setScaleX(1.0f);
					ivL.setScaleY(1.0f);
					ivN.setScaleX(1.0f);
					ivN.setScaleY(1.0f);

				}
				break;
			case R.id.ivL:// 低
				// Same as the ivH case but plays soundtouchs1.wav and resets the other two icons.
				if (ivClickable) {
					oah = ObjectAnimator.ofPropertyValuesHolder(ivL, pvhX, pvhY)
							.setDuration(800);
					oah.setRepeatCount(recordTime);
					oah.start();
					if (mAudio != null) {
						mAudio.release();
						mAudio = null;
					}
					VNStartActivity.mMediaUtil.play(Settings.recordingPath
							+ "soundtouchs1.wav", false);
					ivH.setScaleX(1.0f);
					ivH.setScaleY(1.0f);
					ivN.setScaleX(1.0f);
					ivN.setScaleY(1.0f);
				}
				break;

			default:
				break;
			}

		}
	}

	// The null check covers a view destroyed during the 1.5 s delay.
	class MyRunnable implements Runnable {
		@Override
		public void run() {
			if (ivRecord != null) {
				ivRecord.setClickable(true);
			}
		}
	}

	// Shared by oar, oarl, oarl2 and mAnimatorSet; only the end of oar or of mAnimatorSet triggers
	// any action.
	class MyAniListener implements AnimatorListener {

		@Override
		public void onAnimationCancel(Animator animation) {

		}

		@Override
		public void onAnimationEnd(Animator animation) {
			// If isInTime is false, the full pulse ran out, so recording stops here. recordClicks
			// is advanced so the next click starts a new recording.
			if (animation == oar && !isPause) {
				mAnimatorSet.start();
				if (!isInTime) {
					stopRecording();
					recordClicks++;
					Toast.makeText(getActivity(), "Too Long", Toast.LENGTH_LONG)
							.show();
				}
				isRecording = isInTime = false;
			} else if (animation == mAnimatorSet) {
				ivClickable = true;
			}

		}

		@Override
		public void onAnimationRepeat(Animator animation) {

		}

		@Override
		public void onAnimationStart(Animator animation) {

		}

	}
}
