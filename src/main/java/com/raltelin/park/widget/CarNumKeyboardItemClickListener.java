package com.raltelin.park.widget;

import android.view.View;
import android.widget.AdapterView;

/**
 * Item click listener bound to a CarNumKeyboardView; it ignores clicks.
 */
class CarNumKeyboardItemClickListener implements AdapterView.OnItemClickListener {

	final CarNumKeyboardView owner;

	CarNumKeyboardItemClickListener(CarNumKeyboardView owner) {
		this.owner = owner;
	}

	/**
	 * Empty body, so a click on any key has no effect.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

}
