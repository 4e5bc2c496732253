package com.raltelin.park.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.CompoundButton;

/**
 * An on/off switch: a rounded track (blue when on, grey when off) with a white thumb at the
 * matching end. A tap on it performs a click. While clickable, a click toggles it as any
 * CompoundButton; after setClickable(false) a tap still reaches the click listener, but the
 * switch keeps its state, so the listener decides whether and when it changes.
 */
public class SwitchButton extends CompoundButton {

	private static final int WIDTH_DP = 50;
	private static final int HEIGHT_DP = 30;
	private static final int ON_COLOR = 0xFF1E88E5;
	private static final int OFF_COLOR = 0xFFBDBDBD;
	private static final int THUMB_COLOR = 0xFFFFFFFF;

	private Paint paint;
	private RectF trackBounds;
	private float density;

	public SwitchButton(Context context) {
		super(context);
		init();
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		density = getResources().getDisplayMetrics().density;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		trackBounds = new RectF();
		setClickable(true);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		invalidate();
	}

	@Override
	public boolean performClick() {
		if (!isClickable()) {
			// Reports the tap without toggling.
			return callOnClick();
		}
		return super.performClick();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			break;
		case MotionEvent.ACTION_UP:
			setPressed(false);
			if (event.getX() >= 0 && event.getX() <= getWidth() && event.getY() >= 0 && event.getY() <= getHeight()) {
				performClick();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			break;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(
				resolveSize(Math.round(WIDTH_DP * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(Math.round(HEIGHT_DP * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		trackBounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		float radius = trackBounds.height() / 2;
		paint.setColor(isChecked() ? ON_COLOR : OFF_COLOR);
		canvas.drawRoundRect(trackBounds, radius, radius, paint);
		float thumbX = isChecked() ? trackBounds.right - radius : trackBounds.left + radius;
		paint.setColor(THUMB_COLOR);
		canvas.drawCircle(thumbX, trackBounds.centerY(), radius - 2 * density, paint);
	}
}
