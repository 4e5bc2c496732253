// Stand-in for the Baidu Map SDK's local offline map entry
// (com.baidu.mapapi.map.offline.MKOLUpdateElement): a city map on the device or on its way there.
// size is the bytes downloaded so far, serversize the whole map, ratio the percentage done.
package com.baidu.mapapi.map.offline;

public class MKOLUpdateElement {
    public static final int DOWNLOADING = 1;

    public int cityID;
    public String cityName;
    public int size;
    public int serversize;
    public int ratio;
    public int status;
}
