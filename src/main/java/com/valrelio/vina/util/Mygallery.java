/*
 * A Gallery with only the constructor used when inflating from XML.
 */
package com.valrelio.vina.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * Gallery is deprecated on the platform, hence the suppression.
 */
@SuppressWarnings("deprecation")
public class Mygallery extends Gallery {

	public Mygallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
