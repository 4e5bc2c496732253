package com.raltelin.park.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A spinning wheel, shown while a row's data loads (the callers only show and hide it).
 */
public class ProgressWheel extends ProgressBar {

	public ProgressWheel(Context context) {
		super(context);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
