// Stand-in for the Baidu map clustering utility's manager (com.baidu.mapapi.clusterutil.clustering
// .ClusterManager). The app only declares a field of this type and never creates one, so the
// stand-in is the bare type.
package com.baidu.mapapi.clusterutil.clustering;

public class ClusterManager<T extends ClusterItem> {
}
