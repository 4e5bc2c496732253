/*
 * Helpers that decide when a map view must reload its data: getDistance gives the great-circle
 * distance in meters between two points, getRadius turns a zoom level into a radius from a fixed
 * table, and isLoadMap combines the two with a zoom-change test. getAreaLevel separately maps a
 * zoom to a coarse area label.
 */
package com.raltelin.park.utils;

/**
 * 地图工具类
 */
public class MapUtil {
    /**
     * Radii indexed by 18 minus the truncated, clamped zoom, so index 0 belongs to zoom 18;
     * isLoadMap compares them with getDistance's meter result, so they are read as meters.
     */
    public static long[] arr_radius = new long[16];

    static{
        arr_radius[0] = 1000L;
        arr_radius[1] = 2000L;
        arr_radius[2] = 5000L;
        arr_radius[3] = 10000L;
        arr_radius[4] = 20000L;
        arr_radius[5] = 50000L;
        arr_radius[6] = 100000L;
        arr_radius[7] = 200000L;
        arr_radius[8] = 500000L;
        arr_radius[9] = 1000000L;
        arr_radius[10] = 2000000L;
        arr_radius[11] = 5000000L;
        arr_radius[12] = 10000000L;
        arr_radius[13] = 20000000L;
        arr_radius[14] = 50000000L;
        arr_radius[15] = 100000000L;
    }

    public static double getDistance(double start_latitude, double start_longitude, double end_latitude, double end_longitude){
        double radLatitude1 = Math.PI / 180 * start_latitude; // 角度转换成弧度
        double radLatitude2 = Math.PI / 180 * end_latitude;
        double radLongitude1 = Math.PI / 180 * start_longitude;
        double radLongitude2 = Math.PI / 180 * end_longitude;
        double EarthRadius = 6378.137; // 地球半径
        // Spherical law of cosines: acos gives the central angle, which times the radius in km
        // gives the arc length, scaled to meters next; identical points give acos(1) = 0.
        double distance = (Math.acos(Math.sin(radLatitude1) * Math.sin(radLatitude2)
                + Math.cos(radLatitude1) * Math.cos(radLatitude2) * Math.cos(radLongitude2 - radLongitude1)) * EarthRadius);
        distance *= 1000;
        return distance;
    }

    //判断是否需要重新加载数据
    public static boolean isLoadMap(float start_zoom, double start_latitude, double start_longitude, double end_latitude, double end_longitude, float end_zoom){
        boolean is_load;
        // A zoom change of more than one level reloads at once, e.g. 12.0 to 13.5; otherwise
        // reload only when the center moved farther than the start zoom's radius.
        if(Math.abs(start_zoom - end_zoom) > 1){
            is_load = true;
        }else{
            double distance = getDistance(start_latitude, start_longitude, end_latitude, end_longitude);
            double radius = getRadius(start_zoom);
            is_load = distance > radius;
        }
        return is_load;
    }

    //获取放大地图的区域级别
    public static String getAreaLevel(float zoom){
        // Truncation, not rounding: 4.9 gives 4 and COUNTRY, 7.9 gives 7 and PROVINCE, 8.0 gives
        // CITY.
        int level = (int)zoom;
        if(level <= 4){
            return "COUNTRY";
        }else if(level >3 && 7 >= level){
            return "PROVINCE";
        }else {
            return "CITY";
        }
    }

    //根据Zoom 求半径
    public static long getRadius(float zoom){
        int index = (int)zoom;
        if (index >= 18) index = 18;
        // Mirrors the clamped zoom onto the table: zoom 18 or more gives index 0 (1000), zoom 15.5
        // gives 15, index 3 (10000).
        index = Math.abs(index - 18);
        LogUtils.e("index = ", "" + index);
        return arr_radius[index];
    }
}
