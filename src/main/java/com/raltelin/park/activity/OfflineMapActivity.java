/*
 * Lets the user find a city, download its offline map, and manage the maps already on the device.
 * The MKOfflineMap is created and given this activity as its listener in initViews. It is paused
 * in onPause while it is downloading the selected city, and destroyed in onDestroy. searchCity
 * chooses a city into cityID, startDownload starts it, and onGetOfflineMapState reports progress;
 * at 100% it reloads the downloaded list into the adapter, whose callbacks delete or resume a
 * city.
 */
package com.raltelin.park.activity;

import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.raltelin.park.R;
import com.raltelin.park.adapter.OfflineMapAdapter;
import com.raltelin.park.base.BaseActivity;
import com.raltelin.park.network.callback.OfflineMapCallBack;
import com.raltelin.park.widget.MaterialEditText;
import com.raltelin.park.widget.ProgressDialogBuilder;
import com.raltelin.park.widget.ToastBuilder;

import java.util.ArrayList;

public class OfflineMapActivity extends BaseActivity implements
		View.OnClickListener, MKOfflineMapListener {

	private ImageView returnBack;// 返回
	private ImageView searchCity;// 城市搜索
	private MaterialEditText searchEdit;//城市名称输入
	private TextView searchResultName;//搜索城市的名称
	private TextView downloadProgress;//下载进度
	private ArrayList<MKOLUpdateElement> localMapList = null;
	private ListView lv_maps;
	private LinearLayout resultLayout;
	private OfflineMapAdapter adapter;
	/**
	 * 0 means no city is chosen; only a search with a single match that is not yet downloaded sets
	 * it.
	 */
	private int cityID = 0;//搜索结果对应的城市id
	private MKOfflineMap mOffline = null;
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchcity);

		MyApplication.getInstance().addActivity(this);
		
		initViews();
		initEvents();
		loadData();
	}

	
	@Override
	protected void initViews() {
		mOffline = new MKOfflineMap();
		// init registers this activity as the listener that receives onGetOfflineMapState.
		mOffline.init(this);
		returnBack = (ImageView) this.findViewById(R.id.icon_back);
		searchCity = (ImageView) this.findViewById(R.id.search_city);
		searchEdit = (MaterialEditText) this.findViewById(R.id.search_edit);
		searchResultName = (TextView) this.findViewById(R.id.search_result_name);
		downloadProgress = (TextView) this.findViewById(R.id.download);
		resultLayout = (LinearLayout) this.findViewById(R.id.result_layout);
		lv_maps = (ListView) this.findViewById(R.id.lv_maps);
		getLoadedAllOfflineMaps();
		
	}
	/**
	 * 获取所有已经下载的离线地图信息
	 */
	private void getLoadedAllOfflineMaps(){
		
		//获取以下载的离线地图列表
	    localMapList = mOffline.getAllUpdateInfo();
        // With nothing downloaded the SDK can return null; an empty list keeps the adapter and the
        // loop in searchCity from meeting null.
        if(localMapList == null){
            localMapList = new ArrayList<MKOLUpdateElement>();
        }
	}

	@Override
	protected void initEvents() {
		returnBack.setOnClickListener(this);
		searchCity.setOnClickListener(this);
		resultLayout.setOnClickListener(this);
	}
	
	private void loadData(){
		
		// Needs localMapList, which initViews fills, so loadData must run after initViews.
		adapter = new OfflineMapAdapter(this, localMapList,new OfflineMapCallBack() {
			
			@Override
			public void delectCityID(MKOLUpdateElement city) {
				
				removeCityID(city);
			}

			@Override
			public void continueLoading(int cityID) {
				mOffline.start(cityID);
			}
		});
		lv_maps.setAdapter(adapter);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.icon_back:
			finishActivity(OfflineMapActivity.this);
			break;
		case R.id.search_city:
			searchCity();
			break;
		case R.id.result_layout:
			startDownload();
		default:
			break;
		}
	}
	
	/**
	 * 开始下载地图
	 */
	private void startDownload() {
		
		// Without a searched city there is nothing to download, so the user is asked to search
		// again.
		if(cityID == 0){
			ToastBuilder.showCustomToast("请重新搜索城市", this);
		}else {
			ProgressDialogBuilder.showPorgressDialog("获取地图信息中", this);
			
			//正在下载的过程中不能有下载或删除操作，也就是要禁止更改输入框
			searchEdit.setRawInputType(InputType.TYPE_NULL);
		    mOffline.start(cityID);
		}
	}
	
	/**
	 * 删除该城市的地图
	 */
	protected void removeCityID(MKOLUpdateElement city) {
		// Only a successful remove reloads the list from the SDK and replaces the adapter's data.
		if (mOffline.remove(city.cityID)) {
			getLoadedAllOfflineMaps();
            adapter.addData(localMapList);
            adapter.notifyDataSetChanged();
		}else{
			ToastBuilder.showCustomToast("删除离线地图失败", this);
		}
		
	}

	/**
	 * 搜索城市
	 */
	private void searchCity() {
		String cityName = searchEdit.getText().toString().trim();
		if(cityName != null){
			//遍历检索支持离线地图的城市列表
			ArrayList<MKOLSearchRecord> records = mOffline.searchCity(cityName);
			// Only an exact single match is used; no match or several matches leave the previous
			// result on screen.
			if(records != null && records.size() == 1){
				//判断是否已经下载过该城市的地图
				for(MKOLUpdateElement city : localMapList){
					if(records.get(0).cityID == city.cityID){
						ToastBuilder.showCustomToast("已下载过该城市的地图", OfflineMapActivity.this);
						return;
					}
				}
				// A city already in localMapList returns before this point, so cityID keeps its
				// old value.
				cityID = records.get(0).cityID;
				resultLayout.setVisibility(View.VISIBLE);
				searchResultName.setText(records.get(0).cityName);
			}
		}
	}
	

    /**
     * 格式化数据大小
     * @param size
     * @return
     */
    public String formatDataSize(int size) {
            String ret = "";
            // Sizes under 1 MiB show whole kilobytes rounded down, e.g. 1536 gives "1K". Larger
            // sizes show megabytes to one place, e.g. 1572864 gives "1.5M".
            if (size < (1024 * 1024)) {
                    ret = String.format("%dK", size / 1024);
            } else {
                    ret = String.format("%.1fM", size / (1024 * 1024.0));
            }
            return ret;
    }


	@Override
	public void onGetOfflineMapState(int type, int state) {
		switch (type) {
        case MKOfflineMap.TYPE_DOWNLOAD_UPDATE:
            {
                    // For a download update, state is the city id whose progress changed.
                    MKOLUpdateElement update = mOffline.getUpdateInfo(state);
                    // 处理下载进度更新提示
                    ProgressDialogBuilder.dismissPorgressDialog();
                    if (update != null) {
                    	int ratio = update.ratio;
                    	// %% prints a literal percent sign, so a ratio of 42 shows "42%".
                    	downloadProgress.setText(String.format("%d%%", ratio));
                    	// Completion refreshes the list, hides the search result and unlocks input
                    	// again.
                    	if(ratio == 100){
                    		
                    		getLoadedAllOfflineMaps();
                    		adapter.addData(localMapList);
                    		adapter.notifyDataSetChanged();
                    		
                    		resultLayout.setVisibility(View.GONE);
                    		downloadProgress.setText("");
                        	searchEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
                    	}
                    }
            }
            break;
        case MKOfflineMap.TYPE_NEW_OFFLINE:
                // 有新离线地图安装
                Log.d("OfflineDemo", String.format("add offlinemap num:%d", state));
                break;
             default:
            	 break;
		}
		
	}
	
	/**
	 * 暂停正在下载的离线地图
	 */
	 @Override
	 protected void onPause() {
		 MKOLUpdateElement temp = mOffline.getUpdateInfo(cityID);
		 // Only a running download of the selected city is paused; the adapter's continueLoading
		 // can restart it with start.
		 if (temp != null && temp.status == MKOLUpdateElement.DOWNLOADING){
			         mOffline.pause(cityID);
		 }   
		 super.onPause(); 
	 } 

    @Override
    protected void onDestroy() {
    	/**
         * 退出时，销毁离线地图模块
         */
        mOffline.destroy();
        // Releases the offline map module before the activity itself is torn down.
        super.onDestroy();
    }

}
