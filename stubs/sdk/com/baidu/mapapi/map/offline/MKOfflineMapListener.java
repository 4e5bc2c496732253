// Stand-in for the Baidu Map SDK's offline map listener
// (com.baidu.mapapi.map.offline.MKOfflineMapListener): type is MKOfflineMap.TYPE_*, and for
// TYPE_DOWNLOAD_UPDATE state is the city id whose download moved on.
package com.baidu.mapapi.map.offline;

public interface MKOfflineMapListener {
    void onGetOfflineMapState(int type, int state);
}
