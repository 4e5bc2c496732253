package com.raltelin.park.view.listview.internal;

import android.view.View;

/**
 * Gives callers both the internal and the public empty-view setter of an adapter view.
 */
public interface EmptyViewMethodAccessor {

	/**
	 * Sets the Empty View to be used by the Adapter View.
	 * 
	 * @param emptyView The empty view to be used
	 */
	public void setEmptyViewInternal(View emptyView);

	/**
	 * @param emptyView The empty view to be used
	 */
	public void setEmptyView(View emptyView);
}
