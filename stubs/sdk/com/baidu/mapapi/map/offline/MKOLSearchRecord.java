// Stand-in for the Baidu Map SDK's offline city search hit
// (com.baidu.mapapi.map.offline.MKOLSearchRecord).
package com.baidu.mapapi.map.offline;

public class MKOLSearchRecord {
    public int cityID;
    public String cityName;
}
