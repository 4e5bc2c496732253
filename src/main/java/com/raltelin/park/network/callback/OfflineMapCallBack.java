package com.raltelin.park.network.callback;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;

// 离线地图回调函数接口Activity 界面中，离线地图功能设置了两个回调
public interface OfflineMapCallBack {

    /**
     * 离线下载列表中，点击某条下载记录的“删除”按钮，回调函数
     *
     * @param element 删除的元素
     */
    void delectCityID(MKOLUpdateElement element);

    /**
     * 离线下载列表中，继续下载某一条记录时
     *
     * @param cityID 当前的cityID
     */
    void continueLoading(int cityID);
}
