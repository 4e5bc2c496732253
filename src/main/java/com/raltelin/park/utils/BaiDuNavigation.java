/*
 * Wraps the Baidu navigation SDK for one activity. initNavi starts the engine and reports the key
 * check and engine state as toasts. startNavi then plans a route from the device's coordinates to
 * a chosen parking lot. When the SDK has planned the route, the inner listener opens
 * BaiDuGuideActivity and hands it the start node; if planning fails it shows a toast instead. The
 * activity passed in is shared by all of these steps, for toasts and for starting activities.
 */
package com.raltelin.park.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.baidu.navisdk.adapter.BNOuterTTSPlayerCallback;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.raltelin.park.activity.BaiDuGuideActivity;
import com.raltelin.park.entity.NearByParking;

import java.util.ArrayList;
import java.util.List;

public class BaiDuNavigation {
	/**
	 * Used as the SDK context, for toasts and to start the guide activity; onAuthResult also needs
	 * it to be an Activity so it can call runOnUiThread.
	 */
	private Activity context;
	private static final String APP_FOLDER_NAME = "ParkingAndroid";
	/**
	 * Never assigned in this class, so init always receives null as the storage path.
	 */
	private String mSDCardPath = null;
	
	/**
	 * Written in onAuthResult and read later inside the posted Runnable, so the toast shows the
	 * text of the latest result.
	 */
	private String authinfo = null;

	public BaiDuNavigation(Activity context) {
		this.context=context;
	}
	
	public void initNavi(){
		// Returns at once and reports progress only through the listener methods below; the last
		// argument passes null to the SDK.
		BaiduNaviManager.getInstance().init(context, mSDCardPath, APP_FOLDER_NAME, new BaiduNaviManager.NaviInitListener() {
			
			@Override
			public void onAuthResult(int status, String msg) {
				// A status of 0 counts as a passed key check; any other value appends the SDK
				// message to the failure text.
				if (0 == status) {
	                    authinfo = "key校验成功!";
	                } else {
	                    authinfo = "key校验失败, " + msg;
	                }
	                // This toast is posted with runOnUiThread, while the other callbacks show
	                // theirs directly on whatever thread calls them.
	                context.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(context, authinfo, Toast.LENGTH_LONG).show();						
						}
					});
			}
			
			@Override
			public void initSuccess() {
				Toast.makeText(context, "导航引擎初始化成功", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void initStart() {
				Toast.makeText(context, "导航引擎初始化开始", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void initFailed() {
				Toast.makeText(context, "导航引擎初始化失败", Toast.LENGTH_SHORT).show();
			}
		}, null);
	}
	

	
	/**
	 * A TTS hook that plays nothing: each method only logs its call under the tag test_TTS, and
	 * playTTSText and getTTSState always return 1.
	 */
	private BNOuterTTSPlayerCallback mTTSCallback = new BNOuterTTSPlayerCallback() {
        
        @Override
        public void stopTTS() {
            Log.e("test_TTS", "stopTTS");
        }
        
        @Override
        public void resumeTTS() {
            Log.e("test_TTS", "resumeTTS");
        }
        
        @Override
        public void releaseTTSPlayer() {
            Log.e("test_TTS", "releaseTTSPlayer");
        }
        
        @Override
        public int playTTSText(String speech, int bPreempt) {
            Log.e("test_TTS", "playTTSText_" + speech + "_" + bPreempt) ;
            return 1;
        }
        
        @Override
        public void phoneHangUp() {
            Log.e("test_TTS", "phoneHangUp") ;
        }
        
        @Override
        public void phoneCalling() {
            Log.e("test_TTS", "phoneCalling") ;
        }
        
        @Override
        public void pauseTTS() {
            Log.e("test_TTS", "pauseTTS") ;
        }
        
        @Override
        public void initTTSPlayer() {
            Log.e("test_TTS", "initTTSPlayer") ;
        }
        
        @Override
        public int getTTSState() {
            Log.e("test_TTS", "getTTSState") ;
            return 1;
        }
    }; 
	
	/**
	 * Longitude is passed before latitude, in the order the node constructor takes them; both
	 * nodes are WGS84, and the end node uses the lot's gpsx as longitude, gpsy as latitude and its
	 * address as the name.
	 */
	public void startNavi(NearByParking parking,Double mlongtitude,Double mLatitude) {
		BNRoutePlanNode sNode = new BNRoutePlanNode(mlongtitude, mLatitude, null, null, BNRoutePlanNode.CoordinateType.WGS84);
        BNRoutePlanNode eNode = new BNRoutePlanNode(parking.getGpsx(),parking.getGpsy(), parking.getAddress(), null, BNRoutePlanNode.CoordinateType.WGS84);
        List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
        list.add(sNode);
        // The order of the list matters: the first node is the start and the last is the
        // destination.
        list.add(eNode);
        // Only the start node goes to the listener, so the guide activity receives that node, not
        // the destination.
        BaiduNaviManager.getInstance().launchNavigator(context, list, 1, true, new YDTRoutePlanListener(sNode));
	}

    public class YDTRoutePlanListener implements BaiduNaviManager.RoutePlanListener {
        public BNRoutePlanNode mBNRoutePlanNode = null;
        public YDTRoutePlanListener(BNRoutePlanNode node) {
            mBNRoutePlanNode = node;
        }
        
        @Override
        public void onJumpToNavigator() {
        	Intent intent = new Intent(context.getApplicationContext(), BaiDuGuideActivity.class);
            Bundle bundle = new Bundle();
            // The guide activity has to read the node back under this same key, routeplannode.
            bundle.putSerializable("routeplannode", mBNRoutePlanNode);
            intent.putExtras(bundle);
            context.startActivity(intent);         
        }
        
        @Override
        public void onRoutePlanFailed() {
            Toast.makeText(context, "算路失败", Toast.LENGTH_SHORT).show();
        }
    }    
	
}
