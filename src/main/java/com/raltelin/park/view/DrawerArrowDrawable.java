package com.raltelin.park.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The drawer indicator: three white bars (a "hamburger") filling the drawable's bounds.
 */
public class DrawerArrowDrawable extends Drawable {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DrawerArrowDrawable() {
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		// Five equal slices from top to bottom: bar, gap, bar, gap, bar.
		float slice = bounds.height() / 5f;
		for (int i = 0; i < 3; i++) {
			float top = bounds.top + slice * 2 * i;
			canvas.drawRect(bounds.left, top, bounds.right, top + slice, paint);
		}
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
