package com.raltelin.park.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A spinning wheel: a quarter arc turning once a second over a faint ring, redrawn while the view
 * is shown.
 */
public class ProgressWheel extends View {

	private static final int DEFAULT_SIZE_DP = 28;
	private static final int RIM_COLOR = 0x331E88E5;
	private static final int BAR_COLOR = 0xFF1E88E5;
	private static final long TURN_MILLIS = 1000;

	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF wheelBounds = new RectF();
	private float density;

	public ProgressWheel(Context context) {
		super(context);
		init();
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		density = getResources().getDisplayMetrics().density;
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(3 * density);
		rimPaint.setColor(RIM_COLOR);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(3 * density);
		barPaint.setStrokeCap(Paint.Cap.ROUND);
		barPaint.setColor(BAR_COLOR);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = Math.round(DEFAULT_SIZE_DP * density);
		setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float inset = barPaint.getStrokeWidth() / 2;
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		float diameter = Math.min(width, height) - 2 * inset;
		float left = getPaddingLeft() + (width - diameter) / 2;
		float top = getPaddingTop() + (height - diameter) / 2;
		wheelBounds.set(left, top, left + diameter, top + diameter);
		canvas.drawArc(wheelBounds, 0, 360, false, rimPaint);
		float angle = (SystemClock.uptimeMillis() % TURN_MILLIS) * 360f / TURN_MILLIS;
		canvas.drawArc(wheelBounds, angle - 90, 90, false, barPaint);
		if (isShown()) {
			postInvalidateOnAnimation();
		}
	}
}
