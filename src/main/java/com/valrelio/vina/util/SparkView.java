/*
 * Draws randomly coloured dots around a stored point while its owner reports a touch, and nothing
 * once the touch ends.
 */
package com.valrelio.vina.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.Random;

/** Sparkles drawn around the point where the pet is dragged; cleared on release. */
public class SparkView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Random random = new Random();
	private boolean isTouch;
	private float x, y;

	public SparkView(Context context) {
		super(context);
	}

	public void touchView(boolean isTouch, double x, double y) {
		this.isTouch = isTouch;
		this.x = (float) x;
		this.y = (float) y;
		// Requests a redraw, so onDraw sees the new state.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!isTouch) {
			return;
		}
		// Draws twelve dots with a random hue, each offset -60 to 59 px from the point on each
		// axis, with a radius of 4 to 11 px. New dots are chosen on every draw, so the sparkles
		// flicker.
		for (int i = 0; i < 12; i++) {
			paint.setColor(Color.HSVToColor(new float[] { random.nextInt(360), 0.6f, 1f }));
			canvas.drawCircle(x + random.nextInt(120) - 60, y + random.nextInt(120) - 60,
					4 + random.nextInt(8), paint);
		}
	}
}
