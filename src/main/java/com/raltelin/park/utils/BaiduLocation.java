/*
 * Starts Baidu location updates and, when built with a MapView, draws the device position on that
 * map and centres the map on the first fix. initLocation must run before stop, since it creates
 * the LocationClient that stop uses. Updates then arrive every 5 seconds on MyLocationListenner.
 * The first fix on a map-backed instance is also handed once to the LocationCallBack; without a
 * map view the listener only shows error toasts and never calls back.
 */
package com.raltelin.park.utils;

import android.content.Context;
import android.os.Handler;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.raltelin.park.R;
import com.raltelin.park.network.callback.LocationCallBack;
import com.raltelin.park.widget.ToastBuilder;

public class BaiduLocation {

	/**
	 * Registered with the LocationClient in initLocation.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Kept per instance, so each BaiduLocation centres the map and calls back only once.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	private MapView mapView;
	private BaiduMap mBaiduMap;
	private LatLng latLng;
	private LocationClient mLocClient;
	private Context context;
    private LocationCallBack locationCallBack;
	
	public BaiduLocation(LocationCallBack locationCallBack, Context context) {
		this.locationCallBack = locationCallBack;
		this.context = context;
	}
	
	public BaiduLocation(LocationCallBack locationCallBack,MapView mapView, Context context) {
		this.locationCallBack = locationCallBack;
		this.mapView = mapView;
		this.context = context;
		mBaiduMap = mapView.getMap();
	}
	
	
	public void initLocation(){
	 // 开启定位图层 (an object built without a map view has none)
		if (mBaiduMap != null) {
		mBaiduMap.setMyLocationEnabled(true);
		mBaiduMap
				.setMyLocationConfigeration(new MyLocationConfiguration(
						com.baidu.mapapi.map.MyLocationConfiguration.LocationMode.NORMAL, true,
						BitmapDescriptorFactory.fromResource(R.drawable.icon_mylocation)));
		}
		mLocClient = new LocationClient(context);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Requests a fix every 5000 ms; coordinates come back in bd09ll, and that is the form the
		// map layer is given.
		option.setScanSpan(5000);
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	/**
	 * Recentres the map on the given fix and ignores null; the map must exist, because moveMapView
	 * uses mBaiduMap directly.
	 */
	public void backBeginning(BDLocation location) {
		if (location != null) {
			latLng = new LatLng(location.getLatitude(), location.getLongitude());
			moveMapView(latLng);
		}
	}

	public void moveMapView(LatLng latLng){
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
		mBaiduMap.animateMapStatus(u);
	}
	
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;

			if (location.getLocType() == BDLocation.TypeOffLineLocation) {
				// 离线定位模式
				ToastBuilder.showCustomToast("离线定位", context);
			} else if (location.getLocType() == 63) {
				// 定位失败
				ToastBuilder.showCustomToast("定位失败，请检查您的网络", context);
			}
			// map view 销毁后不在处理新接收的位置
			if (location == null || mapView == null)
				return;
			// Direction is fixed at 100 rather than read from a sensor, and accuracy is taken from
			// the fix radius.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			// Example: with fixes arriving every 5 s, setMyLocationData runs on each one, but only
			// the first schedules the pan and the callback.
			if (isFirstLoc) {
				isFirstLoc = false;
				latLng = new LatLng(location.getLatitude(),
						location.getLongitude());
				// The pan runs one second later through a handler on the calling thread's looper,
				// while the callback fires right away with the same fix.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						moveMapView(latLng);
					}
				}, 1000);
				
				locationCallBack.locationCallBack(location);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	
	/**
	 * Needs initLocation to have run first; the location layer is turned off only when a map
	 * exists.
	 */
	public void stop(){
		mLocClient.stop();
		// 关闭定位图层
		if (mBaiduMap != null)
			mBaiduMap.setMyLocationEnabled(false);
	}
}
