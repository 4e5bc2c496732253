// Stand-in for the Baidu map clustering utility's item (com.baidu.mapapi.clusterutil.clustering
// .ClusterItem): something placed on the map at a position with an icon.
package com.baidu.mapapi.clusterutil.clustering;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();

    BitmapDescriptor getBitmapDescriptor();
}
