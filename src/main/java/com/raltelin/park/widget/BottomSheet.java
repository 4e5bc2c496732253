package com.raltelin.park.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The map screen's container for the park card pager; HomeFragment moves the sheet itself
 * between hidden, peeked and expanded.
 */
public class BottomSheet extends FrameLayout {

	public BottomSheet(Context context) {
		super(context);
	}

	public BottomSheet(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
