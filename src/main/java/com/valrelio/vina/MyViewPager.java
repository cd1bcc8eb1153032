/*
 * A ViewPager that never reacts to touch, so its pages move only when code sets them.
 */
package com.valrelio.vina;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The pager of the main screen. Pages change only through setCurrentItem from the tab icons: it
 * takes no swipe, since each fragment wires its views only when ViNaMainActivity.index names its
 * slot.
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Never takes a gesture away from the page's children.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Because nothing is consumed, drags that reach the pager itself are dropped rather than
		// turning the page.
		return false;
	}
}
