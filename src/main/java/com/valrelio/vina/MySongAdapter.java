/*
 * Lists song titles in a column, marking the row whose position equals SongFrag.index with a pink
 * title and a visible icon, while every other row is green with its icon hidden. Row, icon and
 * text sizes are all derived from ScreenW, and each row's views are cached in a VHolder stored as
 * the view's tag so recycled rows skip the lookups. Because the highlight is read inside getView,
 * rows change only when the list redraws them.
 */
package com.valrelio.vina;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrelio.vina.util.MyApplication;
import com.valrelio.youmei.R;

class MySongAdapter extends BaseAdapter {

	private String[] songTitles;
	private LinearLayout.LayoutParams lParams;
	private Context c;

	public MySongAdapter(Context c, String[] songTitles) {
		this.songTitles = songTitles;
		this.c = c;
	}

	@Override
	public int getCount() {
		return songTitles.length;
	}

	/**
	 * Item lookups are not supported: this always returns null and getItemId always returns 0, so
	 * callers must index songTitles by position.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		VHolder vh;
		if (convertView == null) {
			vh = new VHolder();
			convertView = LayoutInflater.from(c).inflate(
					R.layout.song_text, null);
			// For ScreenW 1080 a row is 1080 by 108 px, and the icon is 98 px square with 18 px
			// padding on every side.
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					MyApplication.ScreenW, MyApplication.ScreenW / 10));
			vh.song_iv = (ImageView) convertView.findViewById(R.id.ivsonglist);
			lParams = new LinearLayout.LayoutParams(MyApplication.ScreenW / 11,
					MyApplication.ScreenW / 11);
			vh.song_iv.setLayoutParams(lParams);
			vh.song_iv.setPadding(MyApplication.ScreenW / 60, MyApplication.ScreenW / 60, MyApplication.ScreenW / 60, MyApplication.ScreenW / 60);
			vh.song_tv = (TextView) convertView.findViewById(R.id.tvsonglist);
			// The text size is in raw pixels (1080 / 25 = 43 px), so it scales with screen width
			// rather than with the user's font setting.
			vh.song_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.ScreenW / 25);
			convertView.setTag(vh);
		} else {
			vh = (VHolder) convertView.getTag();
		}
		vh.song_tv.setText(songTitles[position]);
		// The first ten positions use the polaba icon and later ones use pophone.
		if (position < 10) {
			vh.song_iv.setImageResource(R.drawable.polaba);
		} else {
			vh.song_iv.setImageResource(R.drawable.pophone);
		}
		// Only the row at SongFrag.index shows its icon; every other row hides it with GONE.
		if (position == SongFrag.index) {
			vh.song_tv.setTextColor(Color.rgb(236, 115, 134));
			vh.song_iv.setVisibility(View.VISIBLE);
		} else {
			vh.song_tv.setTextColor(Color.rgb(68, 180, 121));
			vh.song_iv.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches the two child views of a row, stored as the row's tag.
	 */
	class VHolder {
		TextView song_tv;
		ImageView song_iv;
	}
}
