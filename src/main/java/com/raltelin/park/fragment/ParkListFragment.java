/*
 * Lists the parking lots saved in the local table when the view is created. Tapping a row's
 * navigation area stores the row index and a from-list flag in preferences, then calls the host
 * activity. The host must implement FragmentTransInterface, or the cast in onClick fails.
 */
package com.raltelin.park.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.raltelin.park.R;
import com.raltelin.park.adapter.ParklistAdapter;
import com.raltelin.park.base.BaseFragment;
import com.raltelin.park.entity.NearByParking;
import com.raltelin.park.utils.PreferencesManager;

import org.litepal.crud.DataSupport;

import java.util.List;

/**
 * 停车场列表: 列出地图当前画出的停车场 (HomeFragment.showParkings 存进本地表的那些, 与地图标记同序)。
 * 点某行的导航区时, ParklistAdapter 先存下该停车场的 JSON, 再调 onClick; 这里记下行号并通知宿主,
 * 宿主 (FragmentTransInterface) 回到地图, 放大该行对应的标记并显示它的卡片。
 */
public class ParkListFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * 宿主实现: 列表选中了一个停车场 (PreferencesManager 的 FromFragment / FragmentPosition / Parklist)
	 */
	public interface FragmentTransInterface {
		void onSelectFragment();
	}

	private ListView parkList;
	private ParklistAdapter adapter;
	private List<NearByParking> parkings;

	public ParkListFragment() {
	}

	/**
	 * args: latitude, longtitude, homecurrentlatitude, homecurrentlongtitude (double), currentzoom (float)
	 */
	public static ParkListFragment newInstance(Bundle args) {
		ParkListFragment fragment = new ParkListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_parklist, container, false);
		parkList = (ListView) view.findViewById(R.id.park_list);
		// Loaded once per view creation, so lots saved later appear only when the view is created
		// again.
		parkings = DataSupport.findAll(NearByParking.class);
		adapter = new ParklistAdapter(getActivity(), parkings, this);
		parkList.setAdapter(adapter);
		return view;
	}

	/**
	 * v 是某一行里的导航区; 它所在的行号就是地图上对应标记的下标
	 */
	@Override
	public void onClick(View v) {
		// getPositionForView walks up from the tapped child to its row. A tap in the third row
		// gives 2.
		int position = parkList.getPositionForView(v);
		PreferencesManager.setFragmentPosition(getActivity(), position);
		// Both values are stored before the host is notified, because the host reads them from
		// preferences, not from arguments.
		PreferencesManager.setFromFragment(getActivity(), true);
		((FragmentTransInterface) getActivity()).onSelectFragment();
	}

	@Override
	public String getFragmentName() {
		return null;
	}
}
