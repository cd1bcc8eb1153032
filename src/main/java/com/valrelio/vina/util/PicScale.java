/*
 * Loads a drawable resource as a bitmap and stretches it to the requested size, ignoring its
 * aspect ratio.
 */
package com.valrelio.vina.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class PicScale {

	/** The picture decoded and scaled to exactly w x h. */
	public Bitmap picScale(Context context, int resId, int w, int h) {
		Bitmap src = BitmapFactory.decodeResource(context.getResources(), resId);
		// The last argument turns on filtering while scaling.
		return Bitmap.createScaledBitmap(src, w, h, true);
	}
}
