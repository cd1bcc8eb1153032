/*
 * Keeps a growing list of items and hands cards to the card stack, leaving each card's view to a
 * subclass. getItem wraps positions onto the list, so the stack may ask for positions past the
 * item count.
 */
package com.fenmedor.cardview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** Adapter of a CardView; subclasses give the count and make each card in getCardView. */
public abstract class CardAdapter<T> extends BaseCardAdapter {
	protected Context context;
	private List<T> data = new ArrayList<T>();

	public CardAdapter(Context context) {
		this.context = context;
	}

	public void addAll(List<T> items) {
		data.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public T getItem(int position) {
		// The modulo lets the stack cycle: with 4 items, position 5 gives item 1. The list must
		// not be empty, because a modulo by zero throws ArithmeticException.
		return data.get(position % data.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCardView(position, convertView, parent);
	}

	protected abstract View getCardView(int position, View convertView, ViewGroup parent);
}
