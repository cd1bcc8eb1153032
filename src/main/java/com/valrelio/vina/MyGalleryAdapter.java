/*
 * Supplies fixed-size image cells for a gallery-style list, with the cell size and item count
 * chosen by flag. With flag 0 the count is fifty times the number of images and getView wraps
 * positions with a modulo, so the same images repeat in sequence. release drops the context and
 * cached views, after which getView inflates nothing.
 */
package com.valrelio.vina;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valrelio.vina.util.MyApplication;
import com.valrelio.youmei.R;

public class MyGalleryAdapter extends BaseAdapter {

	private Context c;
	private int[] pic_ids;
	private int flag;
	private View v;
	private ImageView iv;
	private RelativeLayout.LayoutParams lparams;

	/**
	 * flag 0 gives cells ScreenW/3.2 wide and picH tall; any other flag gives squares ScreenW/2.6
	 * a side, e.g. 415 px for ScreenW 1080.
	 */
	public MyGalleryAdapter(Context c, int[] pic_ids, int picH, int flag) {
		this.c = c;
		this.flag = flag;
		this.pic_ids = pic_ids;
		if (flag == 0) {
			lparams = new RelativeLayout.LayoutParams((int) (MyApplication.ScreenW / 3.2),
					picH);
		} else {
			lparams = new RelativeLayout.LayoutParams((int) (MyApplication.ScreenW / 2.6),
					(int) (MyApplication.ScreenW / 2.6));
		}

	}

	@Override
	public int getCount() {

		// With flag 0 and 4 images there are 200 positions, and position 7 shows pic_ids[7 % 4] =
		// pic_ids[3].
		return flag == 0 ? pic_ids.length * 50 : pic_ids.length;
	}

	@Override
	public Object getItem(int position) {

		// Ignores position and returns the middle index of the array, e.g. 2 for five images.
		return pic_ids.length/2;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * After this call c is null, so getView skips all work and returns v, which is now null too.
	 */
	public void release() {
		v = null;
		iv = null;
		c = null;
		lparams = null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (c != null) {
			if (convertView == null) {
				v = LayoutInflater.from(c).inflate(R.layout.clothes_iv, null);
				iv = (ImageView) v.findViewById(R.id.ceil_clothes);
				// Size is applied only to freshly inflated cells; recycled cells keep the size
				// they already have.
				iv.setLayoutParams(lparams);
			} else {
				v = convertView;
				iv = (ImageView) v.findViewById(R.id.ceil_clothes);
			}
			iv.setImageResource(pic_ids[position
					% pic_ids.length]);
		}
		return v;
	}

}
