/*
 * Inflates the recharge history layout and keeps the activity reference, and then, as on the
 * recharge screen, onViewCreated runs initView and initEvents before calling the base class.
 */
package com.raltelin.park.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltelin.park.R;
import com.raltelin.park.base.BaseFragment;

public class RechargeHistoryFragment extends BaseFragment {
	private Activity mActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_recharge_history,
				container, false);
		// Captured at inflation, while the fragment is attached to its activity.
		mActivity = getActivity();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		initView(view);
		initEvents();
		super.onViewCreated(view, savedInstanceState);
	}

	private void initView(View view) {

	}

	private void initEvents() {

	}

	@Override
	public String getFragmentName() {
		return null;
	}
}
