package com.raltelin.park.base;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments. Each one names itself through getFragmentName.
 */
public abstract class BaseFragment extends Fragment {

	/** 页面名称 */
	public abstract String getFragmentName();
}
