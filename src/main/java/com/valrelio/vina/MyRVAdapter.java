/*
 * Binds an array of drawable ids to square cells of a RecyclerView, each ScreenW/3 a side and
 * centred vertically. A click reports the view, its position and the rv_ID given at construction,
 * so one listener can serve several lists and tell them apart.
 */
package com.valrelio.vina;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valrelio.vina.util.MyApplication;
import com.valrelio.youmei.R;

import java.util.ArrayList;

public class MyRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private int[] rv_item;
	/**
	 * Passed unchanged to every click callback, to identify which list the click came from.
	 */
	private int rv_ID;
	private LinearLayout.LayoutParams lParams;

	public MyRVAdapter(Context c, int[] rv_item, int rv_ID) {
		this.rv_item = rv_item;
		this.rv_ID = rv_ID;
		// A single LayoutParams object is shared by every holder; for ScreenW 1080 each cell is
		// 360 by 360.
		lParams = new LinearLayout.LayoutParams(MyApplication.ScreenW / 3,
				MyApplication.ScreenW / 3);
		lParams.gravity = Gravity.CENTER_VERTICAL;
	}

	private OnItemClickListener mOnItemClickListener;
	private ArrayList<String> arr=new ArrayList<String>();
	public interface OnItemLongClickListener {
		public void onItemLongClick(View view, int position);
	}

	public interface OnItemClickListener {
		public void onItemClick(View view, int position, int id);
	}

	/**
	 * The listener is read at bind time, so rows bound before it is set get no click handler until
	 * they are bound again.
	 */
	public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
		this.mOnItemClickListener = mOnItemClickListener;
	}

	@Override
	public int getItemCount() {
		return rv_item.length;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder,final int position) {
		final MyViewHolder mVH = (MyViewHolder) holder;
		// The drawable is set as the image's background, not its source.
		mVH.getCeil_iv().setBackgroundResource(rv_item[position]);
		// 如果设置了回调，则设置点击事件
		if (mOnItemClickListener != null) {
			// A new click listener is attached on each bind, capturing the position at bind time.
			mVH.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mOnItemClickListener.onItemClick(mVH.itemView, position,
							rv_ID);
				}
			});
			
		}
	}

	@Override
	@SuppressLint("InflateParams")
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {

		// Inflated without a parent; the cell size comes from lParams, applied to the image in the
		// holder.
		View v = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.ceil, null);
		return new MyViewHolder(v);
	}

	class MyViewHolder extends RecyclerView.ViewHolder {
		private ImageView ceil_iv;

		public MyViewHolder(View itemView) {
			super(itemView);
			ceil_iv = (ImageView) itemView.findViewById(R.id.ceil_iv);
			ceil_iv.setLayoutParams(lParams);
		}

		public ImageView getCeil_iv() {
			return ceil_iv;
		}

	}

}
