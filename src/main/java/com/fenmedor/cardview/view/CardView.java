/*
 * Shows up to three cards from an adapter as a vertical stack and turns touches on it into taps or
 * swipes. Every change of adapter, spacing or top position goes through fill, which removes all
 * child views and rebuilds them from the adapter, starting at top. A swipe animates the front card
 * off the side, and top advances and the stack refills only when that animation ends.
 */
package com.fenmedor.cardview.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * A stack of cards from an adapter, the top card first, each further card itemSpace lower. A tap
 * on the top card calls onCardClick; a swipe sends the top card away and shows the next.
 */
public class CardView extends RelativeLayout {
	/**
	 * At most this many cards are built, and fewer when the adapter has fewer items.
	 */
	private static final int SHOWN = 3;
	private BaseCardAdapter adapter;
	private OnCardClickListener listener;
	/**
	 * top is the adapter position of the front card; it only grows, so wrapping it onto the data
	 * is left to the adapter.
	 */
	private int itemSpace, top;
	private float downX;

	public interface OnCardClickListener {
		void onCardClick(View view, int position);
	}

	public CardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(BaseCardAdapter adapter) {
		this.adapter = adapter;
		top = 0;
		fill();
	}

	public void setItemSpace(int itemSpace) {
		this.itemSpace = itemSpace;
		fill();
	}

	public void setOnCardClickListener(OnCardClickListener listener) {
		this.listener = listener;
	}

	/** Moves the stack on to the next card. */
	public void updateArr() {
		top++;
		fill();
	}

	private void fill() {
		removeAllViews();
		if (adapter == null) {
			return;
		}
		// the lowest card first, so that the top card is drawn over the others
		for (int i = Math.min(SHOWN, adapter.getCount()) - 1; i >= 0; i--) {
			// Passing null always builds a fresh view, since every child was removed above.
			View card = adapter.getView(top + i, null, this);
			// Card i is shifted i * itemSpace down, so the front card stays at 0.
			card.setTranslationY(i * itemSpace);
			addView(card);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Returning true on down is what makes this view receive the matching up event.
			downX = event.getX();
			return true;
		case MotionEvent.ACTION_UP:
			if (getChildCount() == 0) {
				return true;
			}
			// The front card is the last child, because fill adds it last.
			View card = getChildAt(getChildCount() - 1);
			float dx = event.getX() - downX;
			// A horizontal move beyond the touch slop counts as a swipe in either direction; a
			// smaller move is a tap.
			if (Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				// Moves the card one view width to the left or right, following the sign of the
				// move.
				ObjectAnimator away = ObjectAnimator.ofFloat(card, "TranslationX", 0,
						Math.signum(dx) * getWidth()).setDuration(300);
				away.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						// fill then rebuilds the stack, which discards the moved card.
						updateArr();
					}
				});
				away.start();
			} else if (listener != null) {
				// The position passed is top itself, not wrapped onto the adapter's data.
				listener.onCardClick(card, top);
			}
			return true;
		default:
			return true;
		}
	}
}
