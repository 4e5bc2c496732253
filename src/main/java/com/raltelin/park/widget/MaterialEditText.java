package com.raltelin.park.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

/**
 * An EditText drawn with a single underline, which its own focus listener highlights while the
 * field has focus. A listener given to setOnFocusChangeListener is called after that highlight,
 * or, after setUseSuperOnFocusChangeListener(true), replaces it.
 */
public class MaterialEditText extends EditText {

	private static final int BASE_COLOR = 0xFF9E9E9E;
	private static final int PRIMARY_COLOR = 0xFF1E88E5;

	private Paint linePaint;
	private float density;
	private boolean highlighted;
	private boolean useSuperOnFocusChangeListener;
	private OnFocusChangeListener outerFocusChangeListener;

	public MaterialEditText(Context context) {
		super(context);
		init();
	}

	public MaterialEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MaterialEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		density = getResources().getDisplayMetrics().density;
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The underline replaces the background; the background's padding stays.
		setBackground(null);
		super.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				highlighted = hasFocus;
				invalidate();
				if (outerFocusChangeListener != null) {
					outerFocusChangeListener.onFocusChange(v, hasFocus);
				}
			}
		});
	}

	/**
	 * true: later setOnFocusChangeListener calls go to View's own listener and replace the
	 * highlight listener; false (the default): they are called by it.
	 */
	public void setUseSuperOnFocusChangeListener(boolean useSuper) {
		useSuperOnFocusChangeListener = useSuper;
	}

	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener listener) {
		if (useSuperOnFocusChangeListener) {
			highlighted = false;
			super.setOnFocusChangeListener(listener);
		} else {
			outerFocusChangeListener = listener;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float lineHeight = (highlighted ? 2 : 1) * density;
		linePaint.setColor(highlighted ? PRIMARY_COLOR : BASE_COLOR);
		float bottom = getScrollY() + getHeight() - getPaddingBottom() / 2f;
		canvas.drawRect(getScrollX(), bottom - lineHeight, getScrollX() + getWidth(), bottom, linePaint);
	}
}
