/*
 * Binds an array of titles to rows and keeps one chosen row, whose look show applies. A tap
 * updates chosen, restyles the tapped row at once and then hands the position to the listener.
 * Other rows change their look only when they are bound again.
 */
package com.valrelio.vina.util;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrelio.youmei.R;

/**
 * The story titles. The chosen row (the first at start) is drawn highlighted; a tap makes the
 * tapped row the chosen one and tells the listener, which redraws the old row.
 */
public class MylistAdapter extends RecyclerView.Adapter<MylistAdapter.ViewHolder> {

	public interface onItemClick {
		void onItemClicks(View v, int position);
	}

	private String[] titles;
	private Context context;
	private onItemClick listener;
	/**
	 * Starts at 0, so the first title is chosen before any tap.
	 */
	private int chosen = 0;

	public MylistAdapter(String[] titles, Context context) {
		this.titles = titles;
		this.context = context;
	}

	public void setOnItemClick(onItemClick listener) {
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		return titles.length;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.story_item, parent, false));
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		holder.title.setText(titles[position]);
		// Every bind sets both looks, because a recycled holder may still carry the chosen style
		// from another row.
		show(holder, position == chosen);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the position at tap time rather than the one captured at bind, which may
				// be stale after items move.
				chosen = holder.getAdapterPosition();
				show(holder, true);
				if (listener != null) {
					listener.onItemClicks(v, chosen);
				}
			}
		});
	}

	private void show(ViewHolder holder, boolean isChosen) {
		holder.itemView.setSelected(isChosen);
		// The selected flag, the background and the text colour always change together.
		holder.itemView.setBackgroundColor(isChosen ? Color.rgb(255, 148, 33) : Color.TRANSPARENT);
		holder.title.setTextColor(isChosen ? Color.WHITE : Color.rgb(90, 60, 20));
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		TextView title;

		ViewHolder(View itemView) {
			super(itemView);
			// The inflated row must contain a TextView with this id.
			title = (TextView) itemView.findViewById(R.id.tv_story);
		}
	}
}
