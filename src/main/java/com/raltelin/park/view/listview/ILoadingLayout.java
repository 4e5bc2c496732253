/*
 * Declares setters for the labels shown in the pull, release, refreshing and last-updated states,
 * plus the loading drawable and the label typeface.
 */
package com.raltelin.park.view.listview;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	public void setPullLabel(CharSequence pullLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setReleaseLabel(CharSequence releaseLabel);
	
	public void setLastUpdatedLabel(CharSequence lastdate);
	
	public void setLoadingDrawable(Drawable drawable);

	public void setTextTypeface(Typeface tf);

}
